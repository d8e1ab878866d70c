/*
 * Keeps in-memory copies of the theme and wallpaper catalogs, the BelneRex channel catalog, the
 * search keywords and the limit-free list, and fills each one from an OnlineData source. Every
 * loader follows the same path. With force it reads only the spare copy. Otherwise it reuses the
 * in-memory value unless the disk cache is missing, or is stale and reported modified; in that
 * case it reads the downloaded data, backs it up to spare when it parses, and falls back to the
 * spare copy when it does not. refreshAll loads both catalogs one after the other, merges their
 * products into activeProducts sorted by name, then loads the keywords. Searches and lookups only
 * read these caches.
 */
package app.product.data

import android.content.Context
import android.util.JsonReader
import app.catalog.Banner
import app.catalog.CatalogData
import app.catalog.ChannelCatalog
import app.catalog.Product
import app.catalog.Product.ProductType
import app.catalog.ProductList
import app.database.ThemeDatabaseHelper
import app.imageloader.ImageLoader
import app.product2.KeywordsParser
import app.product2.ProductDataParser
import app.product2.WallpaperListParser
import app.semantic.SemanticManager
import app.support.AccountUtils
import app.support.AppLog
import billing.LimitFreeData
import callback.ProductCallbacks
import com.teltario.themeapp.BroadcastHelper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.Reader
import java.util.concurrent.atomic.AtomicReference

/**
 * Loads, caches and queries the online product data: theme and wallpaper catalogs,
 * wallpaper channels, search keywords and the limit-free list.
 *
 * Each online source is read from its downloaded cache when it is fresh, downloaded again
 * when it is missing or stale, and falls back to its spare copy when downloading or
 * parsing fails.
 */
object ProductRepository {

    /** The repository itself, for Java callers that read ProductRepository.instance. */
    @JvmField
    val instance: ProductRepository = this

    // -- Static state -----------------------------------------------------------------------

    private val productCache = HashMap<ProductType, CatalogData?>()
    /**
     * The merged theme and wallpaper products that searches and hasData() read; every access in
     * this object synchronizes on this list.
     */
    private val activeProducts = ProductList()
    /**
     * Keyword list last stored by loadSearchKeywords; the AtomicReference lets callers on other
     * threads read the latest value.
     */
    private val searchCache = AtomicReference<List<String>?>()
    /**
     * Semantic matches per keyword. A keyword stored with null (no matches) fails the lookup in
     * fetchKeywordList, so it is asked again next time.
     */
    private val keywordCache = HashMap<String, List<String>?>()
    private val limitFreeCache = AtomicReference<LimitFreeData?>()
    private val belneRexCache = AtomicReference<ChannelCatalog?>()

    // -- Static getters ---------------------------------------------------------------------

    @JvmStatic
    fun getProducts(type: ProductType?) = type?.let { productCache[it] }?.productList
    /**
     * Like getProducts, these getters return null, or an empty string for getTitle and
     * getDescription, when type is null or its catalog is not yet in productCache.
     */
    @JvmStatic
    fun getFeatured(type: ProductType?) = type?.let { productCache[it] }?.productListAll
    @JvmStatic
    fun getTitle(type: ProductType?) = type?.let { productCache[it] }?.locale ?: ""
    @JvmStatic
    fun getDescription(type: ProductType?) = type?.let { productCache[it] }?.version ?: ""
    fun getSourceItems(type: ProductType?) = type?.let { productCache[it] }?.searchBannerList
    @JvmStatic
    fun getSubItems(type: ProductType?) = type?.let { productCache[it] }?.highlightedBannerList
    /**
     * The cast is unchecked, so the element type is only checked when a caller reads an element as
     * Banner.
     */
    @Suppress("UNCHECKED_CAST")
    fun getSourceList(type: ProductType?): List<Banner>? = type?.let { productCache[it] }?.bannerList as List<Banner>?
    @JvmStatic
    fun getSummary(type: ProductType?) = type?.let { productCache[it] }?.prefectureIndex
    @JvmStatic
    fun getMetadata(type: ProductType?) = type?.let { productCache[it] }?.categoryIndex

    @JvmOverloads
    fun hasData(type: ProductType? = null): Boolean {
        return if (type != null) {
            productCache[type]?.isProductListEmpty == false
        } else synchronized(activeProducts) { !activeProducts.isEmpty() }
    }

    // -- Search and queries ----------------------------------------------------------------

