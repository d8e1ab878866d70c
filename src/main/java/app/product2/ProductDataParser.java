/*
 * Reads one catalog JSON object into a ParseResult, then turns that result into a CatalogData.
 * readItem walks the object's top-level keys. It hands each list to its own sub-parser and stores
 * scalars such as version, locale, the sale-region flag and the currency index. A parse error is
 * logged and the fields read so far are kept. ParseResult.build splits the raw products into two
 * lists through ProductSplitter and indexes them by tag in a shared map. The prefecture and
 * category builders then add to that map before the banner filters check their keys against it, so
 * the order of these builder calls matters.
 */
package app.product2;

import android.util.JsonReader;
import android.util.SparseArray;

import kotlin.collections.CollectionsKt;
import app.catalog.Banner;
import app.catalog.CatalogData;
import app.catalog.CategoryIndex;
import app.catalog.PrefectureIndex;
import app.catalog.Product;
import app.catalog.ProductKind;
import app.catalog.ProductList;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.Unit;
import app.product.data.ApiEndpoint;
import app.product.data.OnlineData;
import app.support.AppLog;
import app.support.DeviceInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

public final class ProductDataParser extends BaseJsonParser {

    /**
     * Stateless helper reached through the static Companion field; it has no fields, so one
     * instance serves every call.
     */
    public static final class ProductSplitter {

        private ProductSplitter() {
        }

        /**
         * Returns a SparseArray whose key 0 holds products with match code 1 and whose key 1 holds
         * products with code 1 or 2. Only code-1 products are added to classifiedProductLists,
         * mapped by tag.
         */
        public final SparseArray<ProductList> splitProducts(
                final List<ProductParser.ProductResult> dataList, final boolean isInOnSaleRegion,
                final int currencyIndex,
                final HashMap<String, ProductList> classifiedProductLists,
                final OnlineData query) {
            // Indexes 0 and 1 become the two keys of the returned SparseArray, and build reads the
            // lists back by these keys.
            final ProductList[] productList = new ProductList[2];
            for (int i = 0; i < productList.length; i++) {
                productList[i] = new ProductList();
            }
            // The product type comes from the request's API, not from each item, so every item in
            // one call is matched and converted as the same type.
            final Product.ProductType productType;
            switch (query.getApi()) {
                case ZipThemeList:
                    productType = Product.ProductType.Theme;
                    break;
                case WallpaperList:
                case BelneRexList:
                    productType = Product.ProductType.Wallpaper;
                    break;
                default:
                    productType = null;
                    break;
            }
            // A null type (any other API) or a null dataList means no item is examined: both lists
            // come back empty and the map is left untouched.
            if (productType != null && dataList != null) {
                for (final ProductParser.ProductResult data : dataList) {
                    // Match codes other than 1 and 2 drop the item; for example, code 0 leaves it
                    // out of both lists and out of the tag map.
                    switch (data.matches(productType, isInOnSaleRegion, query.getScreenSize(), query.getCountry(),
                            query.getDeviceName(), query.getCid(),
                            query.getTags())) {
                        case 1: {
                            // One Product instance is created here, and the same object is shared
                            // by both lists and by every tag list it joins.
                            final Product product = data.toProductInfo(
                                    productType, currencyIndex, query.getCountry(), query.getBaseUrl());
                            for (int i = 0; i < productList.length; i++) {
                                productList[i].add(product);
                            }
                            // A product tagged "a" and "b" lands in two map entries. A tag seen
                            // for the first time gets a new list, and later products are appended
                            // to it in dataList order.
                            if (data.getTagList() != null) {
                                for (final String tag : data.getTagList()) {
                                    if (classifiedProductLists.containsKey(tag)) {
                                        final ProductList list = classifiedProductLists
                                                .get(tag);
                                        if (list != null) {
                                            list.add(product);
                                        }
                                    } else {
                                        final ProductList list = new ProductList();
                                        list.add(product);
                                        classifiedProductLists.put(tag, list);
                                    }
                                }
                            }
                            break;
                        }
                        case 2: {
                            final Product product = data.toProductInfo(
                                    productType, currencyIndex, query.getCountry(), query.getBaseUrl());
                            // Code-2 products go only to list 1 and are never tag-indexed, so tag,
                            // category and prefecture lookups cannot find them.
                            productList[1].add(product);
                            break;
                        }
                    }
                }
            }
            // Capacity matches the two lists exactly; keys are the list indexes 0 and 1.
            final SparseArray<ProductList> result = new SparseArray<>(productList.length);
            for (int i = 0; i < productList.length; i++) {
                result.put(i, productList[i]);
            }
            return result;
        }
    }

