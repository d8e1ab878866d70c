/*
 * Launches ThemeAppActivity under Robolectric with deep links, extras, notification ids, host
 * action codes and a long back stack, then checks which fragment FragmentController shows and how
 * back behaves. Every launch goes through the launch helper, which registers a fragment lifecycle
 * listener before setup, so pages that open and close during startup are still recorded. current
 * idles the main looper before reading the top fragment, because page changes are posted and not
 * done in place. setUp opens ContentFixture and waits until the home page has loaded the wallpaper
 * catalog; tearDown closes the fixture.
 */
package com.teltario.themeapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.teltario.themeapp.testing.ContentFixture;
import com.teltario.themeapp.ui.detailpage.ThemeDetailFragment;
import com.teltario.themeapp.ui.search.SearchFragment;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import app.catalog.Product.ProductType;
import app.product.ProductListFragment;
import app.purchase.PurchaseHistoryFragment;
import app.store.fragment.AppThemeTabsFragment;
import app.store.fragment.ThemeAppFragment;

/** Launch intents, deep links, host action codes and the saved back stack. */
@RunWith(RobolectricTestRunner.class)
public class LaunchIntentTest {
    /**
     * Opened in setUp and closed in tearDown, so each test has catalog data only for its own
     * duration.
     */
    private ContentFixture fixture;

