/*
 * Shows one child page chosen by a status, and configures a toolbar from the subclass's content
 * and ToolbarMode. onViewCreated sets up the toolbar, then calls reload, which applies the
 * provider's initial status through applyStatus. applyStatus builds a new child only when the
 * status changes. It commits the child at once if the page is resumed, and otherwise onResume
 * commits it. The provider and the toolbar flag are computed lazily, so the subclass hooks behind
 * them are first called on use, not in the constructor.
 */
package app.store.fragment;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.teltario.themeapp.R;
import com.teltario.themeapp.ThemeAppActivity;

import app.support.Refreshable;
import app.support.WindowInsetsHelper;
import app.toolbarmenu.ToolbarMenuController;
import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.NoWhenBranchMatchedException;
import kotlin.jvm.internal.Intrinsics;

/**
 * Hosts one child fragment in fragment_store_page_layout, chosen by a PageStatus. The PageProvider
 * creates the child for each status. The child's arguments bundle is stored in this fragment's
 * arguments bundle under the status key.
 */
public abstract class StorePageFragment extends Fragment implements Refreshable {
    /**
     * Caches whether getToolbarMode() is anything other than NON_TOOLBAR. It is evaluated once, so
     * a mode that changes later is not seen.
     */
    private final Lazy hasToolbarLazy;
    /**
     * Set when applyStatus records a new child, and cleared right away only if the page is resumed
     * and the switch is committed.
     */
    private boolean pendingFragmentSwitch;

    public enum ToolbarMode {
        NON_TOOLBAR,
        NAVIGATION_ONLY,
        PURCHASE_HISTORY,
        SEARCH_BAR
    }

    /**
     * Returns what saveChildState stored for that status. Null when nothing was stored under its
     * key yet or the arguments are missing.
     */
    protected final Bundle getSavedStatusBundle(PageStatus status) {
        Intrinsics.checkNotNullParameter(status, "status");
        Bundle bundle = this.getArguments();
        return bundle != null ? bundle.getBundle(status.getKey()) : null;
    }

    private final Lazy providerLazy;
    private ToolbarMenuController toolbarHelper;

    /**
     * Both container lookups return null before the view exists or after it is destroyed.
     */
    protected final FrameLayout getTopLayout() {
        View view = getView();
        return view != null ? (FrameLayout) view.findViewById(R.id.top_layout) : null;
    }

    protected final FrameLayout getBottomLayout() {
        View view = getView();
        return view != null ? (FrameLayout) view.findViewById(R.id.bottom_layout) : null;
    }

    /**
     * getInitialStatus may return null; resolveStatus then falls back to DEFAULT.
     */
    public interface PageProvider {
        PageStatus getInitialStatus();

        Fragment createFragment(PageStatus status);
    }

    public interface PageStatus {
        String getKey();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(view, "view");
        super.onViewCreated(view, savedInstanceState);

        // The cutout setting applies only when the activity is a ThemeAppActivity and the parent is not a
        // TabbedFragment.
        if (getActivity() instanceof ThemeAppActivity) {
            Fragment parent = this.getParentFragment();
            if (!(parent instanceof TabbedFragment)) {
                WindowInsetsHelper.INSTANCE.setCutoutEnabled(getActivity());
            }
        }

        setupToolbar();

        // Runs on every new view, after the toolbar is in place.
        reload();
    }

    protected abstract Object getContent();

    protected abstract ToolbarMode getToolbarMode();

    private final Toolbar getToolbar() {
        View view = getView();
        return view != null ? (Toolbar) view.findViewById(R.id.fragment_store_page_toolbar) : null;
    }

