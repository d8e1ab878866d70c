/*
 * Ranks catalog products by semantic similarity to a search query. `initialize` fills the shared
 * `store` for each product type, first from a saved sentence-to-SKU mapping and otherwise by
 * embedding product texts and category names. `findSimilar` may translate the query, embeds it,
 * scores it against every store entry, then normalizes and ranks the scores. Embeddings come from
 * the shared `SemanticCache` or, on a miss, from the embedding service. The `initializing` flag
 * makes `findSimilar` return an empty map while `initialize` is running.
 */
package app.semantic

import android.content.Context
import app.catalog.Product
import app.catalog.ProductList
import app.semantic.ipc.SemanticQueryService
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import app.ranking.LanguageIndex
import app.ranking.ScoreMap
import app.ranking.TextEmbedding
import app.product.data.ProductRepository
import app.support.AppLog
import app.support.AppLog.LogTag
import app.ranking.EmbeddingEntry
import app.support.MiscPreferences
import app.support.TextSpans
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicReference

/**
 * Semantic translation manager.
 */
class SemanticManager(private val context: Context) {

    companion object {
        /**
         * One `SemanticCache` is shared by every `SemanticManager`; `obtain` creates it on first
         * use.
         */
        private var instance: SemanticCache? = null
        private val initializing = AtomicBoolean(false)
        /**
         * Lives in the companion, so the index built by `initialize` is visible to any manager
         * instance.
         */
        private val store = LanguageIndex()

        private fun obtain(context: Context): SemanticCache {
            return instance ?: SemanticCache(context).also { instance = it }
        }
    }

    private val cache: SemanticCache by lazy { obtain(context) }

    private val service: EmbeddingService by lazy { EmbeddingService(context) }

    private val database by lazy { MlKitServiceClient(context) }

    /**
     * Translate query.
     */
    private fun translateQuery(query: String) = database.translate(query) { keyword ->
        val targetLanguage = store.resolveLanguage()
        // The lambda approves translation only when the store has a non-empty resolved language
        // that differs from the value the client passes in.
        AppLog.debug(LogTag.Semantic, "Current data is $targetLanguage and keyword is $keyword")
        (targetLanguage.isNotEmpty() && targetLanguage != keyword).also {
            if (!it) {
                AppLog.debug(LogTag.Semantic, "Don't do translation for $query.")
            }
        }
    }

    /**
     * Find semantic similar products.
     */
    suspend fun findSimilar(query: String): Map<*, *> = if (initializing.get()) emptyMap<Any?, Any?>() else withContext(Dispatchers.IO) {
        // A null or empty translation falls back to the original query.
        val keyword = translateQuery(query)?.takeIf { it.isNotEmpty() } ?: query
        val searchEmbedding = getEmbeddingVectors(keyword)
        val scores = ScoreMap()

        // Score every stored entry against the search embedding
        store.values.forEach { value ->
            val entry = value as EmbeddingEntry
            // The average and max scores are computed once per entry. The same pair is then
            // credited to every SKU of every product id in that entry.
            val avg = entry.embedding.averageScore(searchEmbedding)
            val max = entry.embedding.maxScore(searchEmbedding)
            entry.products.forEach { (id, skuList) ->
                skuList.forEach { sku ->
                    AppLog.debug(
                        LogTag.SemanticDebug,
                        "$sku \"${searchEmbedding?.text}\" <-> \"${entry.embedding.text}\" = ($avg, $max)"
                    )
                    // Scores accumulate per id and SKU, so a SKU linked to several entries
                    // receives several contributions.
                    scores.addScore(id, sku, avg, max)
                }
            }
        }

        // Normalize
        scores.normalizeScores()

        // Rank
        scores.rankProducts()
    }

    /**
     * Get embedding vectors of text, from the cache or from the service.
     */
    private fun getEmbeddingVectors(keyword: String?, s: SemanticQueryService? = null): TextEmbedding? {
        // A null or empty keyword returns null without touching the cache or the service.
        val key = keyword?.takeIf { it.isNotEmpty() } ?: return null
        // A cache hit returns early, so the service is not queried.
        cache.getEmbeddingCache()?.get(key)?.also { return it }
        // A service passed in by the caller takes precedence; `initialize` fetches it once and
        // threads it through every loader.
        return (s?.getFeatures(key) ?: service.getService()?.getFeatures(key))?.let { result ->
            TextEmbedding(key, result).also {
                // New embeddings go into the cache, and the loaders persist them with
                // `cache.commit()`.
                cache.getEmbeddingCache()?.put(it)
            }
        }
    }