    /**
     * Mutable holder that readItem fills through its setters and build then turns into catalog
     * data. It keeps the raw parsed lists so build can check them against each other.
     */
    public static final class ParseResult {

        private final OnlineData query;
        private String version;
        private String locale;
        private boolean inOnSaleRegion;
        private int currencyIndex;
        private List<ProductParser.ProductResult> products;
        private List<CampaignParser.Result> prefectures;
        private List<CategoryParser.Category> categories;
        private List<ThemeParser.ThemeData> banners;
        private List<ThemeParser.ThemeData> highlightBanners;
        private List<ThemeParser.ThemeData> searchBanners;

        /**
         * Fixed at construction from the query's API. It selects the theme-only banner rules and
         * hides categories and prefectures outside the sale region.
         */
        private final boolean zipTheme;

        public String toString() {
            return "Result(query=" + this.query + ", version=" + this.version + ", locale=" + this.locale + ", isInOnSaleRegion=" + this.inOnSaleRegion + ", currencyIndex=" + this.currencyIndex + ", products=" + this.products + ", prefectures=" + this.prefectures + ", categories=" + this.categories + ", banners=" + this.banners + ", highlightBanners=" + this.highlightBanners + ", searchBanners=" + this.searchBanners + ")";
        }

        public ParseResult(OnlineData query, String version, String locale, boolean isInOnSaleRegion, int currencyIndex, List<ProductParser.ProductResult> products, List<CampaignParser.Result> prefectures, List<CategoryParser.Category> categories, List<ThemeParser.ThemeData> banners, List<ThemeParser.ThemeData> highlightBanners, List<ThemeParser.ThemeData> searchBanners) {
            this.query = query;
            this.version = version;
            this.locale = locale;
            this.inOnSaleRegion = isInOnSaleRegion;
            this.currencyIndex = currencyIndex;
            this.products = products;
            this.prefectures = prefectures;
            this.categories = categories;
            this.banners = banners;
            this.highlightBanners = highlightBanners;
            this.searchBanners = searchBanners;
            this.zipTheme = ApiEndpoint.ZipThemeList == query.getApi();
        }
        /**
         * Default-argument constructor: each set bit in mask replaces the matching argument. Bit 2
         * gives version "", 4 gives locale "", 8 gives false, 16 gives currencyIndex -1, and 32
         * through 1024 give null lists. readItem passes 2046, the sum of every bit from 2 to 1024,
         * so a fresh result starts with empty strings and currencyIndex -1.
         */
        public /* synthetic */ ParseResult(OnlineData query, String version, String locale, boolean isInOnSaleRegion, int currencyIndex, List products, List prefectures, List categories, List banners, List highlightBanners, List searchBanners, int mask, DefaultConstructorMarker marker) {
            this(query, (mask & 2) != 0 ? "" : version, (mask & 4) != 0 ? "" : locale, (mask & 8) != 0 ? false : isInOnSaleRegion, (mask & 16) != 0 ? -1 : currencyIndex, (mask & 32) != 0 ? null : products, (mask & 64) != 0 ? null : prefectures, (mask & 128) != 0 ? null : categories, (mask & 256) != 0 ? null : banners, (mask & 512) != 0 ? null : highlightBanners, (mask & 1024) != 0 ? null : searchBanners);
        }