    private final void setupToolbar() {
        // A String becomes the toolbar title. A View is added to fill the toolbar, but only when
        // it has no parent, since Android rejects adding a view that already has one. onDestroyView removes
        // it again so the next view can re-add it.
        Object content = this.getContent();
        if (content != null) {
            Toolbar toolbar;
            if (content instanceof String) {
                toolbar = this.getToolbar();
                if (toolbar != null) {
                    toolbar.setTitle((CharSequence)content);
                }
            } else if (content instanceof View) {
                View contentView = (View)content;
                if (contentView.getParent() == null) {
                    toolbar = this.getToolbar();
                    if (toolbar != null) {
                        WindowInsetsHelper.INSTANCE.applyInsetsToView(toolbar, false, true, true, true, true, false);
                        toolbar.addView(contentView, new ViewGroup.LayoutParams(-1, -1));
                    }
                }
            }
        }

        // NAVIGATION_ONLY and SEARCH_BAR share the navigation setup; only PURCHASE_HISTORY uses
        // the account toolbar. NON_TOOLBAR creates no controller and just hides the toolbar.
        switch (this.getToolbarMode()) {
            case NAVIGATION_ONLY:
            case SEARCH_BAR: {
                ToolbarMenuController toolbarHelper = new ToolbarMenuController(this);
                toolbarHelper.setupNavigation(this.getToolbar());
                this.toolbarHelper = toolbarHelper;
                break;
            }
            case PURCHASE_HISTORY: {
                ToolbarMenuController toolbarHelper = new ToolbarMenuController(this);
                toolbarHelper.setupAccountToolbar(this.getToolbar());
                this.toolbarHelper = toolbarHelper;
                break;
            }
            case NON_TOOLBAR: {
                Toolbar toolbar = this.getToolbar();
                if (toolbar != null) {
                    toolbar.setVisibility(View.GONE);
                }
                break;
            }
            default:
                break;
        }

    }

    /**
     * Applies the provider's initial status without animation. If that equals the current status,
     * applyStatus changes nothing.
     */
    public void reload() {
        this.reloadStatus(0, 0);
    }

    private final void reloadStatus(int enterAnimation, int exitAnimation) {
        this.applyStatus(this.resolveStatus(), enterAnimation, exitAnimation);
    }

    /**
     * Selects the layout in onCreateView: NAVIGATION_ONLY and PURCHASE_HISTORY get the big-title
     * layout, and the other modes get the regular one.
     */
    private final boolean isBigTitle() {
        switch (this.getToolbarMode()) {
            case NON_TOOLBAR:
                return false;
            case NAVIGATION_ONLY:
            case PURCHASE_HISTORY:
                return true;
            case SEARCH_BAR:
                return false;
            default:
                throw new NoWhenBranchMatchedException();
        }
    }

    public final void setStatus(PageStatus status) {
        Intrinsics.checkNotNullParameter(status, "status");
        this.applyStatus(status, 0, 0);
    }

    /**
     * Equality goes through equals, so applying the same status twice builds no second child.
     * While resumed, executePendingTransactions runs the replace immediately, so the new child is
     * attached before onStatusApplied is called. While paused, onStatusApplied is not called at
     * all.
     */
    protected void applyStatus(PageStatus newStatus, int enterAnimation, int exitAnimation) {
        Intrinsics.checkNotNullParameter(newStatus, "newStatus");
        if (!Intrinsics.areEqual(newStatus, currentStatus)) {
            PageProvider provider = getProvider();
            if (provider != null) {
                // A null provider changes nothing. Otherwise status and fragment are recorded even
                // when the fragment is not resumed; pendingFragmentSwitch then stays true, and onResume commits
                // currentFragment later.
                currentStatus = newStatus;
                currentFragment = provider.createFragment(currentStatus);
                pendingFragmentSwitch = true;
                if (this.isResumed()) {
                    pendingFragmentSwitch = false;
                    replaceFragment((Fragment)this.currentFragment, this.currentStatus.getKey(), enterAnimation, exitAnimation);
                    this.getChildFragmentManager().executePendingTransactions();
                    onStatusApplied();
                }
            }
        }

    }

    public abstract void onStatusApplied();

