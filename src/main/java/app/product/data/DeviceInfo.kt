/*
 * Holds a snapshot of device, locale and build attributes and converts it to and from a JSON
 * object with snake_case keys. fromJson and toJson use the same keys, but timestamp is never
 * written, so every parsed copy gets the current time instead. Both conversions swallow errors:
 * fromJson gives null for null, non-object or incomplete input, and toJson gives an empty string.
 * toString builds an underscore-joined key that hashes cdnHost through AppLog.
 */
package app.product.data

import app.support.AppLog
import org.json.JSONArray
import org.json.JSONObject
import org.json.JSONTokener
import java.util.Locale

data class DeviceInfo(
    val stable: Boolean,
    val cdnHost: String,
    val language: Locale,
    val country: String,
    val deviceName: String,
    val screenSize: String,
    val sdkVersion: String,
    val appVersion: String,
    val currency: String,
    val cid: String,
    val systemFeatures: Set<String>,
    val timestamp: Long = System.currentTimeMillis(),
) {
    companion object {
        /**
         * Any missing key, wrong value type or top-level value that isn't an object throws inside
         * runCatching and ends as null; for example "[]" fails the JSONObject cast.
         */
        fun fromJson(jsonString: String?): DeviceInfo? {
            if (jsonString == null) return null
            return runCatching {
                val json = JSONTokener(jsonString).nextValue() as JSONObject
                // Because runCatching is inline, this return leaves fromJson directly, so
                // getOrNull only decides the failure case.
                return DeviceInfo(
                    stable = json.getBoolean("stable"),
                    cdnHost = json.getString("cdn_host"),
                    language = Locale.forLanguageTag(json.getString("language")),
                    country = json.getString("country"),
                    deviceName = json.getString("device_name"),
                    screenSize = json.getString("screen_size"),
                    sdkVersion = json.getString("sdk_version"),
                    appVersion = json.getString("app_version"),
                    currency = json.getString("currency"),
                    cid = json.getString("cid"),
                    systemFeatures = hashSetOf<String>().also { systemFeatures ->
                        json.getJSONArray("system_features").let array@{ array ->
                            for (i in 0 until array.length()) {
                                // The target is a HashSet, so repeated feature names collapse into
                                // one entry.
                                systemFeatures.add(array.getString(i))
                            }
                        }
                    }
                )
            }.getOrNull()
        }
    }

    fun toJson() = runCatching {
        JSONObject().apply {
            put("stable", stable)
            put("cdn_host", cdnHost)
            put("language", language.toLanguageTag())
            put("country", country)
            put("device_name", deviceName)
            put("screen_size", screenSize)
            put("sdk_version", sdkVersion)
            put("app_version", appVersion)
            put("currency", currency)
            put("cid", cid)
            put("system_features", JSONArray().apply {
                systemFeatures.forEach { put(it) }
            })
        }
    }.getOrNull()?.toString() ?: ""

    override fun toString(): String {
        val result = StringBuilder()
        // Only cdnHost, language and the non-empty listed fields go in; stable, cid and
        // systemFeatures are left out. For example, with language en_US, country "TW" and an empty
        // sdkVersion, the key reads hash_en_US_TW_device_screen_app_currency.
        result.append(with(AppLog) { cdnHost.hashHex() }).append("_$language")
        listOf(
            country,
            deviceName,
            screenSize,
            sdkVersion,
            appVersion,
            currency
        ).forEach {
            if (it.isNotEmpty()) result.append("_").append(it)
        }
        return result.toString()
    }
}
