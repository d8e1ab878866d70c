/*
 * Keeps one process-wide billing helper that sets up a PurchaseManager once and holds a
 * file-backed PurchaseCache of prices and purchased flags per SKU. ensureSetup starts setup on
 * first use, then either queues the listener until setup ends or calls it at once.
 * getPurchaseManager hands out the manager only in SETUP_DONE, so the update methods return false
 * before then. When the cache's version and locale differ, updateItemPriceList fetches prices,
 * then server purchases, into a temporary cache. Only on success does it copy that cache in and
 * save it. getInstance must have run with an Application before getExistingInstance is used.
 */
package com.teltario.themeapp;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.text.TextUtils;

import com.teltario.lib.purchase.PurchaseManager;
import com.teltario.lib.purchase.iab.IabResult;
import com.teltario.lib.purchase.iab.Inventory;
import com.teltario.lib.purchase.iab.SkuDetails;
import com.teltario.lib.purchase.result.PMIabPurchaseListResult;
import com.teltario.lib.purchase.result.PMSrvListResult;
import com.teltario.lib.purchase.iab.Purchase;
import com.teltario.lib.purchase.utils.Constants;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.List;

import app.catalog.Product;
import app.catalog.ProductList;
import app.product.data.ProductRepository;
import app.support.AppLog;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

public class ThemePurchaseManager {
    /**
     * Guards creation of the singleton and also the setup state changes in ensureSetup and
     * resetSetup.
     */
    static Object instanceLock = new Object();
    /**
     * Serializes updateItemPriceList so only one rebuild of the cache runs at a time.
     */
    private static Object updateLock = new Object();
    private static ThemePurchaseManager instance = null;
    static Object purchaseLock = new Object();
    /**
     * Listeners waiting on setup; filled while setup is in progress and emptied when they are
     * handed out for notification or on reset.
     */
    final ArrayList<PurchaseListener> mListeners;
    PurchaseManager purchaseManager;
    /**
     * After reset this is INITIAL, or NOT_SUPPORTED when billing is unavailable. NOT_SUPPORTED
     * makes needsSetup false, so ensureSetup calls listeners at once with a null manager.
     */
    ThemePurchaseManager$SetupStatus setupStatus = ThemePurchaseManager$SetupStatus.INITIAL;
    private final PurchaseManager.OnIabSetupListener setupListener;
    IabResult setupResult;
    boolean initialized;
    /**
     * One cache object for the whole lifetime; other methods change its contents in place and lock
     * on it.
     */
    private final PurchaseCache purchaseCache;
    private Application application;

    /**
     * The cache file path is <cacheDir>/ThemePurchaseManager/PurchaseCache, and the directory is
     * created if missing. A failed load clears the cache so it starts empty; reset then sets the
     * initial setup status.
     */
    private ThemePurchaseManager(Application app) {
        this.application = app;
        this.mListeners = new ArrayList();
        this.setupListener = new PurchaseSetupListener(this);
        File cacheParentDir = new File(this.application.getCacheDir(), ThemePurchaseManager.class.getSimpleName());
        if (!cacheParentDir.exists()) {
            cacheParentDir.mkdirs();
        }
        File cacheFile = new File(cacheParentDir, PurchaseCache.class.getSimpleName());
        this.purchaseCache = new PurchaseCache(cacheFile);
        if (!this.purchaseCache.load(this.application)) {
            this.purchaseCache.clear();
        }
        reset();
    }

    /**
     * Receives a list that ensureSetup copied under instanceLock, so listeners added or cleared
     * meanwhile do not affect this loop; null lists and null entries are skipped.
     */
    final void notifyListeners(ArrayList<PurchaseListener> listeners, PurchaseManager purchaseManager, IabResult result) {
        if (listeners != null) {
            Iterator iterator = listeners.iterator();
            while (iterator.hasNext()) {
                PurchaseListener listener = (PurchaseListener) iterator.next();
                if (listener != null) {
                    listener.onSetupFinished(purchaseManager, result);
                }
            }
        }
    }

    /**
     * Purchases are fetched only after prices succeed, so a price failure returns false without a
     * server call; any exception also returns false.
     */
    private boolean updateIabItems(PurchaseCache rCache, ArrayList<String> rSkuList) {
        boolean isSuccess = false;
        try {
            if (updatePrices(rCache, rSkuList)) {
                isSuccess = updatePurchases(rCache, rSkuList);
            }
            return isSuccess;
        } catch (Exception e) {
            AppLog.errorWithThrowable(AppLog.LogTag.PurchaseManager, "updateIabThemeItems fail", e);
            return false;
        }
    }

