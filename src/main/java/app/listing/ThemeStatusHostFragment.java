/*
 * Hosts a store page for one product type, switching among an online store list, an offline retry
 * page and a no-available page. ThemeStatusFragmentFactory picks the initial status from
 * connectivity and from whether the online list has any items. It caches one fragment per status,
 * so repeated requests return the same instance. Every createFragment call also asks a grandparent
 * ThemeAppFragment, when there is one, to recolor its banner for online versus other pages. reload
 * reapplies the status from resolveStatus on the UI thread, and onStatusApplied refreshes the
 * online list whenever it is current.
 */
package app.listing;

import android.app.Activity;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.catalog.Product;
import app.product.data.RemoteThemeData;
import app.store.fragment.NoAvailableFragment;
import app.store.fragment.OfflineFragment;
import common.NavigationHost;
import app.store.fragment.StorePageFragment;
import app.store.fragment.ThemeAppFragment;
import kotlin.NoWhenBranchMatchedException;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.util.HashMap;
import java.util.Map;

public final class ThemeStatusHostFragment extends StorePageFragment {
    /**
     * This page runs without a toolbar, which is why the title is fixed to "".
     */
    private final ToolbarMode navigationType;
    private final String title;

    public static final ThemeStatusFactory factory = new ThemeStatusFactory(null);

    public static final class ThemeStatusFactory {
        private ThemeStatusFactory() {
        }

        public ThemeStatusFactory(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        /**
         * A new fragment has no arguments, so the bundle holds only product_type. A null type is
         * stored as is and later read back as null.
         */
        public final ThemeStatusHostFragment newInstance(Product.ProductType type) {
            ThemeStatusHostFragment fragment = new ThemeStatusHostFragment();
            Bundle bundle = fragment.getArguments();
            if (bundle == null) {
                bundle = new Bundle();
            }
            bundle.putSerializable("product_type", type);
            fragment.setArguments(bundle);
            return fragment;
        }
    }

    public enum ThemeStatus implements PageStatus {
        Retry(0, "fragment_retry"),
        NoAvailable(1, "fragment_no_available"),
        Online(2, "fragment_online_theme");

        private final int code;
        private final String tag;

        ThemeStatus(int code, String tag) {
            this.code = code;
            this.tag = tag;
        }

        @Override
        public String getKey() {
            return tag;
        }
    }

    private final class ThemeStatusFragmentFactory implements PageProvider {
        /**
         * Holds one fragment per status, created on first request and reused afterwards. A saved
         * bundle is therefore applied only when a fragment is created, and the cache lasts as long
         * as this provider.
         */
        private final Map<PageStatus, Fragment> fragmentMap = new HashMap<>();

        public ThemeStatusFragmentFactory() {
        }

        @Override
        public PageStatus getInitialStatus() {
            // When offline, the retry page is chosen without probing the online list.
            if (!RemoteThemeData.isNetworkConnected(ThemeStatusHostFragment.this.getContext())) {
                return ThemeStatus.Retry;
            }
            ThemeStatus themeStatus = ThemeStatus.Online;
            // This probe goes through createFragment, so it also updates the banner and caches the
            // online page.
            Fragment fragment = createFragment(themeStatus);
            ThemeStatus themeStatus2 = null;
            StoreListFragment onlineFragment = fragment instanceof StoreListFragment ? (StoreListFragment) fragment : null;
            if (onlineFragment != null) {
                onlineFragment.reload();
                // Online is chosen only if the list reports at least one item after reload.
                // Example: a count of 3 gives Online, while a count of 0, or a cached page that is
                // not a StoreListFragment, gives NoAvailable.
                if (onlineFragment.getCount() > 0) {
                    themeStatus2 = themeStatus;
                }
                if (themeStatus2 != null) {
                    return themeStatus2;
                }
            }
            return ThemeStatus.NoAvailable;
        }

