/*
 * Resolves the theme content server's base URL and builds request URLs for its endpoints. It also
 * downloads files, reads remote Last-Modified times and finds the country code from a redirect.
 * Every network method uses the same pattern: it opens an HttpURLConnection with a 5 s connect and
 * 30 s read timeout, catches and logs any exception, and disconnects in finally. If the call took
 * 300 ms or more, it logs the elapsed time. buildRequestUrl can send probe requests through
 * buildDataFileName, so building a URL is itself blocking network I/O.
 */
package app.product.data

import analytics.tracking.EventTracker
import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.net.Uri
import network.NetworkUtils
import app.support.AppLog
import app.support.FileUtils
import java.io.File
import java.io.InputStream
import java.net.HttpURLConnection
import java.net.URL
import java.util.Locale
import java.util.concurrent.atomic.AtomicBoolean

object RemoteThemeData {

    /**
     * System property that points the content server elsewhere, for example a local test server
     * ("http://127.0.0.1:8080/Rel/App/"); it is read on every call. Unset, the CDN is used.
     */
    const val BASE_URL_PROPERTY = "themeapp.content.baseUrl"

    /**
     * The content server base URL: the [BASE_URL_PROPERTY] setting, else the CDN default.
     */
    @JvmStatic
    fun getBaseUrl(): String = System.getProperty(BASE_URL_PROPERTY)?.takeIf { it.isNotEmpty() } ?: defaultBaseUrl

    /**
     * Lazy evaluation runs DefaultBaseUrl only on first use, after that lambda property has been
     * initialized, and then caches the result for the life of the object; getBaseUrl still checks
     * the system property on every call.
     */
    private val defaultBaseUrl: String by lazy { DefaultBaseUrl() }

    /**
     * A non-empty suffix from NetworkUtils replaces the whole Rel/App/ path, so the suffix must
     * end with a slash for the endpoint paths appended later to form valid URLs.
     */
    private val DefaultBaseUrl = {
        val pathSuffix = NetworkUtils.getPathSuffix()
        if (pathSuffix.isNotEmpty()) {
            "https://cdn.themedata.example/$pathSuffix"
        } else {
            "https://cdn.themedata.example/Rel/App/"
        }
    }

    /**
     * Returns the country code taken from the server's redirect target, or an empty string if
     * there is no redirect, too few path segments or any exception.
     */
    fun fetchCountryCode(): String {
        val action = "Get IP country "
        val startTime = System.currentTimeMillis()
        var resultCode: String? = null
        var connection: HttpURLConnection? = null
        try {
            // With an override base the country path is appended to it; otherwise the fixed
            // Rel/App/ CDN URL is used, whatever path suffix defaultBaseUrl would pick.
            val url = URL(System.getProperty(BASE_URL_PROPERTY)?.takeIf { it.isNotEmpty() }?.let { "${it}ThemeData/cy/com.example.themeapp" }
                ?: "https://cdn.themedata.example/Rel/App/ThemeData/cy/com.example.themeapp")
            connection = url.openConnection() as HttpURLConnection
            connection.connectTimeout = 5000
            connection.readTimeout = 30000
            // Redirects must not be followed, so that the Location header of the first response
            // stays readable instead of being replaced by the target's response.
            connection.instanceFollowRedirects = false
            // Reading a header sends the request implicitly; the result is null when the response
            // has no Location header.
            val redirectUrl = connection.getHeaderField("Location")
            if (!redirectUrl.isNullOrEmpty()) {
                // The redirect target carries the country code as its fifth path segment
                resultCode = Uri.parse(redirectUrl).pathSegments.getOrNull(4)
            }
            // An unrecognized code is only logged and reported to analytics; it is still returned
            // to the caller.
            if (resultCode != null && !isKnownCountryCode(resultCode)) {
                AppLog.error(AppLog.LogTag.HttpUtils, "Get unknown country code: $resultCode")
                EventTracker.INSTANCE.logInvalidCountry()
            }
        } catch (e: Exception) {
            AppLog.errorWithThrowable(AppLog.LogTag.HttpUtils, "$action${e.message}", e)
        } finally {
            connection?.disconnect()
        }
        val usedTime = System.currentTimeMillis() - startTime
        if (usedTime >= 300L) {
            AppLog.debug(AppLog.LogTag.HttpUtils, "$action: $usedTime ms")
        }
        return resultCode ?: ""
    }

