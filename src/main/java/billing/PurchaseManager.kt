/*
 * Wraps the Play Billing client to load in-app product details, keep a PurchaseCache of purchased
 * SKUs, and run one purchase flow at a time. Every billing call goes through connect, which queues
 * callbacks in listeners and runs them all once a ready client exists or setup fails.
 * loadProductDetails refreshes the cache by chaining queryProductDetails, queryPurchases and
 * queryLegacyPurchases, and launchPurchase reads product details from that cache before starting a
 * flow. The flow's outcome arrives in onPurchasesUpdated, which verifies and acknowledges the
 * purchase and then calls notifyPurchaseResult to complete the stored pendingPurchase callback.
 * Shared state lives in atomic references, and each is also locked with synchronized on the
 * reference itself.
 */
package billing

import android.app.Activity
import android.content.Context
import android.content.Intent
import app.catalog.Product
import app.product.data.ProductRepository
import app.support.AccountUtils
import app.support.AppLog
import app.support.CryptoUtils
import app.support.DeviceInfo
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.PendingPurchasesParams
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryPurchasesParams
import com.teltario.themeapp.BroadcastHelper
import kotlinx.coroutines.runBlocking
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicReference

/**
 * Each client it builds gets this object as its PurchasesUpdatedListener, so the results of every
 * billing flow come back to onPurchasesUpdated.
 */
class PurchaseManager(private val context: Context) : PurchasesUpdatedListener {
    /**
     * A single thread runs purchase updates and legacy lookups one after another, in the order
     * they were submitted, away from the caller's thread.
     */
    private val executor = Executors.newSingleThreadExecutor()
    /**
     * True while a startConnection is in flight; compareAndSet in connect lets only one setup
     * start, and later callers just wait in listeners.
     */
    private val connecting = AtomicBoolean(false)
    /**
     * Callbacks waiting for a client; notifyListeners runs them all and then empties the list.
     */
    private val listeners = ArrayList<(BillingClient?) -> Unit>()
    /**
     * SKU and result callback of the flow in progress; while it is non-null, launchPurchaseFlow
     * refuses another launch.
     */
    private val pendingPurchase = AtomicReference<Pair<String, (Boolean, String?) -> Unit>?>()
    private val billingClient = AtomicReference<BillingClient?>()
    /**
     * Null after clearCache, which isCacheExpired treats as expired.
     */
    private val cache = AtomicReference<PurchaseCache?>()

    init {
        // Loads the cache from storage without writing it back, because saveToDisk is false.
        updateCache(PurchaseCache(context), false)
    }

    companion object {
        private var instance: PurchaseManager? = null

        fun getInstance(): PurchaseManager? = instance

        private fun setInstance(value: PurchaseManager) {
            instance = value
        }

        fun isAvailable(): Boolean = !DeviceInfo.isChinaCarrier

        fun getExistingInstance(): PurchaseManager? = getInstance()

        /**
         * Double-checked creation: the second getInstance inside the lock stops two threads from
         * both building an instance. The application context is stored, not the one passed in. A
         * null context with no instance yet returns null.
         */
        fun getOrCreateInstance(context: Context?): PurchaseManager? {
            var result = getInstance()
            if (result == null) {
                synchronized(this) {
                    result = getInstance()
                    if (result == null) {
                        context?.applicationContext?.let {
                            result = PurchaseManager(it)
                            setInstance(result!!)
                        }
                    }
                }
            }

            return result
        }
    }

    /**
     * A missing cache counts as expired; otherwise PurchaseCache.isStale compares the stored
     * version and locale with the current ones.
     */
    private fun isCacheExpired(version: String, locale: String): Boolean =
        synchronized(cache) { cache.get()?.isStale(version, locale) ?: true }

    /**
     * Combines the numeric code with its text, e.g. a canceled flow logs as "[code] billing
     * response user canceled".
     */
    private fun formatResponse(code: Int): String = "[$code] ${getResponseMessage(code)}"

    private fun getResponseMessage(code: Int): String = when (code) {
        BillingClient.BillingResponseCode.BILLING_UNAVAILABLE ->
            "billing response billing unavailable"
        BillingClient.BillingResponseCode.DEVELOPER_ERROR -> "billing response developer error"
        BillingClient.BillingResponseCode.ERROR -> "billing response error"
        BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED ->
            "billing response feature not supported"
        BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED ->
            "billing response item already owned"
        BillingClient.BillingResponseCode.ITEM_NOT_OWNED -> "billing response item not owned"
        BillingClient.BillingResponseCode.ITEM_UNAVAILABLE -> "billing response item unavailable"
        BillingClient.BillingResponseCode.NETWORK_ERROR -> "billing response network error"
        BillingClient.BillingResponseCode.OK -> "billing response OK"
        BillingClient.BillingResponseCode.SERVICE_DISCONNECTED ->
            "billing response service disconnected"
        BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE ->
            "billing response service unavailable"
        BillingClient.BillingResponseCode.USER_CANCELED -> "billing response user canceled"
        else -> "Unknown Google error $code"
    }

