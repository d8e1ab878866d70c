/*
 * Runs the theme store screen: a collapsing app bar above a child tabs fragment. The app bar shows
 * an auto-scrolling product banner when the device is online, in portrait and has a non-empty
 * Theme source list; otherwise it shows a fake toolbar with the app name. onViewCreated sets
 * things up in order: it registers the loading-indicator observer on the activity-scoped
 * ThemeViewModel, configures the toolbar, picks banner or fallback, sets the status bar
 * appearance, and then creates or reuses the tabs child. Banner visibility, page, collapse offset,
 * the light-status-bar flag and the child's tab state live in this fragment's own arguments
 * bundle, so they outlive view recreation and later calls read them back. App bar offset changes
 * fade the status bar view and the toolbar and feed updateBannerState, which re-tints the menu
 * icon and the search view; data reloads go through checkLimitedOffer, which hooks a view-model
 * completion callback that rebuilds the tabs and the banner.
 */
package app.store.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Size;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.widget.GridView;
import android.widget.RelativeLayout;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModelProvider;

import com.teltario.themeapp.R;
import com.teltario.themeapp.ThemeViewModel;
import com.teltario.themeapp.limitedtimeoffer.LimitedTimeOfferManager;
import com.teltario.themeapp.ui.store.BannerPagerAdapter;
import com.teltario.themeapp.ui.store.MarketBannerView;
import com.google.android.material.appbar.AppBarLayout;

import java.util.List;

import app.catalog.Product;
import app.product.data.DeviceInfoCache;
import app.product.data.ProductRepository;
import app.product.data.RemoteThemeData;
import app.support.Refreshable;
import app.support.SystemSettings;
import app.support.ViewUtils;
import app.support.WindowInsetsHelper;
import app.theme.ThemeUtils;
import app.themes.ui.LocalThemesFragment;
import app.toolbarmenu.ToolbarFragment;
import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import res.drawable.LightModeChecker;

/**
 * Receives app bar scroll offsets through onOffsetChanged. The listener is added when the app bar
 * is first looked up and again in onResume, and it is removed in onPause.
 */
public final class ThemeAppFragment extends ToolbarFragment implements Refreshable, AppBarLayout.OnOffsetChangedListener {

    /**
     * Holds no members; the public constructor that takes a marker only delegates to the private
     * one.
     */
    public static final class Companion {

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        private Companion() {
        }
    }

    public static final Companion Companion = new Companion(null);

    /**
     * Neutral grey used when no product data exists. applyStatusBarColor disables the search view
     * exactly when it receives this value, so the value also acts as the no-data marker.
     */
    private static final int defaultTint = Color.parseColor("#dcdcdc");

    /**
     * These view Lazies are read only through the private getters below, and each can resolve to
     * null, so every caller null-checks the result.
     */
    private final Lazy bannerContainer;
    private final Lazy statusBarView;

    private final Lazy toolbar;
    private final Lazy fakeToolbar;

    private final Lazy appBarLayout;
    private final Lazy moreIconView;
    private final Lazy searchView;
    private final Lazy bannerView;
    /**
     * A plain kotlin lazy rather than a view lookup, so one LoadingIndicator serves the whole
     * fragment instance across view recreations.
     */
    private final Lazy themeState;
    /**
     * Set by refresh() and consumed once by the next onResume, which then calls
     * checkLimitedOffer(true).
     */
    private boolean resumedFromBackground;
    /**
     * The last color applied to the search view, starting at defaultTint. updateBannerState
     * compares against it and skips re-tinting when the requested color matches.
     */
    private int statusBarColor;

    /**
     * Assigned in setupTabFragment at the end of onViewCreated and null before that; tab requests
     * made earlier are parked in pendingTab.
     */
    private AppThemeTabsFragment tabPageFragment;
    /**
     * Holds at most one deferred tab request. A later setTabsToBanner or setTabsToWallpaper before
     * setup overwrites it, and setupTabFragment clears it after replaying it.
     */
    private AppThemeTabsFragment.TabPage pendingTab;
    /**
     * Added to the view model in onViewCreated and removed in onDestroyView, so its show and
     * dismiss calls are tied to the lifetime of a view.
     */
    private final Function1 tabPageListener;

    // Expand the app bar.
    private static void expandAppBar(ThemeAppFragment owner) {
        // Static so that resetBanner can call it from a Runnable with the fragment passed in; the
        // app bar lookup can still be null, hence the check.
        Intrinsics.checkNotNullParameter(owner, "this$0");
        AppBarLayout layout = owner.getAppBarLayout();
        if (layout != null) {
            layout.setExpanded(true);
        }
    }

    // Read the banner offset and position from the fragment arguments.
    private int getBannerOffset() {
        Bundle bundle = getArguments();
        // AppBarLayout offsets are 0 when fully expanded and negative while collapsing, so the
        // default of 0 restores a fully expanded bar.
        return bundle != null ? bundle.getInt("banner_offset", 0) : 0;
    }

    private int getBannerPosition() {
        Bundle bundle = getArguments();
        // Defaults to 1, not 0, when no page was saved. The value comes from saveCurrentPage and
        // is passed to setCurrentItem without animation.
        return bundle != null ? bundle.getInt("banner_position", 1) : 1;
    }