        /**
         * Keeps the order of skuList and skips SKUs with no product in the given list. A null
         * skuList gives an empty list, not null.
         */
        private final ProductList collectProductsById(final List<String> skuList,
                                                      final ProductList products) {
            final ProductList filtered = new ProductList();
            if (skuList != null) {
                for (final String sku : skuList) {
                    final Product product = products.findBySku(sku);
                    if (product != null) {
                        filtered.add(product);
                    }
                }
            }
            return filtered;
        }

        /**
         * Only filters named "tag" count. Each tag's list is looked up in the shared map and
         * merged in, so a product under two tags appears once. An unknown tag adds nothing because
         * merge ignores a null insert.
         */
        private final ProductList collectTagged(final List<NameValueParser.NameValue> filterList,
                                                final HashMap<String, ProductList> productLists) {
            final ProductList filtered = new ProductList();
            if (filterList != null) {
                for (final NameValueParser.NameValue filter : filterList) {
                    final String tag;
                    if ("tag".equals(filter.getName())) {
                        tag = filter.getValue();
                    } else {
                        tag = null;
                    }
                    if (tag != null) {
                        final ProductList tagList = productLists.get(tag);
                        merge(filtered, tagList);
                    }
                }
            }
            return filtered;
        }

        /**
         * Appends to source in place, skipping products whose SKU is already present, and returns
         * that same object. For example, source [A,B] with insert [B,C] becomes [A,B,C]. A null
         * source comes back as null.
         */
        private final ProductList merge(final ProductList source,
                                        final ProductList insert) {
            if (source != null) {
                if (insert != null) {
                    for (final Product product : insert) {
                        if (source.findBySku(product.getSku()) == null) {
                            source.add(product);
                        }
                    }
                }
            }
            return source;
        }

        /**
         * Returns banners in input order after three filters: sale-region support type, a non-null
         * kind, and, for keyed banners, a target that exists in products or in productLists.
         */
        private final ArrayList<Banner> filterEntries(final List<ThemeParser.ThemeData> entries, final boolean isInOnSaleRegion,
                                                      final ProductList products, final Map<String, ProductList> productLists) {
            final ArrayList<Banner> filtered = new ArrayList<>();
            if (entries != null) {
                final List<ThemeParser.ThemeData> list = new ArrayList<>();
                for (final ThemeParser.ThemeData theme : entries) {
                    // Support type 0 is shown only outside the sale region, 1 only inside it, and
                    // 2 everywhere; any other value drops the entry.
                    if ((0 == theme.getSupportType()
                            && !isInOnSaleRegion)
                            || (1 == theme.getSupportType()
                            && isInOnSaleRegion)
                            || (2 == theme.getSupportType())) {
                        list.add(theme);
                    }
                }
                final List<Banner> banners = new ArrayList<>();
                for (final ThemeParser.ThemeData theme : list) {
                    banners.add(theme.toItem());
                }

                final List<Banner> result = new ArrayList<>();
                for (final Banner banner : banners) {
                    // Banners whose kind is null are dropped before the key checks, because the
                    // kind decides which lookup applies.
                    if (banner.getKind() != null) {
                        result.add(banner);
                    }
                }
                for (final Banner banner : result) {
                    String key = banner.getKey();
                    // An empty key is treated like a missing one, so that banner bypasses the
                    // target check below.
                    if (key == null || key.length() <= 0) {
                        key = null;
                    }
                    // Banners without a key are kept; keyed banners need their target to exist
                    if (key != null) {
                        // On theme lists only theme kinds are checked; wallpaper kinds reach the
                        // default case and are kept without a lookup.
                        if (zipTheme) {
                            final ProductKind kind =
                                    banner.getKind();
                            if (kind != null) {
                                switch (kind) {
                                    case Theme:
                                    case Themes:
                                        // A single-item banner survives if its key matches either
                                        // a SKU or a package name in list 0. This continue moves
                                        // on to the next banner instead of just leaving the
                                        // switch.
                                        if (null == products.findBySku(key)
                                                && null == products.findByPackageName(key)) {
                                            continue;
                                        }
                                        break;
                                    case ThemeTag:
                                    case ThemeCategory:
                                    case ThemePrefecture:
                                        // Tag, category and prefecture banners need a map entry.
                                        // Such an entry exists only for tags of code-1 products
                                        // and for categories and prefectures that build registered
                                        // with at least one product.
                                        if (!productLists.containsKey(key)) {
                                            continue;
                                        }
                                        break;
                                    default:
                                        break;
                                }
                            }
                        } else {
                            // Other APIs apply the same two checks, adding the wallpaper kinds to
                            // each group.
                            final ProductKind kind =
                                    banner.getKind();
                            if (kind != null) {
                                switch (kind) {
                                    case Theme:
                                    case Themes:
                                    case Wallpaper:
                                        if (null == products.findBySku(key)
                                                && null == products.findByPackageName(key)) {
                                            continue;
                                        }
                                        break;
                                    case ThemeTag:
                                    case WallpaperTag:
                                    case ThemeCategory:
                                    case WallpaperCategory:
                                    case ThemePrefecture:
                                    case WallpaperPrefecture:
                                        if (!productLists.containsKey(key)) {
                                            continue;
                                        }
                                        break;
                                    default:
                                        break;
                                }
                            }
                        }
                    }
                    filtered.add(banner);
                }
            }
            return filtered;
        }

