package com.teltario.themeapp.testing;

import android.app.Application;
import android.content.ComponentName;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ServiceInfo;
import android.os.Looper;

import com.teltario.themeservice.ThemeService;

import org.robolectric.Shadows;

import app.theme.PackageHelper;

/** Puts the system theme service stand-in (stubs/) on the host, for the start and the tests alike. */
public final class ThemeServiceHost {
    private ThemeServiceHost() {
    }

    /** Installs the service's package and the launcher it themes, and binds the stand-in to its component. */
    public static ThemeService register(Application app, boolean enabled) {
        ThemeService service = new ThemeService("com.teltario.launcher");
        PackageInfo themeService = pkg("com.teltario.themeservice");
        ServiceInfo si = new ServiceInfo();
        si.name = "com.teltario.themeservice.ThemeService";
        si.packageName = themeService.packageName;
        si.applicationInfo = themeService.applicationInfo;
        // Passing false lets a test install the service in a disabled state.
        si.enabled = enabled;
        themeService.services = new ServiceInfo[]{si};
        Shadows.shadowOf(app.getPackageManager()).installPackage(themeService);
        Shadows.shadowOf(app.getPackageManager()).installPackage(pkg("com.teltario.launcher"));
        Shadows.shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName("com.teltario.themeservice", "com.teltario.themeservice.ThemeService"), service);
        // This runs after both installs and the bind mapping, so the recomputation sees the
        // packages and the service as the test set them up.
        PackageHelper.INSTANCE.updateSupportedPackages(app);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        return service;
    }

    private static PackageInfo pkg(String name) {
        PackageInfo info = new PackageInfo();
        info.packageName = name;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = name;
        return info;
    }
}
