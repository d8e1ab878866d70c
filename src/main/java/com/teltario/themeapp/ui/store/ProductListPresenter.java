/*
 * Chooses the child page of ProductListContainerFragment from the network state at the moment it
 * is asked: connected gives the list status, offline gives the retry status. createFragment then
 * builds either the product list or the offline page, both for the container's product type.
 */
package com.teltario.themeapp.ui.store;

import androidx.fragment.app.Fragment;

import com.teltario.themeapp.ui.FragmentPresenter;
import com.teltario.themeapp.ui.FragmentStatus;

import app.listing.ProductListFragment2;
import app.product.data.RemoteThemeData;
import app.store.fragment.OfflineFragment;

/**
 * Children of ProductListContainerFragment: the product list, or a retry page while offline.
 */
class ProductListPresenter implements FragmentPresenter {
    private final ProductListContainerFragment container;

    ProductListPresenter(ProductListContainerFragment container) {
        this.container = container;
    }

    @Override
    public FragmentStatus getDefaultStatus() {
        // Connectivity is checked on every call, so asking again after the network returns gives
        // the list status.
        return RemoteThemeData.isNetworkConnected(container.getContext())
                ? ProductListContainerFragment.CategoryFragmentStatus.CATEGORY_LIST
                : ProductListContainerFragment.CategoryFragmentStatus.RETRY;
    }

    @Override
    public Fragment createFragment(FragmentStatus status) {
        if (status == ProductListContainerFragment.CategoryFragmentStatus.CATEGORY_LIST) {
            return ProductListFragment2.newInstance(container.getProductType());
        }
        // Any status other than CATEGORY_LIST falls through to the offline page.
        return OfflineFragment.newInstance(container.getProductType());
    }
}
