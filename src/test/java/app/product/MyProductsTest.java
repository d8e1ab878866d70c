/*
 * Tests My Themes, deleting packs and upgrade checks, using packs written straight to disk.
 * installPack builds a zip with a hand-made binary manifest and JSON assets, adds the matching
 * downloaded-list row and clears the pack manager's cache. newProcess resets the static state
 * Robolectric keeps between tests. settle and awaitCatalog let the main looper and background work
 * run, and loadCatalog fills ProductRepository from ContentFixture. The tests then go through the
 * activity's tabs, ThemePackManager and DownloadViewModel.
 */
package app.product;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import app.catalog.Product;
import app.database.DownloadedListDao;
import app.product.data.ProductRepository;
import app.store.fragment.ThemeDialogFragment;
import app.support.FileUtils;
import app.theme.ThemeApplyState;
import app.theme.ThemePack;
import app.theme.ThemePackManager;
import com.teltario.themeapp.BroadcastHelper;
import com.teltario.themeapp.R;
import com.teltario.themeapp.ThemeAppActivity;
import com.teltario.themeapp.testing.ContentFixture;
import kotlin.Unit;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;

/** My Themes / My Wallpapers (downloaded packs) and deleting a pack. */
@RunWith(RobolectricTestRunner.class)
public class MyProductsTest {
    /**
     * installPack takes the sku from the last 13 characters, th00000000001 here, which makes these
     * packs themes.
     */
    static final String THEME = "com.teltario.themes.th00000000001";
    static final String OTHER = "com.teltario.themes.th00000000002";

