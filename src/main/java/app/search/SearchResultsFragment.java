package app.search;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import analytics.tracking.EventTracker;
import app.catalog.Banner;
import app.catalog.Product;
import app.support.WindowInsetsHelper;
import com.teltario.themeapp.R;
import com.teltario.themeapp.ui.search.SearchFragment;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

import java.util.List;

/**
 * The list page of the search screen. It also serves as the touch listener of its list and as the
 * SearchListener of its own adapter.
 */
public final class SearchResultsFragment extends Fragment implements SearchPage, View.OnTouchListener, SearchAdapter.SearchListener {
    /**
     * List to display the results
     */
    private Lazy<RecyclerView> recyclerView;

    /**
     * Lookup that finds and configures the list of the current view
     */
    private final Function0<RecyclerView> recyclerViewLookup;

    /**
     * Display adapter
     */
    private final Lazy<SearchAdapter> adapter;

    /**
     * Default constructor
     */
    public SearchResultsFragment() {
        // Arguments are always non-null after construction: any existing bundle is kept, and
        // otherwise an empty one is set.
        Bundle args = getArguments();
        setArguments(args != null ? args : new Bundle());

        // The root view itself must be the RecyclerView, or the lookup yields null. Lazy keeps the
        // first result, null included, so the first read must come after the view exists. The list
        // is configured only on that first read.
        class RecyclerViewLookup implements Function0<RecyclerView> {
            @Override
            public RecyclerView invoke() {
                RecyclerView out = null;
                View target = getView();
                if (target != null) {
                    out = target instanceof RecyclerView ? (RecyclerView) target : null;
                    if (out != null) {
                        SearchResultsFragment fragment = SearchResultsFragment.this;
                        out.setOverScrollMode(View.OVER_SCROLL_NEVER);
                        out.setLayoutManager(new LinearLayoutManager(out.getContext()));
                        out.setAdapter(getAdapterOf(fragment));
                        out.setOnTouchListener(fragment);
                    }
                }
                return out;
            }
        }
        recyclerViewLookup = new RecyclerViewLookup();
        recyclerView = LazyKt.lazy(recyclerViewLookup);

        class AdapterLookup implements Function0<SearchAdapter> {
            @Override
            public SearchAdapter invoke() {
                return new SearchAdapter(SearchResultsFragment.this);
            }
        }
        // The adapter is built on first use, with this fragment as its SearchListener.
        adapter = LazyKt.lazy(new AdapterLookup());
    }

    /**
     * Fetches the RecyclerView from the current layout
     *
     * @return recycler view instance
     */
    @Nullable
    private RecyclerView getRecyclerView() {
        return recyclerView.getValue();
    }

    /**
     * Fetches the parent view model
     *
     * @return view model object instance
     */
    @Nullable
    private SearchViewModel getSearchData() {
        // Null when the parent is not a SearchFragment; every caller then skips its work.
        SearchViewModel out = null;
        SearchFragment fragment = getHostFragment();
        if (fragment != null) {
            out = fragment.getViewModel();
        }
        return out;
    }

    /**
     * Loads the suggested products
     */
    private void observeSuggestions() {
        SearchViewModel viewModel = getSearchData();
        if (viewModel != null) {
            class SuggestionsObserver implements Function1<Object, Unit> {
                @Override
                public Unit invoke(Object data) {
                    getAdapterOf(SearchResultsFragment.this).setSuggestions((List<Banner>) data);
                    return Unit.INSTANCE;
                }
            }
            viewModel.loadTheme(new SuggestionsObserver());
        }
    }

    /**
     * Loads the list of hot keywords
     */
    private void observeKeywords() {
        SearchViewModel viewModel = getSearchData();
        if (viewModel != null) {
            class KeywordsObserver implements Function1<Object, Unit> {
                @Override
                public Unit invoke(Object keywords) {
                    getAdapterOf(SearchResultsFragment.this).setHotKeywords((List<String>) keywords);
                    // The whole list is redrawn after the keywords are replaced.
                    getAdapterOf(SearchResultsFragment.this).notifyDataSetChanged();
                    return Unit.INSTANCE;
                }
            }
            viewModel.loadConfig(new KeywordsObserver());
        }
    }