        public final String getLocale() {
            return this.locale;
        }

        public final String getVersion() {
            return this.version;
        }

        public final boolean isInOnSaleRegion() {
            return this.inOnSaleRegion;
        }

        /**
         * Compares every field except zipTheme, which follows from query.
         */
        @Override
        public boolean equals(final Object obj) {
            if (this == obj) {
                return true;
            }
            if (!(obj instanceof ParseResult)) {
                return false;
            }
            final ParseResult result = (ParseResult) obj;
            // areEqual accepts null on either side, so results with null lists can still compare
            // equal.
            if (!Intrinsics.areEqual(this.query, result.query)) {
                return false;
            }
            if (!Intrinsics.areEqual(this.version, result.version)) {
                return false;
            }
            if (!Intrinsics.areEqual(this.locale, result.locale)) {
                return false;
            }
            if (this.inOnSaleRegion != result.inOnSaleRegion) {
                return false;
            }
            if (this.currencyIndex != result.currencyIndex) {
                return false;
            }
            if (!Intrinsics.areEqual(this.products, result.products)) {
                return false;
            }
            if (!Intrinsics.areEqual(this.prefectures, result.prefectures)) {
                return false;
            }
            if (!Intrinsics.areEqual(this.categories, result.categories)) {
                return false;
            }
            if (!Intrinsics.areEqual(this.banners, result.banners)) {
                return false;
            }
            if (!Intrinsics.areEqual(this.highlightBanners, result.highlightBanners)) {
                return false;
            }
            if (!Intrinsics.areEqual(this.searchBanners, result.searchBanners)) {
                return false;
            }
            return true;
        }

        @Override
        public int hashCode() {
            // Combines the same fields equals compares, in the same order, with the usual
            // multiplier of 31.
            int result = ((this.query.hashCode() * 31 + this.version.hashCode()) * 31 + this.locale.hashCode()) * 31;
            result = ((result + (this.inOnSaleRegion ? 1 : 0)) * 31 + Integer.hashCode(this.currencyIndex)) * 31;
            result = (result + (this.products == null ? 0 : this.products.hashCode())) * 31;
            result = (result + (this.prefectures == null ? 0 : this.prefectures.hashCode())) * 31;
            result = (result + (this.categories == null ? 0 : this.categories.hashCode())) * 31;
            result = (result + (this.banners == null ? 0 : this.banners.hashCode())) * 31;
            result = (result + (this.highlightBanners == null ? 0 : this.highlightBanners.hashCode())) * 31;
            return result + (this.searchBanners == null ? 0 : this.searchBanners.hashCode());
        }