        @Override
        public Fragment createFragment(PageStatus pageStatus) {
            Intrinsics.checkNotNullParameter(pageStatus, "status");
            // The banner owner is looked for two levels up. If either level is missing or is not a
            // ThemeAppFragment, the banner is left unchanged.
            Fragment parentFragment = ThemeStatusHostFragment.this.getParentFragment();
            if (parentFragment != null) {
                parentFragment = parentFragment.getParentFragment();
                if (parentFragment != null) {
                    ThemeAppFragment themeAppFragment = parentFragment instanceof ThemeAppFragment ? (ThemeAppFragment) parentFragment : null;
                    if (themeAppFragment != null) {
                        // The color flag is true only for Online, so Retry and NoAvailable share
                        // the non-online color.
                        themeAppFragment.updateBannerState(themeAppFragment.getStatusBarColor(pageStatus == ThemeStatus.Online), true);
                    }
                }
            }
            final ThemeStatus status = (ThemeStatus) pageStatus;
            Fragment fragment;
            switch (status) {
                case Online: {
                    fragment = this.fragmentMap.get(status);
                    if (fragment == null) {
                        fragment = StoreListFragment.newInstance(ThemeStatusHostFragment.this.getProductType());
                        ThemeStatusHostFragment themeStatusHostFragment = ThemeStatusHostFragment.this;
                        Map<PageStatus, Fragment> map = fragmentMap;
                        Intrinsics.checkNotNullExpressionValue(fragment, "this");
                        map.put(status, fragment);
                        // A saved bundle replaces the arguments newInstance set, including the
                        // product type they held.
                        Bundle sb = themeStatusHostFragment.getSavedStatusBundle(status);
                        if (sb != null) {
                            fragment.setArguments(sb);
                        }
                    }
                    Intrinsics.checkNotNullExpressionValue(fragment, "fragmentMap[status]\n    \u2026t }\n                    }");
                    return fragment;
                }
                case Retry: {
                    fragment = this.fragmentMap.get(status);
                    if (fragment == null) {
                        fragment = OfflineFragment.newInstance(ThemeStatusHostFragment.this.getProductType());
                        ThemeStatusHostFragment themeStatusHostFragment2 = ThemeStatusHostFragment.this;
                        Map<PageStatus, Fragment> map2 = fragmentMap;
                        Intrinsics.checkNotNullExpressionValue(fragment, "this");
                        map2.put(status, fragment);
                        Bundle sb = themeStatusHostFragment2.getSavedStatusBundle(status);
                        if (sb != null) {
                            fragment.setArguments(sb);
                        }
                    }
                    Intrinsics.checkNotNullExpressionValue(fragment, "fragmentMap[status]\n    \u2026t }\n                    }");
                    return fragment;
                }
                case NoAvailable:
                    fragment = this.fragmentMap.get(status);
                    if (fragment == null) {
                        fragment = new NoAvailableFragment();
                        ThemeStatusHostFragment themeStatusHostFragment3 = ThemeStatusHostFragment.this;
                        this.fragmentMap.put(status, fragment);
                        Bundle sb = themeStatusHostFragment3.getSavedStatusBundle(status);
                        if (sb != null) {
                            fragment.setArguments(sb);
                        }
                    }
                    return fragment;
                default:
                    throw new NoWhenBranchMatchedException();
            }
        }
    }

    public ThemeStatusHostFragment() {
        this.navigationType = ToolbarMode.NON_TOOLBAR;
        this.title = "";
    }

    /**
     * Null when there are no arguments or no product_type. Unlike the list host, no fallback type
     * is used.
     */
    private final Product.ProductType getProductType() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            return bundle.getSerializable("product_type", Product.ProductType.class);
        }
        return null;
    }

    private final StoreListFragment findOnlineFragment() {
        Fragment currentFragment = getCurrentFragment();
        StoreListFragment storeListFragment = currentFragment instanceof StoreListFragment ? (StoreListFragment) currentFragment : null;
        return storeListFragment;
    }

    /**
     * Takes the host explicitly so the Runnable in reload can call it. It applies whatever status
     * resolveStatus returns at the moment it runs.
     */
    private static final void reloadStatus(ThemeStatusHostFragment themeStatusHostFragment) {
        Intrinsics.checkNotNullParameter(themeStatusHostFragment, "this$0");
        themeStatusHostFragment.setStatus(themeStatusHostFragment.resolveStatus());
    }

    /**
     * Null unless the current page is the online list.
     */
    public final StoreListFragment.StoreListSection getOnlineStatus() {
        StoreListFragment findOnlineFragment = findOnlineFragment();
        return findOnlineFragment != null ? findOnlineFragment.getSelectedSection() : null;
    }

    @Override
    protected ToolbarMode getToolbarMode() {
        return this.navigationType;
    }

    @Override
    protected Object getContent() {
        return this.title;
    }

    @Override
    public PageProvider createProvider(Activity activity) {
        return new ThemeStatusFragmentFactory();
    }

    @Override
    public void reload() {
        // Action 0 is sent only when the page moves from Retry to an Online result, and only if
        // the host activity is a NavigationHost. The status is then reapplied below in every case.
        if (ThemeStatus.Online == resolveStatus() && ThemeStatus.Retry == getStatus()) {
            try {
                FragmentActivity hostActivity = getActivity();
                NavigationHost onStatusSelectedListener = hostActivity instanceof NavigationHost ? (NavigationHost) hostActivity : null;
                if (onStatusSelectedListener != null) {
                    onStatusSelectedListener.onAction(0);
                }
            } catch (ClassCastException unused) {
                throw new ClassCastException(getActivity() + " must implement OnHeadlineSelectedListener");
            }
        }
        // The status is recomputed and applied on the UI thread, and this is skipped when getActivity()
        // returns null.
        Activity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public final void run() {
                    ThemeStatusHostFragment.reloadStatus(ThemeStatusHostFragment.this);
                }
            });
        }
    }

    @Override
    public void onStatusApplied() {
        // Runs after each status change. It refreshes the list only when the online page is the
        // current one.
        StoreListFragment findOnlineFragment = findOnlineFragment();
        if (findOnlineFragment != null) {
            findOnlineFragment.reload();
        }
    }
}
