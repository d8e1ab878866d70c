package com.teltario.themeapp.ui.store;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.teltario.themeapp.DataManager;
import com.teltario.themeapp.ThemePurchaseManager;
import com.teltario.themeapp.downloader.CategoryInfo;
import com.teltario.themeapp.downloader.PrefectureInfo;
import com.teltario.themeapp.downloader.ThemeItem;
import com.teltario.themeapp.online.OnlineDataSource;
import com.teltario.themeapp.online.data.CategoryEntry;
import com.teltario.themeapp.online.data.CategoryIndex;
import com.teltario.themeapp.online.data.Prefecture;
import com.teltario.themeapp.online.data.PrefectureIndex;
import com.teltario.themeapp.online.data.ThemeList;
import com.teltario.themeapp.online.data.ThemeLite;
import com.teltario.themeapp.ui.ContainerCallback;
import com.teltario.themeapp.ui.FragmentPresenter;
import com.teltario.themeapp.ui.FragmentStatus;
import com.teltario.themeapp.ui.ReplaceableFragment;
import com.teltario.themeapp.ui.ReplaceableFragment.ToolbarType;

import java.util.ArrayList;

public class ProductListContainerFragment extends ReplaceableFragment {
  private ContainerCallback listener;

  /**
   * Builds the list from locally held data for the given list type and id. A null or unknown type
   * yields an empty list, never null.
   */
  public static ThemeList loadThemeList(Type type, String id) {
    ArrayList<ThemeItem> list = null;
    if (type != null)
      switch (type) {
        default:
          break;
        case Prefecture: {
          PrefectureInfo prefixInfo = DataManager.getInstance().getPrefecture(id);
          list = DataManager.getInstance().getPrefectureThemes(prefixInfo);
        }
          break;
        case Category: {
          CategoryInfo catInfo = DataManager.getInstance().getCategory(id);
          list = DataManager.getInstance().getCategoryThemes(catInfo.getKey());
        }
          break;
        case Tag:
          list = DataManager.getInstance().findThemes("tag", id);
          break;
      }

    // Each ThemeItem becomes a ThemeLite; a null source list gives an empty ThemeList.
    ThemeList tl = new ThemeList();
    if (list != null)
      for (ThemeItem ti : list)
        tl.add(ti.toThemeLite());
    return tl;
  }

  /**
   * The three factories write the argument keys read by getProductType, getListType, getListId and
   * getTagLabel; only the tag factory stores a label.
   */
  public static ProductListContainerFragment newCategoryInstance(
      ThemeLite.Type paramType, String paramString) {
    ProductListContainerFragment localProductListContainerFragment =
        new ProductListContainerFragment();
    Bundle localBundle = localProductListContainerFragment.getArguments();
    if (localBundle == null)
      localBundle = new Bundle();
    localBundle.putSerializable("arg_product_type", paramType);
    localBundle.putSerializable("arg_list_type", Type.Category);
    localBundle.putString("arg_list_id", paramString);
    localProductListContainerFragment.setArguments(localBundle);
    return localProductListContainerFragment;
  }

  public static ProductListContainerFragment newTagInstance(
      ThemeLite.Type productType, String listId, String listTagLabel) {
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

  public static ProductListContainerFragment newPrefectureInstance(
      ThemeLite.Type type, String paramString) {
    ProductListContainerFragment localProductListContainerFragment =
        new ProductListContainerFragment();
    Bundle localBundle = localProductListContainerFragment.getArguments();
    if (localBundle == null)
      localBundle = new Bundle();
    localBundle.putSerializable("arg_product_type", type);
    localBundle.putSerializable("arg_list_type", Type.Prefecture);
    localBundle.putString("arg_list_id", paramString);
    localProductListContainerFragment.setArguments(localBundle);
    return localProductListContainerFragment;
  }

  final ThemeLite.Type getProductType() {
    Bundle localBundle = getArguments();
    ThemeLite.Type res = null;
    if (localBundle != null)
      res = (ThemeLite.Type) localBundle.getSerializable("arg_product_type");
    return res;
  }

  final String getListId() {
    Bundle localBundle = getArguments();
    String id = null;
    // Null without arguments, but empty when arguments exist and lack the id.
    if (localBundle == null)
      return id;

    String arg = "arg_list_id";
    id = localBundle.getString(arg, "");
    return id;
  }

  /**
   * Never null: empty when there are no arguments or no label.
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

  @Override public void refreshContent() {
    Fragment curFragment = this.getCurrentFragment();
    ThemeLite.Type type = this.getProductType();

    // Does nothing unless the shown child is a ProductListView and a product type is set.
    if (!(curFragment instanceof ProductListView) || type == null) {
      return;
    }

    final ProductListView view = (ProductListView) curFragment;
    final ProductRequest request =
        new ProductRequest(getActivity(), getListType(), type, getListId());

    // Themes show the locally loaded list and attach the request before the online load starts;
    // wallpapers go straight to the online load. Any other type returns without loading.
    switch (type) {
      default:
        return;
      case Theme:
        ThemeList data = ProductListContainerFragment.loadThemeList(getListType(), getListId());
        view.setThemeList(data);
        view.setRequest(request);
        break;
      case Wallpaper:
        break;
    }

    OnlineDataSource.getInstance().loadProducts(type, getListId(), new ProductListCallback(this, view, request));
  }

  @Override public ToolbarType getToolbarType() {
    return ToolbarType.NAVIGATION_ONLY;
  }

  /**
   * Themes are looked up in DataManager, wallpapers in the online indexes, and tags use the stored
   * label. A missing type or a failed lookup gives an empty title.
   */
  @Override public String getTitle() {
    String title = "";

    Type listType = getListType();
    ThemeLite.Type produceType = getProductType();
    if (listType == null || produceType == null)
      return title;

    switch (listType) {
      case Category:
        switch (produceType) {
          case Theme: {
            CategoryInfo category = DataManager.getInstance().getCategory(getListId());
            title = category == null ? "" : category.getName();
            break;
          }
          case Wallpaper: {
            CategoryIndex category = OnlineDataSource.getInstance().getCategoryIndex(ThemeLite.Type.Wallpaper);
            CategoryEntry item = category == null ? null : category.findById(getListId());
            title = item == null ? "" : item.getName();
            break;
          }
        }
        break;
      case Prefecture:
        switch (produceType) {
          case Theme: {
            PrefectureInfo prefecture = DataManager.getInstance().getPrefecture(getListId());
            title = prefecture == null ? "" : prefecture.getName();
            break;
          }
          case Wallpaper: {
            PrefectureIndex prefecture = OnlineDataSource.getInstance().getPrefectureIndex(ThemeLite.Type.Wallpaper);
            Prefecture item = prefecture == null ? null : prefecture.findById(getListId());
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
   * The host activity must implement ContainerCallback; otherwise attaching fails with a
   * ClassCastException.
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
    // The host is told before the base class tears down the view.
    this.listener.onChildDestroyed(2, 6);
    super.onDestroyView();
  }

  /**
   * Purchases are queried only when in-app billing is supported; otherwise nothing happens.
   */
  public void observePurchases() {
    if (ThemePurchaseManager.isIabSupported())
      ThemePurchaseManager.getExistingInstance().queryPurchases(new PurchaseStateListener(this));
  }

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

  public enum Type {
    Prefecture,

    Category,

    Tag
  }
}