    /**
     * getAndSet(null) empties the pending slot before the callback runs, so each flow's callback
     * fires at most once, and a result that arrives with nothing pending is dropped. On success
     * the SKU is first recorded and saved by markConsumed.
     */
    private fun notifyPurchaseResult(success: Boolean, message: String?) {
        synchronized(pendingPurchase) {
            pendingPurchase.getAndSet(null)?.let {
                if (success) {
                    markConsumed(it.first)
                    AppLog.info(
                        AppLog.LogTag.PurchaseManager,
                        "Notify purchase of ${it.first} is success. $message"
                    )
                    it.second(true, message)
                } else {
                    AppLog.info(
                        AppLog.LogTag.PurchaseManager,
                        "Notify purchase of ${it.first} is fail. $message"
                    )
                    it.second(false, message)
                }
            }
        }
    }

    private fun notifyListeners(billingClient: BillingClient?) {
        synchronized(listeners) {
            for (listener in listeners) {
                listener(billingClient)
            }
            listeners.clear()
        }
    }

    /**
     * The work moves onto the executor. With OK and at least one purchase, each purchase is
     * handled separately. A state other than PURCHASED, such as pending, fails. An unacknowledged
     * purchase with a valid signature is acknowledged, and acknowledgePurchase reports the result
     * later. An already acknowledged purchase succeeds at once. Any other code succeeds only for
     * ITEM_ALREADY_OWNED; for example USER_CANCELED reports false with "billing response user
     * canceled".
     */
    override fun onPurchasesUpdated(billingResult: BillingResult, purchases: MutableList<Purchase>?) {
        executor.execute {
            val code = billingResult.responseCode
            AppLog.info(
                AppLog.LogTag.PurchaseManager,
                "${purchases?.size ?: "No"} purchase updated (${formatResponse(code)}) in ${Thread.currentThread()}"
            )
            if (BillingClient.BillingResponseCode.OK == code && !purchases.isNullOrEmpty()) {
                val message = getResponseMessage(code)
                for (purchase in purchases) {
                    if (Purchase.PurchaseState.PURCHASED != purchase.purchaseState) {
                        notifyPurchaseResult(false, message)
                    } else {
                        // Joined SKUs are used only in log text; the SKU recorded on success is
                        // the one stored in pendingPurchase.
                        val sku = purchase.products.joinToString()
                        if (!purchase.isAcknowledged) {
                            if (CryptoUtils.verifyGoogleLicense(purchase.originalJson, purchase.signature)) {
                                val token = purchase.purchaseToken
                                // No result is reported here; the acknowledge callback finishes
                                // the pending purchase.
                                acknowledgePurchase(token)
                            } else {
                                AppLog.error(
                                    AppLog.LogTag.PurchaseManager,
                                    "Google license verification of $sku is fail."
                                )
                                notifyPurchaseResult(false, message)
                            }
                        } else {
                            AppLog.info(
                                AppLog.LogTag.PurchaseManager,
                                "Purchase of $sku is success."
                            )
                            notifyPurchaseResult(true, message)
                        }
                    }
                }
            } else {
                notifyPurchaseResult(
                    BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED == code,
                    getResponseMessage(code)
                )
            }
        }
    }