    // Return primary text color when the banner is invisible.
    public final int getStatusBarColor(boolean showBanner) {
        // -1 is the ARGB int for opaque white (0xFFFFFFFF), used over the banner.
        // updateBannerState compares against getStatusBarColor(true), so on a forced call any
        // other color counts as not-banner and resets it.
        return showBanner ? -1 : ThemeUtils.primaryTextColor(getContext());
    }

    // Reset the banner by hiding its elements and resetting the app bar layout.
    private void resetBanner() {
        // showBannerOrFallback reads this flag right after this method returns to pick the tint,
        // and onOffsetChanged reads it to choose the non-banner path.
        saveBannerVisible(false);

        ViewUtils.instance.setVisibilityIfChanged(
                getBannerView(), View.GONE);

        // The fake toolbar is hidden only in landscape with a network connection. Examples:
        // portrait and online gives VISIBLE, landscape and offline gives VISIBLE, landscape and
        // online gives GONE.
        ViewUtils.instance.setVisibilityIfChanged(
                getFakeToolbar(), !ViewUtils.isPortrait(getContext()) &&
                        RemoteThemeData.isNetworkConnected(getContext()) ?
                        View.GONE : View.VISIBLE);

        Toolbar toolbar = getToolbar();
        if (toolbar != null) {
            String title = null;
            Context context = getContext();
            Resources resources =
                    context != null ? context.getResources() : null;

            if (resources != null) {
                // Reads the visibility that was just set above, so this check must come after that
                // step.
                View view = getFakeToolbar();
                if (view != null && view.getVisibility() == View.VISIBLE) {
                    title = resources.getString(R.string.app_name);
                }

                // The title stays null unless the fake toolbar is visible.
            }

            toolbar.setTitle(title);
        }

        MarketBannerView view = getBannerView();
        if (view != null) {
            // The banner is gone, so its page indicator is hidden too; showBannerOrFallback shows
            // it again on the banner path.
            view.hideIndicator();
        }

        // Expand the AppBarLayout on the UI thread.
        Activity activity = getActivity();
        if (activity != null) {
            // runOnUiThread runs the action at once when already on the UI thread and posts it
            // otherwise.
            activity.runOnUiThread(
                    () -> expandAppBar(this));
        }

        Context context = getContext();
        if (context != null) {
            // Without the banner, the status bar appearance follows LightModeChecker directly
            // instead of the scroll-driven choice made in updateBannerOnScroll.
            applyLightStatusBar(LightModeChecker.isLightMode(context));
        }
    }

    // Configure and save the tab page fragment.
    private void setupTabFragment() {
        // Looks the child up by its class-name tag, so a tabs fragment restored by the
        // FragmentManager after recreation is reused instead of a second one being added.
        FragmentManager manager = getChildFragmentManager();
        Intrinsics.checkNotNullExpressionValue(manager, "childFragmentManager");

        AppThemeTabsFragment tabsFragment = null;
        String name = AppThemeTabsFragment.class.getName();
        Fragment existing = manager.findFragmentByTag(name);

        if (existing instanceof AppThemeTabsFragment) {
            tabsFragment = (AppThemeTabsFragment) existing;
        } else {
            tabsFragment = new AppThemeTabsFragment();
            // Tab state saved earlier under tab_page_instance becomes the new child's arguments.
            // Otherwise the new child's own arguments, if it has any, are stored under that key.
            Bundle bundle = getTabPageState();

            if (bundle != null) {
                tabsFragment.setArguments(bundle);
            } else {
                Bundle bundle1 = tabsFragment.getArguments();
                if (bundle1 != null) {
                    saveTabPageState(bundle1);
                }
            }

            // commit() is asynchronous, so the child may not be attached yet when the pending-tab
            // refresh below runs.
            manager.beginTransaction()
                    .add(R.id.theme_app_tab_pages, tabsFragment, name).commit();
        }

        this.tabPageFragment = tabsFragment;

        // Replays the single request recorded by setTabsToBanner or setTabsToWallpaper before the
        // child existed; a null or Me value does nothing.
        AppThemeTabsFragment.TabPage pending = this.pendingTab;
        if (pending == AppThemeTabsFragment.TabPage.Theme) {
            AppThemeTabsFragment tabs = tabPageFragment;
            if (tabs != null) {
                tabs.refreshThemeTab();
            }
        } else if (pending == AppThemeTabsFragment.TabPage.Wallpaper) {
            AppThemeTabsFragment tabs = tabPageFragment;
            if (tabs != null) {
                tabs.refreshWallpaperTab();
            }
        }

        this.pendingTab = null;
    }

    // Read the banner visibility from the fragment arguments.
    private boolean isBannerVisible() {
        Bundle args = getArguments();
        // False until showBannerOrFallback takes the banner path; resetBanner sets it back to
        // false.
        return args != null ? args.getBoolean("banner_visible", false) : false;
    }

    // Check the product repository for data of the given type.
    private boolean isTypeEnabled(Product.ProductType type) {
        return ProductRepository.instance.hasData(type);
    }

    // Return true if any products are available.
    private boolean isAnyThemeEnabled() {
        return ProductRepository.instance.hasData();
    }

