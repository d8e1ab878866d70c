/*
 * Holds one catalog snapshot: version and locale strings, two product lists, a prefecture index, a
 * category index, three banner lists and a map of named product lists. The constructor throws if
 * any argument is null, then stores each reference as given. The getters hand back those same
 * references. The named-list map is the only part changed after construction: putClassifiedList
 * writes to it and getClassifiedList reads it back by key.
 */
package app.catalog;

import java.util.List;
import java.util.Map;

import kotlin.jvm.internal.Intrinsics;

public final class CatalogData {
   private final List bannerList;
   private final CategoryIndex categoryIndex;
   /**
    * Keyed ProductLists. putClassifiedList writes into this map, so the map passed to the
    * constructor must accept put, and callers holding it see the change.
    */
   private final Map classifiedLists;
   private final List highlightedBannerList;
   private final String locale;
   private final PrefectureIndex prefectureIndex;
   private final ProductList productList;
   private final ProductList productListAll;
   private final List searchBannerList;
   private final String version;

   public CatalogData(String version, String locale, ProductList productList, ProductList productListAll, PrefectureIndex prefectureIndex, CategoryIndex categoryIndex, List bannerList, List highlightedBannerList, List searchBannerList, Map classifiedLists) {
      Intrinsics.checkNotNullParameter(version, "version");
      Intrinsics.checkNotNullParameter(locale, "locale");
      Intrinsics.checkNotNullParameter(productList, "productList");
      Intrinsics.checkNotNullParameter(productListAll, "productListAll");
      Intrinsics.checkNotNullParameter(prefectureIndex, "prefectureIndex");
      Intrinsics.checkNotNullParameter(categoryIndex, "categoryIndex");
      Intrinsics.checkNotNullParameter(bannerList, "bannerList");
      Intrinsics.checkNotNullParameter(highlightedBannerList, "highlightedBannerList");
      Intrinsics.checkNotNullParameter(searchBannerList, "searchBannerList");
      Intrinsics.checkNotNullParameter(classifiedLists, "classifiedLists");
      this.version = version;
      this.locale = locale;
      this.productList = productList;
      this.productListAll = productListAll;
      this.prefectureIndex = prefectureIndex;
      this.categoryIndex = categoryIndex;
      this.bannerList = bannerList;
      this.highlightedBannerList = highlightedBannerList;
      this.searchBannerList = searchBannerList;
      this.classifiedLists = classifiedLists;
   }

   public final List getBannerList() {
      return this.bannerList;
   }

   public final CategoryIndex getCategoryIndex() {
      return this.categoryIndex;
   }

   /**
    * Returns null when nothing is stored under key. The raw Map value is cast to ProductList, so a
    * value of another type would fail here with ClassCastException.
    */
   public final ProductList getClassifiedList(String key) {
      Intrinsics.checkNotNullParameter(key, "key");
      return (ProductList)this.classifiedLists.get(key);
   }

   public final List getHighlightedBannerList() {
      return this.highlightedBannerList;
   }

   public final String getLocale() {
      return this.locale;
   }

   public final PrefectureIndex getPrefectureIndex() {
      return this.prefectureIndex;
   }

   public final ProductList getProductList() {
      return this.productList;
   }

   public final ProductList getProductListAll() {
      return this.productListAll;
   }

   public final List getSearchBannerList() {
      return this.searchBannerList;
   }

   public final String getVersion() {
      return this.version;
   }

   /**
    * Looks only at productList; productListAll is not consulted, so this can be true while
    * productListAll has entries.
    */
   public final boolean isProductListEmpty() {
      return this.productList.isEmpty();
   }

   /**
    * Replaces any list already stored under the same key.
    */
   public final void putClassifiedList(String key, ProductList list) {
      Intrinsics.checkNotNullParameter(key, "key");
      Intrinsics.checkNotNullParameter(list, "list");
      this.classifiedLists.put(key, list);
   }
}