    private final boolean hasToolbar() {
        return (Boolean)this.hasToolbarLazy.getValue();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (this.hasToolbar()) {
            ToolbarMenuController helper = this.toolbarHelper;
            if (helper != null) {
                helper.restoreState(savedInstanceState);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(inflater, "inflater");
        View contentView = inflater.inflate(this.isBigTitle() ? R.layout.asus_theme_fragment_store_page_big_title : R.layout.asus_theme_fragment_store_page, container, false);
        return contentView;
    }

    /**
     * Passes the save request to every child that implements Refreshable; does nothing while the
     * page is not attached.
     */
    @Override
    public void saveState() {
        if (this.isAdded()) {
            Iterable fragments = this.getChildFragmentManager().getFragments();
            Intrinsics.checkNotNullExpressionValue(fragments, "childFragmentManager.fragments");

            for (Fragment it : (Iterable<Fragment>) fragments) {
                if (it instanceof Refreshable) {
                    ((Refreshable)it).saveState();
                }
            }
        }

    }

    @Override
    public void onDestroyView() {
        if (this.hasToolbar()) {
            ToolbarMenuController helper = this.toolbarHelper;
            if (helper != null) {
                // Closes any open overflow menu before its anchor view is destroyed.
                helper.dismissOverflowMenu();
            }
        }

        // Stores the child's arguments under the current status key while currentFragment still
        // refers to that child.
        this.saveChildState();

        Object content = this.getContent();
        if (content != null) {
            if (content instanceof View) {
                Toolbar toolbar = this.getToolbar();
                if (toolbar != null) {
                    toolbar.removeView((View)content);
                }
            }
        }

        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (this.hasToolbar()) {
            ToolbarMenuController helper = this.toolbarHelper;
            if (helper != null) {
                helper.restoreOverflowAfterResume();
            }
        }

        // The current child is recommitted on every onResume, without animation; replaceFragment skips a
        // null fragment or key.
        this.replaceFragment((Fragment)this.getCurrentFragment(), this.currentStatus.getKey(), 0, 0);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Intrinsics.checkNotNullParameter(newConfig, "newConfig");
        super.onConfigurationChanged(newConfig);
        this.saveChildState();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        Intrinsics.checkNotNullParameter(outState, "outState");
        this.saveChildState();
        super.onSaveInstanceState(outState);
    }

    private final void replaceFragment(Fragment fragment, String tag, int enterAnimation, int exitAnimation) {
        if (fragment != null && tag != null) {
            FragmentTransaction transaction = this.getChildFragmentManager().beginTransaction();
            // Custom animations are set only when both ids are nonzero. reload and setStatus pass
            // 0, 0, so their switches never animate.
            if (enterAnimation != 0 && exitAnimation != 0) {
                transaction.setCustomAnimations(enterAnimation, exitAnimation);
            }

            // Replaces whatever child the container holds and tags the new one with the status
            // key.
            transaction.replace(R.id.fragment_store_page_layout, fragment, tag).commit();
        }

    }

    /**
     * Example: status key "list" with a child whose arguments are {a=1} puts "list" -> {a=1} into
     * this page's arguments. Before any child exists it stores null under the DEFAULT key.
     */
    private final void saveChildState() {
        Bundle bundle = this.getArguments();
        if (bundle != null) {
            Bundle extra = bundle;
            String key = this.currentStatus.getKey();
            Fragment currentFragment = this.getCurrentFragment();
            extra.putBundle(key, currentFragment != null ? currentFragment.getArguments() : null);
        }

    }

    public abstract PageProvider createProvider(Activity activity);

    private final PageProvider getProvider() {
        return (PageProvider)providerLazy.getValue();
    }

    public final Fragment getCurrentFragment() {
        return currentFragment;
    }

    /**
     * Falls back to DEFAULT when there is no provider or no initial status. Because currentStatus
     * starts at DEFAULT, that fallback makes applyStatus do nothing.
     */
    protected final PageStatus resolveStatus() {
        PageProvider provider = this.getProvider();
        PageStatus resolved;
        if (provider != null) {
            PageStatus status = provider.getInitialStatus();
            if (status != null) {
                resolved = status;
                return resolved;
            }
        }

        resolved = (PageStatus) DefaultPageStatus.DEFAULT;
        return resolved;
    }

    protected final PageStatus getStatus() {
        return currentStatus;
    }

    public StorePageFragment() {
        this.hasToolbarLazy = LazyKt.lazy(() -> ToolbarMode.NON_TOOLBAR != getToolbarMode());
        // Starting at DEFAULT gives onResume and saveChildState a status key before any child is chosen.
        // A provider whose initial status equals DEFAULT makes reload create no child.
        this.currentStatus = (PageStatus)DefaultPageStatus.DEFAULT;
        // The provider is created on first use, with whatever getActivity() returns at that moment.
        this.providerLazy = LazyKt.lazy(() -> createProvider(getActivity()));
    }

    /**
     * Null until applyStatus creates a child; replaceFragment skips a null fragment.
     */
    private Fragment currentFragment;

    /**
     * Never null, because it starts at DEFAULT and applyStatus assigns only non-null statuses.
     */
    private PageStatus currentStatus;

    /**
     * The only built-in status. Its key "fragment_default" names the slot used before the provider
     * picks a status.
     */
    private enum DefaultPageStatus implements PageStatus{
        DEFAULT("fragment_default", 99);

        private final String key;
        private final int priority;
        private DefaultPageStatus(String key, int priority) {
            this.key = key;
            this.priority = priority;
        }

        @Override
        public String getKey() {
            return this.key;
        }

    }
}
