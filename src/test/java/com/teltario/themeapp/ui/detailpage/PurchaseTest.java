/*
 * Exercises the Buy button of Nebula, the paid theme, through each check the page makes: a consent
 * dialog, a network check, an account chooser limited to com.google accounts, and a purchase whose
 * signature is rejected. setUp builds a fresh catalog for each test, and tearDown sets billing
 * back to unavailable. None of the cases ends in a download or in the Purchased state.
 */
package com.teltario.themeapp.ui.detailpage;

import static com.teltario.themeapp.ui.detailpage.DetailPageHarness.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import app.support.ThemePreferences;
import billing.PurchaseManager;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.teltario.themeapp.R;
import com.teltario.themeapp.ThemeAppActivity;
import com.teltario.themeapp.testing.ContentFixture;
import com.teltario.themeapp.ui.detailpage.ButtonDashboard.ButtonState;

import java.util.Arrays;
import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

/** Buying a paid theme from its detail page; the billing stand-in answers unpaid. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {
    private static final String PAID = ContentFixture.PAID_THEME;
    private ContentFixture fixture;
    private Context context;

    @Before
    public void setUp() throws Exception {
        fixture = new ContentFixture();
        writeCatalog(fixture);
        context = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        BillingClient.answerForTest(BillingClient.BillingResponseCode.BILLING_UNAVAILABLE, null, null);
        fixture.close();
    }

    private void addGoogleAccount() {
        // Robolectric's AccountManager starts with no accounts; the tests that pass the account
        // check add one of type com.google.
        Shadows.shadowOf(AccountManager.get(context)).addAccount(new Account("user@example.com", "com.google"));
    }

    private int downloads() {
        // The request count on the application's DownloadManager shadow is how the tests show that
        // no pack was fetched.
        return Shadows.shadowOf((DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE)).getRequestCount();
    }

    @Test
    public void buyAsksForConsentThenStaysUnpaid() throws Exception {
        addGoogleAccount();
        final ThemeDetailFragment page = openStore(launch(fixture, new Intent(Intent.ACTION_MAIN)), PAID);
        click(page, R.id.button_dashboard_buy);
        // The first Buy click shows the consent dialog, found by its tag in the page's parent
        // fragment manager.
        final DialogFragment gdpr = (DialogFragment) page.getParentFragmentManager().findFragmentByTag("GdprDialogFragment");
        ((AlertDialog) gdpr.requireDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Accepting stores agreement permanently, yet the page stays on Buy because billing still
        // answers unavailable.
        settle();
        assertTrue(ThemePreferences.isGdprAgreedForever(context));
        assertEquals(ButtonState.Buy, dashboard(page).getState());
        assertEquals(0, downloads());
    }

    @Test
    public void purchaseNeedsNetworkThenGoogleAccount() throws Exception {
        // Consent is stored before launch, so Buy goes straight to the network check.
        ThemePreferences.setGdprAgreedForever(context, true);
        final ThemeAppActivity activity = launch(fixture, new Intent(Intent.ACTION_MAIN));
        final ThemeDetailFragment page = openStore(activity, PAID);
        final ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network info is kept so it can be restored after the offline check below.
        final NetworkInfo online = connectivity.getActiveNetworkInfo();
        Shadows.shadowOf(connectivity).setActiveNetworkInfo(null);
        click(page, R.id.button_dashboard_buy);
        assertEquals("No network connection", ShadowToast.getTextOfLatestToast());
        // Offline, Buy only shows a toast and starts no activity.
        assertNull(Shadows.shadowOf(activity).getNextStartedActivity());

        Shadows.shadowOf(connectivity).setActiveNetworkInfo(online);
        click(page, R.id.button_dashboard_buy);
        final Intent chooser = Shadows.shadowOf(activity).getNextStartedActivity();
        // With no account added in this test, Buy opens the system account chooser limited to
        // com.google accounts.
        assertEquals(Arrays.asList("com.google"), Arrays.asList(chooser.getStringArrayExtra("allowableAccountTypes")));
        assertEquals(ButtonState.Buy, dashboard(page).getState());
    }

    @Test
    public void purchaseWithBadSignatureIsRejected() throws Exception {
        addGoogleAccount();
        ThemePreferences.setGdprAgreedForever(context, true);
        // Billing first answers with Nebula's details and no purchases; await waits until
        // PurchaseManager has learned the price currency from them.
        final ProductDetails nebula = productDetails(PAID);
        BillingClient.answerForTest(BillingClient.BillingResponseCode.OK, Collections.singletonList(nebula), null);
        final ThemeDetailFragment page = openStore(launch(fixture, new Intent(Intent.ACTION_MAIN)), PAID);
        await(() -> PurchaseManager.Companion.getInstance().getProductCurrency(PAID) != null);

        final Purchase forged = new Purchase("{\"productId\":\"" + PAID + "\",\"purchaseState\":0,"
                + "\"acknowledged\":false,\"purchaseToken\":\"token\"}", "Zm9yZ2Vk");
        // The next billing query returns an unacknowledged purchase in state 0 with a signature
        // the app is expected to reject.
        BillingClient.answerForTest(BillingClient.BillingResponseCode.OK, Collections.singletonList(nebula), Collections.singletonList(forged));
        click(page, R.id.button_dashboard_buy);
        await(() -> dashboard(page).getState() != null);
        assertEquals(ButtonState.Buy, dashboard(page).getState());
        // The expected label takes "$1" as its argument rather than the catalog's US$1.99, so the
        // price shown now comes from billing's product details.
        assertEquals(context.getString(R.string.button_dashboard_buy, "$1"),
                ((TextView) dashboard(page).findViewById(R.id.button_dashboard_buy)).getText().toString());
        // Rejecting the purchase starts no download.
        assertEquals(0, downloads());
    }
}