    suspend fun searchProducts(
        semantic: SemanticManager?,
        keyword: String?,
        nameOnly: Boolean,
        callback: (List<Product>) -> Unit
    ) {
        // Runs on IO, and the callback always receives its list on the main thread. The nameOnly
        // path matches names only and skips both semantic search and the timing log.
        withContext(Dispatchers.IO) {
            if (nameOnly) {
                val nameMatches = synchronized(activeProducts) { activeProducts.filter { nameContains(it, keyword) } }
                withContext(Dispatchers.Main) { callback.invoke(nameMatches) }
                return@withContext nameMatches
            }

            // These values are used only to build the timing line logged at the end.
            val action: AppLog.LogTag = AppLog.LogTag.Semantic
            val operation = "Search $keyword"
            val startTime = System.currentTimeMillis()
            val message: AtomicReference<String> = AtomicReference<String>()

            val (desc, results) = when {
                keyword == null -> "null" to emptyList<Product>()
                else -> {
                    // Semantic path: SemanticManager supplies similar SKUs, and each SKU is mapped
                    // to a product in activeProducts; SKUs with no product are dropped. If
                    // semantic is null or no SKU resolves, the keyword is matched against name,
                    // author, tags, tag labels and aliases instead. For example, if the SKUs "a1"
                    // and "b2" come back and only "a1" exists, the result is "Semantic search"
                    // with one product.
                    val semanticResult = semantic?.let { sm ->
                        val bestMatch = fetchKeywordList(sm, keyword)
                        val items = synchronized(activeProducts) { bestMatch.mapNotNull { activeProducts.findBySku(it) } }
                        items.takeIf { it.isNotEmpty() }?.let { "Semantic search" to it }
                    }
                    semanticResult ?: (
                    "Traditional search" to synchronized(activeProducts) { activeProducts.filter { matchesQuery(it, keyword) } }
                    )
                }
            }

            // launch posts the callback to the main thread without waiting, so the summary below
            // is built while it runs.
            launch(Dispatchers.Main) { callback.invoke(results) }

            val timing = "$desc. ${results.size} products found."
            // When the Semantic tag is disabled, the summary is returned without logging.
            // Otherwise it logs something like "Search sea: 42 ms; return = Semantic search. 1
            // products found." message was set just before, so the "return =" part is always
            // present.
            if (action.isEnabled == false) {
                return@withContext timing
            } else {
                message.set(timing)
                return@withContext AppLog.debug(action, "$operation: ${System.currentTimeMillis() - startTime} ms${message.get().let { if (it == null) null else "; return = $it" } ?: ""}").let { message.get() }
            }
        }
    }

    /**
     * Case-insensitive substring match. A null or empty query never matches, so an empty name
     * search returns no products rather than all of them.
     */
    private fun nameContains(product: Product, query: String?): Boolean {
        if (query == null || query.isEmpty()) return false
        val q = query.lowercase()
        val name = product.name?.lowercase()
        return name != null && name.contains(q)
    }

    /**
     * Checks the name, then the author, then the tag, tagLabel and alias elements, returning true
     * on the first hit. Elements that are not Strings are ignored.
     */
    private fun matchesQuery(product: Product, query: String?): Boolean {
        if (query == null || query.isEmpty()) return false
        val q = query.lowercase()
        if (nameContains(product, query)) return true
        product.author?.lowercase()?.let { if (it.contains(q)) return true }
        if (product.tag?.any { (it as? String)?.lowercase()?.contains(q) == true } == true) return true
        if (product.tagLabel?.any { (it as? String)?.lowercase()?.contains(q) == true } == true) return true
        return product.alias?.any { (it as? String)?.lowercase()?.contains(q) == true } == true
    }

    /**
     * Returns false for a null sku or when no Google account name is found. Otherwise it loads the
     * list with force set, which reads only the spare copy, and checks the product ids stored for
     * that account.
     */
    suspend fun isLimitFree(context: Context, sku: String?): Boolean {
        if (sku == null) return false
        val email = AccountUtils.Instance.getGoogleAccountName(context) ?: return false
        val list = loadLimitFreeList(context, true)
        return list?.getProductIds(email)?.contains(sku) ?: false
    }

    /**
     * Searches only the given type's catalog, not the merged list, and returns null when that
     * catalog is not loaded.
     */
    fun findProductByPackageName(type: ProductType?, packageName: String): Product? {
        return type?.let { productCache[it] }?.productList?.findByPackageName(packageName)
    }

