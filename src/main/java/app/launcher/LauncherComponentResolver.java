package app.launcher;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;

import app.theme.PackageHelper;

/**
 * Finds the home activity of the default launcher, which hosts the themes on devices where
 * this app does not open (China carriers).
 */
public final class LauncherComponentResolver {

    public static final LauncherComponentResolver INSTANCE = new LauncherComponentResolver();

    private ComponentName component;

    private LauncherComponentResolver() {
    }

    /** True when the default launcher is installed and has a home activity; remembers it. */
    public boolean isSupported(Context context) {
        final Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME)
                .setPackage(PackageHelper.Companion.getDefaultLauncher());
        final ResolveInfo info = context.getPackageManager().resolveActivity(intent, 0);
        final ActivityInfo activity = info != null ? info.activityInfo : null;
        component = activity != null ? new ComponentName(activity.packageName, activity.name) : null;
        return component != null;
    }

    /** The component found by the last isSupported call. */
    public ComponentName getComponent() {
        return component;
    }
}
