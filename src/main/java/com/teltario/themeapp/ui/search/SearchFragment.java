/*
 * Runs the search screen: a search bar returned as the page content and a child page that switches
 * between a search page, built as a SearchResultsFragment, and a result page, built as a
 * SearchTabsFragment. ThemeSearchView reports typing, submits, clearing and focus changes through
 * the SearchBarListener methods here. Those methods write the query and a result-page flag into
 * the fragment arguments and ask StorePageFragment to change status, after which PageFactory
 * builds the child for the new status from its saved bundle. Non-empty typing and submits are
 * forwarded to a SearchResultsFragment child, while submitSearch records the query in the search
 * history database and switches to the result page. A callback registered with the view model
 * shows or hides a download tip in the top layout.
 */
package com.teltario.themeapp.ui.search;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.SearchView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.teltario.themeapp.R;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;

import java.util.Collection;
import java.util.List;

import app.tips.TipsView;

import app.support.WindowInsetsHelper;

import kotlin.jvm.functions.Function3;
import kotlin.jvm.functions.Function0;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import app.database.ThemeDatabaseHelper;

import app.search.SearchPage;
import app.search.SearchResultsFragment;
import app.search.SearchTabsFragment;
import app.search.NoDataFragment;
import app.search.SearchViewModel;

import app.theme.ThemeUtils;

import app.store.fragment.StorePageFragment;

