/*
 * Runs ProductRepository against files served from ContentFixture's root. restartProcess resets
 * the memory caches before and after each test, while files and preferences stay. Tests write or
 * change catalog files, set their modification times, cut the network or point the base URL at a
 * stopped server, then call refreshAll through call(), which runs a suspend function off the main
 * thread. They check the listed products, cache files and stored timestamps, as well as search,
 * keywords and the limit-free list.
 */
package app.product.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;
import java.util.zip.GZIPOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import app.catalog.Product;
import app.catalog.Product.ProductType;
import app.catalog.ProductList;
import com.teltario.themeapp.ThemeViewModel;
import com.teltario.themeapp.testing.ContentFixture;
import com.teltario.themeapp.testing.Coroutines;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

/**
 * The catalog side of the store: ThemeViewModel start → ProductRepository.refreshAll →
 * OnlineData/RemoteThemeData against the content-server stand-in → ProductDataParser → getters, search
 * and the limit-free list.
 */
@RunWith(RobolectricTestRunner.class)
public class ProductRepositoryTest {
    /**
     * Fixture-relative path of the default theme catalog, gzip-compressed; tests overwrite it and
     * set its modification time.
     */
    private static final String THEMES = "Rel/App/ThemeData/ThemeApp/theme_list.json.gz";

    private ContentFixture fixture;
    private Context context;

    @Before
    public void setUp() throws Exception {
        fixture = new ContentFixture();
        context = RuntimeEnvironment.getApplication();
        // A catalog left in memory from an earlier test would change what refresh does, so each
        // test starts with the memory caches empty.
        restartProcess();
    }

    @After
    public void tearDown() throws Exception {
        fixture.close();
        // Clearing again after the fixture closes leaves no catalog in the static fields for later
        // tests.
        restartProcess();
    }

    /** The store start fills the repository from the server through the country lookup. */
    @Test
    public void storeStartLoadsCatalogFromServer() {
        final ThemeViewModel model = new ThemeViewModel((Application) context);
        final AtomicInteger finished = new AtomicInteger();
        // Counts completion callbacks; the loop waits for at least two and for the model to stop
        // being busy, giving up after 300 rounds of idling plus 20 ms.
        model.setOnFinished(() -> {
            finished.incrementAndGet();
            return Unit.INSTANCE;
        });
        for (int i = 0; i < 300 && (finished.get() < 2 || model.isBusy()); i++) {
            idle(20);
        }
        // Exactly two completions, not more.
        assertEquals(2, finished.get());
        // the country is the fifth path segment of the lookup's redirect
        assertEquals("TW", new PreferenceStore(context).getLastDeviceInfo().getCountry());
        final ProductList themes = ProductRepository.getProducts(ProductType.Theme);
        assertNotNull(themes);
        assertNotNull(themes.findBySku(ContentFixture.FREE_THEME));
        // the paid theme is listed only because the redirect says TW, one of the on-sale regions
        assertNotNull(themes.findBySku(ContentFixture.PAID_THEME));
        assertNotNull(ProductRepository.getProducts(ProductType.Wallpaper).findBySku(ContentFixture.WALLPAPER));
    }

    /** The category, campaign and tag lists come from the loaded catalog. */
    @Test
    public void categoryCampaignAndTagListsComeFromCatalog() {
        refresh();
        // Category keys such as c1 resolve through the metadata, campaign keys such as p1 through
        // the summary.
        assertEquals("Blue", ProductRepository.getMetadata(ProductType.Theme).findByKey("c1").getLabel());
        assertEquals(List.of(ContentFixture.FREE_THEME, ContentFixture.PAID_THEME),
                skus(ProductRepository.getProductsById(ProductType.Theme, "c1")));
        assertEquals("Winter", ProductRepository.getSummary(ProductType.Theme).findByKey("p1").getName());
        assertEquals(List.of(ContentFixture.FREE_THEME, ContentFixture.PAID_THEME),
                skus(ProductRepository.getProductsById(ProductType.Theme, "p1")));
        // A tag key, here blue, also works with getProductsById and gives both themes.
        assertEquals(2, ProductRepository.getProductsById(ProductType.Theme, "blue").size());
        // a product id gives the products similar to it (shared tag label), itself left out
        assertEquals(List.of(ContentFixture.PAID_THEME),
                skus(ProductRepository.getProductsById(ProductType.Theme, ContentFixture.FREE_THEME)));
        assertEquals("Aurora", ProductRepository.INSTANCE.findProductBySku(ProductType.Theme,
                ContentFixture.FREE_THEME).getName());
        // Keys are kept per product type, so the wallpaper metadata has no c1.
        assertNull(ProductRepository.getMetadata(ProductType.Wallpaper).findByKey("c1"));
    }