    /**
     * Checks the product details and the activity first, then connects. Any failure before a
     * successful launch calls the listener directly and leaves pendingPurchase untouched.
     */
    private fun launchPurchaseFlow(
        activity: Activity?,
        sku: String,
        productDetails: ProductDetails?,
        listener: (Boolean, String?) -> Unit
    ) {
        if (productDetails == null || productDetails.productId.isEmpty()) {
            AppLog.error(
                AppLog.LogTag.PurchaseManager,
                "Fail to purchase $sku because product details is not found."
            )
            listener(false, "app error")
        } else if (activity != null) {
            connect { billingClient ->
                if (billingClient == null) {
                    listener(false, "app error")
                } else {
                    // Checking and setting the pending slot under one lock stops two concurrent
                    // launches from both seeing it empty.
                    synchronized(pendingPurchase) {
                        if (pendingPurchase.get() == null) {
                            val billingFlowParams = BillingFlowParams.newBuilder()
                                .setProductDetailsParamsList(
                                    listOf(
                                        BillingFlowParams.ProductDetailsParams.newBuilder()
                                            .setProductDetails(productDetails)
                                            .build()
                                    )
                                )
                                .build()
                            val billingResult = billingClient.launchBillingFlow(
                                activity,
                                billingFlowParams
                            )
                            val code = billingResult.responseCode
                            if (code == BillingClient.BillingResponseCode.OK) {
                                AppLog.info(
                                    AppLog.LogTag.PurchaseManager,
                                    "Start billing flow of $sku"
                                )
                                // The pair is stored only after launchBillingFlow returns OK.
                                // notifyPurchaseResult locks the same object, so a result that
                                // arrives early waits until the pair is set.
                                pendingPurchase.set(Pair(sku, listener))
                            } else {
                                AppLog.error(
                                    AppLog.LogTag.PurchaseManager,
                                    "Fail to launch billing flow. ${formatResponse(code)}"
                                )
                                listener(false, getResponseMessage(code))
                            }
                        } else {
                            AppLog.error(
                                AppLog.LogTag.PurchaseManager,
                                "There is an unfinished billing flow."
                            )
                            listener(false, "app error")
                        }
                    }
                }
            }
        } else {
            AppLog.error(
                AppLog.LogTag.PurchaseManager,
                "Fail to purchase $sku because activity is null."
            )
            listener(false, "app error")
        }
    }

    /**
     * Asks for in-app purchases only. The listener gets null when there is no client or the query
     * fails, and a possibly empty list on OK.
     */
    private fun queryPurchases(listener: (List<Purchase>?) -> Unit) {
        connect { billingClient ->
            if (billingClient != null) {
                val params = QueryPurchasesParams.newBuilder()
                    .setProductType(BillingClient.ProductType.INAPP)
                    .build()
                billingClient.queryPurchasesAsync(
                    params
                ) { billingResult, purchaseList ->
                    val code = billingResult.responseCode
                    if (code == BillingClient.BillingResponseCode.OK) {
                        AppLog.info(
                            AppLog.LogTag.PurchaseManager,
                            "Get ${purchaseList.size} purchase from Google."
                        )
                        listener(purchaseList)
                    } else {
                        AppLog.error(
                            AppLog.LogTag.PurchaseManager,
                            "Fail to get purchase from Google. ${formatResponse(code)}"
                        )
                        listener(null)
                    }
                }
            } else {
                listener(null)
            }
        }
    }

    /**
     * Runs on the executor inside runBlocking, so the account and repository calls finish on that
     * thread before the listener runs. No account name gives null, and an empty id list is also
     * turned into null, so callers see null for "none".
     */
    private fun queryLegacyPurchases(listener: (List<String>?) -> Unit) {
        executor.execute {
            runBlocking {
                val accountName = AccountUtils.Instance.getGoogleAccountName(context)
                if (accountName == null) {
                    listener(null)
                    return@runBlocking
                }

                var result = ProductRepository.loadLimitFreeList(context)?.getProductIds(accountName)
                if (result != null && result.isEmpty()) {
                    result = null
                }
                if (result != null) {
                    AppLog.debugSanitized(
                        AppLog.LogTag.PurchaseManager,
                        "Get ${result.size} legacy purchase of /*$accountName*/"
                    )
                }
                listener(result)
            }
        }
    }