    fun findProductBySku(type: ProductType?, sku: String): Product? {
        return type?.let { productCache[it] }?.productList?.findBySku(sku)
    }

    /**
     * First tries the classified list cached under sku. Failing that, it asks ProductRecommender
     * for products similar to the sku's product and stores the answer under sku, so the next call
     * returns it directly. Returns null when the type or its catalog is missing.
     */
    @JvmStatic
    fun getProductsById(type: ProductType?, sku: String): ProductList? {
        if (type == null) return null
        val cached = productCache[type] ?: return null
        AppLog.debug(AppLog.LogTag.DynamicQuery, "Get $type list : $sku")
        var classification = cached.getClassifiedList(sku)
        if (classification != null) {
            // An empty classified list is treated as absent, so the recommender is asked again.
            if (classification.isEmpty()) classification = null
            if (classification != null) return classification
        }
        val products = cached.productList ?: return null
        val selected = products.findBySku(sku)
        val suggestions = ProductRecommender.INSTANCE.findSimilarProducts(selected, products)
        if (suggestions != null) {
            productCache[type]?.putClassifiedList(sku, suggestions)
            return suggestions
        }
        return null
    }

    /**
     * The older detail page's form of getProductsById: looks the similar products up off the main
     * thread and hands them to the callback on it.
     */
    fun loadProductInfo(type: ProductType?, sku: String, callback: ProductCallbacks.OnProductInfoLoaded) {
        // A new scope is created for each call and nothing here cancels it, so the lookup and the
        // callback finish independently of the caller.
        CoroutineScope(Dispatchers.IO).launch {
            val products = getProductsById(type, sku)
            withContext(Dispatchers.Main) { callback.onProductInfoLoaded(products) }
        }
    }

    // -- Updates flow -----------------------------------------------------------------------

    suspend fun refreshAll(context: Context, skipCheck: Boolean = false) {
        // skipCheck is also passed as force to each loader. With data already present this returns
        // at once; with no data, the catalogs and keywords are read from their spare copies only.
        if (skipCheck && hasData()) {
            // Data already loaded — skip
            return
        }
        // Sequential: fetchProductData uses productCache (not thread-safe).
        val themeData = fetchProductData(context, ProductType.Theme, skipCheck)
        val wallpaperData = fetchProductData(context, ProductType.Wallpaper, skipCheck)
        // The list is rebuilt under its lock, so a concurrent search sees either the old list or
        // the new one, never a partial list. For example, 3 themes and 2 wallpapers give 5
        // products sorted by name.
        synchronized(activeProducts) {
            activeProducts.clear()
            themeData?.productList?.let { activeProducts.addAll(it) }
            wallpaperData?.productList?.let { activeProducts.addAll(it) }
            if (activeProducts.size > 1) {
                activeProducts.sortWith(NameComparator())
            }
        }
        // Keywords load only after both catalogs; queryThemePacks runs last.
        loadSearchKeywords(context, skipCheck)
        BroadcastHelper.getInstance(context).queryThemePacks()
    }

    /**
     * Only when merged products exist, this creates a SemanticManager, initializes it and releases
     * it on IO.
     */
    suspend fun prefetch(context: Context) = withContext(Dispatchers.IO) {
        if (hasData()) {
            val semanticMgr = SemanticManager(context)
            semanticMgr.initialize()
            semanticMgr.release()
        }
    }

