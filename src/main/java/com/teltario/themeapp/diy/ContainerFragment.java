package com.teltario.themeapp.diy;

import android.os.Bundle;
import android.view.View;

import com.teltario.themeapp.ui.FragmentPresenter;
import com.teltario.themeapp.ui.ReplaceableFragment;

/**
 * A DIY page that holds one child fragment at a time. The subclass keeps the status to show; its
 * presenter answers that status as the default, so switchFragment shows it.
 */
public abstract class ContainerFragment extends ReplaceableFragment {
    protected FragmentPresenter presenter;

    public abstract void onViewCreatedHook();

    /** The colours taken from the wallpaper changed. */
    public abstract void onColorsChanged(int[] mainColors, int[] secondaryColors);

    public abstract String getTitle();

    /** True when back was used up inside the page. */
    public abstract boolean onBackPressed();

    @Override
    public String getTitleText() {
        return getTitle();
    }

    @Override
    public void refreshChildFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = fragmentFactory;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewCreatedHook();
    }

    protected void switchFragment(int enterAnimation, int exitAnimation) {
        reloadFragment(enterAnimation, exitAnimation);
    }
}