    /** A second start without network reads the gzip cache; with the server gone, the spare copy. */
    @Test
    public void laterStartsReadCacheOrSpareWithoutServer() throws Exception {
        refresh();
        // One cached theme file, and it starts with the gzip magic bytes 0x1f 0x8b, so it is
        // stored compressed.
        final File[] cached = new File(context.getCacheDir(), "online/theme").listFiles();
        assertEquals(1, cached.length);
        final byte[] head = java.nio.file.Files.readAllBytes(cached[0].toPath());
        assertEquals(0x1f, head[0] & 0xff);
        assertEquals(0x8b, head[1] & 0xff);

        final ConnectivityManager connectivity = context.getSystemService(ConnectivityManager.class);
        final android.net.NetworkInfo network = connectivity.getActiveNetworkInfo();
        // With no active network, the refresh after restartProcess can work only from the files
        // already on disk.
        Shadows.shadowOf(connectivity).setActiveNetworkInfo(null);
        restartProcess();
        refresh();
        assertEquals(2, ProductRepository.getProducts(ProductType.Theme).size());

        Shadows.shadowOf(connectivity).setActiveNetworkInfo(network);
        // Starting and at once stopping a server gives a base URL where nothing answers, so
        // requests fail while the network still reports as up.
        final contentserver.ContentServer gone = new contentserver.ContentServer(fixture.root, "TW", 0).start();
        // The system property points RemoteThemeData at that dead address.
        System.setProperty(RemoteThemeData.BASE_URL_PROPERTY, gone.getBaseUrl() + "Rel/App/");
        gone.stop();
        restartProcess();
        refresh();
        // without the country lookup the device is outside the on-sale regions
        assertEquals(List.of(ContentFixture.FREE_THEME), skus(ProductRepository.getProducts(ProductType.Theme)));
        // The featured list still holds the paid theme, though the product list leaves it out.
        assertNotNull(ProductRepository.getFeatured(ProductType.Theme).findBySku(ContentFixture.PAID_THEME));
    }

    /** A stale cache is reloaded only when Last-Modified changed; new skus are counted for the tab dot. */
    @Test
    public void staleCacheReloadsOnlyWhenServerFileChanged() throws Exception {
        // Ten minutes ago, cut to whole seconds to match Last-Modified, which carries no
        // milliseconds: for now = 1,000,000,500 ms it gives (1,000,000 − 600) × 1000 =
        // 999,400,000.
        final long t1 = (System.currentTimeMillis() / 1000 - 600) * 1000;
        final File server = new File(fixture.root, THEMES);
        server.setLastModified(t1);
        refresh();
        // The first load counts nothing as new.
        assertEquals(0, ProductRepository.INSTANCE.getNewCount(context, ProductType.Theme));
        // Only a cache aged past its freshness makes refresh ask the server; the helper backdates
        // it three hours.
        makeThemeCacheStale();
        refresh();
        // the stamp is kept per cache bucket; the wallpaper bucket was fresh and never asked
        assertEquals(t1, new PreferenceStore(context).getLastServerTimestamp(CacheType.Theme));
        assertEquals(0, new PreferenceStore(context).getLastServerTimestamp(CacheType.Wallpaper));

        // The catalog gains a third theme, th00000000004, which later counts as the single new
        // sku.
        fixture.write(THEMES, gzip(catalog(product(ContentFixture.FREE_THEME, "Aurora", "") + ","
                + product(ContentFixture.PAID_THEME, "Nebula", "") + "," + product("th00000000004", "Comet", ""))));
        // fixture.write moved the file's modification time; setting it back to t1 makes the server
        // file look unchanged, so the cached catalog without the new sku is kept.
        server.setLastModified(t1);
        makeThemeCacheStale();
        refresh();
        assertNull(ProductRepository.getProducts(ProductType.Theme).findBySku("th00000000004"));
        assertFalse(ProductRepository.isInstalled(context, ProductType.Theme));

        // A minute later counts as changed, so the new catalog is loaded, th00000000004 is counted
        // as new and isInstalled turns true for themes only.
        server.setLastModified(t1 + 60000);
        makeThemeCacheStale();
        refresh();
        assertNotNull(ProductRepository.getProducts(ProductType.Theme).findBySku("th00000000004"));
        assertEquals(1, ProductRepository.INSTANCE.getNewCount(context, ProductType.Theme));
        assertTrue(ProductRepository.isInstalled(context, ProductType.Theme));
        assertFalse(ProductRepository.isInstalled(context, ProductType.Wallpaper));
    }