    /**
     * Returns without changes when no device info is cached. The result is stored only when it is
     * non-null, so a total failure keeps the previous channel catalog.
     */
    suspend fun fetchBelneRex(context: Context, force: Boolean = false) {
        val info = DeviceInfoCache.load(context) ?: return
        val source = OnlineData(ApiEndpoint.BelneRexList, info)
        val result: ChannelCatalog? = when {
            force -> {
                val reader = source.getSpareReader(context)
                if (reader != null) {
                    AppLog.warn(AppLog.LogTag.OnlineDataDownload, "Directly use spare data of ${source.api}.")
                    parseWallpaperList(reader, source)
                } else null
            }
            else -> {
                val notCached = !source.isCached(context)
                val stale = source.isCacheStale(context)
                // Refresh when there is no disk cache, or when it is stale and the source reports
                // changes. isModified is only called for a stale cache, and a stale but unchanged
                // cache keeps the in-memory value.
                val mustRefresh = notCached || (stale && source.isModified(context))
                // Even without a refresh, the first call finds belneRexCache empty and falls
                // through to loadReader.
                val cached = belneRexCache.get()?.takeIf { !mustRefresh }
                if (cached != null) {
                    AppLog.warn(AppLog.LogTag.OnlineDataDownload, "Use cache data of ${source.api}.")
                    cached
                } else {
                    // use closes the reader. A parse error or empty content gives null, which
                    // leads to the spare fallback.
                    val parsed = source.loadReader(context, mustRefresh)?.use { parseWallpaperList(it, source) }
                    if (parsed != null) {
                        // Only a successful parse is copied to spare, so the spare copy holds the
                        // last data that parsed.
                        source.backupToSpare(context)
                        parsed
                    } else {
                        val spareReader = source.getSpareReader(context)
                        AppLog.warn(AppLog.LogTag.OnlineDataDownload, "Fail to get data of ${source.api} so use the spare data.")
                        spareReader?.let { parseWallpaperList(it, source) }
                    }
                }
            }
        }
        result?.let { belneRexCache.set(it) }
    }

    // -- Freshness and new-content tracking -------------------------------------------------

    @JvmStatic
    fun isInstalled(context: Context?, type: ProductType): Boolean {
        // Reads the hasNewProducts flag for type; false when there is no context.
        return context?.let { PreferenceStore(it).hasNewProducts(type) } ?: false
    }

    @JvmStatic
    fun needsUpdate(context: Context?, type: ProductType): Boolean {
        // Reads the hasNewProductsInAll flag for type; false when there is no context.
        return context?.let { PreferenceStore(it).hasNewProductsInAll(type) } ?: false
    }

    /**
     * Resets the count and both new-product flags for type.
     */
    @JvmStatic
    fun clearNewState(context: Context?, type: ProductType) {
        context?.let {
            PreferenceStore(it).apply {
                setNewProductCount(type, 0)
                setHasNewProducts(type, false)
                setHasNewProductsInAll(type, false)
            }
        }
    }

    @JvmStatic
    fun clearNewFlag(context: Context?, type: ProductType) {
        // Clears only the per-type flag, leaving hasNewProductsInAll set as well.
        context?.let {
            PreferenceStore(it).setHasNewProducts(type, false)
            // Don't reset productCount
        }
    }

    fun getNewCount(context: Context?, type: ProductType): Int {
        return context?.let { PreferenceStore(it).getNewProductCount(type) } ?: 0
    }

    // -- Wallpaper channel access -----------------------------------------------------------

    val currentProducts get() = belneRexCache.get()?.wallpaperList

    /**
     * Returns null until fetchBelneRex has stored a channel catalog.
     */
    fun getCurrentProductsOf(sku: String?) = belneRexCache.get()?.getClassifiedList(sku)

    val currentLabel get() = belneRexCache.get()?.version ?: ""

    val currentConfig get() = belneRexCache.get()?.channelList

    // -- Keywords ---------------------------------------------------------------------------

    suspend fun loadSearchKeywords(context: Context, force: Boolean = false): List<String> {
        // Returns an empty list when device info is missing or every source fails; searchCache is
        // then left as it was.
        val info = DeviceInfoCache.load(context) ?: return emptyList()
        val source = OnlineData(ApiEndpoint.Search, info)
        val result: List<String>? = when {
            force -> {
                source.getSpareReader(context)?.let {
                    AppLog.warn(AppLog.LogTag.OnlineDataDownload, "Directly use spare data of ${source.api}.")
                    parseKeywords(it)
                }
            }
            else -> {
                val notCached = !source.isCached(context)
                val stale = source.isCacheStale(context)
                val refresh = notCached || (stale && source.isModified(context))
                val cached = searchCache.get()?.takeIf { !refresh }
                if (cached != null) {
                    AppLog.warn(AppLog.LogTag.OnlineDataDownload, "Use cache data of ${source.api}.")
                    cached
                } else {
                    val parsed = source.loadReader(context, refresh)?.use {
                        // An empty list counts as a failure, so the spare copy is tried.
                        // parseKeywords also returns an empty list when it throws.
                        parseKeywords(it).takeIf { list -> list.isNotEmpty() }
                    }
                    if (parsed != null) {
                        source.backupToSpare(context)
                        parsed
                    } else {
                        val spareReader = source.getSpareReader(context)
                        AppLog.warn(AppLog.LogTag.OnlineDataDownload, "Fail to get data of ${source.api} so use the spare data.")
                        // The spare result may be an empty list; it is still cached and returned.
                        spareReader?.let { parseKeywords(it) }
                    }
                }
            }
        }
        result?.let { searchCache.set(it) }
        return result ?: emptyList()
    }

