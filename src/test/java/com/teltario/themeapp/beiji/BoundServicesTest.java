/*
 * Calls the app's bound services as another app would, through their binders. The beiji theme
 * service is reached with hand-built transactions: call writes the interface token and the
 * arguments in AIDL order, transacts, and rethrows any exception the service wrote back. themeZip
 * builds minimal theme archives that the services install, read from and delete. Further tests
 * check path-like package names, caller checks in the built-in service, and the wallpaper service,
 * which is reached through its interface directly.
 */
package com.teltario.themeapp.beiji;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;
import android.os.Parcel;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowBinder;
import org.robolectric.shadows.ShadowLog;

import app.catalog.Product;
import app.database.DownloadedListDao;
import app.support.FileUtils;
import app.theme.ThemeApplyState;
import com.teltario.themeapp.builtin.BuiltInThemeService;
import com.teltario.themeapp.wallpaper.IWallpaperService;
import com.teltario.themeapp.wallpaper.WallpaperInfo;
import com.teltario.themeapp.wallpaper.WallpaperService;

/** The bound AIDL services other apps call (beiji theme service, built-in themes, wallpapers). */
@RunWith(RobolectricTestRunner.class)
public class BoundServicesTest {
    /**
     * The token call writes first; the service rejects a transaction whose token does not match
     * this descriptor.
     */
    private static final String DESCRIPTOR = "com.teltario.themeapp.beiji.IThemeService";
    private static final String THEME = "com.teltario.themes.th00000000001";
    private static final String WALLPAPER = "com.teltario.themes.tw00000000003";