    /**
     * Returns an empty string for null data or an empty base. The list and search endpoints map to
     * static gzip files, LimitFree maps to a fixed file with no locale, and all other endpoints
     * get a query-string URL.
     */
    fun buildRequestUrl(data: OnlineData?): String {
        if (data == null || data.getBaseUrl().isEmpty()) {
            return ""
        }
        return when (data.api) {
            ApiEndpoint.ZipThemeList -> buildDataFileName(data.getBaseUrl(), "ThemeData/ThemeApp/theme_list", data.locale)
            ApiEndpoint.WallpaperList -> buildDataFileName(data.getBaseUrl(), "ThemeData/ThemeWallpaper/theme_list", data.locale)
            ApiEndpoint.BelneRexList -> buildDataFileName(data.getBaseUrl(), "ThemeData/ThemeWallpaper/channel_list", data.locale)
            ApiEndpoint.LimitFree -> "${data.getBaseUrl()}ThemeData/ThemeApp/limit_free_data"
            ApiEndpoint.Search -> buildDataFileName(data.getBaseUrl(), "ThemeData/ThemeApp/search", data.locale)
            else -> {
                // Query parameters are added in a fixed order and only when non-empty. For
                // example, Theme with suffix "123" and locale en_US gives base + path +
                // "?sku=123&language=en_US".
                val builder = Uri.parse(data.getBaseUrl()).buildUpon()
                builder.appendPath(data.api.path)
                val suffix = data.suffix
                if (!suffix.isNullOrEmpty()) {
                    // Only these four endpoints use the suffix; for any other endpoint a non-empty
                    // suffix is silently dropped.
                    val queryKey = when (data.api) {
                        ApiEndpoint.Theme -> "sku"
                        ApiEndpoint.ThemePrefectureList -> "prefectureId"
                        ApiEndpoint.ThemeCategoryList -> "categoryId"
                        ApiEndpoint.ThemeTagSearch -> "search"
                        else -> null
                    }
                    if (queryKey != null) {
                        builder.appendQueryParameter(queryKey, suffix)
                    }
                }
                // Locale.toString gives a combined value such as "en_US", unlike the file names,
                // which split language and country.
                data.locale?.let {
                    builder.appendQueryParameter("language", it.toString())
                }
                if (data.country.isNotEmpty()) {
                    builder.appendQueryParameter("country", data.country)
                }
                if (data.sdkVersion.isNotEmpty()) {
                    builder.appendQueryParameter("sdkVersion", data.sdkVersion)
                }
                if (data.appVersion.isNotEmpty()) {
                    builder.appendQueryParameter("apkVersion", data.appVersion)
                }
                if (data.deviceName.isNotEmpty()) {
                    builder.appendQueryParameter("modelName", data.deviceName)
                }
                if (data.currency.isNotEmpty()) {
                    builder.appendQueryParameter("currency", data.currency)
                }
                if (data.screenSize.isNotEmpty()) {
                    builder.appendQueryParameter("screenSize", data.screenSize)
                }
                builder.build().toString()
            }
        }
    }

    /**
     * Probes for the most specific file first and falls back step by step. For example, with
     * locale ja_JP and prefix ".../search" it tries "search-ja_JP.json.gz", then
     * "search-ja.json.gz", and otherwise returns "search.json.gz" without checking it. A locale
     * with an empty country still probes a name ending in "-ja_.json.gz". Each probe is a full
     * request.
     */
    private fun buildDataFileName(rootUrl: String, prefix: String, locale: Locale?): String {
        if (locale != null) {
            val language = locale.language.lowercase(Locale.US)
            val country = locale.country.uppercase(Locale.US)
            var fileName = "$rootUrl$prefix-$language" + "_$country" + ".json.gz"
            if (checkUrlAvailable(fileName)) {
                return fileName
            }
            fileName = "$rootUrl$prefix-$language" + ".json.gz"
            if (checkUrlAvailable(fileName)) {
                return fileName
            }
        }
        return rootUrl + prefix + ".json.gz"
    }

    @JvmStatic
    fun downloadFile(urlString: String?, dst: File?): File? {
        return downloadFileCancellable(urlString, dst, null)
    }