    /**
     * Flattens the values of findSimilar: each value that is a List contributes its String
     * elements and other values are skipped. For example, {a:["x","y"], b:["z"]} gives
     * ["x","y","z"]. An empty result is stored as null, so it is asked again next time.
     */
    private suspend fun fetchKeywordList(semantic: SemanticManager, keyword: String): List<String> {
        keywordCache[keyword]?.let { return it }
        val result = semantic.findSimilar(keyword).values.flatMap { (it as? List<*>)?.filterIsInstance<String>() ?: emptyList() }
        keywordCache[keyword] = result.takeIf { it.isNotEmpty() }
        return result
    }

    // -- Limit-free query -------------------------------------------------------------------

    suspend fun loadLimitFreeList(context: Context, force: Boolean = false): LimitFreeData? {
        // Device info only gates the call; the limit-free source is created without it.
        val info = DeviceInfoCache.load(context) ?: return null
        val source = OnlineData(ApiEndpoint.LimitFree, null)
        val result: LimitFreeData? = when {
            force -> {
                // The spare reader only confirms that a spare copy exists; the data is loaded from
                // the spare file.
                source.getSpareReader(context)?.let {
                    AppLog.warn(AppLog.LogTag.OnlineDataDownload, "Directly use spare data of ${source.api}.")
                    source.getSpareFile(context)?.let { file ->
                        LimitFreeData().also { data -> data.loadFrom(file) }
                    }
                }
            }
            else -> {
                val notCached = !source.isCached(context)
                val stale = source.isCacheStale(context)
                val refresh = notCached || (stale && source.isModified(context))
                val cached = limitFreeCache.get()?.takeIf { !refresh }
                if (cached != null) {
                    AppLog.warn(AppLog.LogTag.OnlineDataDownload, "Use cache data of ${source.api}.")
                    cached
                } else {
                    // The downloaded file is read even when no reader was returned
                    val parsed = source.loadReader(context, refresh).use {
                        // The data is read from the cache file through LimitFreeData.loadFrom
                        // rather than from the reader.
                        source.getCacheFile(context)?.let { file ->
                            LimitFreeData().also { data -> data.loadFrom(file) }
                        }
                    }
                    if (parsed != null) {
                        source.backupToSpare(context)
                        parsed
                    } else {
                        source.getSpareReader(context)
                        AppLog.warn(AppLog.LogTag.OnlineDataDownload, "Fail to get data of ${source.api} so use the spare data.")
                        // Fallback: the spare file is loaded directly.
                        source.getSpareFile(context)?.let { file -> LimitFreeData().also { data -> data.loadFrom(file) } }
                    }
                }
            }
        }
        result?.let { limitFreeCache.set(it) }
        return result
    }

    // -- Private methods --------------------------------------------------------------------

    private fun createSource(type: ProductType, info: DeviceInfo): OnlineData {
        // The when is used as a value, so it must cover every ProductType. Theme maps to
        // ZipThemeList and Wallpaper to WallpaperList.
        val api = when (type) {
            ProductType.Theme -> ApiEndpoint.ZipThemeList
            ProductType.Wallpaper -> ApiEndpoint.WallpaperList
        }
        return OnlineData(api, info)
    }