    @Before
    public void setUp() throws Exception {
        fixture = new ContentFixture();
        // Store detail pages look products up in the loaded catalog, so the home page loads it first.
        launch(new Intent());
        // Polls at most 100 times, each pass advancing the main looper by 100 ms and sleeping 20
        // ms so background loading can progress; that is about 10 s of looper time in all. The
        // loop stops early once wallpapers are loaded, and if they never load, setUp still returns
        // and later detail lookups fail instead.
        for (int i = 0; i < 100 && !app.product.data.ProductRepository.INSTANCE.hasData(ProductType.Wallpaper); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    @After
    public void tearDown() {
        fixture.close();
    }

    private static ThemeAppActivity launch(Intent intent) {
        return launch(intent, new ArrayList<>());
    }

    /** Launches the activity and records every fragment it creates. */
    private static ThemeAppActivity launch(Intent intent, List<Fragment> created) {
        // Sets the class so that any intent, including a bare ACTION_VIEW, targets this activity.
        intent.setClass(RuntimeEnvironment.getApplication(), ThemeAppActivity.class);
        ActivityController<ThemeAppActivity> controller = Robolectric.buildActivity(ThemeAppActivity.class, intent);
        // Registered before setup because onCreate already adds fragments; false limits the
        // callback to fragments of the activity's own manager and skips child fragments.
        controller.get().getSupportFragmentManager().registerFragmentLifecycleCallbacks(
                new FragmentManager.FragmentLifecycleCallbacks() {
                    @Override
                    public void onFragmentCreated(FragmentManager manager, Fragment fragment, Bundle state) {
                        created.add(fragment);
                    }
                }, false);
        ThemeAppActivity activity = controller.setup().get();
        // Runs posted fragment transactions, so the returned activity already shows its first
        // page.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static Fragment current(ThemeAppActivity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getFragmentController().getCurrentFragment();
    }

    private static Intent link(String query) {
        // Deep links use a custom scheme and carry either an id or a page query parameter.
        return new Intent(Intent.ACTION_VIEW, Uri.parse("asusthemes://themes/detail?" + query));
    }

    @Test
    public void deepLinkOpensStoreDetailAboveHome() {
        ThemeAppActivity activity = launch(link("id=" + ContentFixture.WALLPAPER));
        Fragment detail = current(activity);
        assertTrue(detail instanceof ThemeDetailFragment);
        // The sku comes from the link; the product type is not in the link, so it comes from the
        // catalog that setUp loaded.
        assertEquals(ContentFixture.WALLPAPER, detail.getArguments().getString("sku_id"));
        assertEquals(ProductType.Wallpaper, detail.getArguments().getSerializable("product_type"));

        // The first back pops the detail page to home; the second returns false, meaning no page
        // is left and the activity itself would handle back.
        assertTrue(activity.getFragmentController().handleBack());
        assertTrue(current(activity) instanceof ThemeAppFragment);
        assertFalse(activity.getFragmentController().handleBack());

        // A link delivered to the running activity opens a theme detail.
        activity.onNewIntent(link("id=" + ContentFixture.PAID_THEME));
        // The same detail route resolves PAID_THEME as a theme, which shows the type is looked up
        // per id and not fixed to wallpaper.
        assertEquals(ProductType.Theme, current(activity).getArguments().getSerializable("product_type"));
    }

    @Test
    public void linkPagesAndUnknownLinks() {
        // page=my_theme opens the product list instead of a detail page.
        assertTrue(current(launch(link("page=my_theme"))) instanceof ProductListFragment);
        // "store", an empty id and foreign links open nothing, so the home page shows.
        assertTrue(current(launch(link("page=store"))) instanceof ThemeAppFragment);
        assertTrue(current(launch(link("id="))) instanceof ThemeAppFragment);
        assertTrue(current(launch(new Intent(Intent.ACTION_VIEW, Uri.parse("https://example.com/x")))) instanceof ThemeAppFragment);
    }

    @Test
    public void extrasSwitchPages() {
        ThemeAppActivity fromSettings = launch(new Intent().putExtra("switchToMyTheme", true).putExtra("from", "settings"));
        // Both extras are passed; the single-entry check below belongs to the settings origin.
        assertTrue(current(fromSettings) instanceof ProductListFragment);
        // From settings My Theme is the only entry, so back leaves the app.
        assertTrue(fromSettings.getFragmentController().hasSingleEntry());
        assertFalse(fromSettings.getFragmentController().handleBack());

        // Without the settings origin, My Wallpaper opens above home, so back returns to the home
        // page instead of leaving.
        ThemeAppActivity myWallpaper = launch(new Intent().putExtra("switchToMyWallpaper", true));
        assertEquals(ProductType.Wallpaper, current(myWallpaper).getArguments().getSerializable("arg_product_type"));
        assertTrue(myWallpaper.getFragmentController().handleBack());
        assertTrue(current(myWallpaper) instanceof ThemeAppFragment);

        // The Me detail page opens for the package; as it is not installed, the page then closes to home.
        List<Fragment> created = new ArrayList<>();
        ThemeAppActivity me = launch(new Intent().putExtra("enterDetailPage", true)
                .putExtra("packageName", "com.teltario.themes.th00000000001").putExtra("productType", ProductType.Theme), created);
        // Taken from the recorded list because the detail page has already closed by the time
        // current could read it.
        Fragment detail = created.stream().filter(f -> f instanceof ThemeDetailFragment).findFirst().get();
        assertEquals(ThemeDetailFragment.ProductSource.Me, detail.getArguments().getSerializable("source"));
        assertEquals("com.teltario.themes.th00000000001", detail.getArguments().getString("package_name"));
        assertTrue(current(me) instanceof ThemeAppFragment);
        // Without a product type the detail page does not open.
        assertTrue(current(launch(new Intent().putExtra("enterDetailPage", true).putExtra("packageName", "x"))) instanceof ThemeAppFragment);

        // backToLauncher starts an activity with the home category, which the test reads from the
        // shadow application.
        ThemeAppActivity launcher = launch(new Intent().putExtra("backToLauncher", true));
        Intent home = shadowOf(launcher.getApplication()).getNextStartedActivity();
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
    }

    @Test
    public void notificationIdCancelsOnlyFixedIds() {
        Context context = RuntimeEnvironment.getApplication();
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = new Notification.Builder(context, "c").setSmallIcon(android.R.drawable.ic_dialog_info).build();
        manager.notify(-4, notification);
        manager.notify(7, notification);
        // Both launches pass an id, but the test expects -4 to be cancelled and 7 kept, so an
        // arbitrary id in the extra does not cancel its notification.
        launch(new Intent().putExtra("notificationId", -4));
        launch(new Intent().putExtra("notificationId", 7));
        assertNull(shadowOf(manager).getNotification(-4));
        assertTrue(shadowOf(manager).getNotification(7) != null);
    }

    @Test
    public void actionCodesOpenPages() {
        ThemeAppActivity activity = launch(new Intent());
        // Per the assertions, code 6 opens purchase history, 9 opens search, 8 a wallpaper list
        // and 1 a theme list, each checked as soon as it is called.
        activity.onAction(6);
        assertTrue(current(activity) instanceof PurchaseHistoryFragment);
        activity.onAction(9);
        assertTrue(current(activity) instanceof SearchFragment);
        activity.onAction(8);
        assertEquals(ProductType.Wallpaper, current(activity).getArguments().getSerializable("arg_product_type"));
        activity.onAction(1);
        assertEquals(ProductType.Theme, current(activity).getArguments().getSerializable("arg_product_type"));
        // 4 goes back one page, then shows the store on its wallpaper tab.
        activity.onAction(4);
        Fragment home = current(activity);
        // The tabs fragment is a child of home, found through the class-name tag, so its lookup
        // must use the child fragment manager.
        AppThemeTabsFragment tabs = (AppThemeTabsFragment) home.getChildFragmentManager()
                .findFragmentByTag(AppThemeTabsFragment.class.getName());
        assertEquals(AppThemeTabsFragment.TabPage.Wallpaper, tabs.getCurrentPageId());
        // Only the final page is asserted: after codes 5 and 0 the home page must be on top.
        activity.onAction(5);
        activity.onAction(0);
        assertTrue(current(activity) instanceof ThemeAppFragment);
    }

    @Test
    public void backStackIsSavedRestoredAndTrimmed() {
        ActivityController<ThemeAppActivity> controller = Robolectric.buildActivity(ThemeAppActivity.class,
                link("id=" + ContentFixture.FREE_THEME)).setup();
        FragmentController pages = controller.get().getFragmentController();
        // Opens 200 detail pages, alternating two skus; this pushes the stack past its limit, so
        // the save below shows the trimming.
        for (int i = 0; i < 200; i++) {
            pages.openStoreDetail(ProductType.Theme, i % 2 == 0 ? ContentFixture.FREE_THEME : ContentFixture.PAID_THEME);
        }
        Bundle saved = new Bundle();
        // Writes the stack into the bundle under "back_stack", the key the assertion reads.
        pages.saveBackStack(saved);
        // Past 128 entries each new detail page drops the oldest removable one; home stays.
        assertEquals(129, saved.getParcelableArray("back_stack").length);

        // Recreation destroys and rebuilds the activity from saved state. The last page opened
        // used i = 199, which is odd, so the restored top must be PAID_THEME.
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        FragmentController restored = controller.get().getFragmentController();
        Fragment top = restored.getCurrentFragment();
        assertEquals(ContentFixture.PAID_THEME, top.getArguments().getString("sku_id"));
        // The saved stack holds 129 entries: 128 detail pages above home. So 128 backs must all
        // succeed, and the next one must fail.
        for (int i = 0; i < 128; i++) {
            assertTrue(restored.handleBack());
        }
        assertTrue(current(controller.get()) instanceof ThemeAppFragment);
        assertFalse(restored.handleBack());
    }
}