    /**
     * Cancellation is checked before anything starts and again before the response is read, but
     * not while the stream is copied. It returns dst only after a successful copy; a missing or
     * failed response, or a failed copy, deletes dst. An exception is logged and yields null
     * without deleting dst.
     */
    fun downloadFileCancellable(urlString: String?, dst: File?, isCancelled: AtomicBoolean?): File? {
        if (isCancelled != null && isCancelled.get()) {
            return null
        }
        val action = "Request $urlString"
        val startTime = System.currentTimeMillis()
        var result: File? = null
        if (!urlString.isNullOrEmpty()) {
            var connection: HttpURLConnection? = null
            try {
                val url = URL(urlString)
                connection = url.openConnection() as HttpURLConnection
                connection.connectTimeout = 5000
                connection.readTimeout = 30000
                connection.useCaches = false
                // Short-circuiting means a cancelled call never sends the request, because
                // isSuccessfulResponse is what triggers it.
                val inputStream: InputStream? = if ((isCancelled == null || !isCancelled.get()) && isSuccessfulResponse(connection)) {
                    connection.inputStream
                } else null
                if (inputStream == null) {
                    val forcedStopMessage = "Unable to download data"
                    AppLog.warn(AppLog.LogTag.OnlineDataDownload, "$forcedStopMessage from $urlString. Forced stop = ${isCancelled?.get()}")
                    dst?.delete()
                } else {
                    // use closes the stream whether or not the copy succeeds.
                    inputStream.use {
                        if (FileUtils.INSTANCE.copyStreamToFile(it, dst)) {
                            result = dst
                        } else {
                            dst?.delete()
                        }
                    }
                }
            } catch (e: Exception) {
                AppLog.errorWithThrowable(AppLog.LogTag.HttpUtils, "$action ${e.message}", e)
            } finally {
                connection?.disconnect()
            }
        }
        val usedTime = System.currentTimeMillis() - startTime
        if (usedTime >= 300L) {
            AppLog.debug(AppLog.LogTag.HttpUtils, "$action : $usedTime ms")
        }
        return result
    }

    /**
     * Returns the Last-Modified time in milliseconds. HttpURLConnection reports 0 when the header
     * is absent, so a missing header, an empty URL and a failure all give the same 0.
     */
    fun getRemoteTimestamp(urlString: String?): Long {
        val action = "Get timestamp of $urlString"
        val startTime = System.currentTimeMillis()
        var result: Long? = null
        if (!urlString.isNullOrEmpty()) {
            var connection: HttpURLConnection? = null
            try {
                val url = URL(urlString)
                connection = url.openConnection() as HttpURLConnection
                connection.connectTimeout = 5000
                connection.readTimeout = 30000
                connection.useCaches = false
                result = connection.lastModified
            } catch (e: Exception) {
                AppLog.errorWithThrowable(AppLog.LogTag.HttpUtils, "$action ${e.message}", e)
            } finally {
                connection?.disconnect()
            }
        }
        val usedTime = System.currentTimeMillis() - startTime
        if (usedTime >= 300L) {
            AppLog.debug(AppLog.LogTag.HttpUtils, "$action : $usedTime ms")
        }
        return result ?: 0L
    }

    @JvmStatic
    fun isNetworkConnected(context: Context?): Boolean {
        // A null context, a missing service or no active network gives false; a network that is
        // only CONNECTING also counts as not connected.
        return context?.run {
            val connectivity = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
            connectivity?.activeNetworkInfo?.state == NetworkInfo.State.CONNECTED
        } ?: false
    }

    /**
     * Compares case-insensitively against the two-letter ISO 3166 codes, so "jp" and "JP" both
     * match, while an empty or null value never does.
     */
    private fun isKnownCountryCode(countryCode: String?): Boolean {
        if (countryCode.isNullOrEmpty()) {
            return false
        }
        val code = countryCode.lowercase(Locale.US)
        return Locale.getISOCountries().any { it.lowercase(Locale.US) == code }
    }

    /**
     * Checks that a file exists by making a full GET and reading its status; the body is never
     * read. An empty URL or any exception yields false.
     */
    private fun checkUrlAvailable(urlString: String?): Boolean {
        val action = "Check $urlString"
        val startTime = System.currentTimeMillis()
        var checkResult: Boolean? = null
        var connection: HttpURLConnection? = null
        if (!urlString.isNullOrEmpty()) {
            try {
                val url = URL(urlString)
                connection = url.openConnection() as HttpURLConnection
                connection.connectTimeout = 5000
                connection.readTimeout = 30000
                connection.useCaches = false
                checkResult = isSuccessfulResponse(connection)
            } catch (e: Exception) {
                AppLog.errorWithThrowable(AppLog.LogTag.HttpUtils, "$action ${e.message}", e)
            } finally {
                connection?.disconnect()
            }
        }
        val usedTime = System.currentTimeMillis() - startTime
        if (usedTime >= 300L) {
            AppLog.debug(AppLog.LogTag.HttpUtils, "$action : $usedTime ms")
        }
        return checkResult ?: false
    }

    /**
     * Only 200 and 201 count as success, so 204, 206 and any unfollowed redirect are treated as
     * failures and logged.
     */
    private fun isSuccessfulResponse(connection: HttpURLConnection): Boolean {
        val statusCode = connection.responseCode
        val isSuccess = HttpURLConnection.HTTP_OK == statusCode || HttpURLConnection.HTTP_CREATED == statusCode
        if (!isSuccess) {
            AppLog.warn(AppLog.LogTag.OnlineDataDownload, "Download ${connection.url} error ${connection.responseCode}")
        }
        return isSuccess
    }
}