    private suspend fun fetchProductData(context: Context, type: ProductType, force: Boolean): CatalogData? {
        val info = DeviceInfoCache.load(context) ?: return null
        val source = createSource(type, info)
        val result: CatalogData? = when {
            force -> {
                val reader = source.getSpareReader(context)
                if (reader != null) {
                    AppLog.warn(AppLog.LogTag.OnlineDataDownload, "Directly use spare data of ${source.api}.")
                    parseThemeData(reader, source)
                } else null
            }
            else -> {
                val notCached = !source.isCached(context)
                val stale = source.isCacheStale(context)
                val mustRefresh = notCached || (stale && source.isModified(context))
                val cached = productCache[type]?.takeIf { !mustRefresh }
                if (cached != null) {
                    AppLog.warn(AppLog.LogTag.OnlineDataDownload, "Use cache data of ${source.api}.")
                    cached
                } else {
                    // Only a fresh parse updates the new-product count and removes every banner
                    // image URL from the ImageLoader disk cache. The spare fallback below does
                    // neither.
                    val parsed = source.loadReader(context, mustRefresh)?.use { reader ->
                        parseThemeData(reader, source)?.also {
                            updateNewCount(context, type, it.productList)
                            val imgLoader = ImageLoader.getInstance(null)
                            listOf(it.bannerList, it.highlightedBannerList, it.searchBannerList)
                                .flatten()
                                .forEach { item -> imgLoader.removeDiskCache((item as Banner).imageUrl) }
                        }
                    }
                    if (parsed != null) {
                        source.backupToSpare(context)
                        parsed
                    } else {
                        val spareReader = source.getSpareReader(context)
                        AppLog.warn(AppLog.LogTag.OnlineDataDownload, "Fail to get data of ${source.api} so use the spare data.")
                        spareReader?.let { parseThemeData(it, source) }
                    }
                }
            }
        }
        // productCache changes only when a result exists, so a failed load keeps the previous
        // catalog.
        return result?.also { productCache[type] = it }
    }

    /**
     * A null source gives null. An empty product list also counts as a failure, and any exception
     * is logged and turns into null. Closing the JsonReader closes the underlying reader too.
     */
    private fun parseThemeData(reader: Reader, source: OnlineData?): CatalogData? {
        val src = source ?: return null
        return try {
            JsonReader(reader).use { jr ->
                ProductDataParser(src).readItem(jr).build()
            }.takeIf { !it.isProductListEmpty }
        } catch (e: Exception) {
            AppLog.errorWithThrowable(AppLog.LogTag.OnlineDataParser, "Fail to parse product data of ${src.api}. ${e.message}", e)
            null
        }
    }

    private fun parseWallpaperList(reader: Reader, source: OnlineData?): ChannelCatalog? {
        val src = source ?: return null
        return try {
            JsonReader(reader).use { jr ->
                WallpaperListParser(src).readItem(jr).convert()
            }.takeIf { !it.isContentEmpty }
        } catch (e: Exception) {
            AppLog.errorWithThrowable(AppLog.LogTag.OnlineDataParser, "Fail to parse product data of ${src.api}. ${e.message}", e)
            null
        }
    }

    /**
     * saveHistory returns the count used here as produced. The count is reset to 0, with the flags
     * untouched, when the stored value is negative or produced equals the list size. When produced
     * is positive, the count is added to and both flags are set. For example, previous 2 and
     * produced 3 with 10 products gives 5; produced 10 of 10 gives 0; produced 0 changes nothing.
     */
    private fun updateNewCount(context: Context?, type: ProductType, newList: ProductList?) {
        context ?: return
        val prefs = PreferenceStore(context)
        val produced = ThemeDatabaseHelper(context).saveHistory(newList)
        val previous = prefs.getNewProductCount(type)
        AppLog.debug(AppLog.LogTag.OnlineDataDownload, "$type current new product count = $produced, last new product count = $previous")
        if (previous < 0 || produced == newList!!.size) {
            AppLog.debug(AppLog.LogTag.OnlineDataDownload, "$type new product count is set to 0.")
            prefs.setNewProductCount(type, 0)
        } else if (produced > 0) {
            prefs.setNewProductCount(type, previous + produced)
            prefs.setHasNewProducts(type, true)
            prefs.setHasNewProductsInAll(type, true)
        }
    }

    /**
     * Elements that are not Strings are dropped, and any exception gives an empty list.
     */
    private fun parseKeywords(reader: Reader): List<String> {
        return try {
            JsonReader(reader).use { jr ->
                KeywordsParser().readItem(jr).filterIsInstance<String>()
            }
        } catch (e: Exception) {
            AppLog.errorWithThrowable(AppLog.LogTag.OnlineDataParser, "Fail to parse keywords ${e.message}", e)
            emptyList()
        }
    }

    // ── Product comparator ──────────────────────────────────────────────────

    private class NameComparator : Comparator<Product> {
        /**
         * compareValues puts null names first and compares names with String.compareTo, so the
         * order is case-sensitive: "Zebra" sorts before "apple".
         */
        override fun compare(a: Product, b: Product): Int =
            compareValues(a.name, b.name)
    }
}
