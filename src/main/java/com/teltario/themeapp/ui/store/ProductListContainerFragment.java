/*
 * Hosts a list of themes or wallpapers that belong to one campaign, category or tag. The static
 * factories store the product type, the list kind and the list id (plus a label for tags) in the
 * fragment's arguments, and the getters read them back, so every later step depends on those keys.
 * refreshChildFragment fills the current ProductListFragment2 child, showing a locally held theme
 * list first and then asking ProductViewModel to load, while getTitleText builds the toolbar title
 * from the catalog indexes. The host activity must implement ContainerCallback, which is checked
 * in onAttach and called again when the view is destroyed.
 */
package com.teltario.themeapp.ui.store;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.teltario.themeapp.ui.ContainerCallback;
import com.teltario.themeapp.ui.FragmentPresenter;
import com.teltario.themeapp.ui.FragmentStatus;
import com.teltario.themeapp.ui.ReplaceableFragment;
import com.teltario.themeapp.ui.ReplaceableFragment.ToolbarType;

import app.catalog.Campaign;
import app.catalog.CatalogCategory;
import app.catalog.CategoryIndex;
import app.catalog.PrefectureIndex;
import app.catalog.Product.ProductType;
import app.catalog.ProductList;
import app.listing.ProductListFragment2;
import app.listing.ProductViewModel;
import app.product.data.ProductRepository;
import billing.PurchaseManager;

public class ProductListContainerFragment extends ReplaceableFragment {
  /**
   * Set in onAttach; onDestroyView uses it without a null check, so attach must have run first.
   */
  private ContainerCallback listener;

  /**
   * Never returns null: the result is a new ProductList holding the repository's items, and a null
   * type skips the lookup so the list is empty. Every Type value reaches the same repository call,
   * always with ProductType.Theme.
   */
  public static ProductList loadThemeList(Type type, String id) {
    ProductList list = null;
    if (type != null)
      switch (type) {
        default:
          break;
        // The catalog keeps the themes of a campaign, a category and a tag under the list's id.
        case Prefecture:
        case Category:
        case Tag:
          list = ProductRepository.getProductsById(ProductType.Theme, id);
          break;
      }

    // A null source list gives an empty list.
    ProductList tl = new ProductList();
    if (list != null)
      tl.addAll(list);
    return tl;
  }

  /**
   * A newly built fragment has no arguments, so a fresh Bundle is made; the keys written here are
   * the ones getProductType, getListType and getListId read.
   */
  public static ProductListContainerFragment newCategoryInstance(
      ProductType productType, String listId) {
    ProductListContainerFragment localProductListContainerFragment =
        new ProductListContainerFragment();
    Bundle localBundle = localProductListContainerFragment.getArguments();
    if (localBundle == null)
      localBundle = new Bundle();
    localBundle.putSerializable("arg_product_type", productType);
    localBundle.putSerializable("arg_list_type", Type.Category);
    localBundle.putString("arg_list_id", listId);
    localProductListContainerFragment.setArguments(localBundle);
    return localProductListContainerFragment;
  }

  /**
   * Same as newCategoryInstance but marks the list as Tag and also stores the label that
   * getTitleText shows, since tags have no catalog lookup.
   */
  public static ProductListContainerFragment newTagInstance(
      ProductType productType, String listId, String listTagLabel) {
    ProductListContainerFragment localProductListContainerFragment =
        new ProductListContainerFragment();
    Bundle localBundle = localProductListContainerFragment.getArguments();
    if (localBundle == null)
      localBundle = new Bundle();
    localBundle.putSerializable("arg_product_type", productType);
    localBundle.putSerializable("arg_list_type", Type.Tag);
    localBundle.putString("arg_list_id", listId);
    localBundle.putString("arg_list_tag_label", listTagLabel);

    localProductListContainerFragment.setArguments(localBundle);
    return localProductListContainerFragment;
  }

  /**
   * Marks the list as Prefecture, so the title comes from the campaign summary.
   */
  public static ProductListContainerFragment newPrefectureInstance(
      ProductType type, String listId) {
    ProductListContainerFragment localProductListContainerFragment =
        new ProductListContainerFragment();
    Bundle localBundle = localProductListContainerFragment.getArguments();
    if (localBundle == null)
      localBundle = new Bundle();
    localBundle.putSerializable("arg_product_type", type);
    localBundle.putSerializable("arg_list_type", Type.Prefecture);
    localBundle.putString("arg_list_id", listId);
    localProductListContainerFragment.setArguments(localBundle);
    return localProductListContainerFragment;
  }

  /**
   * Null when there are no arguments or no product type was stored; refreshChildFragment and
   * getTitleText then do nothing.
   */
  final ProductType getProductType() {
    Bundle localBundle = getArguments();
    ProductType res = null;
    if (localBundle != null)
      res = (ProductType) localBundle.getSerializable("arg_product_type");
    return res;
  }

