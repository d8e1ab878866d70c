/*
 * Starts ThemeAppActivity with a fresh process state and a loaded catalog, then exercises the
 * search page. The page is opened with action 9, ACTION_SEARCH intents are delivered through
 * newIntent, and the tests read the page's first child fragment and every text it shows.
 * ThemeDatabaseHelper is queried directly to check which queries were stored as search history.
 */
package app.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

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

import app.catalog.Product;
import app.database.ThemeDatabaseHelper;
import app.product.MyProductsTest;
import com.teltario.themeapp.ThemeAppActivity;
import com.teltario.themeapp.testing.ContentFixture;
import com.teltario.themeapp.ui.search.SearchFragment;

/** The search page, the SEARCH intent, results by type, and the search history. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {
    private Application app;
    private ContentFixture fixture;
    private ActivityController<ThemeAppActivity> controller;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        fixture = new ContentFixture();
        MyProductsTest.newProcess();
        controller = Robolectric.buildActivity(ThemeAppActivity.class).setup();
        MyProductsTest.awaitCatalog();
    }

    @After
    public void tearDown() {
        fixture.close();
    }

    /**
     * Walks the view tree depth first in child order, collecting the text of every TextView it
     * reaches.
     */
    private static void texts(View view, List<String> out) {
        if (view instanceof TextView) out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), out);
        }
    }

    private static List<String> texts(Fragment fragment) {
        final List<String> out = new ArrayList<>();
        texts(fragment.getView(), out);
        return out;
    }

    private SearchFragment openSearch() throws InterruptedException {
        // Action 9 opens the search page; the current fragment is expected to be the
        // SearchFragment afterwards.
        controller.get().onAction(9);
        MyProductsTest.settle();
        return (SearchFragment) controller.get().getFragmentController().getCurrentFragment();
    }

    private void searchIntent(String query) throws InterruptedException {
        // The query travels in the "query" extra of a new intent to the running activity.
        controller.newIntent(new Intent(Intent.ACTION_SEARCH).putExtra("query", query));
        MyProductsTest.settle();
    }

    private static Fragment page(SearchFragment search) {
        return search.getChildFragmentManager().getFragments().get(0);
    }

    /** Toolbar search → keywords from the server → SEARCH "aur" → Aurora under Themes; query kept in history. */
    @Test
    public void searchIntentShowsMatchingThemeAndKeepsHistory() throws Exception {
        final SearchFragment search = openSearch();
        assertTrue(texts(search).containsAll(List.of("blue", "winter")));

        searchIntent("aur");
        assertTrue(page(search) instanceof SearchTabsFragment);
        final List<String> found = new ArrayList<>();
        for (Object product : search.getResults()) found.add(((Product) product).getName());
        assertEquals(List.of("Aurora"), found);
        assertTrue(texts(search).contains("Aurora"));
        // The query is stored once it has been searched from the search page.
        assertEquals(List.of("aur"), new ThemeDatabaseHelper(app).getSearchHistory());
    }

    /** The intent counts only on the search page and with a query; a query without match shows no data. */
    @Test
    public void searchIntentNeedsSearchPageAndQuery() throws Exception {
        searchIntent("aur");
        // An intent delivered before the search page is open does not switch to it.
        assertFalse(controller.get().getFragmentController().getCurrentFragment() instanceof SearchFragment);

        final SearchFragment search = openSearch();
        // An empty query keeps the results page and stores nothing in history.
        searchIntent("");
        assertTrue(page(search) instanceof SearchResultsFragment);
        assertEquals(List.of(), new ThemeDatabaseHelper(app).getSearchHistory());

        searchIntent("zzz");
        final SearchTabsFragment tabs = (SearchTabsFragment) page(search);
        // An extra settle lets the tab pages be created before they are read.
        MyProductsTest.settle();
        final List<Class<?>> pages = new ArrayList<>();
        for (Fragment tab : tabs.getChildFragmentManager().getFragments()) pages.add(tab.getClass());
        // Both tabs fall back to NoDataFragment when nothing matches "zzz".
        assertEquals(List.of(NoDataFragment.class, NoDataFragment.class), pages);
    }

    /** History: newest first, a repeat moves up, at most ten, any text; deleting a keyword on the page drops it. */
    @Test
    public void historyKeepsTenNewestAndDeletes() throws Exception {
        final ThemeDatabaseHelper db = new ThemeDatabaseHelper(app);
        // Worked trace: a to k is eleven queries, so a drops out and k down to b remain. The
        // repeated c moves to the top. ünï and 🌙 then push out b and d, which leaves the ten
        // expected below.
        for (String query : new String[] {"a", "b", "c", "d", "e", "f", "g", "h", "i", "j", "k", "c", "ünï", "🌙"}) {
            db.addSearchRecord(db.prepareSearchRecord(query));
        }
        assertEquals(List.of("🌙", "ünï", "c", "k", "j", "i", "h", "g", "f", "e"), db.getSearchHistory());

        final SearchFragment search = openSearch();
        ((SearchResultsFragment) page(search)).onKeywordDelete("c");
        MyProductsTest.settle();
        assertEquals(List.of("🌙", "ünï", "k", "j", "i", "h", "g", "f", "e"), db.getSearchHistory());
    }
}
