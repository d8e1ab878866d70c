/*
 * Purchased themes are loaded and downloaded here, and a LiveData bit mask in flags keeps each
 * kind of load from running twice at once: bit 1 guards refreshThemes and bit 2 guards loadThemes.
 * tryAcquireFlag sets a bit before a load starts. releaseFlagAndRun clears it on the main thread
 * and then hands the result to the caller's callback. refreshThemes matches featured themes
 * against purchase details and current downloads to build PurchaseInfo entries. downloadItem
 * either starts a download or opens the store page.
 */
package app.purchase

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import analytics.tracking.EventTracker
import billing.PurchaseManager
import app.catalog.Product
import app.database.DownloadedListDao
import app.download.DownloadInfo
import app.product.data.ProductRepository
import app.support.AppLog
import app.support.AppLog.LogTag
import app.support.ThemeIntents
import app.theme.ThemePackManager
import com.teltario.themeapp.downloader.Downloader
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class ThemeDownloadViewModel(application: Application) : AndroidViewModel(application) {
    // Bit mask of the loads that are currently running
    val flags = MutableLiveData(0)

    /**
     * If the bit is already set, this returns false and changes nothing, so a repeated request is
     * dropped; otherwise it ORs the bit in. For example, flags 2 and flag 1 give 2 and 1 = 0, so
     * flags becomes 3 and it returns true. It assigns LiveData.value, so it must run on the main
     * thread.
     */
    private fun tryAcquireFlag(flag: Int): Boolean {
        val current = flags.value
        return if (current != null && (current and flag) != 0) {
            false
        } else {
            flags.value = (flags.value ?: 0) or flag
            true
        }
    }

    /**
     * The bit is cleared by ANDing with its inverse (flags 3, flag 1 gives 2), and block runs
     * after that in the same main-thread coroutine, so the callback already sees the load as
     * finished.
     */
    private fun releaseFlagAndRun(flag: Int, block: () -> Unit) {
        viewModelScope.launch(Dispatchers.Main) {
            flags.value = flags.value?.and(flag.inv()) ?: 0
            block()
        }
    }

    fun isItemDownloaded(packageName: String?): Boolean {
        if (appContext == null) return false
        // This is true only when a non-empty package name has a first row in the downloaded list;
        // a null or empty name, no row, or an exception from the query gives false.
        return runCatching {
            val dao = DownloadedListDao(appContext)
            val cursor = packageName?.takeIf { it.isNotEmpty() }
                ?.let { dao.queryByPackageName(it) }
            cursor?.use { it.moveToFirst() }
        }.getOrNull() ?: false
    }

    private fun resolveItemName(item: Product): String {
        // The cover path is used if it is non-empty, then the first preview entry if it is a
        // String, and otherwise an empty string.
        return item.getCoverPath()?.takeIf { it.isNotEmpty() } ?: (item.getPreviewPath(0).firstOrNull() as? String).orEmpty()
    }

    private val appContext
        get() = getApplication<Application>().applicationContext

    fun downloadItem(item: PurchaseInfo) {
        // An empty URL sends the user to the store page for the package instead of downloading.
        item.getUrl().takeIf { it.isNotEmpty() }?.let { url ->
            AppLog.debug(LogTag.Purchased, "Download $url")
            viewModelScope.launch {
                Downloader.download(appContext, item.toProductItem(), false)
                // The download-limit event is logged only after the download call returns, and
                // only for limit-free SKUs.
                if (ProductRepository.isLimitFree(appContext, item.getSku())) {
                    EventTracker.INSTANCE.logDownloadLimit(item.getSku())
                }
            }
        } ?: ThemeIntents.INSTANCE.openStorePage(appContext, item.getPackageName())
        // This runs for every item, whether a download started or the store page opened.
        EventTracker.INSTANCE.logDownload(item.getSku())
    }

    fun downloadItems(items: List<PurchaseInfo>) {
        for (item in items) {
            downloadItem(item)
        }
    }

    fun loadThemes(callback: (List<DownloadInfo>) -> Unit) {
        // If bit 2 is already held, the call returns and the callback is never invoked. The
        // download list is read on the calling thread.
        if (tryAcquireFlag(2)) {
            val downloads = Downloader.getDownloadsByType(appContext, Product.ProductType.Theme)
            releaseFlagAndRun(2) { callback(downloads) }
        }
    }

    fun refreshThemes(refreshPacks: Boolean, callback: (PurchaseHistory) -> Unit) {
        if (tryAcquireFlag(1)) {
            viewModelScope.launch(Dispatchers.IO) {
                if (refreshPacks) {
                    ThemePackManager.instance.clearCache(Product.ProductType.Theme)
                    ThemePackManager.listPacks(appContext, Product.ProductType.Theme)
                }
                val featured = ProductRepository.getFeatured(Product.ProductType.Theme)
                val purchaseManager = PurchaseManager.getInstance()
                // This path still releases bit 1 and calls back with an empty history and a zero
                // count, so the caller is not left waiting.
                if (purchaseManager == null || featured.isNullOrEmpty()) {
                    releaseFlagAndRun(1) { callback(PurchaseHistory(emptyList<PurchaseInfo>(), 0)) }
                    return@launch
                }
                // Bit 1 stays set until this callback finishes.
                purchaseManager.loadProductDetails { details ->
                    val downloadList = Downloader.getDownloadsByType(appContext, Product.ProductType.Theme)
                    var totalDownload = 0
                    // Only featured themes that the details report as purchased are kept; null
                    // details keep none.
                    val result = featured.filter { details?.isPurchased(it.getSku()) ?: false }
                        .map { product ->
                            val processing = downloadList.firstOrNull {
                                // Any download for the same package whose status is not 16 counts
                                // as in progress.
                                it.getStatus() != 16 && product.getPackageName() == it.getPackageName()
                            }
                            when {
                                // In-progress wins over downloaded, and only the else branch
                                // counts. For example, three purchased themes where one is
                                // downloading, one is downloaded and one is neither give
                                // totalDownload 1.
                                processing != null -> PurchaseInfo(
                                    PurchaseInfo.DownloadStatus.Downloading,
                                    product.getPackageName(),
                                    product.getSku(),
                                    product.getName().orEmpty(),
                                    resolveItemName(product),
                                    product.getDownloadPath().orEmpty()
                                )
                                isItemDownloaded(product.getPackageName()) -> PurchaseInfo(
                                    PurchaseInfo.DownloadStatus.Downloaded,
                                    product.getPackageName(),
                                    product.getSku(),
                                    product.getName().orEmpty(),
                                    resolveItemName(product),
                                    product.getDownloadPath().orEmpty()
                                )
                                else -> {
                                    totalDownload++
                                    PurchaseInfo(
                                        PurchaseInfo.DownloadStatus.NotDownloaded,
                                        product.getPackageName(),
                                        product.getSku(),
                                        product.getName().orEmpty(),
                                        resolveItemName(product),
                                        product.getDownloadPath().orEmpty()
                                    )
                                }
                            }
                        }
                    releaseFlagAndRun(1) { callback(PurchaseHistory(result, totalDownload)) }
                }
            }
        }
    }

    companion object
}
