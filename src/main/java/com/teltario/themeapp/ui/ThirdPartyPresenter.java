/*
 * Decides which child page ThirdPartyFragment shows from the list of third-party packs it was last
 * given. An empty list maps to the no-available status and any other list to the list status;
 * createFragment builds the page for a status.
 */
package com.teltario.themeapp.ui;

import androidx.fragment.app.Fragment;

import com.teltario.themeapp.ThemePackInfo;

import java.util.ArrayList;
import java.util.List;

import app.store.fragment.NoAvailableFragment;

/**
 * Children of ThirdPartyFragment: the list of third-party themes the last ThemeListTask found,
 * or a no-available page while there are none.
 */
class ThirdPartyPresenter implements FragmentPresenter {
    private List<ThemePackInfo> items = new ArrayList<>();

    List<ThemePackInfo> getItems() {
        return items;
    }

    void setItems(List<ThemePackInfo> items) {
        // Null becomes an empty list, so getDefaultStatus can call isEmpty safely. A non-null list
        // is stored as given.
        this.items = items == null ? new ArrayList<ThemePackInfo>() : items;
    }

    @Override
    public FragmentStatus getDefaultStatus() {
        return items.isEmpty() ? ThirdPartyFragment$ThirdPartyFragmentStatus.NO_AVAILABLE
                : ThirdPartyFragment$ThirdPartyFragmentStatus.THIRD_PARTY_LIST;
    }

    @Override
    public Fragment createFragment(FragmentStatus status) {
        if (status == ThirdPartyFragment$ThirdPartyFragmentStatus.THIRD_PARTY_LIST) {
            return new ThemeListFragment();
        }
        // Any status other than THIRD_PARTY_LIST, null included, gets the no-available page.
        return new NoAvailableFragment();
    }
}
