/*
 * Wraps wallpaper operations: it finds and calls WallpaperManager's protected-wallpaper methods by
 * name through reflection, and checks the default launcher's picker and feature bits. It also
 * clears or inspects the current wallpaper and lists the launcher's preloaded wallpapers as
 * ThemePack entries. Each public method that takes a context returns a neutral result for a null
 * one, and most turn failures into false or an empty array instead of throwing. The methods share
 * no state; INSTANCE only supplies the private WallpaperManager lookup.
 */
package app.support;

import android.app.WallpaperManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.concurrent.atomic.AtomicReference;

import app.catalog.Product;
import app.theme.PackageHelper;
import app.theme.ThemePack;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;

public final class WallpaperHelper {
    public static final WallpaperHelper INSTANCE = new WallpaperHelper();

    private WallpaperHelper() {}

    /**
     * Returns null when the service is missing or of another type; the context itself must not be
     * null.
     */
    private final WallpaperManager getWallpaperManager(Context context) {
        Object obj = context.getSystemService(Context.WALLPAPER_SERVICE);
        if (!(obj instanceof WallpaperManager)) obj = null;
        return (WallpaperManager) obj;
    }

    /**
     * True only if all eight overloads are declared on WallpaperManager itself, because
     * getDeclaredMethod ignores inherited methods. If even one overload is missing, the lookup
     * throws and the result is false; nothing is invoked.
     */
    public static final boolean isProtectedWithOptionSupported() {
        Boolean bool;
        boolean booleanValue;
        try {
            Class cls = Integer.TYPE;
            WallpaperManager.class.getDeclaredMethod("setResourceProtectedWithOption", cls, cls);
            WallpaperManager.class.getDeclaredMethod("setResourceProtectedWithOption", cls, cls, cls);
            WallpaperManager.class.getDeclaredMethod("setBitmapProtectedWithOption", Bitmap.class, cls);
            WallpaperManager.class.getDeclaredMethod("setBitmapProtectedWithOption", Bitmap.class, Rect.class, cls);
            WallpaperManager.class.getDeclaredMethod("setBitmapProtectedWithOption", Bitmap.class, Rect.class, cls, cls);
            WallpaperManager.class.getDeclaredMethod("setStreamProtectedWithOption", InputStream.class, cls);
            WallpaperManager.class.getDeclaredMethod("setStreamProtectedWithOption", InputStream.class, Rect.class, cls);
            WallpaperManager.class.getDeclaredMethod("setStreamProtectedWithOption", InputStream.class, Rect.class, cls, cls);
            bool = Boolean.TRUE;
        } catch (Throwable th) {
            bool = null;
        }
        if (bool != null) {
            booleanValue = bool.booleanValue();
        } else {
            booleanValue = false;
        }
        return booleanValue;
    }

    /**
     * Invokes the four-argument stream overload with a null Rect, passing source and flags as its
     * two ints. The result is true whenever the reflective call returns without throwing, and the
     * invoked method's own return value is ignored. A null context, a null stream or no wallpaper
     * service give false without trying.
     */
    public static final boolean setStreamProtected(Context context, InputStream input, int source, int flags) {
        boolean result;
        Boolean bool;
        if (context != null && input != null && INSTANCE.getWallpaperManager(context) != null) {
            try {
                Class cls = Integer.TYPE;
                WallpaperManager.class.getDeclaredMethod("setStreamProtectedWithOption", InputStream.class, Rect.class, cls, cls).invoke(WallpaperManager.getInstance(context), input, null, source, flags);
                bool = Boolean.TRUE;
            } catch (Throwable th) {
                bool = null;
            }
            if (bool != null) {
                result = bool.booleanValue();
            } else {
                result = false;
            }
            return result;
        } else {
            return false;
        }
    }

    /**
     * True when the default launcher has the wallpaper picker that takes a wallpaper file: the
     * wallpaper then goes to that picker, which asks for home or lock screen itself. Otherwise
     * the app asks first.
     */
    public final boolean shouldApplyDirectly(Context context) {
        if (context == null) {
            return false;
        }
        // A null source is passed because the picker intent is only resolved here, never started.
        return context.getPackageManager().resolveActivity(ThemeIntents.createWallpaperPickerIntent(null, true), 0) != null;
    }

    public final void clearWallpaper(Context context) {
        WallpaperManager wm;
        // Every failure is swallowed, so callers cannot tell whether the wallpaper was actually
        // cleared.
        if (context != null && (wm = getWallpaperManager(context)) != null) {
            try {
                wm.clearWallpaper();
            } catch (Throwable th) {
                // Failures are ignored.
            }
        }
    }

    /**
     * True when no lock-screen wallpaper file is
     * returned. A failed lookup reports false, meaning "not missing".
     */
    public final boolean isWallpaperFileMissing(Context context) {
        WallpaperManager wm;
        boolean missing;
        Boolean bool;
        if (context != null && (wm = getWallpaperManager(context)) != null) {
            try {
                // Only the lock-screen wallpaper is queried; the home wallpaper is not considered.
                ParcelFileDescriptor pfd = wm.getWallpaperFile(WallpaperManager.FLAG_LOCK);
                bool = pfd == null;
                // The descriptor serves only as a presence test, so it is closed at once to
                // release the open file.
                if (pfd != null) {
                    pfd.close();
                }
            } catch (Throwable th) {
                bool = null;
            }
            if (bool != null) {
                missing = bool.booleanValue();
            } else {
                missing = false;
            }
            return missing;
        } else {
            return false;
        }
    }