        public final void setBanners(final List<ThemeParser.ThemeData> list) {
            this.banners = list;
        }

        public final void setCategories(final List<CategoryParser.Category> list) {
            this.categories = list;
        }

        public final void setCurrencyIndex(final int currencyIndex) {
            this.currencyIndex = currencyIndex;
        }

        public final void setHighlightBanners(final List<ThemeParser.ThemeData> list) {
            this.highlightBanners = list;
        }

        public final void setInOnSaleRegion(final boolean inOnSaleRegion) {
            this.inOnSaleRegion = inOnSaleRegion;
        }

        public final void setLocale(final String locale) {
            // Rejects null with an exception, which is why readItem passes the current value back
            // when the JSON field is null.
            Intrinsics.checkNotNullParameter(locale, "<set-?>");
            this.locale = locale;
        }

        public final void setPrefectures(final List<CampaignParser.Result> list) {
            this.prefectures = list;
        }

        public final void setProducts(final List<ProductParser.ProductResult> list) {
            this.products = list;
        }

        public final void setSearchBanners(final List<ThemeParser.ThemeData> list) {
            this.searchBanners = list;
        }

        public final void setVersion(final String version) {
            Intrinsics.checkNotNullParameter(version, "<set-?>");
            this.version = version;
        }

        /**
         * Returns an empty index when categoryList is null, or when the request is a theme list
         * and the device is outside the sale region.
         */
        private final CategoryIndex buildCategories(final List<CategoryParser.Category> categoryList,
                                                    final boolean isInOnSaleRegion,
                                                    final HashMap<String, ProductList> productLists) {
            final CategoryIndex result = new CategoryIndex();
            if (categoryList != null) {
                List<CategoryParser.Category> list;
                if (!zipTheme || isInOnSaleRegion) {
                    list = categoryList;
                } else {
                    list = null;
                }
                if (list != null) {
                    for (final CategoryParser.Category category : list) {
                        // A category is kept only if its tag filters resolve to at least one
                        // product. It is then stored in the shared map under its id so later
                        // banner checks can target it.
                        final ProductList tagList = collectTagged(category.getFilterList(), productLists);
                        ProductList selectedProductLists;
                        if (true ^ tagList.isEmpty()) {
                            selectedProductLists = tagList;
                        } else {
                            selectedProductLists = null;
                        }
                        if (selectedProductLists != null) {
                            final String filterName;
                            if (category.getFilterList() != null) {
                                // Joins tag values with no separator and no limit. Filters tag=a,
                                // tag=b and one non-tag filter give "ab", since TagNameExtractor
                                // turns the non-tag filter into "".
                                filterName = CollectionsKt.joinToString(category.getFilterList(), "", "", "", -1, "...", TagNameExtractor.INSTANCE);
                            } else {
                                filterName = "";
                            }
                            // Put runs after collectTagged has read the map, so a category id
                            // equal to a tag name replaces that tag's list for everything that
                            // runs later.
                            productLists.put(category.getId(), selectedProductLists);
                            result.add(
                                    category.toCategory(query.getBaseUrl(), filterName));
                        }
                    }
                }
            }
            return result;
        }