public final class SearchFragment
        extends StorePageFragment
        implements ThemeSearchView.SearchBarListener {
    /**
     * The two child-page states; getKey hands the tag string to StorePageFragment as the key of
     * the status.
     */
    private enum SearchPageStatus implements StorePageFragment.PageStatus {
        SearchPage(0, "fragment_search_page"),
        SearchResultPage(1, "fragment_search_result_page");

        @Override
        public String getKey() {
            return tag;
        }

        private final int index;
        private final String tag;

        SearchPageStatus(int index, String tag) {
            this.index = index;
            this.tag = tag;
        }
    }

    /**
     * Tells the base class which status to start in and builds the child fragment for whichever
     * status it applies.
     */
    private class PageFactory implements PageProvider {
        @Override
        public StorePageFragment.PageStatus getInitialStatus() {
            // The status is inferred from the child already attached, such as one restored after
            // recreation: a SearchTabsFragment in first place means the result page, while any
            // other child, or none at all since firstOrNull then yields null, means the search
            // page.
            List<Fragment> fragments = getChildFragmentManager().getFragments();
            Intrinsics.checkNotNullExpressionValue(fragments, "childFragmentManager.fragments");

            return (Fragment) CollectionsKt.firstOrNull(fragments) instanceof SearchTabsFragment ?
                    SearchPageStatus.SearchResultPage : SearchPageStatus.SearchPage;
        }

        @Override
        public Fragment createFragment(StorePageFragment.PageStatus status) {
            Intrinsics.checkNotNullParameter(status, "status");

            Bundle bundle;
            Fragment fragment;

            // The search page is a SearchResultsFragment that receives the bundle saved for this
            // status, when one exists.
            if (status == SearchPageStatus.SearchPage) {
                fragment = new SearchResultsFragment();
                bundle = getSavedStatusBundle(status);
                if (null != bundle) {
                    fragment.setArguments(bundle);
                }
                SearchView search = getSearchViewField();
                if (null != search) {
                    CharSequence query = search.getQuery();
                    // The saved query is restored only when the bar is empty, so text the user has
                    // already typed is never overwritten.
                    if (null != query && !(query.length() != 0)) {
                        ThemeSearchView it = getSearchViewField();
                        if (null != it) {
                            // Puts the search_key saved in the arguments back into the bar.
                            SearchFragment.this.setSearchQuery(SearchFragment.this.getSearchKey());
                            // The bar takes focus only when the arguments do not mark the result
                            // page, so returning to saved results does not pop up the keyboard.
                            if (!SearchFragment.this.isSearchResultPage()) {
                                View focusView = getSearchViewField();
                                if (null != focusView) {
                                    focusView.requestFocus();
                                }
                            }
                            // The fragment is registered as the bar's listener only on this path,
                            // where the bar was empty; onDestroyView removes it again.
                            it.setSearchBarListener(SearchFragment.this);
                        }
                    }
                }
                return fragment;
            }
            // The result page always receives arguments: the bundle saved for this status, or a
            // new empty Bundle when nothing was saved.
            if (status == SearchPageStatus.SearchResultPage) {
                fragment = new SearchTabsFragment();
                bundle = getSavedStatusBundle(status);
                if (null == bundle) {
                    bundle = new Bundle();
                }
                fragment.setArguments(bundle);
                return fragment;
            }

            // Any status other than the two in SearchPageStatus falls back to a NoDataFragment.
            fragment = new NoDataFragment();
            return fragment;
        }
    }

    public static final Companion Companion = new Companion(null);

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }
    }

    /**
     * Makes sure an arguments Bundle exists, so saveSearchState has somewhere to write search_key
     * and search_result_page.
     */
    public SearchFragment() {
        if (null == getArguments()) {
            setArguments(new Bundle());
        }
    }

    @Override
    protected ToolbarMode getToolbarMode() {
        return toolbarMode;
    }

    @Override
    public PageProvider createProvider(Activity activity) {
        return new PageFactory();
    }

    /**
     * After a status change is applied, the current child is told to refresh, but only when it
     * implements SearchPage.
     */
    @Override
    public void onStatusApplied() {
        SearchPage searchListener;
        Fragment fragment = getCurrentFragment();

        if (null != fragment) {
            searchListener = fragment instanceof SearchPage ?
                    (SearchPage) fragment : null;
            if (null != searchListener) {
                searchListener.refresh();
            }

        }
    }

    public final void hideSearchKeyboard() {
        ThemeSearchView view = getSearchViewField();
        if (null != view) {
            view.hideKeyboard();
        }
    }

    /**
     * Returns the query stored by saveSearchState, or null when there are no arguments or nothing
     * was saved.
     */
    public final String getSearchKey() {
        Bundle bundle = getArguments();
        return null != bundle ? bundle.getString("search_key") : null;
    }

    private void saveSearchHistory(String query) {
        // save search info to database
        if (null != query && query.length() > 0) {
            // Null and empty queries are skipped; a new database helper is opened for each record
            // and closed as soon as the record is added.
            ThemeDatabaseHelper dbHelper = new ThemeDatabaseHelper(getContext());
            dbHelper.addSearchRecord(dbHelper.prepareSearchRecord(query));
            dbHelper.close();
        }
    }

    /**
     * Copies the bar's current text, or null when the bar or its query is missing, into search_key
     * and stores searchState as search_result_page. getSearchKey, isSearchResultPage and
     * createFragment read these entries back later.
     */
    private void saveSearchState(boolean searchState) {
        Bundle bundle = getArguments();
        if (null != bundle) {
            String query = null;
            ThemeSearchView view = getSearchViewField();
            if (null != view) {
                CharSequence q = view.getQuery();
                if (null != q) {
                    query = q.toString();
                }
            }

            bundle.putString("search_key", query);
            bundle.putBoolean("search_result_page", searchState);
        }
    }

    private void refreshSearchPage() {
        ThemeSearchView view = getSearchViewField();
        if (null != view) {
            CharSequence query = view.getQuery();
            Intrinsics.checkNotNullExpressionValue(query, "it.query");
            // only reload the search page while the query is empty
            if (query.length() != 0) {
                // Clearing the local reference makes the next check fail, so a non-empty query
                // skips the reload.
                view = null;
            }
            if (null != view) {
                Fragment fragment = getCurrentFragment();
                // The initial list loads only when the bar also has focus, for example when the
                // user has erased the text while still typing.
                if (null != fragment &&
                        fragment instanceof SearchResultsFragment &&
                        view.isSearchFocused()) {
                    ((SearchResultsFragment) fragment).loadInitial();
                }
            }
        }
    }

    private void resetToSearchPage() {
        StorePageFragment.PageStatus status = resolveStatus();

        // The switch happens only when the page is not already the search page. The state is saved
        // before setStatus, so createFragment sees search_result_page as false and can give the
        // bar focus.
        if (SearchPageStatus.SearchPage != status) {
            saveSearchState(false);
            setStatus(SearchPageStatus.SearchPage);
            // Empties what was saved for the result page, so that bundle no longer carries entries
            // from the previous result page.
            if (SearchPageStatus.SearchResultPage == status) {
                Bundle bundle = getSavedStatusBundle(status);
                if (null != bundle) {
                    bundle.clear();
                }
            }
        }

        // This runs even when the page is already the search page, so erasing the text there still
        // reloads the initial list.
        refreshSearchPage();
    }

    private TipsView getTipsViewField() {
        return (TipsView) tipsViewLazy.getValue();
    }

    private ThemeSearchView getSearchViewField() {
        return (ThemeSearchView) searchViewLazy.getValue();
    }

    /**
     * The last list handed in through setResults; it stays null until set, and resetIfNoResults
     * reads it.
     */
    private List results;
    /**
     * Kotlin lazy runs each factory on first access and caches the result, even a null one, so
     * each of these views is built at most once per fragment instance. The bar is looked up inside
     * the content view, so the first access to it also builds the content.
     */
    private final Lazy searchViewLazy = LazyKt.lazy(new SearchBarFactory());
    private final Lazy tipsViewLazy = LazyKt.lazy(new TipsViewFactory());
    private final StorePageFragment.ToolbarMode toolbarMode;
    private final Lazy barLayoutLazy = LazyKt.lazy(new BarLayoutFactory());

    {
        toolbarMode = StorePageFragment.ToolbarMode.SEARCH_BAR;
    }

    /**
     * Reads the flag written by saveSearchState; the result is false when there are no arguments
     * or the entry is missing.
     */
    public final boolean isSearchResultPage() {
        Bundle bundle = getArguments();
        return null != bundle ? bundle.getBoolean("search_result_page", false) : false;
    }

    public final List getResults() {

        return this.results;
    }

    /**
     * The search-bar layout built by BarLayoutFactory is returned as this page's content.
     */
    @Override
    protected View getContent() {
        return (View) barLayoutLazy.getValue();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle bundle) {
        Intrinsics.checkNotNullParameter(inflater, "inflater");
        // Colours the navigation bar with the theme background before the base class builds the
        // view.
        WindowInsetsHelper.INSTANCE.setNavigationBarColor(getActivity(), ThemeUtils.backgroundColor(getContext()), null);
        return super.onCreateView(inflater, viewGroup, bundle);
    }

    @Override
    public void onDestroyView() {
        // Unregisters the fragment from the bar before the view is torn down, so later bar events
        // no longer reach it.
        ThemeSearchView view = getSearchViewField();
        if (null != view) {
            view.setSearchBarListener(null);
        }
        super.onDestroyView();
    }

    @Override
    public void saveState() {
        Fragment fragment = getCurrentFragment();

        if (null != fragment) {
            SearchPage listener = fragment instanceof SearchPage ?
                    (SearchPage) fragment : null;
            if (null != listener) {
                listener.clear();
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(view, "view");

        super.onViewCreated(view, savedInstanceState);

        // Each view creation registers a new ResultsCallback with the view model, provided a model
        // can be obtained.
        SearchViewModel vm = getViewModel();
        if (null != vm) {
            vm.observeResults(new ResultsCallback());
        }
    }

    /**
     * ViewModelProvider(this) scopes the model to this fragment, so repeated calls return the same
     * instance; the method yields null while the fragment has no context.
     */
    public final SearchViewModel getViewModel() {
        return getContext() != null ? (SearchViewModel) new ViewModelProvider(this)
            .get(SearchViewModel.class) : null;
    }

    // Leaves a result page that has results and goes back to the search page.
    public final boolean resetIfNoResults() {
        boolean reset = false;
        // Acts only on the result page. With results null or empty, nothing changes and false is
        // returned; with three results, for example, the page resets to the search page and true
        // is returned.
        if (SearchPageStatus.SearchResultPage == resolveStatus()) {
            Collection beans = this.results;
            if (null != beans) {
                boolean isEmpty = beans.isEmpty();
                if (true ^ isEmpty) {
                    reset = true;
                }
            }
        }
        if (reset) {
            resetToSearchPage();
        }
        return reset;
    }

    public final void setSearchQuery(String query) {
        ThemeSearchView view = getSearchViewField();
        if (null != view) {
            // Passing submit as true makes ThemeSearchView skip reporting the text change this
            // call causes.
            view.setQuery(query, true);
        }
    }

    public final void setResults(List list) {
        this.results = list;
    }

    /**
     * Records the typed text in the history, drops focus and the keyboard, then stores
     * search_result_page as true before switching the status to the result page.
     */
    public final void submitSearch() {
        ThemeSearchView view = getSearchViewField();
        if (null != view) {
            saveSearchHistory(String.valueOf(view.getQuery()));
            view.clearFocus();
            hideSearchKeyboard();
        }
        saveSearchState(true);
        setStatus(SearchPageStatus.SearchResultPage);
    }

    @Override
    public void onSearchFocusChanged(boolean focus) {
        // When the bar is empty on any focus change, whether gained or lost, the query counts as
        // cleared and the page returns to the search page.
        SearchView searchView = getSearchViewField();
        if (null != searchView) {
            CharSequence query = searchView.getQuery();
            if (null != query) {
                if (!(query.length() != 0)) {
                    onQueryCleared();
                }
            }
        }
    }

    @Override
    public void onSearch(boolean searched) {
        // Returns to the search page first, because the query below is forwarded only to a
        // SearchResultsFragment child.
        resetToSearchPage();

        boolean success = false;
        ThemeSearchView view = getSearchViewField();

        if (null != view) {
            CharSequence query = view.getQuery();
            if (null != query) {
                // An empty query stops here, so erasing text never reaches the child's onSearch.
                // Non-empty text is saved with searched as the result-page flag and then passed
                // on, with searched false while typing and true on submit.
                if (!(query.length() <= 0)) {
                    success = true;
                }
                if (success) {
                    String result =
                            query.toString();
                    if (null != result) {
                        saveSearchState(searched);
                        Fragment fragment = getCurrentFragment();
                        if (null != fragment && fragment instanceof SearchResultsFragment) {
                            ((SearchResultsFragment) fragment).onSearch(result, searched);
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onQueryCleared() {
        // The cleared state is saved here directly, because resetToSearchPage saves it only when
        // it actually leaves another page.
        saveSearchState(false);
        resetToSearchPage();
    }

    /**
     * Finds the bar inside the content view, sets its hint and keeps it expanded rather than
     * collapsed to an icon. It yields null when there is no content or no matching view.
     */
    private class SearchBarFactory extends Lambda<ThemeSearchView> implements Function0<ThemeSearchView> {
        SearchBarFactory() {
            super(0);
        }

        @Override
        public final ThemeSearchView invoke() {
            ThemeSearchView search = null;
            View content = getContent();

            if (null != content) {
                search = content.findViewById(R.id.asus_theme_search_bar_edittext);
                if (null != search) {
                    search.setQueryHint(getString(R.string.asus_theme_search_text_hint));
                    search.setIconifiedByDefault(false);
                }
            }
            return search;
        }
    }

    /**
     * Builds a tips view that is full width and only as tall as its content, carrying the
     * language-pack download text. It yields null while the fragment has no context.
     */
    private class TipsViewFactory extends Lambda<TipsView> implements Function0<TipsView> {
        TipsViewFactory() {
            super(0);
        }

        @Override
        public final TipsView invoke() {
            TipsView view = null;
            Context context = getContext();
            if (null != context) {
                TipsView tipsView = new TipsView(context);

                tipsView.setLayoutParams(new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                ));

                String tips = getString(R.string.download_language_pack_tips);

                Intrinsics.checkNotNullExpressionValue(tips, "getString(R.string.download_language_pack_tips)");
                tipsView.setTips(tips);

                view = tipsView;
            }
            return view;
        }
    }

    /**
     * Inflates the search-bar layout from the host activity with a null root, so the view starts
     * without a parent. It yields null when the fragment is not attached to an activity.
     */
    private class BarLayoutFactory extends Lambda<View> implements Function0<View> {
        BarLayoutFactory() {
            super(0);
        }

        @Override
        public final View invoke() {
            Activity host = getActivity();
            View view = null;

            if (null != host) {
                LayoutInflater inflater = host.getLayoutInflater();
                if (null != inflater) {
                    view = inflater.inflate(R.layout.asus_theme_search_bar, null);
                }
            }
            return view;
        }
    }

    /**
     * Receives (visible, request, reject) from the view model. When visible is true, it shows the
     * top layout and wires the tips view so its action runs request and its close runs reject;
     * otherwise it hides the top layout.
     */
    private class ResultsCallback
            extends Lambda
            implements Function3 {
        ResultsCallback() {
            super(3);
        }

        public final void updateTips(boolean visible, Function0 request, Function0 reject) {
            Intrinsics.checkNotNullParameter(request, "request");
            Intrinsics.checkNotNullParameter(reject, "reject");

            if (visible) {
                FrameLayout container = getTopLayout();

                if (null != container) {
                    container.setVisibility(View.VISIBLE);

                    TipsView tipsView = getTipsViewField();

                    if (null != tipsView) {
                        String btn = SearchFragment.this.getString(R.string.action_download_now);
                        Intrinsics.checkNotNullExpressionValue(btn, "getString(R.string.action_download_now)");

                        tipsView.setAction(btn, new RequestCallback(request));
                        tipsView.setOnClose(new RejectCallback(reject));

                        // A view may have only one parent, so the tips view is removed from any
                        // earlier parent before being added. It is left alone when it already sits
                        // in this container, which avoids adding it twice.
                        if (tipsView.getParent() != container) {
                            if (tipsView.getParent() instanceof ViewGroup) {
                                ((ViewGroup) tipsView.getParent()).removeView(tipsView);
                            }
                            container.addView(tipsView);
                        }
                    }
                }
            } else {
                // Hiding only sets the container to GONE; the tips view stays attached for the
                // next time the tip is shown.
                FrameLayout container = getTopLayout();
                if (null != container) {
                    container.setVisibility(View.GONE);
                }
            }
        }

        @Override
        public Object invoke(
                Object visible,
                Object request, Object
                reject) {
            // Unboxes the three arguments and returns Unit, as a Kotlin Function3 requires.
            updateTips((Boolean) visible, (Function0) request, (Function0) reject);
            return Unit.INSTANCE;
        }
    }
}