    /**
     * Needs a non-empty SKU list. SKUs with no details are skipped without failing, and only a
     * missing inventory (including no manager yet) returns false. Example: list [a, b] with
     * details only for a adds or updates a and returns true.
     */
    private boolean updatePrices(PurchaseCache rCache, ArrayList<String> rSkuList) {
        if (rCache == null || rSkuList == null || rSkuList.size() == 0) {
            return false;
        }
        boolean isSuccess = true;
        PurchaseManager pm = getPurchaseManager();
        Inventory skuInventory = null;
        if (pm != null) {
            skuInventory = pm.getIabSKUs(rSkuList).mInventory;
        }
        if (skuInventory != null) {
            for (String sku : rSkuList) {
                SkuDetails sd = skuInventory.getSkuDetails(sku);
                if (sd != null) {
                    PurchaseItem item = rCache.getItem(sku);
                    if (item != null) {
                        // An existing item only has its price updated; its price code stays as it
                        // was.
                        item.mPrice = sd.getPrice();
                    } else {
                        rCache.addItem(new PurchaseItem(rCache, sku, sd.getPrice(), sd.getPriceCode()));
                    }
                }
            }
        } else {
            isSuccess = false;
        }
        return isSuccess;
    }

    private boolean updatePurchases(PurchaseCache rCache, ArrayList<String> rSkuList) {
        if (rCache == null || rSkuList == null || rSkuList.size() == 0) {
            return false;
        }
        boolean isSuccess = true;
        PurchaseManager pm = getPurchaseManager();
        SharedPreferences preferences = this.application.getApplicationContext().getSharedPreferences("preferences_iab_restored", 0);
        // The one-time restore is recorded only when restoreIab2Server returns true, so a failed
        // restore is tried again on later calls.
        if (!preferences.getBoolean("iab_restored", false) && pm != null && pm.restoreIab2Server()) {
            preferences.edit().putBoolean("iab_restored", true).commit();
        }
        PMSrvListResult result = null;
        if (pm != null) {
            result = pm.getServerPurchasedList();
        }
        // An empty server list counts as failure. A user with no purchases therefore makes this
        // return false, and updateItemPriceList then discards the new cache.
        if (result == null || !result.mIsSuccess || result.mSkuList == null || result.mSkuList.size() <= 0) {
            isSuccess = false;
        } else {
            SkuComparator comparator = new SkuComparator(this);
            // binarySearch below gives valid results only on a list sorted with this same
            // comparator.
            Collections.sort(result.mSkuList, comparator);
            for (String sku : rSkuList) {
                int i = Collections.binarySearch(result.mSkuList, sku, comparator);
                String servertSku = null;
                // A negative index means the SKU is not on the server list, so its item is left as
                // it is.
                if (i >= 0) {
                    servertSku = (String) result.mSkuList.get(i);
                }
                if (!TextUtils.isEmpty(servertSku)) {
                    PurchaseItem item = rCache.getItem(sku);
                    if (item != null) {
                        item.purchased = true;
                    } else {
                        AppLog.warn(AppLog.LogTag.PurchaseManager, "Purchase is updated before Inventory");
                        // An item with no price or price code still records the purchased flag.
                        item = new PurchaseItem(rCache, sku, null, null);
                        item.purchased = true;
                        rCache.addItem(item);
                    }
                }
            }
        }
        return isSuccess;
    }

    /**
     * Double-checked creation under instanceLock. app is checked only while no instance exists, so
     * later calls may pass null.
     */
    public static ThemePurchaseManager getInstance(Application app) {
        if (instance == null) {
            synchronized (instanceLock) {
                if (instance == null) {
                    if (app != null) {
                        instance = new ThemePurchaseManager(app);
                    } else {
                        throw new IllegalArgumentException("The application can not be null");
                    }
                }
            }
        }
        return instance;
    }

    /**
     * Throws instead of creating, so getInstance must have succeeded earlier.
     */
    public static ThemePurchaseManager getExistingInstance() {
        if (instance == null) {
            synchronized (instanceLock) {
                if (instance == null) {
                    throw new IllegalArgumentException("PurchaseManager is not created");
                }
            }
        }
        return instance;
    }

