/*
 * Drives ThemeAppActivity under Robolectric to the purchase history page and checks which child
 * page it shows when offline, signed out and signed in, and what "download all" queues. setUp
 * writes a gzipped two-theme catalog, both themes paid, into a ContentFixture, then resets the
 * static singletons. Tests then sign in through the shadow AccountManager, script BillingClient
 * answers, open the page with action 6, and let pending work run with settle. tearDown sets
 * billing back to unavailable and closes the fixture, so each test must script its own purchases.
 */
package app.purchase;

import static app.product.MyProductsTest.settle;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import app.catalog.Product;
import app.product.MyProductsTest;
import app.download.DownloadInfo;
import app.store.fragment.OfflineFragment;
import billing.PurchaseManager;
import com.teltario.themeapp.BroadcastHelper;
import com.teltario.themeapp.R;
import com.teltario.themeapp.ThemeAppActivity;
import com.teltario.themeapp.downloader.Downloader;
import com.teltario.themeapp.testing.ContentFixture;

/** Purchase history page (offline / no account / owned themes) and "download all". */
@RunWith(RobolectricTestRunner.class)
public class PurchaseHistoryTest {
    /**
     * Both names match the package_name that paid builds. The first test installs only the second,
     * so only the first counts as missing.
     */
    private static final String OWNED = "com.teltario.themes.th00000000001";
    private static final String OWNED_DOWNLOADED = "com.teltario.themes.th00000000002";

