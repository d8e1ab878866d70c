package com.teltario.themeapp.downloader;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class P2iScratchTest {
    @Test
    public void parse() throws Exception {
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        PackageInfo pi = pm.getPackageArchiveInfo("/tmp/p2i/apk/t.apk", 0);
        System.out.println("PI=" + (pi == null ? null : pi.packageName + " v" + pi.getLongVersionCode()));
        PackageInfo pi2 = pm.getPackageArchiveInfo("/tmp/p2i/apk/t.apk", PackageManager.GET_SIGNING_CERTIFICATES);
        System.out.println("PI2=" + (pi2 == null ? null : pi2.packageName + " " + pi2.signingInfo));
    }
}