        private final PrefectureIndex buildPrefectures(final List<CampaignParser.Result> campaignList,
                                                       final boolean isInOnSaleRegion, final ProductList products,
                                                       final HashMap<String, ProductList> productLists) {
            final PrefectureIndex result = new PrefectureIndex();
            if (campaignList != null) {
                List<CampaignParser.Result> list;
                // Same gate as categories: theme lists show prefectures only inside the sale
                // region.
                if (!zipTheme || isInOnSaleRegion) {
                    list = campaignList;
                } else {
                    list = null;
                }
                if (list != null) {
                    for (final CampaignParser.Result campaign : list) {
                        final boolean isIncluded = ProductParser.Companion.matchesInclude(
                                query.getCountry(), campaign.getAvailableCountry(),
                                campaign.getRestrictedCountry());
                        final boolean isExcluded = ProductParser.Companion.matchesExclude(
                                query.getDeviceName(), campaign.getAvailableDevice(),
                                campaign.getRestrictedDevice());
                        // A campaign is used only when both the country check and the device check
                        // pass.
                        if (isIncluded && isExcluded) {
                            final ProductList products1 = collectProductsById(
                                    campaign.getSkuList(), products);
                            final ProductList tags = collectTagged(campaign.getFilterList(),
                                    productLists);
                            // merge returns products1 itself, extended with tagged products not
                            // already in it, so SKU-listed products come first and duplicates by
                            // SKU are dropped.
                            final ProductList campaignProducts = merge(products1, tags);
                            ProductList selectedProductLists;
                            if (campaignProducts != null) {
                                if (true ^ campaignProducts.isEmpty()) {
                                    selectedProductLists = campaignProducts;
                                } else {
                                    selectedProductLists = null;
                                }
                                if (selectedProductLists != null) {
                                    // Stored under the campaign id in the same map that categories
                                    // use. toCampaign receives all of list 0, not just the
                                    // campaign's products.
                                    productLists.put(campaign.getId(), selectedProductLists);
                                    result.add(campaign.toCampaign(products));
                                }
                            }
                        }
                    }
                }
            }
            return result;
        }

        /**
         * Call after readItem has filled this result. Each call splits the products again into a
         * new map, so earlier CatalogData objects are not affected.
         */
        public final CatalogData build() {
            CatalogData bMethod;
            AppLog.LogTag tag = AppLog.LogTag.OnlineDataParser;
            String cMessage = "Convert " + query.getApi();
            if (tag.isEnabled()) {
                // The reference only holds the result so it can be logged; both branches compute
                // the same catalog.
                AtomicReference<Object> bResult = new AtomicReference<Object>();
                long startTime = System.currentTimeMillis();
                HashMap<String, ProductList> tempProductLists = new HashMap<String, ProductList>();
                // Java evaluates constructor arguments left to right. Prefectures, then
                // categories, therefore register their ids in tempProductLists before the three
                // filterEntries calls check banner keys against it. Moving the filterEntries
                // arguments earlier would drop category and prefecture banners.
                SparseArray<ProductList> productList = Companion.splitProducts(products, inOnSaleRegion,
                        currencyIndex, tempProductLists, query);
                // The map handed to CatalogData holds tag, prefecture-id and category-id entries
                // together.
                CatalogData result = new CatalogData(version, locale, productList.get(0),
                        productList.get(1), buildPrefectures(prefectures, inOnSaleRegion, productList.get(0),
                        tempProductLists), buildCategories(categories, inOnSaleRegion, tempProductLists),
                        filterEntries(banners, inOnSaleRegion, productList.get(0), tempProductLists),
                        filterEntries(highlightBanners, inOnSaleRegion, productList.get(0), tempProductLists),
                        filterEntries(searchBanners, inOnSaleRegion, productList.get(0), tempProductLists),
                        tempProductLists);
                bResult.set(result);
                // The log line gets the elapsed milliseconds and the built catalog's text.
                String tempStr = cMessage + ": " + (System.currentTimeMillis() - startTime) + " ms";
                Object bTemp = null;
                if (!(bResult.get() instanceof Unit)) {
                    bTemp = bResult.get();
                }
                if (bTemp != null) {
                    tempStr += "; return = " + bTemp;
                }
                AppLog.debug(tag, tempStr);
                bMethod = (CatalogData) bResult.get();
            } else {
                // Same work as the logged branch, without timing.
                HashMap<String, ProductList> tempProductLists = new HashMap<String, ProductList>();
                SparseArray<ProductList> productList = Companion.splitProducts(products, inOnSaleRegion,
                        currencyIndex, tempProductLists, query);
                bMethod = new CatalogData(version, locale, productList.get(0),
                        productList.get(1), buildPrefectures(prefectures, inOnSaleRegion, productList.get(0),
                        tempProductLists), buildCategories(categories, inOnSaleRegion, tempProductLists),
                        filterEntries(banners, inOnSaleRegion, productList.get(0), tempProductLists),
                        filterEntries(highlightBanners, inOnSaleRegion, productList.get(0), tempProductLists),
                        filterEntries(searchBanners, inOnSaleRegion, productList.get(0), tempProductLists),
                        tempProductLists);
            }
            return bMethod;
        }
    }