    // Reload the store data and reschedule the limited-time offers when needed.
    public final void checkLimitedOffer(boolean hasFullTheme) {
        // check if network available
        if (RemoteThemeData.isNetworkConnected(getContext())) {
            ThemeViewModel viewModel = getThemeViewModel();
            boolean isViewModelBusy = viewModel != null ? viewModel.isBusy() : false;

            if (isViewModelBusy) {
                return;
            }

            if (hasFullTheme || !isTypeEnabled(Product.ProductType.Theme) ||
                    !isTypeEnabled(Product.ProductType.Wallpaper)) {
                // Fetches the view model again; a null activity at this point means no callback is
                // installed.
                viewModel = getThemeViewModel();

                if (viewModel != null) {
                   viewModel.setOnFinished(new Function0() {

                       // Reload the tabs and reschedule the limited-time offers.
                       public void rescheduleOffers() {
                           // Goes through the static helper, so reloadTabs and
                           // showBannerOrFallback act on whatever view exists when the view model
                           // finishes.
                           refreshTheme(ThemeAppFragment.this);
                           Context context = getContext();

                           // Skipped when the fragment is detached at callback time, since
                           // getContext then returns null.
                           if (context != null) {
                               Context appContext = context.getApplicationContext();
                               if (appContext != null) {
                                   LimitedTimeOfferManager.rescheduleAllThemes(appContext);
                               }
                           }
                       }

                       @Override
                       public Object invoke() {
                           rescheduleOffers();
                           return Unit.INSTANCE;
                       }
                   });
                }
            }
        }
    }

    // Post the tint of the search view to the toolbar.
    private void postStatusBarColor(int color) {
        View view = getToolbar();

        if (view != null) {
            // Runs later on the toolbar's message queue. statusBarColor changes only once the post
            // runs and only if the search view is found, so an updateBannerState call before then
            // still compares against the old value.
            view.post(() -> applyStatusBarColor(this, color));
        }
    }

    private Toolbar getToolbar() {
        return (Toolbar) toolbar.getValue();
    }

    // Get the status bar view.
    private View getStatusBarView() {
        return (View) statusBarView.getValue();
    }

    /**
     * Starts with an empty arguments bundle so every save helper has somewhere to write. onCreate
     * treats a bundle that is still empty as a first start.
     */
    public ThemeAppFragment() {
        setArguments(new Bundle());

        // Each view lookup runs again for every new view and keeps its result until then; before
        // the first view it returns null.
        this.bannerContainer = ViewUtils.viewLookup(this,
                new Function0() {
                    @Override
                    public final RelativeLayout invoke() {
                        View view = ThemeAppFragment.this.getView();

                        if (view != null) {
                            return (RelativeLayout)
                                    view.findViewById(R.id.asus_theme_relative_layout);
                        } else {
                            return null;
                        }
                    }
                });

        this.statusBarView = ViewUtils.viewLookup(this,
                new Function0() {
                    @Override
                    public final View invoke() {
                        // Size the status bar view to the status bar height.
                        View view = getView();

                        if (view != null) {
                            View statusBar =
                                    view.findViewById(R.id.theme_app_status_bar);
                            // The height is set on the first access for each view, to the status
                            // bar height at that moment.
                            if (statusBar != null) {
                                ViewGroup.LayoutParams params =
                                        statusBar.getLayoutParams();

                                if (params != null) {
                                    Intrinsics.checkNotNullExpressionValue(
                                            params, "layoutParams");
                                    params.height =
                                            ViewUtils.instance
                                                    .getStatusBarHeight(statusBar.getContext());
                                }

                                statusBar.setLayoutParams(params);

                                return statusBar;
                            }
                        }

                        return null;
                    }
                });

        this.toolbar = ViewUtils.viewLookup(this,
                new Function0() {
                    @Override
                    public final Toolbar invoke() {
                        View view = getView();

                        if (view != null) {
                            return (Toolbar)
                                    view.findViewById(R.id.theme_app_toolbar);
                        } else {
                            return null;
                        }
                    }
                });

        this.fakeToolbar = ViewUtils.viewLookup(this,
                new Function0() {
                    @Override
                    public final View invoke() {
                        View view = getView();

                        if (view != null) {
                            return view.findViewById(
                                    R.id.theme_app_fake_tool_bar);
                        } else {
                            return null;
                        }
                    }
                });

        this.appBarLayout = ViewUtils.viewLookup(this,
                new Function0() {
                    // Set the onOffsetChangedListener when we identify the AppBarLayout.
                    @Override
                    public final AppBarLayout invoke() {
                        View view = getView();

                        if (view != null) {
                            AppBarLayout layout =
                                    (AppBarLayout) view.findViewById(R.id.theme_app_appbar);

                            if (layout != null) {
                                // Registering here ties the listener to each new view's app bar;
                                // onPause removes it and onResume adds it again.
                                layout.addOnOffsetChangedListener(ThemeAppFragment.this);
                                return layout;
                            }
                        }

                        return null;
                    }

                });

        this.moreIconView = ViewUtils.viewLookup(this,
                new Function0() {

                    // Get the more icon view in the toolbar.
                    @Override
                    public final View invoke() {
                        // Reads the toolbar menu. The cached result is null if the menu lacks the
                        // item at the first access for this view.
                        Toolbar toolbar = ThemeAppFragment.this.getToolbarOf(ThemeAppFragment.this);

                        if (toolbar != null) {
                            Menu menu = toolbar.getMenu();

                            if (menu != null) {
                                MenuItem item =
                                        menu.findItem(R.id.menu_more_option);

                                if (item != null) {
                                    View actionView = item.getActionView();

                                    if (actionView != null) {
                                        return
                                                actionView.findViewById(R.id.asus_ic_menu_more);
                                    }
                                }
                            }
                        }

                        return null;
                    }
                });

        // Resolves to the search menu item's action view. applyStatusBarColor tints it and updates
        // statusBarColor only when this lookup succeeds.
        this.searchView = ViewUtils.viewLookup(this,
                new Function0() {
                    @Override
                    public final View invoke() {
                        Toolbar toolbar = ThemeAppFragment.this.getToolbarOf(ThemeAppFragment.this);

                        if (toolbar != null) {
                            Menu menu = toolbar.getMenu();

                            if (menu != null) {
                                MenuItem item = menu.findItem(R.id.menu_search);

                                if (item != null) {
                                    return item.getActionView();
                                }
                            }
                        }

                        return null;
                    }
                });

        // Get the market banner view.
        this.bannerView = ViewUtils.viewLookup(this,
                new Function0() {
                    @Override
                    public final MarketBannerView invoke() {
                        View view = getView();
                        // The indicator grid and the activity are wired into the banner on the
                        // first access for each view.
                        MarketBannerView bannerView = view != null ? (MarketBannerView)
                                view.findViewById(R.id.theme_app_market_banner) : null;

                        if (bannerView != null) {
                            Fragment fragment = ThemeAppFragment.this;

                            View view1 = fragment.getView();
                            if (view1 != null) {
                                GridView indicator =
                                        (GridView) view1.findViewById(R.id.theme_app_market_banner_indicator);

                                if (indicator != null) {
                                    bannerView.setIndicatorView(indicator);
                                }
                            }

                            bannerView.setActivity(fragment.getActivity());
                            return bannerView;
                        }


                        return null;
                    }
                });

        // Provide the loading indicator of the fragment.
        this.themeState = LazyKt.lazy(ThemeStateFactory.INSTANCE);

        // Starting at defaultTint means the first updateBannerState call with any other color
        // re-tints the more icon and the search view.
        this.statusBarColor = defaultTint;

        // Show or dismiss the loading indicator when the view model reports a change.
        this.tabPageListener = new Function1() {
            public final void onVisibilityChanged(boolean shown) {
                if (shown) {
                    // Shown through the child fragment manager, so the indicator is attached under
                    // this fragment.
                    LoadingIndicator theme = getThemeState();
                    theme.show(getChildFragmentManager());
                } else {
                    getThemeState().dismiss();
                }
            }

            @Override
            public Object invoke(Object value) {
                this.onVisibilityChanged((Boolean) value);
                return Unit.INSTANCE;
            }
        };
    }

