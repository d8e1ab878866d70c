/*
 * Answers questions about installed theme-capable packages from their manifest meta-data. It
 * starts from a shared set of supported package names, which updateSupportedPackages refreshes
 * through a service query; the query's callback replaces that static set.
 * getInstalledThemePackages resolves the set to PackageInfo objects and keeps those whose enabled
 * state is default or enabled and that allow theme changes. getPackageNames and
 * getLauncherPackages build on that filtered list. Until the set is filled it is empty, so every
 * lookup returns an empty list.
 */
package app.theme;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import app.support.ApkUtils;
import app.support.DeviceInfo;

import com.teltario.themeapp.slideshow.WallpaperOptionUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kotlin.collections.CollectionsKt;
import kotlin.collections.SetsKt;
import kotlin.jvm.internal.Intrinsics;

public final class PackageHelper {
    public static final PackageHelper INSTANCE = new PackageHelper();
    /**
     * Shared static state read by every lookup; setSupportedPackages replaces it as a whole rather
     * than changing it in place.
     */
    private static Set supportedPackages = SetsKt.emptySet();

    private PackageHelper() {
    }

    /**
     * Returns null both when the package has no ApplicationInfo and when the application is
     * disabled, so every feature flag below reads as its default for disabled apps.
     */
    private final Bundle getMetaData(PackageInfo packageInfo) {
        ApplicationInfo applicationInfo;
        ApplicationInfo sourceInfo = packageInfo.applicationInfo;
        if (sourceInfo == null) {
            applicationInfo = null;
        } else {
            applicationInfo = sourceInfo.enabled ? sourceInfo : null;
        }
        if (applicationInfo == null) {
            return null;
        }
        return applicationInfo.metaData;
    }

    public static final void setSupportedPackages(Set set) {
        supportedPackages = set;
    }

    public static final int getMixedThemeFeature(PackageInfo packageInfo) {
        Intrinsics.checkNotNullParameter(packageInfo, "<this>");
        Bundle metaData = INSTANCE.getMetaData(packageInfo);
        // 0 when the meta-data is absent or lacks the key.
        return metaData == null ? 0 : metaData.getInt("support_mixed_theme_feature", 0);
    }

    public static final boolean keepsDailyWallpaper(PackageInfo packageInfo) {
        Intrinsics.checkNotNullParameter(packageInfo, "<this>");
        Bundle metaData = INSTANCE.getMetaData(packageInfo);
        // Inverted flag: the daily wallpaper is kept unless the meta-data value is exactly 1, so
        // missing meta-data gives true.
        return !(metaData != null && metaData.getInt("support_remove_daily_wallpaper", 0) == 1);
    }

    public static final boolean removesWallpaperUpdateNotification(PackageInfo packageInfo) {
        Intrinsics.checkNotNullParameter(packageInfo, "<this>");
        Bundle metaData = INSTANCE.getMetaData(packageInfo);
        return metaData != null && metaData.getInt("support_remove_wallpaper_update_notification", 0) == 1;
    }

    public static final boolean supportsJobIntentService(PackageInfo packageInfo) {
        Intrinsics.checkNotNullParameter(packageInfo, "<this>");
        Bundle metaData = INSTANCE.getMetaData(packageInfo);
        return metaData != null && metaData.getInt("support_job_intentservice", 0) == 1;
    }

    private final boolean supportsCharging(PackageInfo packageInfo) {
        Bundle metaData = getMetaData(packageInfo);
        return metaData != null && metaData.getBoolean("support_theme_charging", false);
    }

    public final boolean supportsMiniLed(PackageInfo packageInfo) {
        Intrinsics.checkNotNullParameter(packageInfo, "<this>");
        Bundle metaData = getMetaData(packageInfo);
        return metaData != null && metaData.getBoolean("support_theme_mini_led", false);
    }

    private final boolean supportsThemeChange(PackageInfo packageInfo) {
        Bundle metaData = getMetaData(packageInfo);
        // Opt-out flag: true unless meta-data exists and explicitly sets the key to false, so
        // packages without meta-data still count as changeable.
        return !(metaData != null && !metaData.getBoolean("support_theme_change", true));
    }

    public final List getPackageNames(Context context) {
        Iterable installedThemePackages = getInstalledThemePackages(context);
        // The result has one name per filtered package, in the same order.
        ArrayList arrayList = new ArrayList(CollectionsKt.collectionSizeOrDefault(installedThemePackages, 10));
        for (PackageInfo packageInfo : (Iterable<PackageInfo>) installedThemePackages) {
            arrayList.add(packageInfo.packageName);
        }
        return arrayList;
    }