    /**
     * Loads the list of recent searches
     */
    private void observeRecords() {
        SearchViewModel viewModel = getSearchData();
        if (viewModel != null) {
            class RecordsObserver implements Function1<Object, Unit> {
                @Override
                public Unit invoke(Object records) {
                    getAdapterOf(SearchResultsFragment.this).setHistory((List<String>) records);
                    getAdapterOf(SearchResultsFragment.this).notifyDataSetChanged();
                    return Unit.INSTANCE;
                }
            }
            viewModel.loadHistory(new RecordsObserver());
        }
    }

    /**
     * Fetches the adapter from the parameter object
     *
     * @param fragment parent object
     * @return adapter instance
     */
    @NonNull
    private static SearchAdapter getAdapterOf(@NonNull SearchResultsFragment fragment) {
        return fragment.getAdapter();
    }


    /**
     * Fetches the search mode state from the parent fragment
     *
     * @return <code>true</code> if currently in search mode
     */
    private boolean isSearchMode() {
        SearchFragment fragment = getHostFragment();
        return fragment != null && fragment.isSearchResultPage();
    }

    /**
     * Fetches the search key from the parent fragment
     *
     * @return search key
     */
    @Nullable
    private String getQuery() {
        SearchFragment fragment = getHostFragment();
        return fragment != null ? fragment.getSearchKey() : null;
    }

    /**
     * Fetches this fragment adapter instance that serves as the viewHolder data provider for
     * the results RecyclerView
     *
     * @return adapter instance
     */
    @NonNull
    private SearchAdapter getAdapter() {
        return adapter.getValue();
    }

    /**
     * Fetches the parent fragment
     *
     * @return fragment instance, or <code>null</code> if none available
     */
    @Nullable
    private SearchFragment getHostFragment() {
        Fragment fragment = getParentFragment();
        // Null both when there is no parent and when the parent is of another type.
        return fragment != null ? fragment instanceof SearchFragment ? (SearchFragment) fragment : null : null;
    }

    /**
     * Triggered to load the initial display information
     */
    public void loadInitial() {
        // Skipped while detached. The three loads are independent, and each updates the adapter as
        // its data arrives.
        if (getContext() != null) {
            observeKeywords();
            observeRecords();
            observeSuggestions();
        }
    }

    /**
     * Sets the list of products from the search result that shall be displayed
     *
     * @param list search result
     */
    public void showResults(@NonNull List<? extends Product> list) {
        SearchFragment parent = getHostFragment();
        if (parent != null) {
            // Results are stored in the parent before it is asked to submit the search.
            parent.setResults(list);
            parent.submitSearch();
        }
    }

    /**
     * Displays the fragment view to the user
     *
     * @param inflater           procedure that provides the view based on layout id
     * @param container          the parent view container
     * @param savedInstanceState bundle data when transitioning back from obscured state
     * @return root view of the fragment's layout
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.search_fragment_layout, container, false);
    }

    /**
     * Removes the subviews of the recyclerView before the view is destroyed
     */
    @Override
    public void onDestroyView() {
        // Child views are removed while the view still exists, before super.onDestroyView().
        ViewGroup root = getRecyclerView();
        if (root != null) {
            root.removeAllViews();
        }

        super.onDestroyView();
    }

    /**
     * Clear the content
     */
    @Override
    public void clear() {
        RecyclerView recyclerView = getRecyclerView();
        if (recyclerView != null) {
            // Nothing in this class sets an adapter again on this view afterwards, because the
            // lookup that attaches it runs only once per view.
            recyclerView.setAdapter(null);
        }
    }

    /**
     * Fills the search query with keywords
     *
     * @param keyword text to fill the search field with
     */
    @Override
    public void onKeywordSelected(String keyword) {
        SearchFragment fragment = getHostFragment();
        if (fragment != null) {
            fragment.setSearchQuery(keyword);
        }
    }

    /**
     * Deletes the keyword from the search history and removes it from the list
     *
     * @param keyword The string keyword to be deleted
     */
    @Override
    public void onKeywordDelete(String keyword) {
        SearchViewModel viewModel = getSearchData();
        if (viewModel != null) {
            class KeywordRemovedCallback implements Function0<Unit> {
                @Override
                public Unit invoke() {
                    getAdapterOf(SearchResultsFragment.this).removeHistoryItem(keyword);
                    getAdapterOf(SearchResultsFragment.this).notifyDataSetChanged();
                    return Unit.INSTANCE;
                }
            }
            // The history row leaves the adapter only when the view model invokes the callback,
            // not immediately.
            viewModel.search(keyword, new KeywordRemovedCallback());
        }
    }

