/*
 * Shows a grid of online themes in a RecyclerView backed by one AllThemeChooserGridAdapter, which
 * lives as long as the fragment and not just its view. The owner creates the fragment through
 * newInstance with a tab number and supplies themes with setAdapterData. Each refresh either
 * attaches the adapter to the grid or, if it is already attached, tells it the data changed. A
 * local CONTENT_INSTALL_FAILED broadcast also redraws the grid. onRecycleMemory releases item
 * bitmaps and detaches the adapter, so the next refreshAdapter attaches it again.
 */
package com.teltario.themeapp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.util.Size;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.teltario.themeapp.downloader.ThemeNetData;
import com.teltario.themeapp.util.ImageUtils;
import com.teltario.themeapp.util.SpacesItemDecoration;

import java.util.ArrayList;

public class OnlineThemeItemFragment extends Fragment implements ThemeStateChangedListener {

	private static final String TAG = OnlineThemeItemFragment.class.getSimpleName();

	private static final String FRAGMENT_TAB = "fragment_tab";

	private RecyclerView mAllThemeGridView;
	private GridLayoutManager mGridLayoutManager;

	/**
	 * Created with the fragment rather than the view, so the theme list and target size carry over
	 * when the view is destroyed and rebuilt; refreshAdapter attaches it to each new RecyclerView.
	 */
	private final AllThemeChooserGridAdapter mAdapter = new AllThemeChooserGridAdapter();

	/**
	 * The tab number goes into the arguments Bundle so it is restored when the platform recreates
	 * the fragment; getFragmentTag reads it back.
	 */
	static OnlineThemeItemFragment newInstance(int fragmentTag) {
		OnlineThemeItemFragment f = new OnlineThemeItemFragment();

		Bundle args = new Bundle();
		args.putInt(FRAGMENT_TAB, fragmentTag);
		f.setArguments(args);

		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Set before any view exists, so the adapter has its image target size before the first
		// bind.
		Size targetSize = ImageUtils.getTargetSize(this.getActivity(), 0);
		mAdapter.setTargetSize(targetSize);

		IntentFilter contentFilter = new IntentFilter();
		contentFilter.addAction("com.teltario.themeapp.CONTENT_INSTALL_FAILED");
		// Registered in onCreate and removed in onDestroy, so broadcasts are still received while
		// the view is torn down and rebuilt in between.
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mContentDownloadReceiver, contentFilter);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// A null root returns the inflated layout without attaching it to container; the fragment
		// framework attaches the returned view itself.
		View view = initView(inflater, null);

		// On a fresh view the grid has no adapter, so this attaches mAdapter.
		refreshAdapter();

		return view;
	}

	@Override
	public void onResume() {
		super.onResume();

		refreshAdapter();
	}

	@Override
	public void onDestroyView() {
		// Hands each child view still attached to the grid to cancelPotentialUrlTask before the
		// views are discarded.
		for (int cnt = mAllThemeGridView.getChildCount() - 1; cnt >= 0; cnt--) {
			View view = mAllThemeGridView.getChildAt(cnt);
			AllThemeChooserGridAdapter.cancelPotentialUrlTask(view);
		}

		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mContentDownloadReceiver);

		super.onDestroy();
	}

	@Override
	public void onRecycleMemory() {
		// The grid is null if this runs before onCreateView.
		if (mAllThemeGridView != null) {
			for (int cnt = mAllThemeGridView.getChildCount() - 1; cnt >= 0; cnt--) {
				View view = mAllThemeGridView.getChildAt(cnt);
				AllThemeChooserGridAdapter.recycleBitmapOfImageView(mAllThemeGridView.getChildViewHolder(view));
			}

			// Detaching the adapter makes the next refreshAdapter take its setAdapter branch,
			// which rebinds every row.
			mAllThemeGridView.setAdapter(null);
		}

		// With the list null, hasAdapterData returns false, which tells the caller to supply data
		// again.
		mAdapter.setThemeDataList(null);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		Size targetSize = ImageUtils.getTargetSize(this.getActivity(), 2);
		mAdapter.setTargetSize(targetSize);
	}

	private View initView(LayoutInflater inflater, ViewGroup root) {
		View view = inflater.inflate(R.layout.asus_theme_chooser_fragment_session_all_theme, root);

		mAllThemeGridView = (RecyclerView) view.findViewById(R.id.asus_theme_chooser_all_gridview);

		// The column count comes from an integer resource, so it can differ by configuration.
		mGridLayoutManager = new GridLayoutManager(getActivity().getApplicationContext(),
				getResources().getInteger(R.integer.all_theme_fragment_girdview_numColumns));
		mGridLayoutManager.setOrientation(GridLayoutManager.VERTICAL);
		mGridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
			@Override
			public int getSpanSize(int position) {
				// Every item fills exactly one column.
				return 1;
			}
		});

		final int space = getResources().getDimensionPixelSize(R.dimen.all_theme_fragment_girdview_horizontalSpacing);
		mAllThemeGridView.addItemDecoration(new SpacesItemDecoration(space));
		mAllThemeGridView.setLayoutManager(mGridLayoutManager);

		return view;
	}

	public void clearFragmentData() {
		if (mAllThemeGridView != null) {
			mAllThemeGridView.setAdapter(null);
		}
	}

	public void setAdapterData(ArrayList<ThemeNetData> themeNetDataList) {
		mAdapter.setThemeDataList(themeNetDataList);
		refreshAdapter();
	}

	public boolean hasAdapterData() {
		return mAdapter.getThemeDataList() != null;
	}

	private void refreshAdapter() {
		// setAdapter runs only when the grid exists and holds some other adapter or none. In every
		// other case, including when there is no grid yet, the code only notifies the adapter's
		// observers.
		if (mAllThemeGridView != null && mAllThemeGridView.getAdapter() != mAdapter) {
			mAllThemeGridView.setAdapter(mAdapter);
		} else {
			mAdapter.notifyDataSetChanged();
		}
	}

	private final BroadcastReceiver mContentDownloadReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			if ("com.teltario.themeapp.CONTENT_INSTALL_FAILED".equals(action)) {
				// Rebinds all items so each one shows its current state after the failed install.
				mAdapter.notifyDataSetChanged();
			}
		}
	};

	/**
	 * Re-applies the current theme list to the adapter and refreshes the grid.
	 */
	public void updateData() {
		if (mAdapter != null) {
			// Passes the adapter's current list back through setThemeDataList, so anything that
			// setter derives from the list is recomputed before the redraw.
			mAdapter.setThemeDataList(mAdapter.getThemeDataList());
			mAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Get the fragment tag
	 * @return the tab index passed to newInstance, or 0 if there are no arguments
	 */
	public int getFragmentTag() {
		int tag = 0;

		Bundle arguments = getArguments();
		if (arguments != null) {
			tag = arguments.getInt(FRAGMENT_TAB);
		}

		return tag;
	}
}
