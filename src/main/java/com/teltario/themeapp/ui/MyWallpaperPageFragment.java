package com.teltario.themeapp.ui;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;

import com.teltario.themeapp.R;

public class MyWallpaperPageFragment extends ReplaceableFragment {
	private ContainerCallback listener;

	@Override
	public FragmentPresenter createPresenter(Activity activity) {
		return new MyWallpaperPresenter(activity);
	}

	@Override
	public void refreshChildFragment() {
		Fragment fragment = getCurrentFragment();
		// Only a MyWallpaperListFragment child is asked to refresh.
		if (fragment != null && fragment instanceof MyWallpaperListFragment) {
			((MyWallpaperListFragment) fragment).setRefreshing(true);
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
			// The host activity must implement ContainerCallback. Otherwise attaching fails at
			// once instead of failing later in onDestroyView.
			listener = (ContainerCallback) getActivity();
		} catch (ClassCastException e) {
			throw new ClassCastException(getActivity().toString() + " must implement OnHeadlineSelectedListener");
		}
	}

	@Override
	public void onDestroyView() {
		// This runs before super.onDestroyView, so the container is told while this view still
		// exists.
		listener.selectPage(2, 7);
		super.onDestroyView();
	}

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
