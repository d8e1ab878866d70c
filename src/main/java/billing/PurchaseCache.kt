/*
 * Caches Play Billing product details and purchased SKUs in memory, tagged with a version, a
 * locale and a timestamp, and stores them in an encrypted JSON file. The Context constructor
 * restores that file, and any read failure wipes both memory and file through clear. Callers add
 * details and SKUs, ask isStale with the current version and locale, and call saveToFile to write
 * it all back. Products round-trip as the JSON string taken from each ProductDetails and rebuilt
 * by the reflective ProductParser.
 */
package billing

import android.content.Context
import android.util.JsonReader
import android.util.JsonToken
import android.util.JsonWriter
import app.support.AppLog
import app.support.CryptoUtils
import app.support.FileUtils
import com.android.billingclient.api.ProductDetails
import java.io.File

/**
 * Google 商店商品資訊快取
 * 商品資訊可用於付費介面顯示與購買操作
 */
class PurchaseCache(private var version: String? = null, private var locale: String? = null, private var timestamp: Long = 0) {
    /**
     * Keyed by productId, so a later entry with the same id replaces the earlier one, both on
     * restore and in addProductDetails.
     */
    private val productDetails = HashMap<String, ProductDetails>()
    private val purchasedSkus: MutableSet<String?> = HashSet<String?>()

    constructor(context: Context?) : this() {
        if (context != null) restoreFromFile(context)
    }

    /**
     * 讀取本機商品儲存內容
     */
    private fun restoreFromFile(context: Context) {
        val file: File? = FileUtils.getPurchaseGoogleFile(context)
        if (file != null) try {
            JsonReader(CryptoUtils.openReader(context, file, 1)).use { reader ->
                reader.beginObject()
                while (reader.hasNext()) {
                    val name: String = reader.nextName()
                    // A null timestamp, version or locale matches none of the guarded branches and
                    // is skipped by skipValue, leaving the field at its current value.
                    if (("timestamp" == name) && (reader.peek() != JsonToken.NULL)) {
                        timestamp = reader.nextLong()
                    } else if (("version" == name) && (reader.peek() != JsonToken.NULL)) {
                        version = reader.nextString()
                    } else if (("locale" == name) && (reader.peek() != JsonToken.NULL)) {
                        locale = reader.nextString()
                    } else if ("product" == name) {
                        reader.beginArray()
                        while (reader.hasNext()) {
                            val jsonStr: String = reader.nextString()
                            val details: ProductDetails? = ProductParser.parse(jsonStr)
                            // A product that cannot be rebuilt aborts the whole restore, and the
                            // catch below then clears the cache and deletes the file.
                            if (details == null) throw Exception("Wrong ProductDetails json format")
                            productDetails.put(details.productId, details)
                        }
                        reader.endArray()
                    } else if ("purchase" == name) {
                        reader.beginArray()
                        while (reader.hasNext()) purchasedSkus.add(reader.nextString())
                        reader.endArray()
                    } else {
                        reader.skipValue()
                    }
                }
                reader.endObject()

                // A file with no products counts as a failed restore, so it is discarded as well.
                if (productDetails.isEmpty()) throw Exception("ProductDetails is empty")
                AppLog.info(AppLog.LogTag.PurchaseManager, "Restore purchase cache. (" + timestamp + "; " + version + "; " + locale + ")")
            }
        }
        catch (throwable: Throwable) {
            AppLog.error(AppLog.LogTag.PurchaseManager, "Fail to restore purchase cache. " + throwable.message)
            clear(context)
        }
    }

    /**
     * 由於 ProductDetails 對於 jsonString 沒有提供 getter 方法
     * 只好從其 toString 中解析出 jsonString
     */
    private fun extractJsonString(detail: ProductDetails): String {
        // Non-greedy match up to the first '}' directly followed by a quote; an empty string is
        // returned when nothing matches.
        val regex: Regex = "jsonString='(\\{.*?\\})'".toRegex()
        val match = regex.find(detail.toString())
        return match?.groupValues?.getOrNull(1) ?: ""
    }

