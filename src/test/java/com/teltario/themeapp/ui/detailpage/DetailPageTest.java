/*
 * Launches ThemeAppActivity on the harness catalog served by ContentFixture and checks the product
 * detail page in four cases: text and gallery for a free theme, a not-found toast for an unknown
 * id, Apply or Update for installed packs, and Buy with the catalog price until billing reports
 * the theme owned. setUp builds a fresh fixture and catalog for each test. tearDown answers
 * billing as unavailable so that a purchase answered in one test is not seen by the next.
 */
package com.teltario.themeapp.ui.detailpage;

import static com.teltario.themeapp.ui.detailpage.DetailPageHarness.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.catalog.Product;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.teltario.themeapp.R;
import com.teltario.themeapp.ThemeAppActivity;
import com.teltario.themeapp.testing.ContentFixture;
import com.teltario.themeapp.ui.detailpage.ButtonDashboard.ButtonState;

import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The product detail page, opened through the activity's deep link and FragmentController. */
@RunWith(RobolectricTestRunner.class)
public class DetailPageTest {
    private ContentFixture fixture;

    @Before
    public void setUp() throws Exception {
        fixture = new ContentFixture();
        writeCatalog(fixture);
    }

    @After
    public void tearDown() {
        BillingClient.answerForTest(BillingClient.BillingResponseCode.BILLING_UNAVAILABLE, null, null);
        fixture.close();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static Intent link(String id) {
        // The id query parameter carries the SKU that the activity opens on the detail page.
        return new Intent(Intent.ACTION_VIEW, Uri.parse("asusthemes://themes/detail?id=" + id));
    }

    @Test
    public void deepLinkShowsFreeThemeWithPreviewsAndDownloadButton() throws Exception {
        // current() casts the top fragment, so this fails with a ClassCastException if the link
        // did not leave a detail page on top.
        final ThemeDetailFragment page = current(launch(fixture, link(ContentFixture.FREE_THEME)));
        final View root = page.requireView();
        assertEquals("Aurora", text(root, R.id.product_dashboard_name));
        assertEquals("Studio", text(root, R.id.product_dashboard_author));
        assertEquals("Aurora description", text(root, R.id.product_dashboard_description));
        assertEquals(View.VISIBLE, root.findViewById(R.id.scroll_view).getVisibility());
        // The catalog gives each product a single preview, so the gallery has exactly one item.
        assertEquals(1, ((RecyclerView) root.findViewById(R.id.recycler_view_gallery)).getAdapter().getItemCount());
        // Aurora has a download URL and no price, which gives the Free state.
        assertEquals(ButtonState.Free, dashboard(page).getState());
        assertEquals(View.VISIBLE, dashboard(page).findViewById(R.id.button_dashboard_free).getVisibility());
    }

    @Test
    public void unknownProductClosesPageWithNotFound() throws Exception {
        // This id is not in the catalog.
        final ThemeAppActivity activity = launch(fixture, link("th99999999999"));
        assertTrue(ShadowToast.showedToast("Theme not found"));
        assertFalse(activity.getFragmentController().getCurrentFragment() instanceof ThemeDetailFragment);
    }

    @Test
    public void installedPackShowsApplyWhenCurrentAndUpdateWhenOlder() throws Exception {
        final ThemeAppActivity activity = launch(fixture, new Intent(Intent.ACTION_MAIN));
        // Both packs are written at archive version 0. Aurora is at catalog version 0 and counts
        // as current, while Orbit's catalog version is 2, which gives Update even though Orbit has
        // no download URL.
        install(activity, ContentFixture.FREE_THEME);
        install(activity, NO_URL_THEME);
        // openMeDetail takes a package name rather than a SKU, so pkg() converts it.
        activity.getFragmentController().openMeDetail(Product.ProductType.Theme, pkg(ContentFixture.FREE_THEME));
        final ButtonDashboard mine = dashboard(shown(activity));
        assertEquals(ButtonState.Apply, mine.getState());
        assertEquals(View.VISIBLE, mine.findViewById(R.id.button_dashboard_delete).getVisibility());
        assertEquals(ButtonState.Update, dashboard(openStore(activity, NO_URL_THEME)).getState());
    }

    @Test
    public void paidThemeShowsPriceUntilBillingSaysOwned() throws Exception {
        final ThemeAppActivity activity = launch(fixture, new Intent(Intent.ACTION_MAIN));
        final ThemeDetailFragment page = openStore(activity, ContentFixture.PAID_THEME);
        assertEquals(ButtonState.Buy, dashboard(page).getState());
        // Before billing answers, the label is built from the catalog's defaultPrice.
        assertEquals("Buy US$1.99", text(dashboard(page), R.id.button_dashboard_buy));

        // Billing now returns Nebula's details and an acknowledged purchase in state 0. The second
        // constructor argument, the signature, is an empty string.
        BillingClient.answerForTest(BillingClient.BillingResponseCode.OK,
                Collections.singletonList(productDetails(ContentFixture.PAID_THEME)),
                Collections.singletonList(new Purchase("{\"productId\":\"" + ContentFixture.PAID_THEME
                        + "\",\"purchaseState\":0,\"acknowledged\":true}", "")));
        // The currency broadcast prompts the page to refresh from billing, which now reports the
        // purchase; await polls until the state changes.
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(activity)
                .sendBroadcast(new Intent("com.teltario.themeapp.THEME_UPDATE_PRIMARY_CURRENCY_CODE"));
        await(() -> dashboard(page).getState() == ButtonState.Purchased);
        assertEquals(ButtonState.Purchased, dashboard(page).getState());
    }
}
