/*
 * Drives the store activity on ContentFixture data. It opens category, campaign and tag lists
 * through text lookups and the fragment controller, then checks which fragment is current,
 * including going back to home. Two tests use the list helpers directly: InterleavedItems reaching
 * its last product, and ProductAdapter keeping its items when moved to a new RecyclerView.
 */
package app.listing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.teltario.themeapp.ThemeAppActivity;
import com.teltario.themeapp.testing.ContentFixture;
import com.teltario.themeapp.testing.Screens;
import com.teltario.themeapp.ui.detailpage.ThemeDetailFragment;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import app.catalog.Product.ProductType;

/** Category, campaign and tag lists, and a list item opening its detail page. */
@RunWith(RobolectricTestRunner.class)
public class ProductListPagesTest {
    private ContentFixture fixture;
    private ThemeAppActivity activity;

    @Before
    public void setUp() throws Exception {
        fixture = new ContentFixture();
        activity = Robolectric.buildActivity(ThemeAppActivity.class).setup().get();
        // Home is ready once the Blue category label is on screen, so every test starts from
        // there.
        assertNotNull(waitFor("Blue"));
    }

    @After
    public void tearDown() {
        fixture.close();
    }

    private View waitFor(String text) throws InterruptedException {
        return Screens.waitFor(activity, text);
    }

    private static void clickItem(View view) {
        // The text found by waitFor sits inside the clickable item, so the loop climbs parents
        // until one has a click listener and clicks that one.
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    private Fragment current() {
        // Idling first lets pending fragment transactions commit, so the controller reports the
        // fragment just opened rather than the one before it.
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getFragmentController().getCurrentFragment();
    }

    @Test
    public void categoryListOpensAndItemOpensDetail() throws Exception {
        clickItem(waitFor("Blue"));
        assertTrue(current() instanceof ProductListHostFragment);
        clickItem(waitFor("Nebula"));
        Fragment detail = current();
        assertTrue(detail instanceof ThemeDetailFragment);
        // The detail page gets the product's sku in its sku_id argument; Nebula is the fixture's
        // PAID_THEME.
        assertEquals(ContentFixture.PAID_THEME, detail.getArguments().getString("sku_id"));
        // Back returns to the category list, then home.
        assertTrue(activity.getFragmentController().handleBack());
        assertTrue(current() instanceof ProductListHostFragment);
        assertTrue(activity.getFragmentController().handleBack());
        assertTrue(current() instanceof app.store.fragment.ThemeAppFragment);
    }

    @Test
    public void campaignAndTagListsShowTheirProducts() throws Exception {
        // p1 is the campaign key; its list shows the campaign name Winter and both theme products.
        activity.getFragmentController().openPrefectureList(ProductType.Theme, "p1");
        assertNotNull(waitFor("Winter"));
        assertNotNull(waitFor("Aurora"));
        assertNotNull(waitFor("Nebula"));

        activity.getFragmentController().openTagProductList(ProductType.Wallpaper, "blue", "Blue");
        assertTrue(current() instanceof ProductListHostFragment);
        assertNotNull(waitFor("Meadow"));
        // The wallpaper tag list must not show the theme Aurora; waitFor gives null for text that
        // never appears.
        assertNull(waitFor("Aurora"));
    }

    /** A list with promotions shows its last product: 15 products need three promotion slots. */
    @Test
    public void interleavedListShowsItsLastProduct() {
        final List<Integer> products = new ArrayList<>();
        for (int i = 0; i < 15; i++) products.add(i);
        final InterleavedItems items = new InterleavedItems();
        // With one promotion, the count is 15 plus the promotion slots, so the last position must
        // map back to product 14 rather than to a promotion.
        items.setItems(products, List.of("promotion"));
        assertEquals(14, items.getItem(items.getCount() - 1));
    }

    /** A kept adapter attached to the list of a new view still holds its items. */
    @Test
    public void productListKeepsItsItemsWhenAttachedAgain() {
        final ProductAdapter adapter = new ProductAdapter(ProductType.Theme);
        adapter.submitLists(List.of(1, 2), null);
        final RecyclerView first = new RecyclerView(activity);
        first.setAdapter(adapter);
        // Detaching from the first RecyclerView must not empty the adapter, so the new view still
        // sees the same two items.
        first.setAdapter(null);
        new RecyclerView(activity).setAdapter(adapter);
        assertEquals(2, adapter.getItemCount());
    }
}
