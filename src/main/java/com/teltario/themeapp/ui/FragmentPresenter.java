package com.teltario.themeapp.ui;

import androidx.fragment.app.Fragment;

/**
 * Chooses the child fragment of a ReplaceableFragment for each status.
 */
public interface FragmentPresenter {
    FragmentStatus getDefaultStatus();

    Fragment createFragment(FragmentStatus status);
}