    /**
     * Builds a new cache stamped with version, locale and the current time. It then chains the
     * purchase query and the legacy lookup, merges the SKUs from both, saves and installs the
     * cache, calls the listener and sends a broadcast. On failure the old cache is returned
     * unchanged, so it stays stale and the next load asks again.
     */
    private fun queryProductDetails(
        version: String,
        locale: String,
        productIds: List<String>,
        listener: (PurchaseCache?) -> Unit
    ) {
        connect { billingClient ->
            if (billingClient != null) {
                AppLog.info(AppLog.LogTag.PurchaseManager, "Query product details from Google.")
                val products = productIds.map {
                    QueryProductDetailsParams.Product.newBuilder()
                        .setProductId(it)
                        .setProductType(BillingClient.ProductType.INAPP)
                        .build()
                }
                val params = QueryProductDetailsParams.newBuilder()
                    .setProductList(products)
                    .build()
                billingClient.queryProductDetailsAsync(
                    params
                ) { billingResult, productDetailsList ->
                    val code = billingResult.responseCode
                    if (code == BillingClient.BillingResponseCode.OK) {
                        AppLog.info(
                            AppLog.LogTag.PurchaseManager,
                            "Get ${productDetailsList.size} product details from Google."
                        )
                        val newCache = PurchaseCache(version, locale, System.currentTimeMillis())
                        newCache.addProductDetails(productDetailsList)

                        // Runs in order: the legacy lookup starts only after the purchase query
                        // has answered, and both results merge into the same newCache.
                        queryPurchases { purchases ->
                            queryLegacyPurchases { productIds ->
                                purchases?.let {
                                    for (purchase in purchases) {
                                        for (sku in purchase.products) {
                                            newCache.addPurchasedSku(sku)
                                        }
                                    }
                                }
                                productIds?.let {
                                    for (sku in productIds) {
                                        newCache.addPurchasedSku(sku)
                                    }
                                }

                                // The cache is written to disk before it replaces the in-memory
                                // one, both under the cache lock.
                                updateCache(newCache, true)
                                listener(newCache)

                                // Sent after the listener has the new cache, so receivers that
                                // read it see the refreshed data.
                                BroadcastHelper.getInstance(context)
                                    .sendBroadcast(Intent("com.teltario.themeapp.THEME_UPDATE_PRIMARY_CURRENCY_CODE"))
                            }
                        }
                    } else {
                        AppLog.info(
                            AppLog.LogTag.PurchaseManager,
                            "Fail to get product details from Google. ${formatResponse(code)}"
                        )
                        listener(getCache())
                    }
                }
            } else {
                listener(getCache())
            }
        }
    }

    /**
     * The lock on cache makes saving and swapping atomic with respect to getCache, isCacheExpired
     * and markConsumed.
     */
    private fun updateCache(newCache: PurchaseCache, saveToDisk: Boolean) = synchronized(cache) {
        if (saveToDisk) {
            newCache.saveToFile(context)
        }
        cache.set(newCache)
    }