    public static final ProductSplitter Companion = new ProductSplitter();

    private final OnlineData query;

    /**
     * query supplies the API, base URL, country, currency and device name used here and later in
     * build.
     */
    public ProductDataParser(final OnlineData query) {
        super();
        Intrinsics.checkNotNullParameter(query, "query");
        this.query = query;
    }

    /**
     * A result is returned even for a null reader or an exception partway through, holding the
     * defaults plus whatever keys were read before the failure.
     */
    @Override
    public ParseResult readItem(final JsonReader reader) {
        // Mask 2046 overrides the null and 0 arguments here: the result starts with version "",
        // locale "", on-sale false and currencyIndex -1.
        final ParseResult result = new ParseResult(query, null, null, false,
                0, null, null, null, null,
                null, null, 2046, null);
        AppLog.LogTag tag = AppLog.LogTag.OnlineDataParser;
        String cMessage = "Parse " + query.getApi();
        // Both branches parse identically; the enabled one also logs how long parsing took.
        if (tag.isEnabled()) {
            AtomicReference<Object> bResult = new AtomicReference<Object>();
            long startTime = System.currentTimeMillis();
            try {
                if (reader != null) {
                    reader.beginObject();
                    while (reader.hasNext()) {
                        // Keys may arrive in any order, and a repeated key overwrites the earlier
                        // value.
                        final String key = BaseJsonParser.accessReadName(this, reader);
                        if (key != null) {
                            switch (key) {
                                case "banner":
                                    // Each sub-parser is given the key and consumes that key's
                                    // whole value, so the loop resumes at the next name.
                                    result.setBanners(new ThemeParser(query.getBaseUrl()).readList(reader, key));
                                    continue;
                                case "promotion":
                                    result.setHighlightBanners(new ThemeParser(query.getBaseUrl()).readList(reader, key));
                                    continue;
                                case "banner2":
                                    result.setSearchBanners(new ThemeParser(query.getBaseUrl()).readList(reader, key));
                                    continue;
                                case "categories":
                                    result.setCategories(new CategoryParser().readList(reader, key));
                                    continue;
                                case "prefectures":
                                    result.setPrefectures(new CampaignParser().readList(reader, key));
                                    continue;
                                case "data":
                                    result.setProducts(new ProductParser().readList(reader, key));
                                    continue;
                                case "onsale_regions":
                                    // True only when the query's country appears in the list; if
                                    // the key is missing, the flag stays false.
                                    result.setInOnSaleRegion(
                                            readStringList(reader, key).contains(query.getCountry()));
                                    continue;
                                case "version": {
                                    final String newVersion = readString(reader, key);
                                    // A null field keeps the previous value, because setVersion
                                    // rejects null.
                                    if (newVersion == null) {
                                        result.setVersion(result.getVersion());
                                    } else {
                                        result.setVersion(newVersion);
                                    }
                                    continue;
                                }
                                case "locale": {
                                    final String newLocale = readString(reader, key);
                                    if (newLocale == null) {
                                        result.setLocale(result.getLocale());
                                    } else {
                                        result.setLocale(newLocale);
                                    }
                                    continue;
                                }
                                case "originalPrice_index": {
                                    final List<String> currencies = readStringList(reader, key);
                                    // Position of the query's currency in the list, or -1 when
                                    // absent; ["USD","JPY"] with JPY gives 1.
                                    result.setCurrencyIndex(
                                            currencies.indexOf(query.getCurrency()));
                                    continue;
                                }
                            }
                            // Only keys that match no case reach here; their values are skipped so
                            // the reader is left at the next name.
                            skipValue(reader);
                        }
                    }
                    reader.endObject();
                }
            } catch (final Exception e) {
                AppLog.errorWithThrowable(AppLog.LogTag.OnlineDataParser, e.getMessage(), e);
            }
            // Runs after parsing, even on error, so when DeviceInfo.isChinaCarrier() is true the
            // result ends outside the sale region whatever onsale_regions contained.
            result.setInOnSaleRegion(result.isInOnSaleRegion() && !DeviceInfo.isChinaCarrier());
            // Storing Unit makes the log line leave out a return value.
            bResult.set(Unit.INSTANCE);
            String tempStr = cMessage + ": " + (System.currentTimeMillis() - startTime) + " ms";
            Object bTemp = null;
            if (!(bResult.get() instanceof Unit)) {
                bTemp = bResult.get();
            }
            if (bTemp != null) {
                tempStr += "; return = " + bTemp;
            }
            AppLog.debug(tag, tempStr);
            bResult.get();
        } else {
            // Mirrors the logged branch; any change to key handling has to be made in both.
            try {
                if (reader != null) {
                    reader.beginObject();
                    while (reader.hasNext()) {
                        final String key = BaseJsonParser.accessReadName(this, reader);
                        if (key != null) {
                            switch (key) {
                                case "banner":
                                    result.setBanners(new ThemeParser(query.getBaseUrl()).readList(reader, key));
                                    continue;
                                case "promotion":
                                    result.setHighlightBanners(new ThemeParser(query.getBaseUrl()).readList(reader, key));
                                    continue;
                                case "banner2":
                                    result.setSearchBanners(new ThemeParser(query.getBaseUrl()).readList(reader, key));
                                    continue;
                                case "categories":
                                    result.setCategories(new CategoryParser().readList(reader, key));
                                    continue;
                                case "prefectures":
                                    result.setPrefectures(new CampaignParser().readList(reader, key));
                                    continue;
                                case "data":
                                    result.setProducts(new ProductParser().readList(reader, key));
                                    continue;
                                case "onsale_regions":
                                    result.setInOnSaleRegion(
                                            readStringList(reader, key).contains(query.getCountry()));
                                    continue;
                                case "version": {
                                    final String newVersion = readString(reader, key);
                                    if (newVersion == null) {
                                        result.setVersion(result.getVersion());
                                    } else {
                                        result.setVersion(newVersion);
                                    }
                                    continue;
                                }
                                case "locale": {
                                    final String newLocale = readString(reader, key);
                                    if (newLocale == null) {
                                        result.setLocale(result.getLocale());
                                    } else {
                                        result.setLocale(newLocale);
                                    }
                                    continue;
                                }
                                case "originalPrice_index": {
                                    final List<String> currencies = readStringList(reader, key);
                                    result.setCurrencyIndex(
                                            currencies.indexOf(query.getCurrency()));
                                    continue;
                                }
                            }
                            skipValue(reader);
                        }
                    }
                    reader.endObject();
                }
            } catch (final Exception e) {
                AppLog.errorWithThrowable(AppLog.LogTag.OnlineDataParser, e.getMessage(), e);
            }
            result.setInOnSaleRegion(result.isInOnSaleRegion() && !DeviceInfo.isChinaCarrier());
        }
        return result;
    }
}