    /**
     * Triggered when the fragment is set to resume on the foreground
     */
    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, including the first. It repeats the parent's search in whichever
        // page mode is current.
        refresh();
    }

    /**
     * Hides the search keyboard when the user touches the list, i.e. when scrolling it
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        SearchFragment fragment = getHostFragment();
        if (fragment != null) {
            fragment.hideSearchKeyboard();
        }
        // Returning false leaves the touch unconsumed, so the list still scrolls and its rows
        // still receive clicks.
        return false;
    }

    /**
     * Performs data refresh.
     */
    @Override
    public void refresh() {
        SearchFragment parent = getHostFragment();
        if (parent != null) {
            parent.onSearch(parent.isSearchResultPage());
        }
    }

    /**
     * Initializes the layout after the view has been created
     *
     * @param view               root view of the fragment
     * @param savedInstanceState bundle data when re-initialized
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Each view gets its own lookup, so a recreated view is configured too.
        recyclerView = LazyKt.lazy(recyclerViewLookup);
        // This is the first read of the lazy RecyclerView after the view exists, so from here the
        // list is configured and holds the adapter.
        WindowInsetsHelper.INSTANCE.applyInsetsToView(getRecyclerView(),
            false, false,
            false, false,
            false, true
        );
        CharSequence key = getQuery();
        // A non-empty query in the parent reruns that search in the parent's current mode.
        // Otherwise the keyword, history and suggestion lists are loaded.
        if (key != null && key.length() > 0) {
            onSearch(getQuery(), isSearchMode());
        } else {
            loadInitial();
        }
        // Logged on every view creation, so each recreation of the view counts as another screen
        // view.
        EventTracker.logScreenView(this, "Search List");
    }

    /**
     * Initiates new search request with the given query
     *
     * @param query     text to search for
     * @param showAsResults should the search results be reflected on results page
     */
    @Override
    public void onSearch(@Nullable String query, boolean showAsResults) {
        // A null or empty query returns at once and leaves the adapter untouched.
        if (query != null && query.length() > 0) {
            SearchAdapter adapter = getAdapter();
            // A results-page search shows the loading row. Otherwise the inline results are reset
            // to null under the new query until the reply arrives.
            if (showAsResults) {
                adapter.showLoading();
            } else {
                adapter.setSearchResults(null, query);
            }
            adapter.notifyDataSetChanged();
            SearchViewModel viewModel = getSearchData();
            if (viewModel != null) {
                // The callback keeps the query and mode from the time of the call, so each reply
                // is handled in the mode that requested it.
                class ProductsCallback implements Function1<List<? extends Product>, Unit> {
                    /**
                     * Origin fragment
                     */
                    @NonNull
                    private final SearchResultsFragment fragment;
                    /**
                     * Search query
                     */
                    @NonNull
                    private final String query;
                    /**
                     * Show as results flag
                     */
                    private final boolean showAsResults;

                    /**
                     * Default constructor
                     *
                     * @param showAsResults show the products on the results page
                     * @param fragment      origin fragment
                     * @param query         search query
                     */
                    public ProductsCallback(boolean showAsResults, @NonNull SearchResultsFragment fragment, @NonNull String query) {
                        this.showAsResults = showAsResults;
                        this.fragment = fragment;
                        this.query = query;
                    }

                    @Override
                    public Unit invoke(@NonNull List<? extends Product> products) {
                        // Only results-page searches are handed to the parent and logged. Inline
                        // searches just update this list.
                        if (showAsResults) {
                            fragment.showResults(products);
                            EventTracker.INSTANCE.logSearch(query);
                        } else {
                            getAdapterOf(fragment).setSearchResults((List<Product>) products, query);
                            getAdapterOf(fragment).notifyDataSetChanged();
                        }
                        return Unit.INSTANCE;
                    }
                }
                viewModel.runSearch(
                    query,
                    !showAsResults,
                    new ProductsCallback(showAsResults, this, query)
                );
            }
        }
    }
}