  /**
   * Gives null when the fragment has no arguments but an empty string when only the id key is
   * missing, so callers can get either.
   */
  final String getListId() {
    Bundle localBundle = getArguments();
    String id = null;
    if (localBundle == null)
      return id;

    String arg = "arg_list_id";
    id = localBundle.getString(arg, "");
    return id;
  }

  /**
   * Unlike getListId, both the no-arguments and missing-key cases give an empty string.
   */
  private String getTagLabel() {
    Bundle arg = getArguments();
    String type = "";
    if (arg == null)
      return type;

    String arg_type = "arg_list_tag_label";
    type = arg.getString(arg_type, "");
    return type;
  }

  final Type getListType() {
    Bundle arg = getArguments();
    Type res = null;
    if (arg != null)
      res = (Type) arg.getSerializable("arg_list_type");
    return res;
  }

  @Override public FragmentPresenter createPresenter(Activity activity) {
    return new ProductListPresenter(this);
  }

  @Override public void refreshChildFragment() {
    Fragment curFragment = this.getCurrentFragment();
    ProductType type = this.getProductType();

    // Only a ProductListFragment2 child can take the products, and without a product type there is
    // nothing to load.
    if (!(curFragment instanceof ProductListFragment2) || type == null) {
      return;
    }

    final ProductListFragment2 view = (ProductListFragment2) curFragment;

    // Themes show the locally held list before the catalog load starts;
    // wallpapers go straight to the online load. Any other type returns without loading.
    switch (type) {
      default:
        return;
      case Theme:
        ProductList data = ProductListContainerFragment.loadThemeList(getListType(), getListId());
        view.updateProducts(data);
        break;
      case Wallpaper:
        break;
    }

    // Both themes and wallpapers reach this load; ProductListCallback wraps the child view so the
    // loaded products are delivered to it.
    new ViewModelProvider(this).get(ProductViewModel.class).loadProducts(type, getListId(), new ProductListCallback(view));
  }

  @Override public ToolbarType getToolbarType() {
    return ToolbarType.NAVIGATION_ONLY;
  }

  /**
   * Themes and wallpapers are looked up in the catalog indexes, and tags use the stored
   * label. A missing type or a failed lookup gives an empty title.
   */
  @Override public String getTitleText() {
    String title = "";

    Type listType = getListType();
    ProductType produceType = getProductType();
    if (listType == null || produceType == null)
      return title;

    // Each branch looks the list id up in the index for its product type; a product type that is
    // neither Theme nor Wallpaper matches no inner case and keeps the empty title.
    switch (listType) {
      case Category:
        switch (produceType) {
          case Theme: {
            CategoryIndex category = ProductRepository.getMetadata(ProductType.Theme);
            CatalogCategory item = category == null ? null : category.findByKey(getListId());
            title = item == null ? "" : item.getLabel();
            break;
          }
          case Wallpaper: {
            CategoryIndex category = ProductRepository.getMetadata(ProductType.Wallpaper);
            CatalogCategory item = category == null ? null : category.findByKey(getListId());
            title = item == null ? "" : item.getLabel();
            break;
          }
        }
        break;
      // Prefecture lists use the campaign summary and show the campaign's name rather than a
      // category label.
      case Prefecture:
        switch (produceType) {
          case Theme: {
            PrefectureIndex prefecture = ProductRepository.getSummary(ProductType.Theme);
            Campaign item = prefecture == null ? null : prefecture.findByKey(getListId());
            title = item == null ? "" : item.getName();
            break;
          }
          case Wallpaper: {
            PrefectureIndex prefecture = ProductRepository.getSummary(ProductType.Wallpaper);
            Campaign item = prefecture == null ? null : prefecture.findByKey(getListId());
            title = item == null ? "" : item.getName();

            break;
          }
        }

        break;
      case Tag:
        title = getTagLabel();
        break;
    }
    return title;
  }

  /**
   * Fails fast with a ClassCastException naming the activity when the host does not implement
   * ContainerCallback.
   */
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
    // Notifies the host through the callback before the superclass tears the view down.
    this.listener.onItemSelected(2, 6);
    super.onDestroyView();
  }

  /**
   * Does nothing unless billing is available and an instance already exists; the
   * PurchaseStateListener given this container receives the product details.
   */
  public void observePurchases() {
    if (PurchaseManager.Companion.isAvailable() && PurchaseManager.Companion.getExistingInstance() != null)
      PurchaseManager.Companion.getExistingInstance().loadProductDetails(new PurchaseStateListener(this));
  }

  /**
   * Child screens this container can show, each identified by the fragment tag it returns.
   */
  public enum CategoryFragmentStatus implements FragmentStatus {
    CATEGORY_LIST {
      @Override public String getTag() {
        return "fragment_prime_category";
      }
    },
    RETRY {
      @Override public String getTag() {
        return "fragment_retry";
      }
    }
  }

  /**
   * List kinds stored under arg_list_type; loadThemeList and getTitleText switch on them.
   */
  public enum Type {
    Prefecture,

    Category,

    Tag
  }
}
