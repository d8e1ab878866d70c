/*
 * Exposes a bound service whose binder lets a fixed set of calling packages read the default and
 * activated built-in themes, look up a theme's installed version, and apply a theme's icons.
 * onBind hands out one lazily created ThemeBinder. getThemeKey and applyIcon first match the
 * calling uid's package against the static allowedCallers set before they touch theme data.
 * getDefaultTheme and getActivatedThemes run no caller check.
 */
package com.teltario.themeapp.builtin;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import app.support.AppLog;
import app.system.SystemTheme;
import app.theme.ThemeInstaller;
import app.theme.PackageHelper;
import app.theme.ThemePacks;

/**
 * Service that lets allowed apps query built-in themes and apply their icons.
 */
public final class BuiltInThemeService extends Service {

    /**
     * The binder is built on the first onBind, and that same instance is returned to every later
     * bind.
     */
    private final Lazy binderLazy = LazyKt.lazy(new Function0<ThemeBinder>() {
        @Override
        public ThemeBinder invoke() {
            return new ThemeBinder();
        }
    });

    private ThemeBinder getBinder() {
        return (ThemeBinder) binderLazy.getValue();
    }

    /**
     * Checks whether the package of the given uid may use this service.
     */
    private boolean isCallerAllowed(int uid) {
        // Stays false when the uid has no package name or the lookup throws, so those callers are
        // rejected.
        boolean result = false;
        try {
            // For a uid that belongs to a shared user id, the name returned is the shared user
            // name, which matches no package in allowedCallers.
            String packageName = getPackageManager().getNameForUid(uid);
            if (packageName != null) {
                result = allowedCallers.contains(packageName);
                if (!result) {
                    AppLog.warn(AppLog.LogTag.BuiltInThemeService, "An invalid caller : " + packageName);
                }
            }
        } catch (Exception e) {
            // The exception is only logged, and the method still returns false.
            AppLog.error(AppLog.LogTag.BuiltInThemeService, "Fail to validate caller " + uid + ". " + e.getMessage());
        }
        return result;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return getBinder();
    }

    private final class ThemeBinder extends IBuiltInThemeService.Stub {

        @Override
        public List<String> getActivatedThemes() {
            // Copies the activated themes into an ArrayList, the List type the binder writes back
            // to the caller.
            return new ArrayList<>(SystemTheme.BuiltInThemes.getActivated(getApplicationContext()));
        }

        @Override
        public String getDefaultTheme() {
            return SystemTheme.getDefault();
        }

        /**
         * Returns the theme key, or an empty String if the caller or the theme is not valid.
         */
        @Override
        public String getThemeKey(String packageName) {
            // A null value marks a rejected call; it becomes "" below, so callers never receive
            // null.
            String version = null;
            if (isCallerAllowed(Binder.getCallingUid())) {
                if (!SystemTheme.isBuiltInTheme(packageName)) {
                    AppLog.warn(AppLog.LogTag.BuiltInThemeService, packageName + " isn't a built-in theme.");
                } else if (!SystemTheme.BuiltInThemes.isAvailable(getApplicationContext(), packageName)) {
                    AppLog.warn(AppLog.LogTag.BuiltInThemeService, packageName + " isn't available.");
                } else if (packageName != null) {
                    // The installed version of the pack serves as the key; if ThemePacks returns
                    // null, the caller gets an empty string.
                    version = ThemePacks.getInstalledVersion(getApplicationContext(), packageName);
                }
            }
            if (version == null) {
                version = "";
            }
            return version;
        }

        /**
         * Apply icons for built-in themes
         */
        @Override
        public void applyIcon(String theme) {
            // A rejected caller, a theme that is not built in, or an unavailable theme is only
            // logged; the remote caller gets no error.
            if (isCallerAllowed(Binder.getCallingUid())) {
                if (!SystemTheme.isBuiltInTheme(theme)) {
                    AppLog.warn(AppLog.LogTag.BuiltInThemeService, theme + " isn't a built-in theme.");
                } else if (!SystemTheme.BuiltInThemes.isAvailable(getApplicationContext(), theme)) {
                    AppLog.warn(AppLog.LogTag.BuiltInThemeService, theme + " isn't available.");
                } else if (theme != null) {
                    AppLog.debug(AppLog.LogTag.BuiltInThemeService, "Apply " + theme + " icons");
                    // A new installer is created for each call, and its option list holds only
                    // IconWithoutShape.
                    new ThemeInstaller(getApplicationContext()).apply(
                            theme,
                            Collections.singletonList(ThemeInstaller.ApplyOption.IconWithoutShape)
                    );
                }
            }
        }
    }

    /**
     * Filled once when the class loads with the launcher and weather packages from PackageHelper
     * plus three fixed package names; the set keeps duplicate names to a single entry.
     */
    private static final HashSet<String> allowedCallers;
    static {
        allowedCallers = new HashSet<>();
        allowedCallers.addAll(PackageHelper.Companion.INSTANCE.getLauncherPackages());
        allowedCallers.addAll(PackageHelper.Companion.INSTANCE.getWeatherPackages());
        allowedCallers.add("com.teltario.weatherwidget");
        allowedCallers.add("com.teltario.deskclock");
        allowedCallers.add("com.teltario.smartcalendar");
    }

    public static final Companion companion = new Companion(null);

    public static final class Companion {
        private Companion() {}

        public Companion(kotlin.jvm.internal.DefaultConstructorMarker marker) {
            this();
        }

    }
}
