/*
 * Backs the product detail screen: it fills one shared ProductInfo from the installed theme pack
 * and from the online product repository, loads previews and sound samples, picks the action
 * button state and starts downloads. Each loader runs its work on the IO dispatcher inside
 * viewModelScope and hands the result to a callback on the main thread. initLocalInfo and
 * initOnlineInfo each chain to the other once when isDefault is true, so either one can start a
 * full load. The busy flag stops refreshButton runs from overlapping, and logged times each step.
 */
package com.teltario.themeapp.ui.detailpage

import android.app.Application
import android.util.Size
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import app.catalog.Product
import app.catalog.ProductList
import app.product.data.ProductRepository
import app.support.ApkUtils
import app.support.AppLog
import app.support.BitmapUtils
import app.support.FileUtils
import app.support.SoundSetter
import app.theme.ThemeInstaller
import app.theme.ThemePackManager
import app.theme.ThemePacks
import analytics.tracking.EventTracker
import billing.PurchaseManager
import com.teltario.themeapp.downloader.Downloader
import com.teltario.themeapp.ui.detailpage.ButtonDashboard.ButtonState
import app.system.SystemTheme
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import ui.dialog.ProductInfo
import java.util.concurrent.atomic.AtomicBoolean

/**
 * ViewModel for the detail page.
 */
@Suppress("UNCHECKED_CAST")
class DetailViewModel(application: Application) : AndroidViewModel(application) {

    private val appContext get() = getApplication<Application>().applicationContext

    /**
     * Written by initLocalInfo and initOnlineInfo from IO coroutines and read by every other
     * method, which sees whatever those calls have set so far.
     */
    val state = ProductInfo()
    /**
     * Replaced with ThemeInstaller's items on each local load; left untouched when the package
     * name is null or empty.
     */
    val items = ArrayList<Any>()

    /**
     * Taken by refreshButton with getAndSet, so a call made while it is set does nothing at all.
     */
    private val busy = AtomicBoolean(false)

    fun isBusy(): Boolean = busy.get()

    fun loadPreviews(param: Int, preferLocal: Boolean, callback: (List<String>, Size?) -> Unit) {
        viewModelScope.launch(Dispatchers.IO) {
            val (list, sizeOfFirst) = logged("Get previews") { computePreviews(param, preferLocal) }
            withContext(Dispatchers.Main) { callback(list, sizeOfFirst) }
        }
    }

    /**
     * Local mode reads previews from the theme file found by displayName. Online Theme products
     * get filtered screenshots, and other types get the raw screenshots. A size is found only in
     * local mode, from the first non-MP4 entry decoded as an asset; a zero width or height yields
     * null.
     */
    private fun computePreviews(param: Int, preferLocal: Boolean): Pair<List<String>, Size?> {
        var list: List<String> = if (preferLocal) {
            ThemePacks.instance.getPreviews(appContext, FileUtils.findThemeFile(appContext, state.displayName), param, Product.ProductType.Theme == state.pricing) as List<String>
        } else if (Product.ProductType.Theme == state.pricing) {
            ThemePacks.instance.filterPreviews(appContext, state.getScreenshots(param)) as List<String>
        } else state.getScreenshots(param) as List<String>

        var sizeOfFirst: Size? = null
        if (preferLocal) {
            (list.firstOrNull { !FileUtils.INSTANCE.isMp4File(it) })?.let {
                BitmapUtils.decodeAsset(appContext, state.displayName, it, null)?.let { bmp ->
                    sizeOfFirst = Size(bmp.width, bmp.height).let { s -> if (s.width > 0 && s.height > 0) s else null }
                }
            }
        }
        return list to sizeOfFirst
    }

    /**
     * The nullable repository result is passed through to the callback unchanged.
     */
    fun loadCurrentInfo(callback: (ProductList?) -> Unit) {
        viewModelScope.launch(Dispatchers.IO) {
            ProductRepository.getProductsById(state.pricing, state.slug).let { withContext(Dispatchers.Main) { callback(it) } }
        }
    }

    fun loadSounds(preferLocal: Boolean, onLoading: (() -> Unit)?, callback: (Map<String, String>) -> Unit) {
        // In this case the callback runs at once on the caller's thread and onLoading is never
        // called.
        if (!preferLocal && state.metadata.isEmpty()) callback(emptyMap())
        else {
            onLoading?.invoke()
            viewModelScope.launch(Dispatchers.IO) {
                logged("Get sounds (local = $preferLocal)") {
                    if (preferLocal) ThemePacks.instance.getSoundPreviews(appContext, state.displayName, state.versionName) as Map<String, String>
                    else SoundSetter.getSoundPreviews(appContext, state.displayName, state.versionName, state.metadata as Map<String, String>)
                }.let { withContext(Dispatchers.Main) { callback(it) } }
            }
        }
    }

