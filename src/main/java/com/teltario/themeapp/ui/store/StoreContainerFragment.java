/*
 * Hosts the store screen for one product type and switches among its retry, no-available and
 * online child screens. The child fragments live in a StoreFragmentHolder created as the
 * presenter; before the view is destroyed and when state is saved, each child's arguments are
 * copied into this fragment's own arguments under the child's tag, where getChildArguments can
 * read them back. updateStatus moves to the default status on the UI thread and tells the host
 * activity through ContainerCallback when a retry screen gives way to the online one.
 */
package com.teltario.themeapp.ui.store;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.teltario.themeapp.ui.ContainerCallback;
import com.teltario.themeapp.ui.FragmentPresenter;
import com.teltario.themeapp.ui.FragmentStatus;
import com.teltario.themeapp.ui.ReplaceableFragment;
import com.teltario.themeapp.ui.ReplaceableFragment.ToolbarType;

import java.util.Map;

import app.catalog.Product.ProductType;

public class StoreContainerFragment extends ReplaceableFragment {
  private static final String ARG_PRODUCT_TYPE = "arg_product_type";
  private ContainerCallback listener;

  /**
   * Returns what saveChildArguments stored for that status, or null when nothing was saved or
   * there are no arguments.
   */
  final Bundle getChildArguments(FragmentStatus status) {
    Bundle arguments = getArguments();
    Bundle res = null;
    if (arguments != null)
      res = arguments.getParcelable(status.getTag());
    return res;
  }

  final ProductType getProductType() {
    Bundle bundle = getArguments();
    ProductType res = null;
    if (bundle != null)
      res = (ProductType) bundle.getSerializable(ARG_PRODUCT_TYPE);
    return res;
  }

  /**
   * Needs both arguments and a presenter; the presenter is cast to StoreFragmentHolder, and each
   * save overwrites the previous Bundle under the same tag.
   */
  private void saveChildArguments() {
    Bundle arguments = this.getArguments();
    if (arguments == null || fragmentFactory == null) {
      return;
    }
    for (Map.Entry<FragmentStatus, Fragment> currentEntry : ((StoreFragmentHolder) fragmentFactory).fragments
        .entrySet()) {
      FragmentStatus status = currentEntry.getKey();
      Fragment fragment = currentEntry.getValue();
      arguments.putParcelable(status.getTag(), fragment.getArguments());
    }
  }

  public static StoreContainerFragment newInstance(ProductType type) {
    StoreContainerFragment fragment = new StoreContainerFragment();
    Bundle args = fragment.getArguments();
    if (args == null)
      args = new Bundle();
    args.putSerializable(ARG_PRODUCT_TYPE, type);

    fragment.setArguments(args);

    return fragment;
  }

  @Override public FragmentPresenter createPresenter(Activity host) {
    return new StoreFragmentHolder(this);
  }

  /**
   * Only a StoreFragment child is refreshed; any other child is left as it is.
   */
  @Override public void refreshChildFragment() {
    Fragment curFragment = this.getCurrentFragment();
    if (curFragment == null || !(curFragment instanceof StoreFragment))
      return;
    ((StoreFragment) curFragment).refresh();
  }

  @Override public ToolbarType getToolbarType() {
    return ToolbarType.NON_TOOLBAR;
  }

  @Override public String getTitleText() {
    return "";
  }

  /**
   * Creates the presenter on first use so the superclass has one to ask; when the fragment is not
   * hosted the activity passed is null.
   */
  @Override public FragmentStatus getCurrentStatus() {
    if (fragmentFactory == null)
      fragmentFactory = createPresenter(getHost() == null ? null : getActivity());

    return super.getCurrentStatus();
  }

  @Override public void updateStatus() {
    final FragmentStatus status = getDefaultStatus();
    // The current status is read before the switch so the retry-to-online change can be detected.
    FragmentStatus oldStatus = this.getCurrentStatus();
    if (status.equals(Status.ONLINE) && oldStatus.equals(Status.RETRY)) {
      listener.onResult(0);
    }

    // Without an activity the switch is skipped, although the host may already have been notified
    // above.
    if (getActivity() != null)
      getActivity().runOnUiThread(new StoreStatusUpdater(this, status));
  }

  public void onAttach(Context context) {
    super.onAttach(context);
    try {
      listener = ((ContainerCallback) getActivity());
    } catch (ClassCastException localClassCastException) {
      throw new ClassCastException(getActivity().toString()
          + " must implement OnHeadlineSelectedListener");
    }
  }

  @Override public void onDestroyView() {
    saveChildArguments();
    super.onDestroyView();
  }

  @Override public void onSaveInstanceState(Bundle outState) {
    saveChildArguments();
    super.onSaveInstanceState(outState);
  }

  public enum Status implements FragmentStatus {
    RETRY("fragment_retry"), NO_AVAILABLE("fragment_no_available"), ONLINE(
        "fragment_online_theme");

    private String mFragmentTag;

    private Status(String tag) {
      this.mFragmentTag = tag;
    }

    public String getTag() {
      return this.mFragmentTag;
    }
  }
}