    /**
     * Static bridges that let the anonymous classes and posted lambdas reach private members.
     */
    public static final LoadingIndicator getThemeStateOf(ThemeAppFragment $this) {
        return $this.getThemeState();
    }

    public static final Toolbar getToolbarOf(ThemeAppFragment $this) {
        return $this.getToolbar();
    }

    /**
     * The target of the view model's onFinished callback: it refreshes the tab pages and then
     * re-evaluates the banner.
     */
    public static final void refreshTheme(ThemeAppFragment $this) {
        $this.reloadTabs();
    }

    public final RelativeLayout getBannerContainer() {
        // Initialize and return the lazy container.
        return (RelativeLayout) this.bannerContainer.getValue();
    }

    private View getFakeToolbar() {
        return (View) this.fakeToolbar.getValue();
    }

    private AppBarLayout getAppBarLayout() {
        return (AppBarLayout) this.appBarLayout.getValue();
    }

    private View getMoreIconView() {
        return (View) this.moreIconView.getValue();
    }

    private View getSearchView() {
        return (View) this.searchView.getValue();
    }

    private MarketBannerView getBannerView() {
        return (MarketBannerView) this.bannerView.getValue();
    }

    private LoadingIndicator getThemeState() {
        return (LoadingIndicator) this.themeState.getValue();
    }

    /**
     * Null when no tab state has been saved yet; setupTabFragment then keeps the child's own
     * arguments.
     */
    private Bundle getTabPageState() {
        Bundle arguments = getArguments();
        return arguments != null ? arguments.getBundle("tab_page_instance") : null;
    }

    // Save the instance state of the tab page fragment.
    private void saveTabPageState(Bundle state) {
        Bundle arguments = getArguments();
        if (arguments != null) {
            arguments.putBundle("tab_page_instance", state);
        }
    }

    /**
     * Forwards to the theme tab when the child exists and otherwise records Theme in pendingTab
     * for setupTabFragment. The Unit value only records whether the forward happened.
     */
    public final void setTabsToBanner() {
        AppThemeTabsFragment tabs = this.tabPageFragment;
        Unit handled;

        if (tabs != null) {
            tabs.refreshThemeTab();
            handled = Unit.INSTANCE;
        } else {
            handled = null;
        }

        if (handled == null) {
            pendingTab = AppThemeTabsFragment.TabPage.Theme;
        }
    }

