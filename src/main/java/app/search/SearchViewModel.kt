/*
 * Runs the search screen's background work. Theme items, keywords and history load on IO and
 * return on the main thread, search records are deleted, language pack readiness is relayed, and
 * product searches run. An atomic processing flag, shared by runSearch and runExclusive, lets only
 * one search run at a time and makes loads skip or drop their results while it is set.
 */
package app.search

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import app.catalog.Product
import app.database.ThemeDatabaseHelper
import app.product.data.ProductRepository
import app.semantic.SemanticManager
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class SearchViewModel(application: Application) : AndroidViewModel(application) {
    private val context get() = getApplication<Application>().applicationContext
    private val databaseHelper by lazy { ThemeDatabaseHelper(context) }
    private val semanticManager by lazy { SemanticManager(context) }
    private val isProcessing = AtomicBoolean(false)

    /**
     * Touching the lazy helpers here creates them if they were never used before they are closed.
     */
    override fun onCleared() {
        super.onCleared()
        databaseHelper.close()
        semanticManager.release()
    }

    fun observeResults(callback: (Boolean, () -> Unit, () -> Unit) -> Unit) {
        viewModelScope.launch(Dispatchers.IO) {
            // The callback gets the readiness flag plus two actions, and calling either one runs
            // request or reject on IO.
            semanticManager.requestLanguagePack { isPackReady, request, reject ->
                viewModelScope.launch(Dispatchers.Main) {
                    callback(
                        isPackReady,
                        { viewModelScope.launch(Dispatchers.IO) { request() } },
                        { viewModelScope.launch(Dispatchers.IO) { reject() } }
                    )
                }
            }
        }
    }

    fun search(query: String?, callback: () -> Unit) {
        if (query != null) {
            viewModelScope.launch(Dispatchers.IO) {
                // The record is matched by its encoded form of the query under search_string, and
                // a null query does nothing, not even the callback.
                databaseHelper.deleteSearchRecord(
                    "search_string", databaseHelper.encodeCharCodes(query)
                )
                withContext(Dispatchers.Main) { callback() }
            }
        }
    }

    // Runs the block off the main thread; the result is dropped while a search is in progress.
    private fun runExclusive(block: suspend () -> Any?, callback: (Any?) -> Unit) {
        if (!isProcessing.get()) {
            viewModelScope.launch(Dispatchers.IO) {
                val result = block()
                // Checking the flag again after the block drops a result if a search began while
                // the load ran.
                if (!isProcessing.get()) withContext(Dispatchers.Main) { callback(result) }
            }
        }
    }

    fun loadTheme(callback: (Any?) -> Unit) =
        runExclusive({ ProductRepository.getSourceItems(Product.ProductType.Theme) }, callback)

    fun loadConfig(callback: (Any?) -> Unit) =
        runExclusive({ ProductRepository.loadSearchKeywords(context) }, callback)

    fun loadHistory(callback: (Any?) -> Unit) =
        runExclusive({ databaseHelper.getSearchHistory() }, callback)

    fun runSearch(query: String?, nameOnly: Boolean, callback: (List<Product>) -> Unit) {
        // getAndSet claims the flag atomically, so a call during a running search returns without
        // ever invoking its callback.
        if (!isProcessing.getAndSet(true)) {
            viewModelScope.launch {
                ProductRepository.searchProducts(semanticManager, query, nameOnly) { result ->
                    isProcessing.set(false)
                    callback(result)
                }
            }
        }
    }
}
