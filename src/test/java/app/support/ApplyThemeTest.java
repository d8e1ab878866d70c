package app.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ServiceInfo;
import android.os.Binder;
import android.os.Looper;
import android.os.Parcel;

import androidx.fragment.app.FragmentActivity;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import app.theme.PackageHelper;
import app.theme.ThemeApplyState;

@RunWith(RobolectricTestRunner.class)
public class ApplyThemeTest {
    /** The system theme service: answers the two transactions the app's proxy sends. */
    static class FakeThemeService extends Binder {
        final List<int[]> applied = new ArrayList<>();
        final List<String> styles = new ArrayList<>();

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
            data.enforceInterface("com.teltario.themeservice.IThemeService");
            reply.writeNoException();
            if (code == 10) {
                reply.writeStringArray(new String[]{"com.teltario.launcher"});
            } else if (code == 24) {
                int color = data.readInt();
                styles.add(data.readString());
                applied.add(new int[]{color, data.readInt(), data.readInt(), data.readInt(), data.readInt()});
                reply.writeInt(1);
            }
            return true;
        }
    }

    private Application app;
    private FakeThemeService service;

    private static PackageInfo pkg(String name) {
        PackageInfo info = new PackageInfo();
        info.packageName = name;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = name;
        return info;
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        service = new FakeThemeService();
        PackageInfo themeService = pkg("com.teltario.themeservice");
        ServiceInfo si = new ServiceInfo();
        si.name = "com.teltario.themeservice.ThemeService";
        si.packageName = themeService.packageName;
        si.applicationInfo = themeService.applicationInfo;
        themeService.services = new ServiceInfo[]{si};
        Shadows.shadowOf(app.getPackageManager()).installPackage(themeService);
        Shadows.shadowOf(app.getPackageManager()).installPackage(pkg("com.teltario.launcher"));
        Shadows.shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName("com.teltario.themeservice", "com.teltario.themeservice.ThemeService"), service);
        PackageHelper.INSTANCE.updateSupportedPackages(app);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    private void settle() throws InterruptedException {
        for (int i = 0; i < 30; i++) {
            Thread.sleep(50);
            Shadows.shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void appliesDefaultTheme() throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        new ThemeApplier(activity).applyDefaultTheme(0);
        settle();
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        settle();
        Intent started = Shadows.shadowOf(app).getNextStartedActivity();
        System.out.println("STARTED " + started);
        System.out.println("APPLIED " + service.applied.size());
        for (Intent i : Shadows.shadowOf(app).getBroadcastIntents()) System.out.println("BCAST " + i + " " + i.getExtras());
        System.out.println("STATE " + new ThemeApplyState(app).getAllPackage());
        assertEquals(1, service.applied.size());
    }
}