    /**
     * Initialize all embeddings after application started.
     */
    suspend fun initialize() = if (initializing.getAndSet(true)) {
        // Initialized or initializing already.
    } else {
        // `getAndSet(true)` lets only the first caller do the work; a concurrent call returns
        // `Unit` at once.
        withContext(Dispatchers.IO) {
            try {
            val s = service.getService()
            // The cache is opened before the loop because every lookup below reads and writes it.
            cache.open(context, s?.label ?: "")
            for (type in Product.ProductType.values()) {
                val title = ProductRepository.getTitle(type)
                // The version concatenates title and description, e.g. title "en-US" and
                // description "v2" give "en-USv2".
                val version = title + ProductRepository.getDescription(type)
                // The index is cleared only when a previous version was recorded and it differs;
                // on a first run the stored version is empty, so nothing is cleared.
                if (store.getVersion(type).isNotEmpty() && version != store.getVersion(type)) {
                    AppLog.debug(
                        LogTag.Semantic,
                        "$type semantic cache is expired. old = ${store.getVersion(type)}, new = $version"
                    )
                    // Dropping the type's entries and its saved mapping forces the rebuild below.
                    store.removeEmptyTypes(type)
                    cache.saveMapping(type, null)
                }
                store.setVersion(type, version)
                // For example, a title of "en-US" stores the language "en".
                store.setLanguage(type, extractLanguageCode(title))
                // The saved mapping is tried first; products are embedded from the repository only
                // if it left this type empty.
                if (!store.hasProducts(type)) {
                    loadCachedMapping(s, type, version)
                    if (!store.hasProducts(type)) {
                        loadMapping(s, type)
                    }
                }
            }
            AppLog.debug(LogTag.Semantic, "Load ${store.size} semantic entries.")
            } finally {
            // Resetting the flag in `finally` re-enables `findSimilar` and later `initialize`
            // calls, even when loading threw.
            initializing.set(false)
            service.release()
            }
        }
    }

    /**
     * Release resources.
     */
    fun release() {
        service.release()
    }

    /**
     * Run [block]; when [debugTag] is enabled, log its duration and result.
     */
    private inline fun <T> measureTimeIfEnabled(debugTag: LogTag, message: String, block: () -> T): T {
        // When the tag is disabled, the block runs with no timing or logging overhead.
        if (!debugTag.isEnabled) {
            return block()
        }
        val reference = AtomicReference<T>()
        val startTime = System.currentTimeMillis()
        reference.set(block())
        val elapsed = System.currentTimeMillis() - startTime
        // `Unit` results are left out of the log line; any other result is appended as "return =
        // …".
        val result = reference.get().takeUnless { it is Unit }
        AppLog.debug(debugTag, "$message: $elapsed ms" + (result?.let { "; return = $it" } ?: ""))
        return reference.get()
    }

    /**
     * Load cached mapping of embeddings.
     */
    private fun loadCachedMapping(s: SemanticQueryService?, type: Product.ProductType, version: String) = measureTimeIfEnabled(
        debugTag = LogTag.Semantic,
        message = "Load cached mapping of sentences and $type products"
    ) {
        // Each mapping key is a sentence, and its value is the list of SKUs that use it.
        val mapping = cache.loadMapping(type, version)
        mapping.entries().forEach { mapEntry ->
            val keys = mapEntry.key
            val skuList = mapEntry.value
            // Sentences without an embedding are skipped, so their SKUs gain nothing from them.
            getEmbeddingVectors(keys, s)?.also { embedding ->
                skuList.forEach { sku ->
                    store.addSku(type, sku, embedding)
                }
            }
        }
        // Persists the embeddings that `getEmbeddingVectors` added during the loop.
        cache.commit()
        "version = ${mapping.getVersion()}, count = ${mapping.size}"
    }

    /**
     * Load mapping of embeddings.
     */
    private fun loadMapping(s: SemanticQueryService?, type: Product.ProductType) = measureTimeIfEnabled(
        debugTag = LogTag.Semantic,
        message = "Load mapping of sentences and $type products"
    ) {
        // Three sources feed the index: each product's own sentences, the summary groups and the
        // metadata groups. For groups, the group name is embedded and attached to every product in
        // that group.
        ProductRepository.getProducts(type)?.forEach {
            embedProductSentences(s, type, it)
        }
        ProductRepository.getSummary(type)?.forEach { g ->
            ProductRepository.getProductsById(type, g.getId())?.also { list ->
                embedCategory(s, type, g.getName(), list)
            }
        }
        ProductRepository.getMetadata(type)?.forEach { b ->
            ProductRepository.getProductsById(type, b.getId())?.also { list ->
                embedCategory(s, type, b.getName(), list)
            }
        }
        cache.commit()
        // The mapping is built from the filled store and saved, so the next start can use
        // `loadCachedMapping` with the same version.
        val mapping = store.buildProductIndex(type)
        cache.saveMapping(type, mapping)
        "version = ${mapping.getVersion()}, count = ${mapping.size}"
    }

