/*
 * Loads product lists for a download screen on a background coroutine and hands them to a caller's
 * callback on the main thread. loadProducts picks a source by tab: the built-in tab gets locally
 * installed or preloaded packs, while other tabs combine the remote download list with locally
 * known packs split into upgradable and plain downloaded. The loading LiveData is set when a query
 * starts and is cleared just before the callback runs, which blocks overlapping queries. When the
 * Downloaded log tag is enabled, the same query runs timed and its duration is logged.
 */
package app.product

import android.app.Application
import android.content.Context
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.catalog.Product.ProductType
import app.download.DownloadInfo
import app.product.ThemeTabFragment.ThemeTab
import app.support.AppLog
import app.support.DeviceInfo
import app.support.WallpaperHelper
import app.system.SystemTheme
import app.theme.ThemePack
import app.theme.ThemePackManager
import com.teltario.themeapp.downloader.Downloader
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal class DownloadViewModel(
    application: Application,
) : AndroidViewModel(application) {
    /**
     * Stays true from the start of a query until its results are handed back, and loadProducts
     * ignores calls while it is true.
     */
    val loading: MutableLiveData<Boolean> =
        MutableLiveData(false)

    private val applicationInstance: Application
        get() = getApplication()

    private val appContext: Context
        get() = applicationInstance.applicationContext

    /**
     * Clears loading before running the block, so a callback that starts a new load is not
     * rejected by the guard.
     */
    private suspend fun runWithLoading(block: () -> Unit) {
        // LiveData.value may only be set on the main thread, so both the reset and the callback
        // are moved there from the IO coroutine.
        withContext(Dispatchers.Main) {
            loading.value = false
            block()
        }
    }

    private fun fetchRemoteProducts(productType: ProductType?): ArrayList<DownloadInfo> {
        return Downloader.getDownloadsByType(appContext, productType)
    }

    /**
     * Non-Theme, non-Wallpaper types (including null) give an empty list, and only Theme can get
     * the factory default entry, placed first.
     */
    private fun fetchInstalledProducts(productType: ProductType?): ArrayList<ThemePack> {
        val results = ArrayList<ThemePack>()
        if (ProductType.Theme == productType) {
            // Factory default theme entry
            if (DeviceInfo.isZs600kl || !DeviceInfo.isRogDevice(appContext)) {
                // 0xFFF0 gives every argument after the type its default value.
                results.add(ThemePack("com.teltario.res.defaulttheme", null, null, ProductType.Theme, null, null, null, null,
                    0, 0L, null, 0L, null, 0, null, null, 0xFFF0, null))
            }
        }

        val packs = when (productType) {
            ProductType.Theme -> SystemTheme.listThemes(appContext)
            ProductType.Wallpaper -> WallpaperHelper.INSTANCE.queryPreloadedWallpapers(appContext)
            else -> null
        }
        if (packs != null) {
            results.addAll(packs)
        }

        return results
    }

    /**
     * Returns two empty lists when productType is null; otherwise each pack goes into exactly one
     * list, upgradable when ThemePackManager reports it can be upgraded.
     */
    private fun partitionProducts(
        productType: ProductType?,
    ): Pair<ArrayList<ThemePack>, ArrayList<ThemePack>> {
        val downloaded = ArrayList<ThemePack>()
        val upgradable = ArrayList<ThemePack>()

        val packs = if (productType != null) {
            ThemePackManager.listPacks(appContext, productType)
        } else {
            null
        }
        if (packs != null) {
            for (pack in packs) {
                val packageName = pack.packageName
                if (ThemePackManager.instance.canUpgrade(appContext, packageName)) {
                    upgradable.add(pack)
                } else {
                    downloaded.add(pack)
                }
            }
        }

        return Pair(downloaded, upgradable)
    }

    /**
     * The callback gets (remote, upgradable, downloaded); on the built-in tab the first two are
     * empty and the installed packs come third.
     */
    fun loadProducts(
        productType: ProductType?,
        tab: ThemeTab?,
        callback: (List<DownloadInfo>, List<ThemePack>, List<ThemePack>) -> Unit,
    ) {
        // A null value also passes this check, so only a true value blocks a new query.
        if (loading.value != true) {
            loading.value = true
            // Product queries touch package and download data, so they run on the IO dispatcher
            // rather than the main thread.
            viewModelScope.launch(Dispatchers.IO) {
                val logTag =
                    AppLog.LogTag.Downloaded
                if (!logTag.isEnabled) {
                    if (tab == ThemeTab.BuiltIn) {
                        val installed = fetchInstalledProducts(productType)
                        runWithLoading {
                            callback(emptyList(), emptyList(), installed)
                        }
                    } else {
                        val remote = fetchRemoteProducts(productType)
                        val (downloaded, upgradable) = partitionProducts(productType)

                        // Drops from downloaded any pack that the remote list also holds: with
                        // remote A and downloaded A and B, downloaded becomes just B. Upgradable
                        // is not filtered.
                        for (downloadedItem in remote) {
                            downloaded.removeIf { it.packageName == downloadedItem.packageName }
                        }

                        runWithLoading {
                            callback(remote, upgradable, downloaded)
                        }
                    }
                } else {
                    // Same query, timed and logged
                    val debugResult0 = AtomicReference<Any?>()
                    val debugStartTime0 = System.currentTimeMillis()

                    if (tab == ThemeTab.BuiltIn) {
                        val installed = fetchInstalledProducts(productType)
                        runWithLoading {
                            callback(emptyList(), emptyList(), installed)
                        }
                    } else {
                        val remote = fetchRemoteProducts(productType)
                        val (downloaded, upgradable) = partitionProducts(productType)

                        for (downloadedItem in remote) {
                            downloaded.removeIf { it.packageName == downloadedItem.packageName }
                        }

                        runWithLoading {
                            callback(remote, upgradable, downloaded)
                        }
                    }

                    // The result is always Unit, so the "; return =" suffix is never added and the
                    // log reads e.g. "Query downloaded products: 42 ms".
                    debugResult0.set(Unit)
                    val debugEndTime0 = System.currentTimeMillis()
                    val debugValue0 = debugEndTime0 - debugStartTime0
                    AppLog.debug(
                        logTag,
                        "Query downloaded products" + ": " + debugValue0 + " ms" + (debugResult0.get().takeIf { it !is Unit }?.let { "; return = $it" } ?: "")
                    )
                }
            }
        }
    }
}