    /**
     * The listener is queued first, so every path ends by draining the queue. With a ready client,
     * every queued callback runs at once. With setup already running, the callback waits for that
     * setup. Otherwise a new client is built and connected. A failed setup hands null to every
     * waiter.
     */
    private fun connect(listener: (BillingClient?) -> Unit) {
        addListener(listener)
        val billingClient = billingClient.get()
        if (billingClient != null && billingClient.isReady) {
            notifyListeners(billingClient)
        } else if (connecting.compareAndSet(false, true)) {
            val accounts = AccountUtils.Instance.getAccounts(context)
            accounts?.forEach { account ->
                AppLog.infoSanitized(
                    AppLog.LogTag.PurchaseManager,
                    "Setup billing client. Available /*account ${account?.name}*/."
                )
            }

            context?.let {
                val billingClient = BillingClient.newBuilder(it)
                    .setListener(this)
                    .enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build())
                    .build()

                billingClient.startConnection(object : BillingClientStateListener {
                    override fun onBillingSetupFinished(billingResult: BillingResult) {
                        val code = billingResult.responseCode
                        if (code == BillingClient.BillingResponseCode.OK) {
                            AppLog.info(AppLog.LogTag.PurchaseManager, "Billing client connected.")
                            // The client is stored only after setup returns OK. A failed client is
                            // not kept, so the next connect builds a fresh one.
                            this@PurchaseManager.billingClient.set(billingClient)
                            notifyListeners(this@PurchaseManager.billingClient.get())
                        } else {
                            AppLog.error(
                                AppLog.LogTag.PurchaseManager,
                                "Fail to setup billing client. ${formatResponse(code)}"
                            )
                            notifyListeners(null)
                        }
                        // Cleared after the waiters are notified, so a later connect can start a
                        // new setup.
                        connecting.set(false)
                    }

                    // Disconnect is only logged; connect then finds isReady false and builds a new
                    // client.
                    override fun onBillingServiceDisconnected() {
                        AppLog.info(AppLog.LogTag.PurchaseManager, "Billing client disconnected.")
                    }
                })
            } ?: notifyListeners(null)
        }
    }

    /**
     * Loads product details first, refreshing them if stale, then looks up the SKU in the
     * resulting cache. A null cache or unknown SKU gives null details, which fail with "app
     * error".
     */
    fun launchPurchase(
        activity: Activity?,
        sku: String,
        listener: (Boolean, String?) -> Unit
    ) = loadProductDetails {
        launchPurchaseFlow(activity, sku, it?.getProductDetails(sku), listener)
    }

    /**
     * Duplicates are found by equality of the function objects, so the same lambda instance queued
     * twice runs once.
     */
    private fun addListener(listener: (BillingClient?) -> Unit) = synchronized(listeners) {
        if (!listeners.contains(listener)) {
            listeners.add(listener)
        }
    }

    /**
     * Drops the in-memory cache and clears its stored copy; the next loadProductDetails then sees
     * it as expired.
     */
    fun clearCache() = synchronized(cache) {
        cache.getAndSet(null)?.clear(context)
    }

    /**
     * Blocks the calling thread on the latch until the query callback or a failed connection
     * counts it down. It queries one fixed product id and returns its currency code, or null on a
     * failed query, an empty list or no one-time offer.
     */
    fun getCurrencyCode(): String? {
        val result = AtomicReference<String?>()
        val countDownLatch = CountDownLatch(1)
        connect { billingClient ->
            if (billingClient != null) {
                val params = QueryProductDetailsParams.newBuilder()
                    .setProductList(
                        listOf(
                            QueryProductDetailsParams.Product.newBuilder()
                                .setProductId("th00000000000")
                                .setProductType(BillingClient.ProductType.INAPP)
                                .build()
                        )
                    )
                    .build()
                billingClient.queryProductDetailsAsync(
                    params
                ) { billingResult, productDetailsList ->
                    val code = billingResult.responseCode
                    if (code == BillingClient.BillingResponseCode.OK && productDetailsList.isNotEmpty()) {
                        result.set(productDetailsList[0].oneTimePurchaseOfferDetails?.priceCurrencyCode)
                    } else {
                        AppLog.error(
                            AppLog.LogTag.PurchaseManager,
                            "Fail to get currency code from th00000000000. ${formatResponse(code)}"
                        )
                    }
                    countDownLatch.countDown()
                }
            } else {
                countDownLatch.countDown()
            }
        }
        countDownLatch.await()
        return result.get()
    }

    /**
     * Returns whatever getOfferToken gives for the SKU, or null when no cache is loaded.
     */
    fun getProductCurrency(sku: String): String? = getCache()?.getOfferToken(sku)

    private fun getCache(): PurchaseCache? = synchronized(cache) { cache.get() }

    /**
     * The outcome of the acknowledgement completes the pending purchase: OK succeeds, and any
     * other code or a missing client fails.
     */
    private fun acknowledgePurchase(token: String) = connect { billingClient ->
        if (billingClient != null) {
            val ackParams = AcknowledgePurchaseParams.newBuilder()
                .setPurchaseToken(token)
                .build()
            billingClient.acknowledgePurchase(ackParams) { billingResult ->
                val code = billingResult.responseCode
                val success = if (code == BillingClient.BillingResponseCode.OK) {
                    AppLog.info(AppLog.LogTag.PurchaseManager, "Acknowledge purchase is success.")
                    true
                } else {
                    AppLog.error(
                        AppLog.LogTag.PurchaseManager,
                        "Fail to acknowledge purchase. ${formatResponse(code)}"
                    )
                    false
                }
                notifyPurchaseResult(success, getResponseMessage(code))
            }
        } else {
            notifyPurchaseResult(false, "app error")
        }
    }

    /**
     * Records the SKU and writes the cache straight to disk; does nothing when the cache has been
     * cleared.
     */
    private fun markConsumed(sku: String) = synchronized(cache) {
        cache.get()?.let {
            it.addPurchasedSku(sku)
            it.saveToFile(context)
        }
    }

    /**
     * Version and locale come from the Theme description and title. If either is empty, or the
     * cache is still fresh, the current cache is returned without asking the billing service.
     */
    fun loadProductDetails(listener: (PurchaseCache?) -> Unit) {
        val type = Product.ProductType.Theme
        val version = ProductRepository.getDescription(type)
        val locale = ProductRepository.getTitle(type)
        if (version.isEmpty() || locale.isEmpty()) {
            AppLog.info(AppLog.LogTag.PurchaseManager, "There is no online product to ask Google.")
            listener(getCache())
        } else if (isCacheExpired(version, locale)) {
            AppLog.info(AppLog.LogTag.PurchaseManager, "Google product details cache is expired.")
            // Keeps only paid featured products, e.g. featured A (free), B and C give the SKUs of
            // B and C. No paid products returns the current cache.
            val productIds = ProductRepository.getFeatured(type)?.filterNot {
                it.isFree()
            }?.map { it.getSku() }
            if (productIds.isNullOrEmpty()) {
                AppLog.info(
                    AppLog.LogTag.PurchaseManager,
                    "There is no product need to ask Google."
                )
                listener(getCache())
            } else {
                queryProductDetails(version, locale, productIds, listener)
            }
        } else {
            AppLog.info(AppLog.LogTag.PurchaseManager, "Use Google product details cache.")
            listener(getCache())
        }
    }
}