    /**
     * Get embeddings of product's sentences.
     */
    private fun embedProductSentences(
        s: SemanticQueryService?,
        type: Product.ProductType,
        product: Product
    ) = measureTimeIfEnabled(
        debugTag = LogTag.SemanticDebug,
        message = "Get embeddings of ${product.getSku()}'s sentences"
    ) {
        // Collect the product's texts.
        val lines = arrayListOf<String?>()
        lines.add(product.getName())
        lines.add(product.getAuthor())
        lines.add(product.getGameName())
        // The HTML description becomes plain text split on newlines, so each line is embedded
        // separately.
        lines.addAll(TextSpans.fromHtml(product.getDesc()).toString().split("\n"))
        // `filterIsInstance` drops any non-string tag, label or alias elements.
        lines.addAll(product.getTag().orEmpty().filterIsInstance<String>())
        lines.addAll(product.getTagLabel().orEmpty().filterIsInstance<String>())
        lines.addAll(product.getAlias().orEmpty().filterIsInstance<String>())
        // Null fields are dropped here. Empty strings still reach `getEmbeddingVectors`, which
        // returns null, and that null is passed to `addSku`.
        lines.filterNotNull().forEach { line ->
            store.addSku(type, product.getSku(), getEmbeddingVectors(line, s))
        }
    }

    /**
     * Get embeddings of category.
     */
    private fun embedCategory(
        s: SemanticQueryService?,
        type: Product.ProductType,
        category: String?,
        products: ProductList
    ) = measureTimeIfEnabled(
        debugTag = LogTag.SemanticDebug,
        message = "Get embeddings of category : $category"
    ) {
        // One embedding of the category name is shared by every product in the list; a null name
        // yields a null embedding.
        val embedding = getEmbeddingVectors(category, s)
        // Fill map
        products.forEach { product ->
            store.addSku(type, product.getSku(), embedding)
        }
    }

    /**
     * Extract the lower-case language code from a name like "xx-YY".
     */
    private fun extractLanguageCode(name: String) = Regex("""([a-zA-Z]+)(?:-.+)?""").find(name)?.groupValues?.let {
        // The regex is not anchored, so it takes the first run of letters: "zh-TW" gives "zh",
        // "English" gives "english", and a name with no letters gives "".
        if (it.size > 1) {
            it[1].lowercase()
        } else {
            null
        }
    } ?: ""

    /**
     * Request install language pack.
     *
     * @param callback Receiving `onConfirm` and `onCanceled`.
     */
    fun requestLanguagePack(callback: (Boolean, () -> Unit, () -> Unit) -> Unit) {
        database.requestLanguagePack { languageCode, forceUpdate, installPack ->
            val localCache = MiscPreferences(context)
            // A code equal to the stored one was already confirmed or rejected, so no prompt is
            // shown.
            if (languageCode == localCache.getRequireLanguageModeDownload()) {
                AppLog.debug(LogTag.Semantic, "Don't need to require language pack $languageCode.")
                return@requestLanguagePack
            }
            val defaultLanguage = store.resolveLanguage()
            // A prompt is shown only when the store's language is known and differs from the
            // offered pack.
            if (defaultLanguage.isNotEmpty() && defaultLanguage != languageCode) {
                localCache.setRequireLanguageModeDownload(null)
                // The callback gets `!forceUpdate` first, then confirm and cancel actions. Both
                // actions record the code, so the same pack is not offered again.
                callback(!forceUpdate, {
                    localCache.setRequireLanguageModeDownload(languageCode)
                    installPack()
                }, {
                    AppLog.debug(LogTag.Semantic, "Reject language pack $languageCode.")
                    localCache.setRequireLanguageModeDownload(languageCode)
                })
            } else {
                // The stored code is cleared so that a later different store language can trigger
                // a prompt.
                localCache.setRequireLanguageModeDownload(null)
                AppLog.debug(LogTag.Semantic, "Don't need language pack $languageCode.")
            }
        }
    }
}