    /** The -ll_CC file is asked for first, then -ll; a missing file (404) doesn't count. */
    @Test
    public void localeVariantsAreProbedFirst() throws Exception {
        final Locale locale = Locale.getDefault();
        // Both file names follow the JVM's default locale, for example theme_list-en.json.gz and
        // theme_list-en_US.json.gz under English (US).
        final String base = "Rel/App/ThemeData/ThemeApp/theme_list-" + locale.getLanguage();
        fixture.write(base + ".json.gz", gzip(catalog(product(ContentFixture.FREE_THEME, "Language", ""))));
        final File full = fixture.write(base + "_" + locale.getCountry() + ".json.gz",
                gzip(catalog(product(ContentFixture.FREE_THEME, "Country", ""))));
        refresh();
        assertEquals("Country", name(ContentFixture.FREE_THEME));

        full.delete();
        // The cache goes too, so the next refresh fetches again instead of reading the Country
        // copy; with the -ll_CC file missing it then falls back to -ll.
        deleteAll(new File(context.getCacheDir(), "online/theme"));
        restartProcess();
        refresh();
        assertEquals("Language", name(ContentFixture.FREE_THEME));
    }

    /** Without the semantic service, search is a case-insensitive substring match. */
    @Test
    public void searchMatchesNameAuthorTagsAndAlias() throws Exception {
        // Single quotes in these fragments become double quotes in catalog(); the extras add
        // author, tag, tag_label and alias fields to match against.
        fixture.write(THEMES, gzip(catalog(product("th00000000001", "Aurora", ",'author':'Studio A'") + ","
                + product("th00000000002", "Nebula", ",'author':'Nova','tag':['space'],"
                + "'tag_label':['Deep Sky'],'alias':['Galaxy']") + ","
                + product("th00000000005", "Ünïcorn", ",'author':'Ö'"))));
        refresh();
        final app.semantic.SemanticManager semantic = new app.semantic.SemanticManager(context);
        assertEquals(List.of("th00000000001"), search(semantic, "AUR", false));
        assertEquals(List.of("th00000000002"), search(semantic, "nova", false));
        assertEquals(List.of("th00000000002"), search(semantic, "SPACE", false));
        assertEquals(List.of("th00000000002"), search(semantic, "deep", false));
        assertEquals(List.of("th00000000002"), search(semantic, "galax", false));
        // A non-ASCII query matches the non-ASCII name.
        assertEquals(List.of("th00000000005"), search(semantic, "ünï", false));
        // With nameOnly set, a match on the author alone gives nothing.
        assertEquals(List.of(), search(semantic, "nova", true));
        // An empty query matches nothing rather than everything.
        assertEquals(List.of(), search(semantic, "", false));
        // The keywords come from the catalog, blue then winter.
        assertEquals(List.of("blue", "winter"),
                call((scope, c) -> ProductRepository.INSTANCE.loadSearchKeywords(context, true, c)));
    }

