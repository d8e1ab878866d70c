/*
 * Builds a DeviceInfo from network, locale, package and billing sources and keeps it in a
 * process-wide AtomicReference so later loads skip the work. load returns the cached value if one
 * exists. Otherwise, when a context is given and the network is up, it gathers the fields on the
 * IO dispatcher, saves the result through PreferenceStore, and caches it only when it is marked
 * stable. In every other case load returns the last saved DeviceInfo. clear drops the cached
 * value, so the next load rebuilds it.
 */
package app.product.data

import android.content.Context
import android.content.res.Configuration
import android.os.Build
import app.support.ApkUtils
import app.support.AppLog
import app.support.AppLog.LogTag.DynamicQuery
import app.support.AppLog.LogTag.OnlineDataDownload
import app.support.DeviceInfo as SupportDeviceInfo
import billing.PurchaseManager
import java.util.Currency
import java.util.Locale
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object DeviceInfoCache {
    private val cached = AtomicReference<DeviceInfo?>(null)

    fun clear() {
        AppLog.debug(OnlineDataDownload, "Clear device info cache")
        cached.set(null)
    }

    /**
     * The check and the later set are separate steps, so concurrent calls may each build a value.
     * An unstable result is returned and saved but not cached, so each call fetches again until a
     * stable one is built.
     */
    suspend fun load(context: Context?): DeviceInfo? {
        cached.get()?.let { return it }
        var deviceInfo: DeviceInfo? = null
        if (context != null && RemoteThemeData.isNetworkConnected(context)) {
            deviceInfo = withContext(Dispatchers.IO) {
                var stable = true
                // An empty country code means the lookup gave nothing, so the result is marked
                // unstable.
                val countryCode = RemoteThemeData.fetchCountryCode().also {
                    if (it.isEmpty()) stable = false
                }
                val cdnHost = RemoteThemeData.getBaseUrl()
                val language = Locale.getDefault()
                val deviceName = Build.DEVICE
                val screenSize = computeScreenSize(context)
                // This value is always empty, so toString leaves it out.
                val sdkVersion = ""
                val appVersion = ApkUtils.getVersionName(context)
                // The billing currency is used when it is non-empty and leaves stable unchanged.
                // Otherwise the currency comes from the country code (for example "JP" gives
                // "JPY") or from the default locale, and stable is cleared. If any step throws,
                // for example when Currency.getInstance rejects a locale without a supported
                // country, the error is logged and "USD" is used.
                val currency = try {
                    PurchaseManager.getOrCreateInstance(context)
                        ?.getCurrencyCode()
                        ?.takeIf { it.isNotEmpty() } ?: Currency.getInstance(
                        countryCode.takeIf { it.isNotEmpty() }?.let { Locale("", it) } ?: Locale.getDefault()
                    ).currencyCode.also {
                        // a currency derived from the country or locale is not treated as stable
                        stable = false
                    }
                } catch (e: Exception) {
                    AppLog.errorWithThrowable(DynamicQuery, "Fail to get currency code. " + e.message, e)
                    stable = false
                    "USD"
                }
                DeviceInfo(
                    stable = stable,
                    cdnHost = cdnHost,
                    language = language,
                    country = countryCode,
                    deviceName = deviceName,
                    screenSize = screenSize,
                    sdkVersion = sdkVersion,
                    appVersion = appVersion,
                    currency = currency,
                    cid = SupportDeviceInfo.vendorCid.orEmpty(),
                    systemFeatures = SupportDeviceInfo.getSystemFeatures(context)
                )
            }
            // The value is saved even when unstable, so the offline fallback in the return below
            // gets the most recent build.
            PreferenceStore(context).apply {
                setLastDeviceInfo(deviceInfo)
            }
            if (deviceInfo.stable) {
                cached.set(deviceInfo)
            }
            AppLog.debug(OnlineDataDownload, "Update device info : $deviceInfo")
        }
        // When online this is the value just built; otherwise it is the saved one, which may be
        // null.
        return deviceInfo ?: PreferenceStore(context).getLastDeviceInfo()
    }

    private fun computeScreenSize(context: Context): String {
        // Only the size bits of screenLayout are compared; an undefined size gives "", which
        // toString skips.
        return when (context.resources.configuration.screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK) {
            Configuration.SCREENLAYOUT_SIZE_SMALL -> "smallScreens"
            Configuration.SCREENLAYOUT_SIZE_NORMAL -> "normalScreens"
            Configuration.SCREENLAYOUT_SIZE_LARGE -> "largeScreens"
            Configuration.SCREENLAYOUT_SIZE_XLARGE -> "xlargeScreens"
            else -> ""
        }
    }
}