    /**
     * Same pattern as setTabsToBanner, with the wallpaper tab and the Wallpaper pending value.
     */
    public final void setTabsToWallpaper() {
        AppThemeTabsFragment tabs = this.tabPageFragment;
        Unit handled;

        if (tabs != null) {
            tabs.refreshWallpaperTab();
            handled = Unit.INSTANCE;
        } else {
            handled = null;
        }

        if (handled == null) {
            pendingTab = AppThemeTabsFragment.TabPage.Wallpaper;
        }
    }

    /**
     * Refreshes the child's pages first and then rebuilds the banner or the fallback from the
     * current repository list.
     */
    private void reloadTabs() {
        AppThemeTabsFragment tabs = this.tabPageFragment;

        if (tabs != null) {
            tabs.refreshPages();
        }

        showBannerOrFallback();
    }

    /**
     * Saves the page only when the banner has an adapter; without one, the previously saved
     * position stays.
     */
    private void saveCurrentPage() {
        MarketBannerView view = getBannerView();
        if (view != null) {
            if (view.getAdapter() == null) {
                view = null;
            }
            if (view != null) {
                this.saveBannerPosition(Integer.valueOf(view.getCurrentPage()).intValue());
            }
        }
    }

    /**
     * Stores the child's arguments bundle under tab_page_instance, and setupTabFragment hands it
     * to a new child after recreation.
     */
    private void saveTabState() {
        Fragment tabs = this.tabPageFragment;
        if (tabs != null) {
            Bundle bundle = tabs.getArguments();
            if (bundle != null) {
                saveTabPageState(bundle);
            }
        }
    }

    // Save the banner offset to the fragment argument.
    private void saveBannerOffset(int offset) {
        Bundle args = getArguments();

        if (args != null) {
            args.putInt("banner_offset", offset);
        }
    }

    /**
     * Scoped to the activity, so each call returns the same ThemeViewModel while the activity
     * lives; it is null when the fragment is detached.
     */
    private ThemeViewModel getThemeViewModel() {
        FragmentActivity activity = getActivity();
        return activity != null ? (ThemeViewModel)
                (new ViewModelProvider(activity))
                        .get(ThemeViewModel.class) : null;
    }

    // Save the banner position to the fragment argument.
    private void saveBannerPosition(int position) {
        Bundle bundle = getArguments();

        if (bundle != null) {
            bundle.putInt("banner_position", position);
        }
    }

    private void saveBannerVisible(boolean visible) {
        Bundle bundle = getArguments();

        if (bundle != null) {
            bundle.putBoolean("banner_visible", visible);
        }
    }

    // Save the light status bar flag to the fragment argument.
    private void saveLightStatusBar(boolean isLight) {
        Bundle bundle = getArguments();
        if (bundle != null) {
            bundle.putBoolean("light_status_bar", isLight);
        }
    }

    // Tint the search view with the given color.
    private static final void applyStatusBarColor(ThemeAppFragment $this, int color) {
        Intrinsics.checkNotNullParameter($this, "this$0");
        View search = $this.getSearchView();

        if (search != null) {
            ViewUtils.instance.tintRecursively(search, color);
            // The search view is disabled only when the posted color is defaultTint, which
            // updateBannerState sends only on a forced call with no product data.
            search.setEnabled(defaultTint != color);
            $this.statusBarColor = color;
        }
    }

    // Apply light or dark status bar icon colors.
    private void applyLightStatusBar(boolean isLight) {
        // The window appearance changes only in portrait, but the flag is saved in every
        // orientation.
        Activity activity = getActivity();

        if (ViewUtils.isPortrait(activity)) {
            WindowInsetsHelper.INSTANCE.setSystemBarsAppearance(activity, isLight);
        }

        saveLightStatusBar(isLight);
    }