    /**
     * True only when the default launcher's package info is found and
     * PackageHelper.getMixedThemeFeature has all three lowest bits set. For example, 7 or 15 give
     * true, and 5 or 6 give false. A missing launcher or any exception gives false.
     */
    public final boolean isPreinstalledApp(Context context) {
        Boolean bool;
        if (context != null) {
            try {
                PackageInfo packageInfo = ApkUtils.getPackageInfo(context, PackageHelper.Companion.getDefaultLauncher(), 128);
                if (packageInfo != null) {
                    bool = Boolean.valueOf((PackageHelper.getMixedThemeFeature(packageInfo) & 7) == 7);
                } else {
                    bool = null;
                }
            } catch (Throwable th) {
                bool = null;
            }
            if (bool != null) {
                return bool.booleanValue();
            }
            return false;
        }
        return false;
    }

    /**
     * Asks the launcher settings provider for its default wallpaper list and turns each string
     * into a Wallpaper ThemePack. The string is passed to the pack and hashed into its package
     * name, so equal strings produce equal names.
     */
    public final ThemePack[] queryPreloadedWallpapers(Context context) {
        AppLog.LogTag tag = AppLog.LogTag.Wallpaper;
        Object result = null;
        // With the Wallpaper log tag enabled, this branch times and logs the query and its result;
        // otherwise the query below runs without timing or success logging.
        if (tag.isEnabled()) {
            // The reference only carries the array to the log line. An array is never a Unit, so
            // the result is always appended.
            AtomicReference<Object> atomicReference = new AtomicReference<>();
            long time = System.currentTimeMillis();
            ThemePack[] themePacks = null;
            try {
                if (context != null) {
                    ContentResolver resolver = context.getContentResolver();
                    if (resolver != null) {
                        Bundle bundle = resolver.call(Uri.parse("content://com.android.launcher2.asus.settings/settings"), "get_default_wallpaper_list", null, null);
                        ArrayList<String> stringArrayList;
                        if (bundle != null && (stringArrayList = bundle.getStringArrayList("value")) != null) {
                            // The initial capacity equals the list size, since the list is a
                            // Collection.
                            Collection<ThemePack> arrayList = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(stringArrayList, 10));
                            for (String entry : stringArrayList) {
                                AppLog appLog = AppLog.INSTANCE;
                                // For example, two entries give two packs, each named by this
                                // fixed prefix plus that entry's hashHex.
                                String packageName = "com.teltario.themes.pw" + appLog.hashHex(entry);
                                Product.ProductType productType = Product.ProductType.Wallpaper;
                                arrayList.add(new ThemePack(packageName, null, null, productType, null, null, null, null, 0, 0L, null, 0L, entry, 0, null, null, 61430, null));
                            }
                            themePacks = arrayList.toArray(new ThemePack[0]);
                        }
                    }
                }
                // A null context or resolver, a null bundle or a missing "value" list all end here
                // as an empty array, never null.
                if (themePacks == null) {
                    themePacks = new ThemePack[0];
                }
            } catch (Exception e) {
                // An Exception from the provider call or from pack building is logged and also
                // yields an empty array.
                AppLog.error(AppLog.LogTag.Wallpaper, "Fail to query preloaded wallpapers. " + e.getMessage());
                themePacks = new ThemePack[0];
            }
            atomicReference.set(themePacks);
            // The logged duration, in milliseconds, covers the provider call and the building of
            // the packs.
            long duration = System.currentTimeMillis() - time;
            StringBuilder sb = new StringBuilder();
            sb.append("Query preloaded wallpapers");
            sb.append(": ");
            sb.append(duration);
            sb.append(" ms");
            Object value = atomicReference.get();
            if (!(value instanceof Unit)) {
                result = value;
            }
            String returnText = "";
            if (result != null) {
                returnText = "; return = " + result;
            }
            sb.append(returnText);
            AppLog.debug(tag, sb.toString());
            return (ThemePack[]) atomicReference.get();
        }
        // The same query as above, without timing and without logging on success.
        ThemePack[] themePackArr = null;
        try {
            if (context != null) {
                ContentResolver resolver2 = context.getContentResolver();
                if (resolver2 != null) {
                    Bundle bundle2 = resolver2.call(Uri.parse("content://com.android.launcher2.asus.settings/settings"), "get_default_wallpaper_list", null, null);
                    ArrayList<String> stringArrayList;
                    if (bundle2 != null && (stringArrayList = bundle2.getStringArrayList("value")) != null) {
                        Collection<ThemePack> arrayList2 = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(stringArrayList, 10));
                        for (String entry : stringArrayList) {
                            AppLog appLog2 = AppLog.INSTANCE;
                            String packageName = "com.teltario.themes.pw" + appLog2.hashHex(entry);
                            Product.ProductType productType2 = Product.ProductType.Wallpaper;
                            arrayList2.add(new ThemePack(packageName, null, null, productType2, null, null, null, null, 0, 0L, null, 0L, entry, 0, null, null, 61430, null));
                        }
                        themePackArr = arrayList2.toArray(new ThemePack[0]);
                    }
                }
            }
            if (themePackArr == null) {
                themePackArr = new ThemePack[0];
            }
        } catch (Exception e2) {
            AppLog.error(AppLog.LogTag.Wallpaper, "Fail to query preloaded wallpapers. " + e2.getMessage());
            themePackArr = new ThemePack[0];
        }
        return themePackArr;
    }
}
