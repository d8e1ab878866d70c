/*
 * An Android bound service that answers theme-management calls through IThemeService. onBind hands
 * out one ThemeServiceBinder, created on first use. Each binder method takes the application
 * context and delegates to theme helpers for listing, applying, installing, removing, previews and
 * partial application. installTheme, uninstallTheme and getVideo check the caller's package name
 * with isSingleName before building file paths from it. Theme lists are sorted with
 * ThemeInfoComparator.
 */
package com.teltario.themeapp.beiji;

import android.app.Service;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.IBinder;
import android.os.ParcelFileDescriptor;

import analytics.tracking.EventTracker;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.collections.CollectionsKt;
import kotlin.io.CloseableKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

import app.support.ApkUtils;
import app.support.BitmapUtils;
import app.support.FileUtils;
import app.support.AppLog;
import app.support.WallpaperHelper;

import app.system.SystemTheme;

import app.theme.ThemeApplyState;
import app.theme.ThemeInstaller;
import app.theme.ThemePack;
import app.theme.ThemePackManager;
import app.theme.ThemePacks;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class ThemeService extends Service {
    /**
     * The Lazy builds one binder per service instance when onBind first runs, so every client
     * binding to this instance gets the same object.
     */
    private final Lazy binderLazy = LazyKt.lazy(new Function0<ThemeServiceBinder>() {
        @Override
        public final ThemeService.ThemeServiceBinder invoke() {
            return new ThemeService.ThemeServiceBinder();
        }
    });

    private ThemeService.ThemeServiceBinder getBinder() {
        return (ThemeService.ThemeServiceBinder) binderLazy.getValue();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return getBinder();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AppLog.debug(AppLog.LogTag.ThemeService, "Theme service is being destroyed.");
    }

    /**
     * An inner class, not static, so it can reach ThemeService.this for the context and the
     * content resolver.
     */
    final class ThemeServiceBinder extends IThemeService.Stub {
        public ThemeServiceBinder() {
        }

        // Returns null when no application context is available.
        private final ThemeInstaller createPartialApplier() {
            Context appContext = ThemeService.this.getApplicationContext();
            return appContext != null ? new ThemeInstaller(appContext) : null;
        }

        // A package name is used as a single file name inside the theme folder.
        private boolean isSingleName(String name) {
            // Rejects null, empty and dot names, separators and NUL, and then requires
            // File.getName to return the name unchanged. For example, "a/b" fails on '/', ".."
            // fails the equality test, and "com.x.y" passes.
            return name != null && !name.isEmpty() && !name.equals(".") && !name.equals("..")
                    && name.indexOf('/') < 0 && name.indexOf('\\') < 0 && name.indexOf('\0') < 0
                    && name.equals(new File(name).getName());
        }

        /**
         * Unboxes the Integer that a Function2 comparator returns so it can act as a Java
         * Comparator.
         */
        private static final int compare(Function2 comparator, Object first, Object second) {
            return ((Number) comparator.invoke(first, second)).intValue();
        }

        @Override
        public ThemeInfo2[] queryThemes() {
            ThemePack[] themePacks = SystemTheme.instance.getThemePacks(ThemeService.this.getApplicationContext());
            Context context = ThemeService.this;
            Collection<ThemeInfo2> themes = new ArrayList<>(themePacks.length);

            for (ThemePack themePack : themePacks) {
                File themeFile = FileUtils.INSTANCE.getSystemThemeFile(themePack.getPackageName());
                // archiveInfo can be null, and the version code then falls back to 0.
                PackageInfo archiveInfo = ApkUtils.getArchiveInfo(context.getApplicationContext(), themeFile);
                // Landscape previews are queried first when the device is in landscape.
                int orientation;
                // Configuration value 2 is ORIENTATION_LANDSCAPE, while the 1 or 0 here is
                // getPreviews' own orientation argument.
                if (context.getApplicationContext().getResources().getConfiguration().orientation == 2) {
                    orientation = 1;
                } else {
                    orientation = 0;
                }
                ThemePacks packs = ThemePacks.instance;
                List previews = packs.getPreviews(context.getApplicationContext(), themeFile, orientation, true);
                // For example, in landscape with no landscape previews the list is dropped and the
                // query is repeated with 0. In portrait an empty list is kept, because orientation
                // is already 0.
                if (previews.isEmpty() && orientation != 0) {
                    previews = null;
                }

                if (previews == null) {
                    previews = packs.getPreviews(context.getApplicationContext(), themeFile, 0, true);
                }

                ThemeInfo2 themeInfo = new ThemeInfo2(themePack.getPackageName(), themePack.getName(),
                        themePack.getDescription(), themePack.getAuthor(), themePack.getVersionName(),
                        archiveInfo != null ? archiveInfo.getLongVersionCode() : 0L, themePack.getThumbnail(),
                        previews, ThemePacks.isSupportedVersion(themePack.getTemplateId()));
                themes.add(themeInfo);
            }

            Function2 comparator = ThemeInfoComparator.instance;
            // sortedWith returns a new sorted list, which puts bumper themes first, and leaves
            // themes itself unchanged.
            ThemeInfo2[] infos = CollectionsKt.sortedWith(themes, (first, second) -> compare(comparator, first, second))
                    .toArray(new ThemeInfo2[0]);
            AppLog.debug(AppLog.LogTag.ThemeService, infos.length + " themes are queried.");
            return infos;
        }

        @Override
        public ThemeInfo[] getThemeInfos() {
            // Built on queryThemes, so it keeps the same order, and the count is logged by both
            // methods.
            ThemeInfo2[] themes = this.queryThemes();
            Collection<ThemeInfo> infos = new ArrayList<>(themes.length);

            for (ThemeInfo2 theme : themes) {
                infos.add(theme.toThemeInfo());
            }

            ThemeInfo[] result = infos.toArray(new ThemeInfo[0]);
            AppLog.debug(AppLog.LogTag.ThemeService, result.length + " themes are queried.");
            return result;
        }

        @Override
        public String getCurrentTheme() {
            String currentTheme = new ThemeApplyState(ThemeService.this.getApplicationContext()).getAllPackage();
            if (currentTheme != null) {
                // An empty or null stored package both become "", so callers never receive null.
                if (currentTheme.length() <= 0) {
                    currentTheme = null;
                }
                if (currentTheme == null) {
                    currentTheme = "";
                }
            } else {
                currentTheme = "";
            }

            AppLog.debug(AppLog.LogTag.ThemeService, "Current theme is " + currentTheme);
            return currentTheme;
        }

        @Override
        public void applyTheme(String packageName) {
            AppLog.debug(AppLog.LogTag.ThemeService, "Apply theme " + packageName);
            // A null or empty name is ignored, and the caller gets no signal that nothing was
            // applied.
            if (packageName != null && packageName.length() > 0) {
                ThemePackManager.applyPack(ThemeService.this.getApplicationContext(), packageName);
            }
        }

        @Override
        public void applyThemeKeepSlideshow(String packageName) {
            AppLog.debug(AppLog.LogTag.ThemeService, "Apply theme " + packageName + " and keep slideshow");
            if (packageName != null && packageName.length() > 0) {
                Context context = ThemeService.this;
                // The wallpaper cache is cleared only when its file is missing. Otherwise it is
                // left alone and an error-level line is logged.
                if (WallpaperHelper.INSTANCE.isWallpaperFileMissing(context.getApplicationContext())) {
                    WallpaperHelper.INSTANCE.clearWallpaper(context.getApplicationContext());
                    AppLog.debug(AppLog.LogTag.ThemeService, "Clear wallpaper cache before applying a theme.");
                } else {
                    AppLog.error(AppLog.LogTag.ThemeService, "Don't clear wallpaper cache.");
                }

                ThemePackManager.applyPackKeepSlideshow(context.getApplicationContext(), packageName, true);
            }
        }

        @Override
        public boolean installTheme(String packageName, Uri inputFile) {
            // Checked before any file access, because packageName becomes the name of the zip file
            // that is written.
            if (!isSingleName(packageName)) {
                return false;
            }
            ParcelFileDescriptor descriptor;
            try {
                AppLog.debug(AppLog.LogTag.ThemeService, "Install theme " + packageName);
                ContentResolver resolver = ThemeService.this.getContentResolver();
                // A failure to open the Uri is logged and reported as false.
                descriptor = resolver != null ? resolver.openFileDescriptor(inputFile, "r") : null;
            } catch (Exception error) {
                AppLog.errorWithThrowable(AppLog.LogTag.ThemeService, error.getMessage(), error);
                return false;
            }

            // The descriptor is closed whether or not the copy succeeds.
            try {
                // If the copy throws, closeFinally closes the descriptor and attaches any close
                // failure as suppressed. The original is then rethrown to the outer catch, which
                // logs it and returns false.
                try {
                    FileUtils.INSTANCE.copyDescriptorToFile(
                            descriptor,
                            FileUtils.INSTANCE.getThemeZipFile(ThemeService.this.getApplicationContext(), packageName)
                    );
                } catch (Throwable cause) {
                    CloseableKt.closeFinally(descriptor, cause);
                    throw cause;
                }
                // On success the descriptor is closed with no cause. A failure while closing
                // therefore reaches the catch below and gives false even after a finished copy.
                CloseableKt.closeFinally(descriptor, null);
                return true;
            } catch (Exception error) {
                AppLog.errorWithThrowable(AppLog.LogTag.ThemeService, error.getMessage(), error);
                return false;
            }
        }

        @Override
        public boolean uninstallTheme(String packageName) {
            if (!isSingleName(packageName)) {
                return false;
            }
            // A null file is treated as not installed, and both that case and a failed delete
            // return false.
            File themeFile = FileUtils.INSTANCE.getExistingThemeFile(ThemeService.this.getApplicationContext(), packageName);
            boolean uninstalled;
            if (themeFile != null && true == themeFile.delete()) {
                uninstalled = true;
                AppLog.debug(AppLog.LogTag.ThemeService, "Uninstall theme " + packageName);
            } else {
                uninstalled = false;
            }

            return uninstalled;
        }

        @Override
        public void removeIpBumperTheme(String packageName) {
            // Only recognised bumper packages are removed and reported to EventTracker, and any
            // other name is just logged.
            if (ThemePacks.instance.isBumperPackage(packageName)) {
                AppLog.debug(AppLog.LogTag.ThemeService, "Remove IP bumper theme " + packageName);
                SystemTheme.instance.removeTheme(ThemeService.this.getApplicationContext(), packageName);
                EventTracker.logDeleteProducts(packageName);
            } else {
                AppLog.debug(AppLog.LogTag.ThemeService, "Fail to remove " + packageName + " since it's not an IP bumper theme");
            }
        }

        @Override
        public void requestStoragePermission() {
            // Does nothing apart from logging, since isStoragePermissionNotNeeded always answers
            // true.
            AppLog.debug(AppLog.LogTag.ThemeService, "You shouldn't request because theme doesn't need storage permission.");
        }

        @Override
        public boolean isStoragePermissionNotNeeded() {
            AppLog.debug(AppLog.LogTag.ThemeService, "Theme doesn't need storage permission.");
            return true;
        }

        @Override
        public void partialApply(String packageName, long applyFlags) {
            AppLog.debug(AppLog.LogTag.ThemeService, "Partial apply " + packageName + " (" + applyFlags + ")");
            // Decodes the mask in enum order: an option is selected when its flag shares a bit
            // with applyFlags. For example, with option flags 1, 2 and 4, applyFlags 5 selects the
            // first and third.
            ThemeInstaller.ApplyOption[] options = ThemeInstaller.ApplyOption.values();
            ArrayList selectedOptions = new ArrayList<>();

            for (ThemeInstaller.ApplyOption option : options) {
                if ((option.getFlag() & applyFlags) != 0L) {
                    selectedOptions.add(option);
                }
            }

            ThemeInstaller installer = this.createPartialApplier();
            // Without an application context nothing is applied, and the caller is not told.
            if (installer != null) {
                installer.apply(packageName, selectedOptions);
            }
        }

        @Override
        public long getPartialApplyOptions(String packageName) {
            ThemeInstaller installer = this.createPartialApplier();
            // Stays 0 when there is no context or when getOptions returns null.
            long flags = 0L;
            if (installer != null) {
                Iterable options = installer.getOptions(packageName);
                if (options != null) {
                    for (ThemeInstaller.ApplyOption option : (Iterable<ThemeInstaller.ApplyOption>) options) {
                        // Summing the flags equals a bitwise OR only while no two options share a
                        // bit, which is what partialApply's AND decoding expects.
                        flags += option.getFlag();
                    }
                }
            }
            AppLog.debug(AppLog.LogTag.ThemeService, "Get partial apply options of " + packageName + " (" + flags + ")");
            return flags;
        }

        @Override
        public boolean isVideo(String fileName) {
            boolean isVideo = FileUtils.INSTANCE.isMp4File(fileName);
            AppLog.debug(AppLog.LogTag.ThemeService, fileName + ' ' + (isVideo ? "is" : "isn't") + " video");
            return isVideo;
        }

        @Override
        public Bitmap getBitmap(String packageName, String filename) {
            Bitmap bitmap;
            // A null package name gives null without logging or decoding, and filename is passed
            // to decodeAsset as given.
            if (packageName != null) {
                Context context = ThemeService.this;
                AppLog.debug(AppLog.LogTag.ThemeService, "Get bitmap of " + filename + " in " + packageName);
                bitmap = BitmapUtils.decodeAsset(context.getApplicationContext(), packageName, filename, null);
            } else {
                bitmap = null;
            }

            return bitmap;
        }

        @Override
        public boolean getVideo(String packageName, String filename, Uri outputUri) {
            AppLog.debug(AppLog.LogTag.ThemeService, "Get video of " + filename + " in " + packageName + '.');
            // The package name is logged before it is checked, so rejected names still appear in
            // the log. Only the package name is checked here, because findThemeFile builds a path
            // from it.
            if (!isSingleName(packageName)) {
                return false;
            }
            return ThemePacks.instance.copyVideoToUri(
                    ThemeService.this.getApplicationContext(),
                    FileUtils.findThemeFile(ThemeService.this.getApplicationContext(), packageName),
                    filename,
                    outputUri
            );
        }
    }
}