    /**
     * The banner path needs a network connection, portrait orientation and a non-empty Theme
     * source list; every other case falls back to resetBanner. On the banner path it marks the
     * banner visible, rebuilds the pager sized to the display width and the banner aspect height,
     * restores the saved page and collapse offset, hides the fake toolbar and clears the title.
     * Both paths end by choosing a tint for updateBannerState.
     */
    private void showBannerOrFallback() {
        // Get the theme source list
        ProductRepository instance = ProductRepository.instance;
        List themes =
                instance.getSourceList(Product.ProductType.Theme);

        // if we have a network connection, are portrait
        if (RemoteThemeData.isNetworkConnected(getContext()) && ViewUtils.isPortrait(getContext())) {
            if (themes != null && !themes.isEmpty()) {
                this.saveBannerVisible(true);
                // Passes false while the banner sits under the status bar; updateBannerOnScroll
                // switches this as the banner scrolls away.
                this.applyLightStatusBar(false);
                ViewUtils utils = ViewUtils.instance;
                MarketBannerView bannerView = this.getBannerView();

                if (bannerView != null) {
                    // Old pages are removed before the new adapter is set, so repeated calls from
                    // onViewCreated or reloadTabs rebuild the pager from the current list.
                    bannerView.removeAllViews();

                    bannerView.setAdapter(
                            new BannerPagerAdapter(
                                    themes,
                                    new Size(
                                            ViewUtils.getDisplaySize(bannerView.getContext()).getWidth(),
                                            (int) utils.getBannerAspectHeight(bannerView.getContext()))));
                    // Auto-scroll runs every 5 seconds; onStop stops it.
                    bannerView.setAutoScrollSeconds(5);
                    bannerView.setCurrentItem(this.getBannerPosition(), false);
                    bannerView.showIndicator();

                } else {
                    bannerView = null;
                }

                utils.setVisibilityIfChanged(bannerView, View.VISIBLE);

                // INVISIBLE keeps the fake toolbar's layout space, unlike the GONE that
                // resetBanner can set.
                utils.setVisibilityIfChanged(this.getFakeToolbar(), View.INVISIBLE);

                Toolbar toolbar = this.getToolbar();
                if (toolbar != null) {
                    toolbar.setTitle(null);
                }

                // The saved collapse offset is restored by moving the AppBarLayout behavior
                // directly. This works only when the app bar sits in a CoordinatorLayout with an
                // AppBarLayout.Behavior; otherwise the offset is left as is.
                AppBarLayout appBar = this.getAppBarLayout();
                AppBarLayout.Behavior appBehavior = null;

                if (appBar != null) {
                    ViewGroup.LayoutParams layoutParams =
                            appBar.getLayoutParams();

                    if (layoutParams instanceof CoordinatorLayout.LayoutParams) {

                        CoordinatorLayout.Behavior behavior =
                                ((CoordinatorLayout.LayoutParams) layoutParams).getBehavior();

                        if (behavior instanceof AppBarLayout.Behavior) {
                            appBehavior = (AppBarLayout.Behavior) behavior;
                        }
                    }

                }

                if (appBehavior != null) {
                    appBehavior.setTopAndBottomOffset(this.getBannerOffset());
                }
            } else { // have network connection && portrait, but there is no theme source list
                this.resetBanner();
            }
        } else { // without network connection or in landscape
            this.resetBanner();
        }

        // Examples: with products and the banner shown the tint is white (-1); with products and
        // no banner it is the primary text color; with no products it is defaultTint. It is passed
        // with force false, so a re-tint happens only when it differs from statusBarColor.
        int tint;
        if (this.isAnyThemeEnabled()) {
            tint = this.getStatusBarColor(this.isBannerVisible());
        } else {
            tint = defaultTint;
        }

        this.updateBannerState(tint, false);
    }

    // Update banner and toolbar visibility while scrolling.
    private static final void updateBannerOnScroll(ThemeAppFragment $this, int offset) {
        Intrinsics.checkNotNullParameter($this, "this$0");

        Context context = $this.getContext();
        if (context != null) {
            // Skips all view work once the fragment is no longer added, since the post can run
            // after detachment; the final updateBannerState still runs.
            Context addedContext = $this.isAdded() ? context : null;
            if (addedContext != null) {

                // The status bar view is shown here only when the display cutout is not hidden in
                // the system settings.
                if (!SystemSettings.INSTANCE.isDisplayCutoutHidden(addedContext)) {
                    ViewUtils.instance.setVisibilityIfChanged(
                            $this.getStatusBarView(), View.VISIBLE);
                }

                View view = $this.getBannerView();
                float bannerHeight;
                if (view != null) {
                    bannerHeight = (float) view.getMeasuredHeight();
                } else {
                    bannerHeight = 0.0F;
                }

                view = $this.getToolbar();
                float toolbarHeight;
                if (view != null) {
                    toolbarHeight = (float) view.getHeight();
                } else {
                    toolbarHeight = 0.0F;
                }

                ViewUtils utils = ViewUtils.instance;
                float statusBarHeight = utils.getStatusBarHeight(addedContext);

                // The fraction of the banner scrolled away, measured down to the status bar.
                // Example: a 600 px banner, an 80 px status bar and an offset of -260 give |−260 /
                // 520| = 0.5.
                float alpha =
                        Math.abs((float) offset / (bannerHeight - statusBarHeight));
                View statusBar = $this.getStatusBarView();
                if (statusBar != null) {
                    statusBar.setAlpha(alpha);
                }

                // A light status bar is used only once more than half of that distance is
                // scrolled; up to that point false is passed.
                boolean isStatusBarLight = false;
                if (alpha > 0.5F) {
                    isStatusBarLight = LightModeChecker.isLightMode(addedContext);
                }
                $this.applyLightStatusBar(isStatusBarLight);

                // The toolbar shows only while the banner's bottom edge is below the toolbar's
                // bottom edge. Example: banner 600, toolbar 150, status bar 80 gives toolbarBottom
                // 230; offset -300 gives (300-230)/230 ≈ 0.30, and offset -400 gives bannerBottom
                // 200 ≤ 230, so opacity is 0 and the toolbar is made invisible.
                float bannerBottom = bannerHeight + offset;
                float toolbarBottom = toolbarHeight + statusBarHeight;
                float opacity = bannerBottom <= toolbarBottom ? 0.0F :
                        Math.abs((toolbarBottom - bannerBottom) / toolbarBottom);

                if (opacity == 0.0F) {
                    utils.setVisibilityIfChanged($this.getToolbar(), View.INVISIBLE);
                } else {
                    view = $this.getToolbar();
                    if (view != null) {
                        view.setAlpha(opacity);
                    }

                    utils.setVisibilityIfChanged($this.getToolbar(), View.VISIBLE);
                }

            }
        }

        // Passes the current statusBarColor, so updateBannerState sees no color change and only
        // updates the status bar view and the Me tab's toolbar.
        $this.updateBannerState($this.statusBarColor, false);
    }