    /**
     * Turns each filtered package into the item identifiers it supplies. Some packages expand into
     * several entries and some contribute only when a feature check passes, so the result can be
     * longer or shorter than the package list.
     */
    public final ArrayList getLauncherPackages(Context context) {
        ArrayList arrayList = new ArrayList();
        for (PackageInfo packageInfo : (List<PackageInfo>) getInstalledThemePackages(context)) {
            String packageName = packageInfo.packageName;
            // The system UI package stands for lockscreen and quick settings entries, plus a
            // charging entry only when its meta-data enables it.
            if (Intrinsics.areEqual(packageName, "com.android.systemui")) {
                arrayList.add("com.android.systemui.lockscreen");
                arrayList.add("com.android.systemui.quicksettings");
                if (INSTANCE.supportsCharging(packageInfo)) {
                    arrayList.add("com.android.systemui.charging");
                }
            } else if (Intrinsics.areEqual(packageName, "com.teltario.dialer")) {
                arrayList.add("com.teltario.dialer");
                arrayList.add("com.teltario.asusincallui");
            } else if (Intrinsics.areEqual(packageName, "com.teltario.seconddisplay")) {
                if (INSTANCE.supportsMiniLed(packageInfo)) {
                    arrayList.add("com.teltario.miniled");
                } else {
                    arrayList.add("com.teltario.seconddisplay");
                }
            } else if (Intrinsics.areEqual(packageName, context == null ? null : context.getPackageName())) {
                // This app's own package adds its entry only when wallpaper settings can be
                // opened; otherwise it adds nothing.
                if (WallpaperOptionUtils.canOpenWallpaperSettings(context)) {
                    arrayList.add("com.teltario.living");
                }
            } else {
                arrayList.add(packageInfo.packageName);
            }
        }
        return arrayList;
    }

    public final List getInstalledThemePackages(Context context) {
        Iterable iterable = supportedPackages;
        ArrayList arrayList = new ArrayList();
        for (String packageName : (Iterable<String>) iterable) {
            // Names that do not resolve to a PackageInfo are dropped without notice.
            PackageInfo packageInfo = ApkUtils.getPackageInfo(context, packageName, PackageManager.GET_META_DATA);
            if (packageInfo != null) {
                arrayList.add(packageInfo);
            }
        }
        ArrayList enabledPackages = new ArrayList();
        for (Object obj : arrayList) {
            Integer enabledSetting = null;
            PackageInfo candidate = (PackageInfo) obj;
            // Without a context there is no PackageManager, so enabledSetting stays null and the
            // check below drops every package.
            PackageManager packageManager = context == null ? null : context.getPackageManager();
            if (packageManager != null) {
                enabledSetting = Integer.valueOf(packageManager.getApplicationEnabledSetting(candidate.packageName));
            }
            // Only packages in the default or explicitly enabled state are kept
            if ((enabledSetting == null || enabledSetting.intValue() != 0) && (enabledSetting == null || 1 != enabledSetting.intValue())) {
                candidate = null;
            }
            // The kept object is the original element. A package survives only when its enabled
            // state passed the check and its meta-data does not opt out of theme changes.
            if (!(candidate == null || !INSTANCE.supportsThemeChange(candidate))) {
                enabledPackages.add(obj);
            }
        }
        return enabledPackages;
    }

    public final void updateSupportedPackages(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        // Passes SetAppsAction as the callback, so the supported set changes only when
        // queryThemeNames invokes it with the theme names.
        new ThemeServiceConnection(context).queryThemeNames(SetAppsAction.INSTANCE);
    }

    public static final class Companion {
        public static final Companion INSTANCE = new Companion();
        /**
         * Evaluated once at class initialization, so a later change in the carrier check does not
         * change the default.
         */
        private static final String defaultLauncher = DeviceInfo.isChinaCarrier() ? "com.teltario.launcher3" : "com.teltario.launcher";
        /**
         * These sets are mutable HashSets that the getters return directly, so a change made by
         * one caller is visible to every other.
         */
        private static final Set launcherPackages = new HashSet(CollectionsKt.listOf(new String[]{"com.teltario.launcher", "com.teltario.launcher3", "com.teltario.launcher.twinviewmode"}));
        private static final Set weatherPackages = new HashSet(CollectionsKt.listOf(new String[]{"com.teltario.weathertime", "com.tencent.rog.weathertime"}));
        private static final Set dialerPackages = new HashSet(CollectionsKt.listOf(new String[]{"com.teltario.dialer", "com.teltario.asusincallui"}));

        private Companion() {
        }

        public final Set getLauncherPackages() {
            return launcherPackages;
        }

        public final Set getWeatherPackages() {
            return weatherPackages;
        }

        public final Set getDialerPackages() {
            return dialerPackages;
        }

        public static final String getDefaultLauncher() {
            return defaultLauncher;
        }
    }

    public final boolean hasXt9Dictionary() {
        File file = new File("/system/usr/xt9/databases/ldb/");
        if (!file.exists()) {
            file = null;
        }
        boolean hasFiles = false;
        if (file != null) {
            File[] files = file.listFiles();
            if (files != null) {
                // Returns true only when the directory exists, can be listed and holds at least
                // one entry. An empty listing sets hasFiles to true and the XOR flips it to false,
                // while a non-empty one flips false to true.
                if (files.length == 0) {
                    hasFiles = true;
                }
                hasFiles ^= true;
            }
        }
        return hasFiles;
    }
}
