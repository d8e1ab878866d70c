/*
 * Tests the store home without a network and the Me tab once the catalog loads. setConnected swaps
 * the active network info the app reads from ConnectivityManager, and waitFor polls the activity
 * until a view with the text is shown. The offline test needs the network to be down before the
 * activity is built, and then brings it back between two clicks on the same retry view. The Me
 * test clicks the tab in the bottom bar and searches three levels of fragment managers for the
 * visible local page.
 */
package com.teltario.themeapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;

import com.teltario.themeapp.testing.ContentFixture;
import com.teltario.themeapp.testing.Screens;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/** The store home when offline, and its Me tab. */
@RunWith(RobolectricTestRunner.class)
public class HomeStoreTest {
    private ContentFixture fixture;
    private ThemeAppActivity activity;

    @Before
    public void setUp() throws Exception {
        fixture = new ContentFixture();
    }

    @After
    public void tearDown() {
        fixture.close();
    }

    private View waitFor(String text) throws InterruptedException {
        return Screens.waitFor(activity, text);
    }

    /**
     * Builds Wi-Fi network info whose state and connected flag both follow the argument.
     */
    private static void setConnected(boolean connected) {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, connected));
    }

    @Test
    public void offlineHomeShowsRetryPageThatReloadsTheStore() throws Exception {
        // Set before the activity is built, so the first load of the store already sees no
        // network.
        setConnected(false);
        activity = Robolectric.buildActivity(ThemeAppActivity.class).setup().get();
        View retry = waitFor(activity.getString(R.string.asus_theme_offline_retry));
        assertNotNull(retry);

        // While still offline, retrying only shows the no-network warning toast.
        retry.performClick();
        assertEquals(activity.getString(R.string.asus_theme_chooser_no_network_warning), ShadowToast.getTextOfLatestToast());

        setConnected(true);
        // Once connected, the same retry view reloads the store and the catalog appears.
        retry.performClick();
        assertNotNull(waitFor("Aurora"));
    }

    @Test
    public void meTabListsLocalPages() throws Exception {
        activity = Robolectric.buildActivity(ThemeAppActivity.class).setup().get();
        assertNotNull(waitFor("Aurora"));
        com.google.android.material.tabs.TabLayout tabs = null;
        ArrayList<View> labels = new ArrayList<>();
        // The Me label can appear in more than one view; only the ones with the tab text id are in
        // the tab bar.
        activity.getWindow().getDecorView().findViewsWithText(labels, activity.getString(R.string.asus_theme_me), View.FIND_VIEWS_WITH_TEXT);
        View window = activity.getWindow().getDecorView();
        assertEquals(View.VISIBLE, window.findViewById(R.id.theme_app_market_banner).getVisibility());
        for (View label : labels) {
            if (label.getId() == R.id.asus_theme_tab_theme_app_text) {
                View tab = label;
                // Walks up the parents until it reaches the TabView, the tab item that handles the
                // click.
                while (!(tab instanceof com.google.android.material.tabs.TabLayout.TabView)) {
                    tab = (View) tab.getParent();
                }
                // With the banner expanded, the bottom bar still lies inside the window.
                int[] at = new int[2];
                tab.getLocationInWindow(at);
                // The tab's bottom edge must not go past the window height.
                assertTrue(at[1] + tab.getHeight() <= window.getHeight());
                tab.performClick();
            }
        }
        // Runs the tab switch the click posted.
        shadowOf(Looper.getMainLooper()).idle();
        app.themes.ui.LocalThemesFragment me = null;
        // Looks through the activity's fragments, their children and their grandchildren, and
        // picks the LocalThemesFragment marked visible to the user.
        for (androidx.fragment.app.Fragment home : activity.getSupportFragmentManager().getFragments()) {
            for (androidx.fragment.app.Fragment tabsFragment : home.getChildFragmentManager().getFragments()) {
                for (androidx.fragment.app.Fragment page : tabsFragment.getChildFragmentManager().getFragments()) {
                    if (page instanceof app.themes.ui.LocalThemesFragment && page.getUserVisibleHint()) {
                        me = (app.themes.ui.LocalThemesFragment) page;
                    }
                }
            }
        }
        assertNotNull(me);
        ArrayList<View> entries = new ArrayList<>();
        me.getView().findViewsWithText(entries, "My themes", View.FIND_VIEWS_WITH_TEXT);
        // Exactly one view on that page shows the My themes entry.
        assertEquals(1, entries.size());
    }
}