    private Application app;
    private ActivityController<ThemeAppActivity> controller;
    private ContentFixture fixture;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        fixture = new ContentFixture();
        // both catalog themes paid, so they are asked from the store
        fixture.write("Rel/App/ThemeData/ThemeApp/theme_list.json.gz", gzip(("{'version':'1','locale':'en',"
                + "'onsale_regions':['TW'],'data':[" + paid("th00000000001", "Aurora") + "," + paid("th00000000002", "Nebula")
                + "]}").replace('\'', '"')));
        // The catalog file must exist before the fresh process state is made, because opening the
        // activity loads it from the fixture.
        newProcess();
    }

    /** Robolectric keeps static fields between tests: start from a new billing manager, as a new process would. */
    private void newProcess() throws ReflectiveOperationException {
        // Other shared state is reset first; then the billing manager's static instance is cleared
        // by reflection. getOrCreateInstance therefore builds a new manager bound to this test's
        // application.
        MyProductsTest.newProcess();
        final Field manager = PurchaseManager.class.getDeclaredField("instance");
        manager.setAccessible(true);
        manager.set(null, null);
        PurchaseManager.Companion.getOrCreateInstance(app);
    }

    @After
    public void tearDown() {
        // Resets the scripted billing answer so a later test does not inherit this test's
        // purchases.
        BillingClient.answerForTest(BillingClient.BillingResponseCode.BILLING_UNAVAILABLE, null, null);
        fixture.close();
    }

    /**
     * version_code 1 matches the version that the first test installs for Nebula, so that pack
     * counts as already downloaded.
     */
    private static String paid(String sku, String name) {
        return "{'sku_id':'" + sku + "','package_name':'com.teltario.themes." + sku + "','name':'" + name
                + "','published':true,'price':true,'defaultPrice':'1.99','version_code':1,'cover':'c.png',"
                + "'download_url':'packs/com.teltario.themes." + sku + ".zip'}";
    }

    private static byte[] gzip(String text) throws IOException {
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Closing the stream in try-with-resources writes the gzip trailer before toByteArray
        // reads the bytes; without the close, the bytes would not form a complete gzip file.
        try (GZIPOutputStream out = new GZIPOutputStream(bytes)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        }
        return bytes.toByteArray();
    }

    private void signIn() {
        // The account type com.google is the same type the login page's account chooser asks for
        // in the second test.
        Shadows.shadowOf(AccountManager.get(app)).addAccount(new Account("buyer@example.com", "com.google"));
    }

    /** The store start loads the catalog; the history page opens from the menu (action 6). */
    private ThemeAppActivity openHistory(boolean online) throws InterruptedException {
        controller = Robolectric.buildActivity(ThemeAppActivity.class).setup();
        final ThemeAppActivity activity = controller.get();
        // Waits for the catalog only when the test expects it to load; the offline test has no
        // network.
        if (online) MyProductsTest.awaitCatalog();
        activity.onAction(6);
        settle();
        return activity;
    }

    private static Fragment page(ThemeAppActivity activity) {
        // The history host shows its state as the first child fragment, so this returns the
        // offline, login or list page.
        return activity.getFragmentController().getCurrentFragment().getChildFragmentManager().getFragments().get(0);
    }

    /** Owned themes are listed; "download all" queues only the one not yet downloaded. */
    @Test
    public void ownedThemesListedAndDownloadAllQueuesMissingOnes() throws Exception {
        signIn();
        final List<Purchase> owned = new ArrayList<>();
        for (String sku : new String[] {"th00000000001", "th00000000002"}) {
            // Each purchase is reported with purchaseState 0, one per catalog sku.
            owned.add(new Purchase("{\"productId\":\"" + sku + "\",\"purchaseState\":0}", "unsigned"));
        }
        BillingClient.answerForTest(BillingClient.BillingResponseCode.OK, null, owned);
        // Installing Nebula leaves Aurora as the only owned theme without a pack, which is where
        // the "(1)" on the button comes from.
        MyProductsTest.installPack(app, OWNED_DOWNLOADED, 1, "Nebula");

        final ThemeAppActivity activity = openHistory(true);
        assertTrue(page(activity) instanceof PurchaseHistoryFragment2);
        final PurchaseHistoryFragment host = (PurchaseHistoryFragment) activity.getFragmentController().getCurrentFragment();
        assertEquals(2, PurchaseHistoryFragment2.getAdapterOf((PurchaseHistoryFragment2) page(activity)).getProductList().size());
        assertEquals(View.VISIBLE, host.getContainer().getVisibility());
        assertEquals(app.getString(R.string.asus_theme_chooser_download_purchased_theme) + "(1)", host.getDownloadButton().getText().toString());

        host.getDownloadButton().performClick();
        final List<String> queued = new ArrayList<>();
        // Polls up to 40 settle rounds and stops as soon as the downloader reports any queued
        // theme.
        for (int i = 0; i < 40 && queued.isEmpty(); i++) {
            settle();
            for (DownloadInfo info : Downloader.INSTANCE.getDownloadsByType(app, Product.ProductType.Theme)) {
                queued.add(info.getPackageName());
            }
        }
        assertEquals(List.of(OWNED), queued);

        // The download's status broadcast marks its row; install results reload the list or explain the failure.
        final PurchaseHistoryFragment2 list = (PurchaseHistoryFragment2) page(activity);
        settle();
        PurchaseInfo aurora = null;
        for (Object item : PurchaseHistoryFragment2.getAdapterOf(list).getProductList()) {
            if (OWNED.equals(((PurchaseInfo) item).getPackageName())) aurora = (PurchaseInfo) item;
        }
        assertEquals(PurchaseInfo.DownloadStatus.Downloading, aurora.getStatus());
        // A success broadcast for Aurora's url hides the download container, since no owned theme
        // is missing any more.
        BroadcastHelper.getInstance(app).notifyInstallSucceeded(aurora.getUrl(), -5001);
        settle();
        assertEquals(View.GONE, host.getContainer().getVisibility());
        BroadcastHelper.getInstance(app).notifyInstallFailed(aurora.getUrl(), -5002);
        settle();
        // A failure adds a child fragment tagged with the theme's name.
        assertTrue(list.getChildFragmentManager().findFragmentByTag("Aurora") != null);
    }

    /** The page follows network and account on each resume; with the unpaid store the list is empty. */
    @Test
    public void pageFollowsNetworkThenAccountThenPurchases() throws Exception {
        final ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Keeps the active network so it can be restored after the offline part of the test.
        final NetworkInfo online = connectivity.getActiveNetworkInfo();
        Shadows.shadowOf(connectivity).setActiveNetworkInfo(null);
        final ThemeAppActivity activity = openHistory(false);
        assertTrue(page(activity) instanceof OfflineFragment);

        Shadows.shadowOf(connectivity).setActiveNetworkInfo(online);
        // Pausing and resuming makes the page check network and account again.
        controller.pause().resume();
        settle();
        assertTrue(page(activity) instanceof PurchaseLoginFragment);
        page(activity).getView().findViewById(R.id.empty_product_explore_button).performClick();
        final Intent chooser = Shadows.shadowOf(activity).getNextStartedActivity();
        assertArrayEquals(new String[] {"com.google"}, chooser.getStringArrayExtra("allowableAccountTypes"));

        signIn();
        controller.pause().resume();
        settle();
        final Fragment list = page(activity);
        assertTrue(list instanceof PurchaseHistoryFragment2);
        // This test scripts no purchases, so the empty layout shows and the download container
        // stays hidden.
        assertEquals(View.VISIBLE, list.getView().findViewById(R.id.purchase_empty_layout).getVisibility());
        assertEquals(View.GONE, ((PurchaseHistoryFragment) activity.getFragmentController().getCurrentFragment()).getContainer().getVisibility());
    }
}
