package com.teltario.themeapp.ui.store;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.teltario.themeapp.ui.FragmentPresenter;
import com.teltario.themeapp.ui.FragmentStatus;

import java.util.HashMap;
import java.util.Map;

import app.product.data.RemoteThemeData;
import app.store.fragment.NoAvailableFragment;
import app.store.fragment.OfflineFragment;

/**
 * Children of StoreContainerFragment: the store tabs, a retry page while offline, or a
 * no-available page when the catalog offers no tab for the product type.
 */
class StoreFragmentHolder implements FragmentPresenter {
    /** Each child is built once and reused; StoreContainerFragment saves their arguments. */
    final Map<FragmentStatus, Fragment> fragments = new HashMap<>();
    private final StoreContainerFragment container;

    StoreFragmentHolder(StoreContainerFragment container) {
        this.container = container;
    }

    /**
     * Offline gives RETRY. Otherwise the store tabs are rebuilt from the catalog, and ONLINE is
     * chosen only when at least one tab is left.
     */
    @Override
    public FragmentStatus getDefaultStatus() {
        if (!RemoteThemeData.isNetworkConnected(container.getContext())) {
            return StoreContainerFragment.Status.RETRY;
        }
        StoreFragment online = (StoreFragment) createFragment(StoreContainerFragment.Status.ONLINE);
        online.refreshPages();
        return online.getPageCount() > 0 ? StoreContainerFragment.Status.ONLINE
                : StoreContainerFragment.Status.NO_AVAILABLE;
    }

    @Override
    public Fragment createFragment(FragmentStatus status) {
        Fragment fragment = fragments.get(status);
        if (fragment == null) {
            if (status == StoreContainerFragment.Status.ONLINE) {
                fragment = StoreFragment.newInstance(container.getProductType());
            } else if (status == StoreContainerFragment.Status.RETRY) {
                fragment = OfflineFragment.newInstance(container.getProductType());
            } else {
                fragment = new NoAvailableFragment();
            }
            Bundle saved = container.getChildArguments(status);
            if (saved != null) {
                fragment.setArguments(saved);
            }
            fragments.put(status, fragment);
        }
        return fragment;
    }
}