    /**
     * A null or empty package name skips the local lookup but still goes on to the online load or
     * the callback. With isDefault, initOnlineInfo is then called with isDefault false, so each
     * source is queried once. For example, initOnlineInfo(type, slug) stores onlineInfo, then
     * calls initLocalInfo(onlineInfo.packageName, false), which invokes the callback on Main.
     */
    fun initLocalInfo(packageName: String?, isDefault: Boolean = true, callback: (ProductInfo) -> Unit) {
        viewModelScope.launch(Dispatchers.IO) {
            logged("Init local info of $packageName") {
                packageName?.takeIf { it.isNotEmpty() }?.let { packageName ->
                    val isSystemTheme = SystemTheme.isSystemTheme(packageName)
                    state.setLocalInfo(ThemePackManager.queryPack(appContext, packageName))
                    // System themes read the archive from the system theme file, and others from
                    // the existing theme file for the package.
                    state.setPackageInfo(ApkUtils.getArchiveInfo(appContext, if (isSystemTheme) FileUtils.INSTANCE.getSystemThemeFile(packageName) else FileUtils.INSTANCE.getExistingThemeFile(appContext, packageName)))
                    items.clear()
                    items.addAll(ThemeInstaller(appContext).loadItems(packageName))
                }

                // initOnlineInfo starts its own coroutine, so the time logged here covers only the
                // local part.
                if (isDefault) initOnlineInfo(state.pricing, state.slug, false, callback)
                else withContext(Dispatchers.Main) { callback(state) }
            }
        }
    }

    fun initOnlineInfo(productType: Product.ProductType?, slug: String?, isDefault: Boolean = true, callback: (ProductInfo) -> Unit) {
        viewModelScope.launch(Dispatchers.IO) {
            logged("Init online info of $slug") {
                state.setOnlineInfo(ProductRepository.findProductBySku(productType, slug.orEmpty()))
                if (isDefault) initLocalInfo(state.onlineInfo?.packageName, false) { callback(state) }
                else viewModelScope.launch(Dispatchers.Main) { callback(state) }
            }
        }
    }

    fun refreshButton(onPreExecute: () -> Unit, callback: (ButtonState) -> Unit) {
        // The state is checked here and again inside the IO block, because it can change between
        // the two checks.
        if (!state.isEmpty() && !busy.getAndSet(true)) {
            viewModelScope.launch(Dispatchers.Main) {
                onPreExecute()
                var phase2 = false
                val buttonState = withContext(Dispatchers.IO) {
                    logged("Refresh button") {
                        if (state.isEmpty()) ButtonState.Illegal
                        else {
                            // The order sets priority. A running download wins over an installed
                            // pack. An installed pack gives Apply when up to date and Update
                            // otherwise. Then a free item gives Free, and working billing gives
                            // Buy.
                            when {
                                Downloader.isDownloading(appContext, state.authorUrl) -> ButtonState.Downloading
                                ThemePackManager.queryPack(appContext, state.displayName) != null -> if (state.isUpToDate()) ButtonState.Apply else ButtonState.Update
                                state.isAvailable() -> ButtonState.Free
                                PurchaseManager.isAvailable() -> ButtonState.Buy.also { phase2 = true }
                                else -> ButtonState.Illegal
                            }
                        }
                    }
                }
                // Cleared before the callback, so the callback may call refreshButton again.
                busy.set(false)
                callback(buttonState)

                // A purchasable item may already be owned; confirm with the billing service
                if (phase2) {
                    withContext(Dispatchers.IO) {
                        // The callback can therefore fire twice, first with Buy and then with
                        // Purchased. It stays at Buy when the service is null or the slug is not
                        // purchased.
                        PurchaseManager.getInstance()?.loadProductDetails { service ->
                            service?.takeIf { it.isPurchased(state.slug) }?.let {
                                viewModelScope.launch(Dispatchers.Main) { callback(ButtonState.Purchased) }
                            }
                        }
                    }
                }
            }
        }
    }

    fun downloadTheme() {
        viewModelScope.launch {
            // The downloader is told whether the installed pack can be upgraded. The limit event,
            // when it applies, is logged before the general download event.
            Downloader.download(appContext, state.toModel(), ThemePackManager.instance.canUpgrade(appContext, state.displayName))
            if (ProductRepository.isLimitFree(appContext, state.slug)) EventTracker.INSTANCE.logDownloadLimit(state.slug)
            EventTracker.INSTANCE.logDownload(state.slug)
        }
    }

    // Times the action and logs the duration when detail-page logging is enabled
    private inline fun <T> logged(tag: String, action: () -> T): T {
        // With logging off, the action runs untimed. With it on, a non-null, non-Unit result is
        // appended, as in "Get previews: 12 ms; return = …".
        val result = if (AppLog.LogTag.DetailPage.isEnabled) {
            val start = System.currentTimeMillis()
            action().also {
                val duration = System.currentTimeMillis() - start
                AppLog.debug(AppLog.LogTag.DetailPage, "$tag: $duration ms".let { str -> if (it != null && it !is Unit) """$str; return = $it""" else str })
            }
        } else action()
        return result
    }
}
