/*
 * Static helpers that read and set how wallpapers change on the device, choosing between the
 * lockscreen package "com.teltario.lockscreen2" and the store setting. Settings come from three
 * sources: the app's default shared preferences under R.string.key_auto_update, Settings.Secure
 * integers, and package metadata read through ApkUtils.getPackageInfo and tested by PackageHelper.
 * sendWallpaperOption pushes the chosen option to the lockscreen, as a broadcast or an explicit
 * service start depending on what the installed lockscreen supports. Several methods return a
 * default such as false, 0, null or "off" on a null context, while isWallpaperServiceEnabled and
 * canOpenWallpaperSettings throw IllegalArgumentException instead.
 */
package com.teltario.themeapp.slideshow;

import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.TextUtils;

import com.teltario.themeapp.R;
import com.teltario.themeapp.ThemeAppActivity;

import java.io.File;
import java.util.List;

import app.support.ApkUtils;
import app.support.FileUtils;
import app.support.WallpaperHelper;

import asus.theme.Wallpaper2;
import asus.theme.WallpaperLoader;

import app.theme.PackageHelper;

public abstract class WallpaperOptionUtils {

    /**
     * Returns the raw stored auto-update choice, falling back to "off" both for a null context and
     * when the preference was never written.
     */
    public static String getAutoUpdateSetting(Context context) {
        if (context != null) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            String key = context.getString(R.string.key_auto_update);
            return prefs.getString(key, "off");
        }
        return "off";
    }

    /**
     * Saves the wallpaper to the shared file named after its SKU and returns whatever
     * WallpaperLoader.saveWallpaper returns; null comes back early for a null context or
     * wallpaper, an empty SKU, or no target file from FileUtils.
     */
    static File downloadWallpaper(Context context, Wallpaper2 wallpaper) {
        if (context == null || wallpaper == null || TextUtils.isEmpty(wallpaper.getSku())) {
            return null;
        }

        File target = FileUtils.getSharedFile(context, wallpaper.getSku());
        if (target == null) {
            return null;
        }

        final WallpaperLoader loader = new WallpaperLoader(context);
        return loader.saveWallpaper(wallpaper, target);
    }

    /**
     * An absent setting and a null context both give 0, which never matches the 2 or 3 that
     * matchesWallpaperOption compares against.
     */
    public static int getWallpaperOption(Context context) {
        return context != null ? Settings.Secure.getInt(
                context.getContentResolver(),
                "asus_wallpaper_option_setting",
                0) : 0;
    }

    /**
     * Server values other than 3 and 4 return false without reading the device setting.
     */
    static boolean matchesWallpaperOption(Context context, int wallpaperOptionFromServer) {
        switch (wallpaperOptionFromServer) {
            case 3:
                // 3 maps to 2
                return isWallpaperOption(context, 2);
            case 4:
                // 4 maps to 3
                return isWallpaperOption(context, 3);
            default:
                return false;
        }
    }

    public static boolean isWallpaperOption(Context context, int value) {
        return getWallpaperOption(context) == value;
    }

    /**
     * check whether the Lockscreen supports keeping wallpapers scheduled with daily period.
     * @param context a valid context
     * @return true if the Lockscreen is not installed or keeps daily wallpaper; false otherwise.
     */
    static boolean isLockscreenCompatible(Context context) {
        PackageInfo packageInfo =
                ApkUtils.getPackageInfo(
                        context,
                        "com.teltario.lockscreen2",
                        PackageManager.GET_META_DATA);
        return packageInfo == null || PackageHelper.keepsDailyWallpaper(packageInfo);
    }

    /**
     * True only when the explicit lockscreen service component resolves to exactly one entry whose
     * ServiceInfo is enabled; no match, several matches or a disabled service give false.
     */
    private static boolean isWallpaperServiceEnabled(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("Context can't be null");
        }

        Intent intent = new Intent("com.teltario.lockscreen.wallpaper.option.setting");
        intent.setComponent(
                ComponentName.unflattenFromString("com.teltario.lockscreen2/.slideshow.wallpaperoption.WallpaperOptionSettingService"));
        PackageManager packageManager = context.getPackageManager();
        List<ResolveInfo> services = packageManager.queryIntentServices(intent,0);

        return services != null
                && services.size() == 1
                && services.get(0) != null
                && services.get(0).serviceInfo != null
                && services.get(0).serviceInfo.enabled;
    }

    /**
     * check whether the Lockscreen is installed.
     * @param context a valid context
     * @return true if an installed Lockscreen supports auto-change wallpaper; false otherwise.
     */
    public static boolean isLockscreenInstalled(Context context) {
        PackageInfo packageInfo =
                ApkUtils.getPackageInfo(
                        context,
                        "com.teltario.lockscreen2",
                        PackageManager.GET_META_DATA);

        // An installed lockscreen whose metadata fails removesWallpaperUpdateNotification counts
        // the same as no lockscreen, which sends isAutoUpdateEnabled to the store setting.
        return packageInfo != null && PackageHelper.removesWallpaperUpdateNotification(packageInfo);
    }

    public static boolean canOpenWallpaperSettings(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("Context can't be null");
        }

        // Any exception from the checks below leaves this false, so callers get a plain answer
        // instead of an error.
        boolean canOpen = false;
        try {
            String selfPackage = ThemeAppActivity.class.getPackage().getName();
            PackageManager packageManager = context.getPackageManager();
            boolean hasProtectedPermission = packageManager.checkPermission(
                    "com.teltario.keyguard.permission.LOCKSCREEN_SETTINGS", selfPackage) == PackageManager.PERMISSION_GRANTED;
            boolean hasWallpaperPermission = packageManager.checkPermission(
                    "com.teltario.keyguard.permission.LOCKSCREEN_SETTINGS_OPEN_WALLPAPER", selfPackage) == PackageManager.PERMISSION_GRANTED;
            PackageInfo systemUI = ApkUtils.getPackageInfo(
                    context, "com.android.systemui", PackageManager.GET_META_DATA);

            // Every condition must hold. The SystemUI feature value needs both the 0x01 and 0x10
            // bits, so 0x11 or 0x31 pass while 0x10 fails. Because && short-circuits, the service
            // query runs only when the earlier tests pass.
            canOpen = systemUI != null
                    && (PackageHelper.getMixedThemeFeature(systemUI) & 0x11) == 17
                    && hasProtectedPermission
                    && hasWallpaperPermission
                    && isWallpaperServiceEnabled(context)
                    && WallpaperHelper.isProtectedWithOptionSupported();
        } catch (Exception ignored) {
        }

        return canOpen;
    }

    public static boolean isAutoUpdateEnabled(Context context) {
        if (context != null) {
            // With a qualifying lockscreen the app's own preference decides, and only "wifi_only"
            // or "always" enable updates, so "off" or any other stored value returns false;
            // otherwise the store flag decides.
            if (isLockscreenInstalled(context)) {
                final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
                String key = context.getString(R.string.key_auto_update);
                String defaultValue = "off";
                String autoUpdate = prefs.getString(key, defaultValue);
                if (TextUtils.equals(autoUpdate, "wifi_only")
                        || TextUtils.equals(autoUpdate, "always")) {
                    return true;
                }
            } else {
                return isStoreAutoUpdateEnabled(context);
            }
        }
        return false;
    }

    public static boolean isStoreAutoUpdateEnabled(Context context) {
        if (context != null) {
            ContentResolver resolver = context.getContentResolver();
            try {
                // This getInt overload has no default and throws when the setting is absent; the
                // catch turns that into false, as does any value other than 1.
                if (Settings.Secure.getInt(resolver, "asus_wallpaper_store_auto_update_option")
                        == 1) {
                    return true;
                }
            } catch (Settings.SettingNotFoundException ignored) {
            }
        }
        return false;
    }

    public static void sendWallpaperOption(Context context, int wallpaperOption) {
        // A null context sends nothing; send errors below are printed and swallowed, so the caller
        // never learns of a failure.
        if (context != null) {
            String who;
            // Option 3 sends a fixed sender; any other option sends the app package plus the
            // option, e.g. 2 gives "com.teltario.themeapp.2".
            if (wallpaperOption == 3) {
                who = "com.teltario.living";
            } else {
                who = ThemeAppActivity.class.getPackage().getName()
                        + "." + wallpaperOption;
            }

            // A lockscreen supporting JobIntentService gets a broadcast limited to its package;
            // otherwise the same action starts its service by explicit component, the one
            // isWallpaperServiceEnabled queries.
            boolean supportJobIntentService = hasJobIntentServiceSupport(context);

            Intent intent = new Intent("com.teltario.lockscreen.wallpaper.option.setting");

            if (supportJobIntentService) {
                intent.setPackage("com.teltario.lockscreen2");
            } else {
                intent.setComponent(ComponentName.unflattenFromString(
                        "com.teltario.lockscreen2/.slideshow.wallpaperoption.WallpaperOptionSettingService"));
            }

            intent.putExtra("option", wallpaperOption);
            intent.putExtra("who", who);

            try {
                if (supportJobIntentService) {
                    context.sendBroadcast(intent);
                } else {
                    context.startService(intent);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    private static boolean hasJobIntentServiceSupport(Context context) {
        PackageInfo packageInfo =
                ApkUtils.getPackageInfo(
                        context,
                        "com.teltario.lockscreen2",
                        PackageManager.GET_META_DATA);
        // False when the lockscreen package is not found, which makes sendWallpaperOption fall
        // back to startService.
        return packageInfo != null && PackageHelper.supportsJobIntentService(packageInfo);
    }
}