    /** A limit-free file that fails the signature check grants nothing. */
    @Test
    public void unverifiableLimitFreeDataGrantsNothing() throws Exception {
        final String email = "someone@example.com";
        fixture.write("Rel/App/ThemeData/ThemeApp/limit_free_data",
                ("{\"" + email + "\":[\"" + ContentFixture.PAID_THEME + "\"]}").getBytes(StandardCharsets.UTF_8));
        // An account with the same address is added, so the paid theme would be granted if the
        // file were accepted.
        Shadows.shadowOf(android.accounts.AccountManager.get(context))
                .addAccount(new android.accounts.Account(email, "com.google"));
        final billing.LimitFreeData data =
                call((scope, c) -> ProductRepository.INSTANCE.loadLimitFreeList(context, false, c));
        // The downloaded file is cached on disk even though it grants no product.
        assertTrue(new File(context.getCacheDir(), "online/limit_free/LimitFree").exists());
        assertTrue(data.getProductIds(email).isEmpty());
        assertEquals(Boolean.FALSE,
                call((scope, c) -> ProductRepository.INSTANCE.isLimitFree(context, ContentFixture.PAID_THEME, c)));
    }

    private void refresh() {
        call((scope, c) -> ProductRepository.INSTANCE.refreshAll(context, false, c));
    }

    private List<String> search(app.semantic.SemanticManager semantic, String query, boolean nameOnly) {
        final AtomicReference<List<Product>> found = new AtomicReference<>();
        // The result arrives through a callback, so an AtomicReference carries it out of the
        // lambda to be read after call returns.
        call((scope, c) -> ProductRepository.INSTANCE.searchProducts(semantic, query, nameOnly, list -> {
            found.set(list);
            return Unit.INSTANCE;
        }, c));
        return skus(found.get());
    }

    private static String name(String sku) {
        // Expects the theme list to be loaded and to hold the sku.
        return ProductRepository.getProducts(ProductType.Theme).findBySku(sku).getName();
    }

    private void makeThemeCacheStale() {
        for (File file : new File(context.getCacheDir(), "online/theme").listFiles()) {
            // Backdating by three hours (10,800,000 ms) makes every cached theme file stale for
            // the next refresh.
            file.setLastModified(System.currentTimeMillis() - 3 * 3600 * 1000);
        }
    }

    private static void deleteAll(File dir) {
        // Removes only the files directly inside dir, without recursing.
        for (File file : dir.listFiles()) {
            file.delete();
        }
    }

    private static List<String> skus(List<Product> products) {
        final List<String> skus = new ArrayList<>();
        for (Product product : products) {
            skus.add(product.getSku());
        }
        return skus;
    }

    private static String catalog(String products) {
        // Wraps the products in a version 2 catalog that lists TW as an on-sale region, then turns
        // single quotes into double quotes so fragments need no escaping.
        return ("{'version':'2','onsale_regions':['TW'],'data':[" + products + "]}").replace('\'', '"');
    }

    private static String product(String sku, String name, String extra) {
        // The package name is the themes prefix plus th and the sku minus its first two letters,
        // so th00000000004 gives a package ending in th00000000004; every product is published.
        return "{'sku_id':'" + sku + "','package_name':'com.teltario.themes.th" + sku.substring(2) + "','name':'"
                + name + "','published':true" + extra + "}";
    }

    private static byte[] gzip(String text) throws IOException {
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Closing the stream inside try writes the gzip trailer before the bytes are read out.
        try (GZIPOutputStream out = new GZIPOutputStream(bytes)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        }
        return bytes.toByteArray();
    }

    private static void idle(long millis) {
        // Runs the main looper, then sleeps so background threads get time before the next turn.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** Runs a suspend call off the main thread while the main looper keeps turning. */
    static <T> T call(Function2<CoroutineScope, Continuation<? super T>, Object> block) {
        return Coroutines.call(block);
    }

    /** Forgets what a running process holds in memory; files and preferences stay. */
    private static void restartProcess() throws Exception {
        // Forgets the cached device info, so the next start looks the country up again.
        DeviceInfoCache.INSTANCE.clear();
        for (String name : new String[] {"productCache", "activeProducts"}) {
            final Field field = ProductRepository.class.getDeclaredField(name);
            field.setAccessible(true);
            final Object value = field.get(null);
            if (value instanceof Map) {
                ((Map<?, ?>) value).clear();
            } else {
                ((Collection<?>) value).clear();
            }
        }
        // The search and limit-free results sit in AtomicReference fields, and setting them to
        // null drops them.
        for (String name : new String[] {"searchCache", "limitFreeCache"}) {
            final Field field = ProductRepository.class.getDeclaredField(name);
            field.setAccessible(true);
            ((AtomicReference<?>) field.get(null)).set(null);
        }
    }
}
