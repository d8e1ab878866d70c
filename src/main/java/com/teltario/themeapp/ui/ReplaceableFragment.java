/*
 * A base for pages that show one child fragment at a time in fragment_store_page_layout, chosen by
 * a FragmentStatus. Subclasses supply the title, toolbar type, presenter and child refresh;
 * onCreate reads these and asks for the presenter's default status. replaceFragment creates the
 * child through the presenter and commits it at once when resumed. Otherwise it marks the child
 * pending, and onResume commits it. Asking again for the current status only refreshes the child.
 */
package com.teltario.themeapp.ui;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.teltario.themeapp.R;

import app.support.Refreshable;
import app.toolbarmenu.ToolbarMenuController;

import java.util.List;

public abstract class ReplaceableFragment extends Fragment implements Refreshable {
	private FragmentManager mFragmentManager;
	private Fragment mCurrentFragment;

	private String title;
	private FragmentStatus currentStatus;
	/**
	 * True while mCurrentFragment has been created but not yet committed into the container.
	 */
	private boolean needsCommit = false;

	protected Toolbar mToolbar;
	private ToolbarType toolbarType = ToolbarType.NON_TOOLBAR;
	/**
	 * Cleared only for NON_TOOLBAR. Otherwise menuHelper calls go ahead whenever menuHelper
	 * exists.
	 */
	protected boolean hasToolbar = true;

	protected ToolbarMenuController menuHelper;

	protected FragmentPresenter fragmentFactory;

	public enum ToolbarType {
		NON_TOOLBAR, NAVIGATION_ONLY, PURCHASE_HISTORY
	}

	/**
	 * Runs from onCreateView, after onCreate has read toolbarType and title. menuHelper is created
	 * only for the navigation and purchase-history types.
	 */
	private void setupToolbar(View view) {
		mToolbar = (Toolbar) view.findViewById(R.id.fragment_store_page_toolbar);
		if (!TextUtils.isEmpty(title)) {
			mToolbar.setTitle(title);
		}
		switch (toolbarType) {
			case NON_TOOLBAR:
				mToolbar.setVisibility(View.GONE);
				hasToolbar = false;
				break;
			case NAVIGATION_ONLY:
				menuHelper = new ToolbarMenuController(this);
				menuHelper.setupNavigation(mToolbar);
				break;
			case PURCHASE_HISTORY:
				menuHelper = new ToolbarMenuController(this);
				menuHelper.setupAccountToolbar(mToolbar);
				break;
		}
	}

	public abstract String getTitleText();

	public abstract ToolbarType getToolbarType();

	public abstract FragmentPresenter createPresenter(Activity activity);

	public abstract void refreshChildFragment();

	public FragmentStatus getDefaultStatus() {
		// Without a presenter, DEFAULT_STATUS is used.
		return fragmentFactory == null ? DefaultFragmentStatus.DEFAULT_STATUS : fragmentFactory.getDefaultStatus();
	}

	@Override
	public void refresh() {
		// Refresh is passed to every child fragment that is Refreshable, not only the current one.
		List<Fragment> mFragmentList = mFragmentManager != null ? mFragmentManager.getFragments() : null;
		if (mFragmentList != null) {
			for (Fragment fragment : mFragmentList) {
				if (fragment instanceof Refreshable) {
					((Refreshable) fragment).refresh();
				}
			}
		}
	}

	public void replaceFragment(FragmentStatus status, int enterAnimation, int exitAnimation) {
		if (fragmentFactory != null) {
			// On the first call currentStatus is null, so the child is always created. Asking
			// again for the same status only refreshes the existing child.
			if (!status.equals(currentStatus)) {
				currentStatus = status;
				mCurrentFragment = fragmentFactory.createFragment(currentStatus);
				needsCommit = true;
				// When the fragment is not resumed, for example on the first call from onCreate,
				// the new child waits in mCurrentFragment for onResume.
				if (isResumed() && mFragmentManager != null) {
					needsCommit = false;
					FragmentTransaction transaction = mFragmentManager.beginTransaction();
					// A custom animation is applied only when both resource ids are non-zero.
					if (enterAnimation != 0 && exitAnimation != 0) {
						transaction.setCustomAnimations(enterAnimation, exitAnimation);
					}
					transaction.replace(R.id.fragment_store_page_layout, mCurrentFragment, currentStatus.getTag());
					transaction.commit();
					// Running the transaction now attaches the new child before
					// refreshChildFragment looks at it.
					mFragmentManager.executePendingTransactions();
					refreshChildFragment();
				}
			} else {
				refreshChildFragment();
			}
		}
	}

	public void reloadFragment(int enterAnimation, int exitAnimation) {
		replaceFragment(getDefaultStatus(), enterAnimation, exitAnimation);
	}

	public void showDefaultStatus() {
		reloadFragment(0, 0);
	}

	/**
	 * Called when the data behind the page changed: shows the status the presenter now picks.
	 */
	public void updateStatus() {
		showDefaultStatus();
	}

	public void switchToStatus(FragmentStatus status) {
		replaceFragment(status, 0, 0);
	}

	public Fragment getCurrentFragment() {
		return mCurrentFragment;
	}

	public FragmentStatus getCurrentStatus() {
		return currentStatus == null ? DefaultFragmentStatus.DEFAULT_STATUS : currentStatus;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mFragmentManager = getChildFragmentManager();
		toolbarType = getToolbarType();
		title = getTitleText();
		fragmentFactory = createPresenter(getActivity());
		if (hasToolbar && menuHelper != null) menuHelper.restoreState(savedInstanceState);
		// The fragment is not resumed during onCreate, so this first status is always deferred to
		// onResume.
		showDefaultStatus();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated without a parent, so the root view keeps its own layout parameters.
		View view = inflater.inflate(R.layout.asus_theme_fragment_store_page, null);
		setupToolbar(view);
		return view;
	}

	@Override
	public void onDestroyView() {
		if (hasToolbar && menuHelper != null) menuHelper.dismissOverflowMenu();
		super.onDestroyView();
	}

	@Override
	public void onResume() {
		super.onResume();
		if (hasToolbar && menuHelper != null) menuHelper.restoreOverflowAfterResume();
		// Commit a replacement that was deferred while the fragment was not resumed
		if (mFragmentManager != null && currentStatus != null &&
				!TextUtils.isEmpty(currentStatus.getTag()) && mCurrentFragment != null && needsCommit) {
			mFragmentManager.beginTransaction().replace(
					R.id.fragment_store_page_layout,
					mCurrentFragment,
					currentStatus.getTag()).commit();
			needsCommit = false;
			// As for an immediate replacement, the new child is attached before it is refreshed.
			mFragmentManager.executePendingTransactions();
			refreshChildFragment();
		}
	}

	public enum DefaultFragmentStatus implements FragmentStatus {
		DEFAULT_STATUS {
			@Override
			public String getTag() {
				return "fragment_default";
			}
		}
	}
}