    private Application app;
    private IBinder themeService;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // A fresh service and binder are made for each test, so nothing is carried over between
        // tests.
        themeService = Robolectric.buildService(ThemeService.class).create().get().onBind(new Intent());
    }

    /** A theme archive holding the plain manifest with the given modules, and a short video. */
    static File themeZip(File file, String sku, String... modules) throws IOException {
        // Names are joined into the JSON unescaped, so SKUs and module names must not contain
        // quotes; modules ("a", "b") give two objects separated by a comma.
        final StringBuilder json = new StringBuilder("{\"sku-id\":\"" + sku + "\",\"template-id\":\"21\",\"theme-module\":[");
        for (int i = 0; i < modules.length; i++) {
            // A comma goes in front of every module except the first.
            json.append(i > 0 ? "," : "").append("{\"package-name\":\"").append(modules[i]).append("\",\"asset-path\":\"a\"}");
        }
        file.getParentFile().mkdirs();
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file))) {
            zip.putNextEntry(new ZipEntry("assets/manifest.json"));
            // The closing "]}" is appended only at write time, so the manifest is complete only
            // inside the zip.
            zip.write(json.append("]}").toString().getBytes(StandardCharsets.UTF_8));
            // This entry is the one the video-copy calls extract, so its three bytes are what they
            // expect to read back.
            zip.putNextEntry(new ZipEntry("assets/intro.mp4"));
            zip.write(new byte[]{9, 8, 7});
        }
        return file;
    }

    /**
     * Mirrors an AIDL proxy: a Uri is written with a leading 1 marking a non-null parcelable, and
     * every other argument must be a String or the cast fails.
     */
    private Parcel call(IBinder binder, String descriptor, int code, Object... args) throws Exception {
        final Parcel data = Parcel.obtain();
        final Parcel reply = Parcel.obtain();
        data.writeInterfaceToken(descriptor);
        for (Object arg : args) {
            if (arg instanceof Uri) {
                data.writeInt(1);
                ((Uri) arg).writeToParcel(data, 0);
            } else {
                data.writeString((String) arg);
            }
        }
        // transact returns false for a code the stub does not know, so a wrong transaction code
        // fails here.
        assertTrue(binder.transact(code, data, reply, 0));
        // The reply is rewound before reading; readException rethrows an exception the service
        // wrote back, and leaves the parcel positioned at the result.
        reply.setDataPosition(0);
        reply.readException();
        return reply;
    }

    @Test
    public void themeServiceInstallsQueriesAndUninstallsOverBinder() throws Exception {
        // Marks THEME as applied, which code 2 is expected to report back.
        new ThemeApplyState(app).setAllPackage(THEME);
        assertEquals(THEME, call(themeService, DESCRIPTOR, 2).readString());

        final File source = themeZip(new File(app.getCacheDir(), "in.zip"), "th00000000001",
                "com.teltario.launcher", "com.teltario.wallpaper");
        // Code 11 installs from the Uri and answers a boolean, which the reply carries as the int
        // 1.
        assertEquals(1, call(themeService, DESCRIPTOR, 11, THEME, Uri.fromFile(source)).readInt());
        final File installed = FileUtils.INSTANCE.getThemeZipFile(app, THEME);
        // Equal lengths show that the archive was copied byte for byte to the theme location.
        assertEquals(source.length(), installed.length());

        // wallpaper (1) + icon (4) + icon without shape (8)
        assertEquals(13L, call(themeService, DESCRIPTOR, 14, THEME).readLong());
        // The typed array comes back empty even though a theme is installed.
        assertEquals(0, call(themeService, DESCRIPTOR, 5).createTypedArray(ThemeInfo.CREATOR).length);
        final File video = new File(app.getCacheDir(), "out.mp4");
        video.createNewFile();
        // Code 10 copies the named entry of the installed archive into the file behind the Uri.
        assertEquals(1, call(themeService, DESCRIPTOR, 10, THEME, "assets/intro.mp4", Uri.fromFile(video)).readInt());
        assertArrayEquals(new byte[]{9, 8, 7}, java.nio.file.Files.readAllBytes(video.toPath()));

        assertEquals(1, call(themeService, DESCRIPTOR, 12, THEME).readInt());
        assertFalse(installed.exists());
        // A second uninstall of the same package answers 0, because the file is already gone.
        assertEquals(0, call(themeService, DESCRIPTOR, 12, THEME).readInt());
    }

    /** A video written over a longer earlier file keeps none of the old bytes. */
    @Test
    public void themeServiceVideoReplacesLongerFile() throws Exception {
        // Writes the archive straight to the installed location, skipping the install call.
        themeZip(FileUtils.INSTANCE.getThemeZipFile(app, THEME), "th00000000001", "com.teltario.launcher");
        final File video = new File(app.getCacheDir(), "out.mp4");
        // Starts with 5 bytes; if the copy did not truncate, reading back would give 9, 8, 7, 4, 5
        // instead of the expected 3 bytes.
        java.nio.file.Files.write(video.toPath(), new byte[]{1, 2, 3, 4, 5});
        assertEquals(1, call(themeService, DESCRIPTOR, 10, THEME, "assets/intro.mp4", Uri.fromFile(video)).readInt());
        assertArrayEquals(new byte[]{9, 8, 7}, java.nio.file.Files.readAllBytes(video.toPath()));
    }

    @Test
    public void themeServiceRejectsPathsAsPackageNames() throws Exception {
        final File source = themeZip(new File(app.getCacheDir(), "in.zip"), "x", "com.teltario.launcher");
        // If "../x" were used as a file name under the themes folder, "../x" + ".zip" would
        // resolve to this sibling x.zip.
        final File outside = new File(FileUtils.INSTANCE.getThemesDir(app).getParentFile(), "x.zip");
        assertEquals(0, call(themeService, DESCRIPTOR, 11, "../x", Uri.fromFile(source)).readInt());
        assertFalse(outside.exists());

        // The file is created first, so a delete that followed the path would be visible.
        themeZip(outside, "x", "com.teltario.launcher");
        assertEquals(0, call(themeService, DESCRIPTOR, 12, "../x").readInt());
        assertTrue(outside.exists());
        // A missing source is answered with false, not an exception.
        assertEquals(0, call(themeService, DESCRIPTOR, 11, THEME, Uri.fromFile(new File(app.getCacheDir(), "none"))).readInt());
    }

    @Test
    public void builtInServiceChecksCallerOnlyForKeyAndIcons() throws Exception {
        // This service is bound directly, so calls to it run inside the app.
        final IBinder binder = Robolectric.buildService(BuiltInThemeService.class).create().get().onBind(new Intent());
        final String descriptor = "com.teltario.themeapp.builtin.IBuiltInThemeService";
        // uid 4001 maps to an outside package and uid 4002 to one the service accepts, which lets
        // the two cases be told apart by their log lines.
        Shadows.shadowOf(app.getPackageManager()).setNameForUid(4001, "com.example.other");
        Shadows.shadowOf(app.getPackageManager()).setNameForUid(4002, "com.teltario.deskclock");

        ShadowBinder.setCallingUid(4001);
        // Both callers get an empty string; only the log shows which check stopped the call: the
        // caller check for 4001, and the built-in check for 4002.
        assertEquals("", call(binder, descriptor, 2, THEME).readString());
        assertTrue(logged("An invalid caller : com.example.other"));
        assertFalse(logged("isn't a built-in theme"));

        // Clears the log so the second case is checked only against its own messages.
        ShadowLog.clear();
        ShadowBinder.setCallingUid(4002);
        assertEquals("", call(binder, descriptor, 2, THEME).readString());
        assertFalse(logged("An invalid caller"));
        assertTrue(logged(THEME + " isn't a built-in theme."));
    }

    /**
     * Substring match over every captured log message; entries with no message are skipped.
     */
    private static boolean logged(String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.msg != null && item.msg.contains(text)) return true;
        }
        return false;
    }

    @Test
    public void wallpaperServiceListsAndDeletesOnlyWallpapers() throws Exception {
        final WallpaperService service = Robolectric.buildService(WallpaperService.class).create().get();
        // The cast succeeds because onBind hands back the local stub, so calls below run
        // in-process without any marshalling.
        final IWallpaperService binder = (IWallpaperService) service.onBind(new Intent());
        final File wallpaper = themeZip(FileUtils.INSTANCE.getThemeZipFile(app, WALLPAPER), "tw00000000003", "com.teltario.wallpaper");
        final File theme = themeZip(FileUtils.INSTANCE.getThemeZipFile(app, THEME), "th00000000001", "com.teltario.launcher");

        final android.content.pm.PackageInfo archive = new android.content.pm.PackageInfo();
        archive.packageName = WALLPAPER;
        archive.setLongVersionCode(3);
        // Registers archive info for the wallpaper's file path, which is where version code 3 is
        // read from.
        Shadows.shadowOf(app.getPackageManager()).setPackageArchiveInfo(wallpaper.getPath(), archive);
        // Only the wallpaper has a downloaded-list row of type Wallpaper, so THEME does not appear
        // in the listing.
        new DownloadedListDao(app).insert(WALLPAPER, "1", 1L, Product.ProductType.Wallpaper, 0L);

        final WallpaperInfo[] infos = binder.getWallpaperInfos();
        assertEquals(WALLPAPER, infos[0].getPackageName());
        assertEquals(3L, infos[0].getVersionCode());
        // A theme package is refused and its file stays in place.
        assertFalse(binder.applyPackages(new String[]{THEME}));
        assertTrue(theme.exists());
        // A null entry in the array does not stop the wallpaper from being deleted.
        assertTrue(binder.applyPackages(new String[]{WALLPAPER, null}));
        assertFalse(wallpaper.exists());
        assertEquals(0, binder.getWallpaperInfos().length);
        // Once the wallpaper is gone, asking again answers false.
        assertFalse(binder.applyPackages(new String[]{WALLPAPER}));
    }
}