    private Application app;
    private ContentFixture fixture;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        newProcess();
        fixture = new ContentFixture();
    }

    @After
    public void tearDown() {
        fixture.close();
    }

    /**
     * A compiled (binary XML) AndroidManifest.xml with only package and android:versionCode, which is
     * all the package manager needs to read an archive. It is unsigned, so such a pack can be listed
     * but never passes the signature check that applying needs.
     */
    private static byte[] binaryManifest(String pkg, int versionCode) {
        // Chunks below refer to strings by index into this array: 0 versionCode, 1 android, 2 the
        // namespace URI, 3 package, 4 manifest, 5 the package name.
        final String[] strings = {"versionCode", "android", "http://schemas.android.com/apk/res/android", "package", "manifest", pkg};
        final ByteArrayOutputStream pool = new ByteArrayOutputStream();
        final int[] offsets = new int[strings.length];
        for (int i = 0; i < strings.length; i++) {
            // Each offset is where the string starts within the pool bytes, counted before the
            // header and offset table are put in front.
            offsets[i] = pool.size();
            final byte[] chars = (strings[i] + "\0").getBytes(StandardCharsets.UTF_16LE);
            // Each entry is a two-byte little-endian character count (low byte, then a zero byte,
            // so it fits strings under 256 characters), then the UTF-16LE characters and a null;
            // versionCode takes 2 + 12 × 2 = 26 bytes.
            pool.write(strings[i].length());
            pool.write(0);
            pool.write(chars, 0, chars.length);
        }
        while (pool.size() % 4 != 0) pool.write(0);
        // The pool chunk is its 28-byte header, one 4-byte offset per string (24 bytes for six
        // strings), then the padded string bytes.
        final int poolSize = 28 + 4 * strings.length + pool.size();
        // Capacity is the sum of the chunks written below, in order: the 8-byte document header,
        // the pool, 12 for the attribute-id chunk, 24 for xmlns, 36 + 40 for the start tag with
        // its two attributes, 24 for the end tag and 24 for the last chunk. This way array()
        // returns a buffer filled exactly.
        final ByteBuffer b = ByteBuffer.allocate(8 + poolSize + 12 + 24 + 36 + 40 + 24 + 24).order(ByteOrder.LITTLE_ENDIAN);
        // The document header stores the whole buffer length as its size, which is why capacity is
        // read here.
        b.putShort((short) 3).putShort((short) 8).putInt(b.capacity()); // XML document
        // The strings start right after the header and offset table, at 28 + 4 × 6 = 52 bytes into
        // the chunk; the zero style count and zero style start mean no styles.
        b.putShort((short) 1).putShort((short) 28).putInt(poolSize).putInt(strings.length).putInt(0).putInt(0)
                .putInt(28 + 4 * strings.length).putInt(0); // UTF-16 string pool
        for (int offset : offsets) b.putInt(offset);
        b.put(pool.toByteArray());
        b.putShort((short) 0x180).putShort((short) 8).putInt(12).putInt(0x0101021b); // string 0 = attr versionCode
        b.putShort((short) 0x100).putShort((short) 16).putInt(24).putInt(1).putInt(-1).putInt(1).putInt(2); // xmlns:android
        // The 76 is this chunk's full size: 36 bytes of header and attribute layout, plus the two
        // 20-byte attributes written next.
        b.putShort((short) 0x102).putShort((short) 16).putInt(76).putInt(1).putInt(-1).putInt(-1).putInt(4)
                .putShort((short) 20).putShort((short) 20).putShort((short) 2).putShort((short) 0).putShort((short) 0).putShort((short) 0); // <manifest> with 2 attributes
        // Each attribute is 20 bytes: namespace, name and raw-string indices, a size of 8, a zero
        // byte, a type byte and the 4-byte value; versionCode carries its number inline with no
        // raw string.
        b.putInt(2).putInt(0).putInt(-1).putShort((short) 8).put((byte) 0).put((byte) 0x10).putInt(versionCode); // int
        // The package attribute has no namespace, is named by string 3 and points at string 5, the
        // package name, both as raw text and as its typed value.
        b.putInt(-1).putInt(3).putInt(5).putShort((short) 8).put((byte) 0).put((byte) 3).putInt(5); // string
        b.putShort((short) 0x103).putShort((short) 16).putInt(24).putInt(1).putInt(-1).putInt(-1).putInt(4); // </manifest>
        // Uses the xmlns chunk's layout and indices under type 0x101, filling the last 24 bytes of
        // the buffer.
        b.putShort((short) 0x101).putShort((short) 16).putInt(24).putInt(1).putInt(-1).putInt(1).putInt(2);
        return b.array();
    }

    /** Installs a pack as the installer leaves it: the archive in the themes folder and its row. */
    public static File installPack(Application app, String pkg, int versionCode, String name) throws IOException {
        final File file = FileUtils.INSTANCE.getThemeZipFile(app, pkg);
        // A fresh test filesystem may not have the themes folder yet.
        file.getParentFile().mkdirs();
        // The sku is the last 13 characters of the package, for example th00000000001 for THEME,
        // and it is written into manifest.json.
        final String sku = pkg.substring(pkg.length() - 13);
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file))) {
            zip.putNextEntry(new ZipEntry("AndroidManifest.xml"));
            zip.write(binaryManifest(pkg, versionCode));
            zip.putNextEntry(new ZipEntry("assets/manifest.json"));
            zip.write(("{\"sku-id\":\"" + sku + "\",\"template-id\":\"21\",\"theme-module\":[]}").getBytes(StandardCharsets.UTF_8));
            zip.putNextEntry(new ZipEntry("assets/info.json"));
            zip.write(("{\"name\":\"" + name + "\"}").getBytes(StandardCharsets.UTF_8));
        }
        // A sku starting with tw is recorded as a wallpaper; anything else is recorded as a theme.
        final Product.ProductType type = sku.startsWith("tw") ? Product.ProductType.Wallpaper : Product.ProductType.Theme;
        // Removing any earlier row first keeps one row per package when a test reinstalls the same
        // pack with another version.
        new DownloadedListDao(app).deleteByPackageName(pkg);
        new DownloadedListDao(app).insert(pkg, String.valueOf(file.length()), file.lastModified(), type, 0);
        // Clearing the pack manager's cache makes the next query read the archive and row just
        // written.
        ThemePackManager.instance.clearCache(null);
        return file;
    }

    public static void settle() throws InterruptedException {
        // Each call idles the main looper 20 times with 50 ms sleeps between turns, about one
        // second, so results posted by background threads get run.
        for (int i = 0; i < 20; i++) { Shadows.shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(50); }
    }

    /** Loads the catalog as the store start does (off the main thread while the looper turns). */
    private static void loadCatalog(Application app) throws InterruptedException {
        // runBlocking goes on its own thread so the main thread stays free; the loop below keeps
        // settling until the thread ends, so work refreshAll posts to the main looper can run.
        final Thread thread = new Thread(() -> {
            try {
                BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, c) -> ProductRepository.INSTANCE.refreshAll(app, false, c));
            } catch (InterruptedException e) {
                // An interrupted runBlocking fails the test instead of being swallowed.
                throw new AssertionError(e);
            }
        });
        thread.start();
        while (thread.isAlive()) settle();
    }

    /**
     * Robolectric keeps static fields between tests: forget the catalog held in memory and the
     * library's shared AndroidViewModel factory (which would hand out an earlier test's Application).
     */
    public static void newProcess() throws ReflectiveOperationException {
        // Clearing sInstance makes the next AndroidViewModelFactory request build a new factory
        // for the current Application.
        final Field factory = ViewModelProvider.AndroidViewModelFactory.class.getDeclaredField("sInstance");
        factory.setAccessible(true);
        factory.set(null, null);
        for (String name : new String[] {"productCache", "activeProducts"}) {
            final Field field = ProductRepository.class.getDeclaredField(name);
            field.setAccessible(true);
            // Each repository holder is a Map or a Collection and is emptied in place, so the
            // field keeps its object.
            final Object value = field.get(null);
            if (value instanceof Map) ((Map<?, ?>) value).clear(); else ((Collection<?>) value).clear();
        }
    }

    /** Waits until the store start has loaded the catalog. */
    public static void awaitCatalog() throws InterruptedException {
        // Up to 100 settle calls, roughly 100 seconds, then the assertion fails if the catalog is
        // still empty.
        for (int i = 0; i < 100 && !ProductRepository.INSTANCE.hasData(null); i++) settle();
        assertTrue(ProductRepository.INSTANCE.hasData(null));
    }

    private static RecyclerView tab(ThemeAppActivity activity, ThemeTabFragment.ThemeTab id) {
        final Fragment page = activity.getFragmentController().getCurrentFragment();
        assertTrue(page instanceof ProductListFragment);
        // The tab fragments are children of the current page's first child fragment; the one whose
        // arg_page_id is the wanted enum constant supplies the RecyclerView.
        for (Fragment tab : page.getChildFragmentManager().getFragments().get(0).getChildFragmentManager().getFragments()) {
            if (tab.getArguments().get("arg_page_id") == id) {
                return tab.getView().findViewById(R.id.recycler_view_fragment_recycler_view);
            }
        }
        // Reaching here means no tab fragment had that id.
        throw new AssertionError("no " + id + " tab");
    }

    private static ThemeListAdapter downloadedTab(ThemeAppActivity activity) {
        return (ThemeListAdapter) tab(activity, ThemeTabFragment.ThemeTab.Downloaded).getAdapter();
    }

    /** "my theme" intent → My Themes → Downloaded tab lists the pack → delete dialog → gone. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void myThemesListsDownloadedPackAndDeletesIt() throws Exception {
        final File file = installPack(app, THEME, 1, "Aurora");
        // The switchToMyTheme extra makes the activity open My Themes at start.
        final ThemeAppActivity activity = Robolectric.buildActivity(ThemeAppActivity.class,
                new Intent(app, ThemeAppActivity.class).putExtra("switchToMyTheme", true)).setup().get();
        settle();
        // The Built-in tab, shown first, draws the default theme with the system's built-in wallpaper as cover.
        final RecyclerView builtIn = tab(activity, ThemeTabFragment.ThemeTab.BuiltIn);
        assertTrue(builtIn.isShown());
        // A view holder for position 0 exists only once the list has been laid out, which the
        // settle above allowed.
        final View item = builtIn.findViewHolderForAdapterPosition(0).itemView;
        assertTrue(((TextView) item.findViewById(R.id.theme_item_name)).getText().toString()
                .startsWith(app.getString(R.string.asus_default_theme_name)));
        assertNotNull(((ImageView) item.findViewById(R.id.product_item_cover)).getDrawable());
        ThemeListAdapter list = downloadedTab(activity);
        // The installed pack is the only downloaded item, and its name comes from its info.json.
        assertEquals(1, list.getItemCount());
        assertEquals("Aurora", ((ThemePack) list.getItemAt(0)).getName());

        // The delete dialog is shown directly for THEME with the pack's name and position 0.
        ThemeDialogFragment.newInstance(ThemeDialogFragment.DialogType.DELETE_THEME, "Aurora", 0, THEME)
                .show(activity.getSupportFragmentManager(), "DELETE_THEME");
        settle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The positive click starts the deletion in the background; this waits up to 40 settles
        // for the archive to go, then settles once more so the tab's adapter refreshes.
        for (int i = 0; i < 40 && file.exists(); i++) settle();
        settle();
        assertFalse(file.exists());
        // listPacks reads what is left after the deletion, so the file and its row must both be
        // gone.
        assertEquals(0, ThemePackManager.listPacks(app, Product.ProductType.Theme).length);
        assertEquals(0, downloadedTab(activity).getItemCount());
    }

    /** Deleting the applied theme asks for the default theme; deleting another one does not. */
    @Test
    public void deletingAppliedThemeRestoresDefault() throws Exception {
        final List<String> sent = new ArrayList<>();
        // The receiver records every action sent through BroadcastHelper that matches the
        // default-theme filter.
        BroadcastHelper.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                sent.add(intent.getAction());
            }
        }, new IntentFilter("com.teltario.themeapp.APPLY_DEFAULT_THEME"));
        installPack(app, THEME, 1, "Aurora");
        installPack(app, OTHER, 1, "Nebula");
        // Records THEME as the applied package; OTHER stays not applied.
        new ThemeApplyState(app).setAllPackage(THEME);

        assertTrue(ThemePackManager.deletePack(app, OTHER));
        settle();
        // Deleting a pack that is not applied sends no broadcast.
        assertEquals(List.of(), sent);
        assertTrue(ThemePackManager.deletePack(app, THEME));
        settle();
        assertEquals(List.of("com.teltario.themeapp.APPLY_DEFAULT_THEME"), sent);
        // file first, then the row
        assertFalse(new DownloadedListDao(app).queryByPackageName(THEME).moveToFirst());
    }

    /** A pack can be upgraded only when the catalog holds a newer version of it. */
    @Test
    public void canUpgradeOnlyWhenCatalogIsNewer() throws Exception {
        // canUpgrade compares against the catalog, so the catalog must be loaded before the first
        // check.
        loadCatalog(app);
        final ThemePackManager manager = ThemePackManager.instance;
        assertFalse("not downloaded", manager.canUpgrade(app, THEME));
        installPack(app, THEME, 1, "Aurora");
        // Version 1 matches the catalog's version for THEME, so there is no upgrade; the version 0
        // install below replaces the archive and row and is older.
        assertFalse("same version as the catalog", manager.canUpgrade(app, THEME));
        installPack(app, THEME, 0, "Aurora");
        assertTrue("older than the catalog", manager.canUpgrade(app, THEME));
        // the Downloaded tab lists it under "update" (the second group), not "up to date"
        final List<List<?>> groups = new ArrayList<>();
        // The callback receives the downloading, update and up-to-date lists; only the last two
        // are kept, in that order, so groups.get(0) is the update list.
        new DownloadViewModel(app).loadProducts(Product.ProductType.Theme, ThemeTabFragment.ThemeTab.Downloaded,
                (downloading, update, upToDate) -> {
                    groups.add(update);
                    groups.add(upToDate);
                    return Unit.INSTANCE;
                });
        // Waits up to 40 settles for the callback to fire.
        for (int i = 0; i < 40 && groups.isEmpty(); i++) settle();
        assertEquals(1, groups.get(0).size());
        assertEquals(0, groups.get(1).size());
        // A package the catalog lacks can't be upgraded, whatever its version.
        installPack(app, "com.teltario.themes.th00000000009", 0, "Unlisted");
        assertFalse("not in the catalog", manager.canUpgrade(app, "com.teltario.themes.th00000000009"));
    }
}