    private boolean needsSetup() {
        // Any status other than INITIAL, or an existing manager, blocks a new setup attempt until
        // reset runs.
        return this.setupStatus == ThemePurchaseManager$SetupStatus.INITIAL && this.purchaseManager == null;
    }

    /**
     * Releases the old manager before dropping it, and drops queued listeners without notifying
     * them.
     */
    private void reset() {
        if (this.purchaseManager != null) {
            this.purchaseManager.release();
            this.purchaseManager = null;
        }
        this.setupResult = null;
        this.setupStatus = !billing.PurchaseManager.Companion.isAvailable() ? ThemePurchaseManager$SetupStatus.NOT_SUPPORTED
                : ThemePurchaseManager$SetupStatus.INITIAL;
        this.initialized = false;
        this.mListeners.clear();
    }

    public static boolean isIabSupported() {
        return billing.PurchaseManager.Companion.isAvailable();
    }

    /**
     * Three cases under the lock. The first call starts setup and queues the listener. Calls while
     * setup is in progress queue it once, ignoring null and duplicates. Any other status calls it
     * back at once with the current manager, which is null unless SETUP_DONE.
     */
    public void ensureSetup(PurchaseListener listener) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            AppLog.warn(AppLog.LogTag.PurchaseManager, "ensureSetupDone() is not called in UI thread!");
            AppLog.warnWithThrowable(AppLog.LogTag.PurchaseManager, "called from", new Throwable());
        }
        ArrayList<PurchaseListener> tempListeners = new ArrayList();
        PurchaseManager tempPM = null;
        IabResult tempSetupResult = null;
        synchronized (instanceLock) {
            if (needsSetup()) {
                if (!(listener == null || this.mListeners.contains(listener))) {
                    this.mListeners.add(listener);
                }
                this.setupStatus = ThemePurchaseManager$SetupStatus.SETUP_IN_PORGRESS;
                // instance is this object once getInstance has run, so these are this manager's
                // own application and setup listener.
                this.purchaseManager = PurchaseManager.getInstance(instance.application, Constants.SERVER.HOST, "YOUR_BASE64_ENCODED_PUBLIC_KEY", instance.setupListener);
                // If setupStatus changed during the getInstance call, the queued listeners are
                // drained now, because no later event would notify them.
                if (this.setupStatus != ThemePurchaseManager$SetupStatus.SETUP_IN_PORGRESS) {
                    tempListeners.addAll(this.mListeners);
                    this.mListeners.clear();
                    tempPM = getPurchaseManager();
                    tempSetupResult = this.setupResult;
                }
            } else if (this.setupStatus == ThemePurchaseManager$SetupStatus.SETUP_IN_PORGRESS) {
                if (!(listener == null || this.mListeners.contains(listener))) {
                    this.mListeners.add(listener);
                }
            } else if (listener != null) {
                tempListeners.add(listener);
                tempPM = getPurchaseManager();
                tempSetupResult = this.setupResult;
            }
        }
        // Listeners are notified outside the lock
        notifyListeners(tempListeners, tempPM, tempSetupResult);
    }

    /**
     * Returns false before setup is done or for an empty SKU, and true otherwise. The lock keeps
     * it from interleaving with copyFrom or clear.
     */
    public boolean markPurchased(String rSku) {
        if (TextUtils.isEmpty(rSku) || getPurchaseManager() == null) {
            return false;
        }
        synchronized (this.purchaseCache) {
            PurchaseItem item = this.purchaseCache.getItem(rSku);
            if (item != null) {
                item.purchased = true;
            } else {
                AppLog.warn(AppLog.LogTag.PurchaseManager, "Purchase is updated before Inventory");
                item = new PurchaseItem(this.purchaseCache, rSku, null, null);
                item.purchased = true;
                this.purchaseCache.addItem(item);
            }
        }
        return true;
    }

    public PurchaseManager getPurchaseManager() {
        return this.setupStatus == ThemePurchaseManager$SetupStatus.SETUP_DONE ? this.purchaseManager : null;
    }

    /**
     * Returns false when no theme list exists, when setup is not done, and also when the cache is
     * current, since isSuccess stays false on that path.
     */
    public boolean updateItemPriceList() {
        boolean isSuccess = false;
        ProductList list = ProductRepository.INSTANCE.getProducts(Product.ProductType.Theme);
        if (list != null) {
            if (getPurchaseManager() == null) {
                return false;
            }
            synchronized (updateLock) {
                // The cache's version key comes from the repository's theme description and title.
                String version = ProductRepository.INSTANCE.getDescription(Product.ProductType.Theme);
                String locale = ProductRepository.INSTANCE.getTitle(Product.ProductType.Theme);
                PurchaseCache tempCache = null;
                if (!this.purchaseCache.isOutdated(version, locale)) {
                    AppLog.debug(AppLog.LogTag.PurchaseManager, "updateItemPriceList: use cache");
                } else {
                    tempCache = new PurchaseCache();
                    tempCache.setVersion(version, locale);
                    AppLog.debug(AppLog.LogTag.PurchaseManager, "updateItemPriceList: theme list version is changed, recreate cache");
                    ArrayList<Product> array = list;
                    ArrayList<String> skuList = new ArrayList();
                    Iterator iterator = array.iterator();
                    while (iterator.hasNext()) {
                        Product item = (Product) iterator.next();
                        if (!item.isFree()) {
                            skuList.add(item.getSku());
                        }
                    }
                    if (skuList != null && skuList.size() > 0) {
                        isSuccess = updateIabItems(tempCache, skuList);
                    } else {
                        // A list where every product is free counts as success and installs an
                        // empty rebuilt cache.
                        isSuccess = true;
                    }
                    if (!isSuccess) {
                        tempCache = null;
                    }
                    if (tempCache != null) {
                        synchronized (this.purchaseCache) {
                            this.purchaseCache.copyFrom(tempCache);
                            this.purchaseCache.save(this.application);
                        }
                        // Sent only after the rebuilt cache has been copied in and saved.
                        Intent intent = new Intent("com.teltario.themeapp.THEME_UPDATE_PRIMARY_CURRENCY_CODE");
                        LocalBroadcastManager.getInstance(this.application).sendBroadcast(intent);
                    }
                }
            }
        }
        return isSuccess;
    }

    /**
     * Returns the shared cache object itself; the lock covers only reading the reference, and
     * callers then use the object without it.
     */
    public PurchaseCache getPurchaseCache() {
        PurchaseCache purchaseCache;
        synchronized (this.purchaseCache) {
            purchaseCache = this.purchaseCache;
        }
        return purchaseCache;
    }

    /**
     * Unlike getPurchaseManager, this uses the manager whatever setupStatus is.
     */
    public PMIabPurchaseListResult getIabPurchasedList() {
        if (this.purchaseManager != null) {
            return this.purchaseManager.getIabPurchasedList();
        }
        return null;
    }

    public void clearCache() {
        synchronized (this.purchaseCache) {
            this.purchaseCache.clear();
        }
    }

    /**
     * Taken under instanceLock so it cannot run in the middle of ensureSetup's state changes.
     */
    public void resetSetup() {
        synchronized (instanceLock) {
            reset();
        }
    }

    public boolean isInitialized() {
        return this.initialized;
    }

    /**
     * Once setup is done, the purchases Play reports are marked in the cache on a background
     * thread, and the listener is then told on the main thread. When setup fails, or billing is
     * not supported, the listener is told at once with no manager.
     */
    public void queryPurchases(final PurchaseListener listener) {
        ensureSetup(new PurchaseListener() {
            @Override
            public void onSetupFinished(final PurchaseManager pm, final IabResult result) {
                if (pm == null) {
                    listener.onSetupFinished(null, result);
                    return;
                }
                // Each call starts a new thread for the purchase query and the cache updates.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        PMIabPurchaseListResult owned = getIabPurchasedList();
                        List<Purchase> purchases = owned == null ? null : owned.mPurchaseList;
                        if (purchases != null) {
                            for (Purchase purchase : purchases) {
                                // A purchase state of 0 counts as purchased, as in the old PurchaseManager.
                                if (purchase.getPurchaseState() == 0) {
                                    // markPurchased returns false and changes nothing if the
                                    // manager is no longer in SETUP_DONE.
                                    markPurchased(purchase.getSku());
                                }
                            }
                        }
                        // Posting to the main looper runs the caller's listener on the UI thread,
                        // after every markPurchased call has finished.
                        new android.os.Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onSetupFinished(pm, result);
                            }
                        });
                    }
                }).start();
            }
        });
    }

    /**
     * Read without instanceLock, so it may lag a change made on another thread.
     */
    public ThemePurchaseManager$SetupStatus getSetupStatus() {
        return this.setupStatus;
    }
}