    /**
     * 加入商品資訊
     */
    fun addProductDetails(productDetails: List<ProductDetails>?) {
        productDetails?.takeIf { it.isNotEmpty() }?.let {
            it.forEach { detail ->
                this.productDetails.put(detail.productId, detail)
            }
        }
    }

    /**
     * The timestamp keeps its value, but isStale still returns true afterwards because version
     * becomes null.
     */
    fun clear(context: Context) {
        version = null
        locale = null
        productDetails.clear()
        purchasedSkus.clear()
        FileUtils.deletePurchaseFile(context)

        AppLog.info(AppLog.LogTag.PurchaseManager, "Clear Google billing cache.")
    }

    fun getProductDetails(sku: String?): ProductDetails? {
        return productDetails.get(sku)
    }

    /**
     * Returns the formatted price of the one-time purchase offer, or null for an unknown SKU or a
     * product without such an offer.
     */
    fun getOfferToken(sku: String?): String? {
        val productInfo: ProductDetails? = getProductDetails(sku)
        return productInfo?.oneTimePurchaseOfferDetails?.formattedPrice
    }

    /**
     * 暫存若超過兩小時視為過期，
     * 或語言發生變化，也要立刻重新更新
     */
    fun isStale(version: String?, locale: String?): Boolean {
        // 版本號或語言變動馬上重新更新
        if (this.version.isNullOrEmpty() || this.version != version
            || this.locale.isNullOrEmpty() || this.locale != locale) return true

        // 7200000 ms is two hours: a timestamp from 7200001 ms ago is stale, while one from
        // exactly 7200000 ms ago is not.
        return (System.currentTimeMillis() - timestamp) > 7200000L
    }

    fun isPurchased(sku: String?): Boolean {
        return purchasedSkus.contains(sku)
    }

    /**
     * Save cache to file
     */
    fun saveToFile(context: Context) {
        val file: File? = FileUtils.getPurchaseGoogleFile(context) ?: return
        // The old file is removed first, and if that deletion fails the save is skipped and the
        // old file stays.
        if (file!!.exists() && !file.delete()) return

        try {
            JsonWriter(CryptoUtils.openWriter(context, file, 1)).use { writer ->
                writer.beginObject().name("timestamp").value(timestamp)
                writer.name("version").value(version)
                writer.name("locale").value(locale)

                writer.name("product")
                writer.beginArray()
                // Each product is stored as its JSON string, which ProductParser turns back into a
                // ProductDetails on restore.
                for (product in productDetails.values) {
                    writer.value(extractJsonString(product))
                }
                writer.endArray()
                writer.name("purchase")
                writer.beginArray()
                for (sku in purchasedSkus) writer.value(sku)
                writer.endArray()

                writer.endObject()

                AppLog.info(AppLog.LogTag.PurchaseManager, "Save purchase cache. (" + timestamp + "; " + version + "; " + locale + ")")
            }
        }
        catch (throwable: Throwable) {
            // Errors are only logged, and the in-memory cache is left unchanged.
            AppLog.error(AppLog.LogTag.PurchaseManager, "Fail to save purchase cache. " + throwable.message)
        }
    }

    fun addPurchasedSku(sku: String) {
        purchasedSkus.add(sku)

        // The SKU is recorded even when no details are cached for it; that case is only logged.
        if (!productDetails.containsKey(sku)) AppLog.error(AppLog.LogTag.PurchaseManager, "Set an unknown SKU " + sku + " to be purchased")
    }

    /**
     * 由於 ProductDetails 的建構子是 private，
     * 這裡利用反射建立自訂的解析器
     */
    companion object ProductParser {
        /**
         * Calls the single-String constructor of ProductDetails through reflection; any exception,
         * including one thrown by the constructor, yields null.
         */
        fun parse(json: String): ProductDetails? {
            return try {
                val constructor = ProductDetails::class.java.getDeclaredConstructor(String::class.java)
                constructor.isAccessible = true
                constructor.newInstance(json)
            } catch (e: Exception) {
                null
            }
        }
    }
}