    private static final void updateToolbarOnScroll(ThemeAppFragment $this) {
        Intrinsics.checkNotNullParameter($this, "this$0");
        // Same tail call as in updateBannerOnScroll; passing statusBarColor makes the re-tint
        // branch a no-op.
        $this.updateBannerState($this.statusBarColor, false);
    }

    // Clear the device info cache and reload the data.
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        DeviceInfoCache.INSTANCE.clear();
        Bundle arguments = this.getArguments();

        // A null or still-empty arguments bundle means nothing has been saved yet, which asks for
        // a full reload. After any save the bundle is non-empty, and only missing data installs
        // the reload callback.
        this.checkLimitedOffer(arguments != null ? arguments.isEmpty() : true);
    }

    // Create and return the fragment view.
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstance) {
        Intrinsics.checkNotNullParameter(inflater, "inflater");
        // Inflated without attaching, since the fragment manager adds the returned view to the
        // container.
        View view = inflater.inflate(R.layout.asus_theme_fragment_theme_app, container, false);
        Intrinsics.checkNotNullExpressionValue(view, "inflater.inflate(R.layou\u2026me_app, container, false)");
        return view;
    }

    // Remove the view model observer and clear the banner container.
    @Override
    public void onDestroyView() {
        ThemeViewModel viewModel = getThemeViewModel();
        if (viewModel != null) {
            // Pairs with addObserver in onViewCreated.
            viewModel.removeObserver(tabPageListener);
        }

        ViewGroup container = this.getBannerContainer();
        if (container != null) {
            // Clears the banner container's children before the view is released.
            container.removeAllViews();
        }

        super.onDestroyView();
    }

    // Load the tab fragment when the view is created.
    @Override
    public void onViewCreated(View view, Bundle savedInstance) {
        Intrinsics.checkNotNullParameter(view, "view");
        super.onViewCreated(view, savedInstance);
        ThemeViewModel viewModel = getThemeViewModel();
        if (viewModel != null) {
            viewModel.addObserver(tabPageListener);
        }
        WindowInsetsHelper.INSTANCE.applyPadding(this.getAppBarLayout(), false, true, false, false);
        this.setupToolbar(this.getToolbar(), R.drawable.asus_theme_store_ic_menu_white_with_outline);
        // The banner decision must come before the status bar code below, which reads
        // isBannerVisible and the status bar view's alpha.
        this.showBannerOrFallback();

        // With the banner shown, a light status bar needs a mostly opaque status bar view.
        Context ctx = this.getContext();

        if (ctx != null) {
            boolean isLight = LightModeChecker.isLightMode(ctx);
            View statusBar = this.getStatusBarView();
            // A missing status bar view counts as alpha 0, which with the banner visible gives a
            // non-light status bar.
            float statusBarAlpha = statusBar != null ? statusBar.getAlpha()
                    : 0.0F;
            if (this.isBannerVisible()) {
                boolean flag = false;
                if (statusBarAlpha > 0.5F) {
                    flag = isLight;
                }

                isLight = flag;
            }

            this.applyLightStatusBar(isLight);
        }

        // The tabs child is set up last, so a pending tab request is replayed only after the
        // banner and the toolbar are configured.
        this.setupTabFragment();
    }

    // Mark the data for reload on resume, refresh the tabs and recycle the banner.
    @Override
    public void refresh() {
        // Defers checkLimitedOffer(true) to the next onResume instead of reloading now.
        this.resumedFromBackground = true;
        TabbedFragment tabs = this.tabPageFragment;
        if (tabs != null) {
            tabs.refreshPages();
        }

        MarketBannerView banner = this.getBannerView();
        if (banner != null) {
            banner.recycle();
        }

    }

    // Save the state and remove scroll listener when pausing.
    @Override
    public void onPause() {
        // The page and tab state are saved before the banner's views are removed, because
        // saveCurrentPage reads the banner's current page.
        this.saveCurrentPage();
        this.saveTabState();
        View statusBar = this.getStatusBarView();
        if (statusBar != null) {
            // The status bar view is hidden and the offset listener removed, so no scroll updates
            // arrive while paused; onResume adds the listener again.
            statusBar.setVisibility(View.GONE);
        }

        AppBarLayout appBar = this.getAppBarLayout();
        if (appBar != null) {
            appBar.removeOnOffsetChangedListener(this);
        }

        View toolbar = this.getToolbar();
        if (toolbar != null) {
            toolbar.clearAnimation();
        }

        MarketBannerView banner = this.getBannerView();
        if (banner != null) {
            banner.removeAllViews();
        }

        super.onPause();
    }

    // Configure toolbar state and banner visibility based on the selected status.
    public final void updateBannerState(int color, boolean force) {
        boolean showToolbar = true;

        // Example: force true with color -1 keeps the banner; force true with the primary text
        // color calls resetBanner.
        if (force && color != this.getStatusBarColor(true)) {
            this.resetBanner();
        }

        if (force) {
            ViewUtils utils = ViewUtils.instance;
            utils.setVisibilityIfChanged(this.getToolbar(), View.VISIBLE);
        }

        if (this.statusBarColor != color) {
            Context context = this.getContext();
            if (context != null) {
                // The white outlined icon is chosen while the banner is visible and the plain icon
                // otherwise.
                Drawable drawable = AppCompatResources.getDrawable(
                        context,
                        this.isBannerVisible()
                                ? R.drawable.asus_theme_store_ic_menu_white_with_outline
                                : R.drawable.asus_theme_store_ic_menu);

                if (drawable != null) {
                    View moreIcon = this.getMoreIconView();
                    if (moreIcon != null) {
                        moreIcon.setBackground(drawable);
                    }
                }
            }

            // The posted color is not the color argument, which only decides whether to post at
            // all. It is defaultTint only for a forced call with no product data; otherwise it is
            // white with the banner or the primary text color without it.
            this.postStatusBarColor(force && !this.isAnyThemeEnabled()
                    ? defaultTint : this.getStatusBarColor(this.isBannerVisible()));
        }

        View statusBar = this.getStatusBarView();
        if (statusBar != null) {
            statusBar.setVisibility(this.isBannerVisible() && !SystemSettings.INSTANCE
                    .isDisplayCutoutHidden(this.getContext()) ? View.VISIBLE : View.GONE);
        }

        TabbedFragment tabs = tabPageFragment;
        if (tabs != null) {
            Fragment fragment = tabs.getFragment(AppThemeTabsFragment.TabPage.Me);
            if (fragment != null) {
                if (!(fragment instanceof LocalThemesFragment))
                    fragment = (Fragment) null;

                if (fragment != null) {
                    LocalThemesFragment localThemes = (LocalThemesFragment) fragment;
                    View toolbar = this.getToolbar();
                    // && binds tighter than ||, so this reads as (toolbar visible) || portrait,
                    // and showToolbar stays true only in landscape with the toolbar not visible.
                    if (toolbar != null && toolbar.getVisibility() == View.VISIBLE
                            || ViewUtils.isPortrait(this.getContext())) {
                        showToolbar = false;
                    }

                    localThemes.updateToolbarVisibility(showToolbar);
                }
            }
        }
    }

    // Update the alpha while the app bar is scrolled.
    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        Intrinsics.checkNotNullParameter(appBarLayout, "appBarLayout");
        if (this.isBannerVisible()) {
            // Saved on every change so showBannerOrFallback can restore it through the app bar
            // behavior.
            this.saveBannerOffset(verticalOffset);

            View bannerView = this.getBannerView();
            if (bannerView != null) {
                // Runs later on the banner's message queue, with the offset value captured at this
                // point.
                bannerView.post(() -> updateBannerOnScroll(this, verticalOffset));
            }

        } else {
            // Without a banner, the status bar view is hidden and the toolbar follows the app bar
            // by translation. In portrait the toolbar is visible; in landscape it follows the fake
            // toolbar's visibility.
            ViewUtils.instance.setVisibilityIfChanged(this.getStatusBarView(), View.GONE);
            ViewUtils ins = ViewUtils.instance;

            int toolbarVisible = View.GONE;
            Toolbar toolbar = this.getToolbar();

            if (ViewUtils.isPortrait(getContext()) == false) {

                View fakeToolbar = this.getFakeToolbar();
                toolbarVisible = (fakeToolbar != null &&
                        fakeToolbar.getVisibility() == View.VISIBLE) ?
                        View.VISIBLE : View.GONE;

            } else {
                toolbarVisible = View.VISIBLE;
            }

            ins.setVisibilityIfChanged(toolbar, toolbarVisible);

            View toolbar2 = this.getToolbar();
            if (toolbar2 != null) {
                // The translation equals the offset; for example, -120 moves the toolbar up 120 px
                // along with the collapsing bar.
                toolbar2.setTranslationY((float) verticalOffset);

                ViewPropertyAnimator animator =
                        toolbar2.animate();

                if (animator != null) {
                    animator.start();
                }

                toolbar2.post(() -> updateToolbarOnScroll(this));
            }

        }
    }

    // Reload the data when the fragment resumes after a refresh.
    @Override
    public void onResume() {
        super.onResume();
        AppBarLayout appBar = this.getAppBarLayout();
        if (appBar != null) {
            // Adds back the listener that onPause removed.
            appBar.addOnOffsetChangedListener(this);
        }
        // Consumes the flag set by refresh(), so a full reload check happens once per refresh.
        if (this.resumedFromBackground) {
            this.resumedFromBackground = false;
            this.checkLimitedOffer(true);
        }
    }

    // Clear the device info cache and reload when the configuration changes.
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Intrinsics.checkNotNullParameter(newConfig, "newConfig");
        super.onConfigurationChanged(newConfig);
        DeviceInfoCache.INSTANCE.clear();
        // Passing false means the reload callback is installed only when the Theme or Wallpaper
        // data is missing.
        this.checkLimitedOffer(false);
    }

    // Save the banner, position, and tab state when saving the instance.
    @Override
    public void onSaveInstanceState(Bundle outState) {
        Intrinsics.checkNotNullParameter(outState, "outState");
        // The same saves as onPause; the FragmentManager keeps fragment arguments across
        // recreation, so this state comes back in the bundle.
        this.saveCurrentPage();
        this.saveTabState();
        super.onSaveInstanceState(outState);
    }

    // Stop autoScroll when the fragment stops.
    @Override
    public void onStop() {
        super.onStop();
        MarketBannerView banner = this.getBannerView();
        if (banner != null) {
            banner.stopAutoScroll();
        }

    }

}
