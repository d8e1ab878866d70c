/*
 * Shows search results split into a Theme tab and a Wallpaper tab inside a parent search fragment,
 * reading that parent's result list and search key on demand. Each tab's content comes from
 * filterResultsByPage, which keeps only products of the tab's type. An empty filter gives a
 * NoDataFragment instead of a result list. The starting tab depends on which filters are empty and
 * on the search key. Resuming reloads every result-list page, and selecting a page logs a
 * screen-view event.
 */
package app.search;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.teltario.themeapp.R;
import com.teltario.themeapp.ui.search.SearchFragment;
import com.google.android.material.tabs.TabLayout;

import analytics.tracking.EventTracker;
import app.catalog.Product;
import app.store.fragment.TabbedFragment;
import app.support.Refreshable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class SearchTabsFragment extends TabbedFragment<SearchTabsFragment.TabPage>
        implements Refreshable {

    public enum TabPage {
        Theme,
        Wallpaper
    }

    /**
     * Kotlin lazy runs SearchQueryProvider once, on the first getValue call, and caches the string
     * it returns, so every later read gives that first key.
     */
    private final Lazy searchQuery = LazyKt.lazy(new SearchQueryProvider());

    /** Supplies the search key of the current search fragment, or "" when there is none. */
    private final class SearchQueryProvider extends Lambda<String> implements Function0<String> {
        SearchQueryProvider() {
            // Arity 0 matches Function0, since invoke takes no arguments.
            super(0);
        }

        @Override
        public final String invoke() {
            String result = "";
            Fragment fragment = SearchTabsFragment.this.getParentFragment();
            if (fragment != null) {
                String query;
                if (fragment instanceof SearchFragment) {
                    query = ((SearchFragment) fragment).getSearchKey();
                } else {
                    query = "";
                }
                // getSearchKey may give null; result then stays the empty string, so callers never
                // receive null.
                if (query != null) {
                    result = query;
                }
            }
            return result;
        }
    }

    private String getSearchQuery() {
        return (String) this.searchQuery.getValue();
    }

    @Override
    protected boolean isSwipeEnabled() {
        return true;
    }

    @Override
    protected void setupTabViews(TabLayout tabLayout, View topLine, View bottomLine) {
        Intrinsics.checkNotNullParameter(tabLayout, "tabLayout");
        Intrinsics.checkNotNullParameter(topLine, "topLine");
        Intrinsics.checkNotNullParameter(bottomLine, "bottomLine");
        bottomLine.setVisibility(View.VISIBLE);
        // The same side gap becomes the left and right margin of both the bottom line and the tab
        // bar, while their existing top and bottom margins are kept.
        int myStoreSideGap =
                getResources().getDimensionPixelSize(R.dimen.search_list_side_gap);
        ViewGroup.LayoutParams layoutParams = bottomLine.getLayoutParams();
        if (layoutParams != null) {
            // The cast assumes both views sit in a LinearLayout; any other layout params type
            // throws ClassCastException. setLayoutParams is called again so the view is laid out
            // with the new margins.
            LinearLayout.LayoutParams layoutParams2 = (LinearLayout.LayoutParams) layoutParams;
            layoutParams2.setMargins(myStoreSideGap, layoutParams2.topMargin, myStoreSideGap, layoutParams2.bottomMargin);
            bottomLine.setLayoutParams(layoutParams2);
        }
        ViewGroup.LayoutParams layoutParams2 = tabLayout.getLayoutParams();
        if (layoutParams2 != null) {
            LinearLayout.LayoutParams layoutParams3 = (LinearLayout.LayoutParams) layoutParams2;
            layoutParams3.setMargins(myStoreSideGap, layoutParams3.topMargin, myStoreSideGap, layoutParams3.bottomMargin);
            tabLayout.setLayoutParams(layoutParams3);
        }
    }

    @Override
    protected Fragment createFragment(TabPage id) {
        Fragment fragment;
        // A tab whose filtered list is empty gets a NoDataFragment. For example, with two theme
        // results and no wallpapers, Theme shows a result list and Wallpaper shows the
        // placeholder. A null id also falls through to the placeholder.
        if (id == TabPage.Theme) {
            List<Product> themeResult = filterResultsByPage(TabPage.Theme);
            if (themeResult.isEmpty()) {
                fragment = new NoDataFragment();
            } else {
                fragment = SearchResultFragment.Companion.newInstance(TabPage.Theme);
            }
        } else if (id == TabPage.Wallpaper) {
            List<Product> wallpaperResult = filterResultsByPage(TabPage.Wallpaper);
            if (wallpaperResult.isEmpty()) {
                fragment = new NoDataFragment();
            } else {
                fragment = SearchResultFragment.Companion.newInstance(TabPage.Wallpaper);
            }
        } else {
            fragment = new NoDataFragment();
        }
        return fragment;
    }

    @Override
    protected View createTabView(LayoutInflater layoutInflater, TabPage id) {
        Intrinsics.checkNotNullParameter(layoutInflater, "layoutInflater");
        // Inflated without a parent. The label is left as inflated if the text view is missing or
        // the id matches neither constant.
        View view = layoutInflater.inflate(R.layout.asus_theme_tab_online_theme, null);
        TextView textView = (TextView) view.findViewById(R.id.asus_theme_tab_online_theme_text);
        if (textView != null) {
            Intrinsics.checkNotNullExpressionValue(textView, "findViewById<TextView>(R\u2026me_tab_online_theme_text)");
            if (id == TabPage.Theme) {
                textView.setText(R.string.app_name);
            } else if (id == TabPage.Wallpaper) {
                textView.setText(R.string.asus_theme_chooser_wallpaper);
            }
        }
        // The Kotlin check throws with this message if inflate returned null; otherwise the view
        // is returned unchanged.
        Intrinsics.checkNotNullExpressionValue(view, "layoutInflater.inflate(R\u2026}\n            }\n        }");
        return view;
    }

    @Override
    protected TabPage getDefaultPageId() {
        List<Product> themeResult = filterResultsByPage(TabPage.Theme);
        List<Product> wallpaperResult = filterResultsByPage(TabPage.Wallpaper);
        // Wallpaper tab when only wallpapers were found or the query is the first wallpaper's name
        if (!themeResult.isEmpty() || wallpaperResult.isEmpty()) {
            String query = getSearchQuery();
            Product firstWallpaper = CollectionsKt.firstOrNull(wallpaperResult);
            if (!Intrinsics.areEqual(query, firstWallpaper != null ? firstWallpaper.getName() : null)) {
                return TabPage.Theme;
            }
        }
        return TabPage.Wallpaper;
    }

    @Override
    protected TabPage[] createPageIds() {
        return new TabPage[]{TabPage.Theme, TabPage.Wallpaper};
    }

    /**
     * Returns a new list in result order. It is empty when the parent fragment is not a
     * SearchFragment or has no results. Any id other than Wallpaper filters for Theme.
     */
    public final List<Product> filterResultsByPage(TabPage pageId) {
        Product.ProductType productType;
        Intrinsics.checkNotNullParameter(pageId, "pageId");
        // Stays empty and is returned as is when the parent is absent or not a SearchFragment, or
        // when its results are null.
        ArrayList results = new ArrayList();
        Fragment currentFragment = getParentFragment();
        if (currentFragment != null && (currentFragment instanceof SearchFragment)) {
            if (pageId == TabPage.Wallpaper) {
                productType = Product.ProductType.Wallpaper;
            } else {
                productType = Product.ProductType.Theme;
            }
            Iterable results2 = ((SearchFragment) currentFragment).getResults();
            if (results2 != null) {
                Collection destination = new ArrayList();
                for (Object element : results2) {
                    // Reference comparison against the chosen type constant keeps matching
                    // products in the order getResults gives them.
                    if (((Product) element).getType() == productType) {
                        destination.add(element);
                    }
                }
                results.addAll((Collection) destination);
            }
        }
        return results;
    }

    /**
     * Page scroll events are ignored; tab changes are logged in onPageSelected.
     */
    @Override
    public void onPageScrolled(int i, float f, int i2) {
    }

    /**
     * Scroll-state changes are ignored as well.
     */
    @Override
    public void onPageScrollStateChanged(int i) {
    }

    @Override
    public void onPageSelected(int position) {
        super.onPageSelected(position);
        // The event name is "Search Result " followed by the page id's string form, for example
        // "Search Result Wallpaper" when the selected page id is the Wallpaper constant.
        EventTracker.logScreenView(this, "Search Result " + getPageIdAt(position));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every return to the foreground reloads the result lists through refresh.
        refresh();
    }

    @Override
    public void refresh() {
        Fragment fragment;
        // Looks up the fragment for each page id in tab order and keeps only SearchResultFragment
        // instances. Placeholders and null lookups fail instanceof and are skipped. Each remaining
        // fragment is asked to reload its results.
        TabPage[] createPageIds = createPageIds();
        Collection destination = new ArrayList(createPageIds.length);
        for (TabPage id : createPageIds) {
            fragment = getFragment(id);
            destination.add(fragment);
        }
        Iterable fragments = (List) destination;
        Collection destination2 = new ArrayList();
        for (Object element : fragments) {
            if (element instanceof SearchResultFragment) {
                destination2.add(element);
            }
        }
        for (Object searchResultFragment : destination2) {
            ((SearchResultFragment) searchResultFragment).loadResults();
        }
    }
}
