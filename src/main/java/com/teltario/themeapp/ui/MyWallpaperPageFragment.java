/*
 * A "my wallpaper" page that runs inside ReplaceableFragment's single-child container, with
 * MyWallpaperPresenter choosing the child by status. The host activity must implement
 * ContainerCallback. When the page's view is destroyed, it reports selection 2, 7 through that
 * callback.
 */
package com.teltario.themeapp.ui;

import android.app.Activity;
import android.content.Context;
import androidx.fragment.app.Fragment;

import com.teltario.themeapp.R;

import app.product.DownloadedListFragment;

public class MyWallpaperPageFragment extends ReplaceableFragment {
	private ContainerCallback listener;

	@Override
	public FragmentPresenter createPresenter(Activity activity) {
		return new MyWallpaperPresenter(activity);
	}

	@Override
	public void refreshChildFragment() {
		Fragment fragment = getCurrentFragment();
		// Only a DownloadedListFragment child is asked to refresh.
		if (fragment != null && fragment instanceof DownloadedListFragment) {
			((DownloadedListFragment) fragment).reloadList();
		}
	}

	@Override
	public ToolbarType getToolbarType() {
		return ToolbarType.NAVIGATION_ONLY;
	}

	@Override
	public String getTitleText() {
		return getString(R.string.asus_theme_chooser_my_wallpaper);
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		try {
			// An activity that doesn't implement ContainerCallback makes attaching fail with a
			// ClassCastException.
			listener = (ContainerCallback) getActivity();
		} catch (ClassCastException e) {
			throw new ClassCastException(getActivity().toString() + " must implement OnHeadlineSelectedListener");
		}
	}

	@Override
	public void onDestroyView() {
		// The listener is set in onAttach, which runs before this.
		listener.onItemSelected(2, 7);
		super.onDestroyView();
	}

	/**
	 * The tags name the child fragments in the container's replace transactions.
	 */
	public enum MyWallpaperFragmentStatus implements FragmentStatus {
		MY_WALLPAPER {
			@Override
			public String getTag() {
				return "fragment_my_wallpaper";
			}
		},
		NO_STORAGE_PERMISSION {
			@Override
			public String getTag() {
				return "fragment_no_storage_permission";
			}
		},
	}
}
