package billing

import app.support.AppLog
import app.support.CryptoUtils
import org.json.JSONObject
import java.io.File

/**
 * The limit-free list: which products each account may download for free. The file is signed and
 * encrypted; CryptoUtils.decryptLimitFree checks the signature and decrypts it, and its plain form is
 * a JSON object whose keys are account emails and whose values are arrays of product ids.
 */
class LimitFreeData {
    private val productIds = HashMap<String, List<String>>()

    /**
     * A file that is missing, fails the signature check or cannot be parsed leaves the list empty.
     */
    fun loadFrom(file: File) {
        productIds.clear()
        try {
            val data = CryptoUtils.INSTANCE.decryptLimitFree(file.readBytes()) ?: run {
                AppLog.error(AppLog.LogTag.PurchaseManager, "Limit free data of ${file.name} is not verified.")
                return
            }
            val json = JSONObject(String(data, Charsets.UTF_8))
            for (email in json.keys()) {
                val ids = json.optJSONArray(email) ?: continue
                productIds[email] = (0 until ids.length()).map { ids.optString(it) }.filter { it.isNotEmpty() }
            }
        } catch (throwable: Throwable) {
            AppLog.error(AppLog.LogTag.PurchaseManager, "Fail to load limit free data. ${throwable.message}")
            productIds.clear()
        }
    }

    /**
     * The product ids free for the account, or an empty list.
     */
    fun getProductIds(email: String?): List<String> = email?.let { productIds[it] } ?: emptyList()
}
