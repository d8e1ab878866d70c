/*
 * A purchase history page in ReplaceableFragment's container, where PurchaseHistoryPresenter picks
 * the retry, no-account, no-permission or list child. Once the activity is created, it starts an
 * account check. If a cached AccountCheckTask is still live, that task is reused; otherwise a new
 * task is handed to ThemePurchaseManager and runs through AccountCheckCallback once setup calls
 * back. Refreshing puts the purchase list into its refreshing state. When the view is destroyed,
 * the host is told to select page 2, 2.
 */
package com.teltario.themeapp.ui;

import android.app.Activity;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.MenuItem;

import com.teltario.analytics.AnalyticsTracker;
import com.teltario.themeapp.R;
import com.teltario.themeapp.ThemePurchaseManager;
import com.teltario.themeapp.util.TaskCache;

public class PurchaseHistoryFragment extends ReplaceableFragment {
	private ContainerCallback listener;
	/**
	 * The same listener instance is handed to both reused and new tasks, so results reach this
	 * fragment either way.
	 */
	private final AccountListener accountListener = new AccountListener(this);

	@Override
	public FragmentPresenter createPresenter(Activity activity) {
		return new PurchaseHistoryPresenter(activity);
	}

	@Override
	public void refreshChildFragment() {
		Fragment fragment = getCurrentFragment();
		if (fragment != null && fragment instanceof PurchaseListFragment) {
			((PurchaseListFragment) fragment).setRefreshing(true);
		}
	}

	@Override
	public ToolbarType getToolbarType() {
		return ToolbarType.PURCHASE_HISTORY;
	}

	@Override
	public String getTitleText() {
		return getString(R.string.asus_theme_chooser_purchase_history);
	}

	public void loadPurchases() {
		AccountCheckTask configTask = (AccountCheckTask) TaskCache.getTask(AccountCheckTask.class.getName());
		// A cached task that hasn't been cancelled is rebound to the current activity and this
		// listener before start, so it reports here.
		if (configTask != null && !configTask.isCancelled()) {
			configTask.setActivity(getActivity());
			configTask.setListener(accountListener);
			configTask.start();
		} else {
			AccountCheckTask task = new AccountCheckTask(
					this,
					this,
					R.string.asus_theme_chooser_account_checking,
					accountListener);
			// The new task is not started here. It goes to AccountCheckCallback, registered with
			// the existing purchase manager's setup callbacks.
			ThemePurchaseManager.getExistingInstance().addSetupCallback(new AccountCheckCallback(this, task));
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		loadPurchases();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// A host activity that isn't a ContainerCallback makes attaching throw.
			listener = (ContainerCallback) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement OnHeadlineSelectedListener");
		}
	}

	@Override
	public void onDestroyView() {
		listener.selectPage(2, 2);
		super.onDestroyView();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			// The toolbar's home button acts as Back, and the item still goes on to the
			// superclass.
			case android.R.id.home:
				getActivity().onBackPressed();
				break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onResume() {
		super.onResume();
		AnalyticsTracker.trackScreen(getContext(), "Purchase History Page");
	}

	/**
	 * The tags name the child fragments in the container's replace transactions.
	 */
	public enum PurchaseFragmentStatus implements FragmentStatus {
		RETRY {
			@Override
			public String getTag() {
				return "fragment_retry";
			}
		}, NO_ACCOUNT {
			@Override
			public String getTag() {
				return "fragment_no_account";
			}
		}, NO_ACCOUNT_PERMISSION {
			@Override
			public String getTag() {
				return "fragment_no_account_permission";
			}
		}, PURCHASE_LIST {
			@Override
			public String getTag() {
				return "fragment_purchase_list";
			}
		}
	}
}
