package com.teltario.lib.purchase;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.teltario.lib.cv.crypto.CVCryptoManager;
import com.teltario.lib.purchase.iab.IabException;
import com.teltario.lib.purchase.iab.IabHelper;
import com.teltario.lib.purchase.iab.IabResult;
import com.teltario.lib.purchase.iab.Inventory;
import com.teltario.lib.purchase.iab.Purchase;
import com.teltario.lib.purchase.iab.SkuDetails;
import com.teltario.lib.purchase.result.PMAllListResult;
import com.teltario.lib.purchase.result.PMIabInvResult;
import com.teltario.lib.purchase.result.PMIabPurchaseListResult;
import com.teltario.lib.purchase.result.PMIabPurchaseResult;
import com.teltario.lib.purchase.result.PMResult;
import com.teltario.lib.purchase.result.PMSrvListResult;
import com.teltario.lib.purchase.result.PMSrvVerifyResult;
import com.teltario.lib.purchase.server.HttpsRespond;
import com.teltario.lib.purchase.server.WWWPostConnection;
import com.teltario.lib.purchase.utils.Constants;
import com.teltario.lib.purchase.utils.LogUtils;
import com.teltario.lib.purchase.utils.PMError;
import com.teltario.lib.purchase.utils.PMUtils;
import com.teltario.lib.purchase.utils.SPUtils;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;

public class PurchaseManager implements IPurchaseManager {
    private final static String TAG = "PurchaseManager";
    private Context mContext = null;
    private String mHost = null;
    private IabHelper mIabHelper = null;
    /**
     * True between startSetup and its callback. It is read and written only inside the
     * synchronized setupIab and iabSetupFinished.
     */
    private boolean isIabSettingUp = false;
    /**
     * Listeners waiting for the pending setup. Each is called once, and the list is then cleared.
     */
    private final ArrayList<OnIabSetupListener> mOnIabSetupListeners =
            new ArrayList<OnIabSetupListener>();
    private static PurchaseManager sPurchaseManager = null;

    /**
     * Last server time accepted from a response, 0 until one arrives. It is passed into every
     * PMSrvListResult.
     */
    private long mTime = 0;
    /**
     * Local clock minus server clock at the last accepted response; getServerTime subtracts it.
     */
    private long mTimeDelta = 0;
    /**
     * Chooses between the server and IAB in getPurchasedList. It also decides whether a finished
     * purchase is verified on the server.
     */
    private boolean mServerEnable = true;

    /**
     * INAPP and SUBS are the names sent to the server as purchaseType. ORI_INAPP and ORI_SUBS are
     * the item types IAB reports.
     */
    public class PurchaseType {
        public final static String INAPP = "products";
        public final static String SUBS = "subscriptions";

        public final static String ORI_INAPP = "inapp";
        public final static String ORI_SUBS = "subs";
    }

    private PurchaseManager(Context context, String host, String base64PublicKey,
            OnIabSetupListener onIabSetupListener) {
        mContext = context;
        // The host is set before the reload thread starts, because getServerPurchasedList needs it
        // to reach the server.
        setHost(host);

        // if sync operation had done for checking purchases, trigger reload purchased list
        if (isRestoreDone(context)) {
            // This reload may run before IAB setup finishes. In that case the IAB cross-check
            // fails and any cached list is kept as is.
            getServerPurchasedListInitTimeAsync(null);
        }

        if (mIabHelper == null) {
            mIabHelper = new IabHelper(mContext, base64PublicKey);
            setupIab(onIabSetupListener);
        }
    }

    /**
     * Get the singleton PurchaseManager instance. If PurchaseManager is not initialized, it will
     * initialize automatically.
     * 
     * @param context The context
     * @param host the url which your server in.
     * @param base64PublicKey Google play public key for google play verify to using IAB
     * @param onIabSetupListener the callback function for IabHelper listening.
     * @return the singleton PurchaseManager instance, null if context is null.
     */
    public static PurchaseManager getInstance(Context context,
            String host,
            String base64PublicKey,
            OnIabSetupListener onIabSetupListener) {
        // An instance whose IAB setup has not finished is not reused. A new instance replaces it
        // and starts setup again.
        if (sPurchaseManager != null && sPurchaseManager.mIabHelper.mSetupDone) {
            if (onIabSetupListener != null) {
                onIabSetupListener.OnIabSetup(
                        new IabResult(0, "Setup already successful."));
                LogUtils.w(TAG, "PurchaseManager and IabHelper are already setup.");
            }
        } else {
            if (context == null) {
                LogUtils.e(TAG, "Context is null, return null.");
                return null;
            }

            // A null key is only logged; the instance is still created.
            if (base64PublicKey == null) {
                LogUtils.w(TAG, "Base64EncodedPublicKey is null, return null.");
            }
            sPurchaseManager = new PurchaseManager(context, host, base64PublicKey,
                    onIabSetupListener);
        }
        return sPurchaseManager;
    }

    /**
     * All IAB calls pass through this gate, which reads the helper's mSetupDone flag directly.
     */
    private boolean checkIab() {
        if (mIabHelper != null && mIabHelper.mSetupDone) {
            return true;
        } else {
            LogUtils.e(TAG, "Iab is null or Iab has not been setup");
            return false;
        }
    }

    /**
     * Empty fields are left out of the form. purchaseType is sent only for "inapp" or "subs"
     * items, mapped to the server names.
     */
    private List<NameValuePair> getDataList(Purchase purchase, String email) {
        List<NameValuePair> dataList = new ArrayList<NameValuePair>();
        dataList.add(new BasicNameValuePair("email", email));
        LogUtils.d(TAG, "setPOSTData() email=" + email);

        if (purchase != null) {
            String orignalJson = purchase.getOriginalJson();
            String signature = purchase.getSignature();
            String type = purchase.getItemType();

            if (!TextUtils.isEmpty(orignalJson)) {
                dataList.add(new BasicNameValuePair("originalJson", orignalJson));
            }

            if (!TextUtils.isEmpty(signature)) {
                dataList.add(new BasicNameValuePair("signature", signature));
            }

            if (!TextUtils.isEmpty(type)) {
                if (type.equals(PurchaseType.ORI_INAPP)) {
                    dataList.add(new BasicNameValuePair("purchaseType",
                            PurchaseType.INAPP));
                } else if (type.equals(PurchaseType.ORI_SUBS)) {
                    dataList.add(new BasicNameValuePair("purchaseType",
                            PurchaseType.SUBS));
                }
            }
        }

        return dataList;
    }

    /**
     * Fails when IAB is not set up, the query throws, or the inventory is null. mSkuList holds
     * every owned sku, but mPurchaseList keeps only purchases that carry a signature.
     */
    private synchronized PMIabPurchaseListResult getIabPurchasedListPrivate() {
        if (checkIab()) {
            try {
                Inventory inv = mIabHelper.queryInventory(false, null);
                List<Purchase> pslist = new ArrayList<Purchase>();
                if (inv != null) {
                    List<String> newlist = inv.getAllOwnedSkus();
                    for (String sku : newlist) {
                        Purchase purchase = inv.getPurchase(sku);
                        // Unsigned purchases are left out here, so syncInv2Server never sends them
                        // for verification.
                        if (purchase != null && purchase.getSignature() != null) {
                            pslist.add(purchase);
                        }
                    }
                    return new PMIabPurchaseListResult(true, new PMError(256, "OK"), newlist, pslist);
                }
            } catch (IabException e) {
                e.printStackTrace();
                return new PMIabPurchaseListResult(false, new PMError(3839, "Undefine error"), null,
                        null);
            }
        }

        return new PMIabPurchaseListResult(false, new PMError(3839, "Undefine error"), null, null);
    }

    private void getIabPurchasedListPrivateAsync(final OnIabPurchasedListGetListener listener) {
        (new Thread(new Runnable() {
            @Override
            public void run() {
                PMIabPurchaseListResult result = getIabPurchasedListPrivate();
                if (listener != null) {
                    listener.onIabListGet(result);
                }
            }
        })).start();
    }

    /**
     * Posts with request type 3, while verify and reserve posts use 1. Returns null when the
     * response body is null or empty.
     */
    private HttpsRespond getServerList(String email) {
        HttpsRespond httpsResp = null;
        List<NameValuePair> dataList = new ArrayList<NameValuePair>();
        dataList.add(new BasicNameValuePair("email",
                email));
        dataList.add(new BasicNameValuePair("packageName",
                mContext.getPackageName()));

        WWWPostConnection wpc = new WWWPostConnection(mContext, mHost, 3, dataList);
        String ret = wpc.post();

        if (!TextUtils.isEmpty(ret)) {
            httpsResp = new HttpsRespond(ret);
        }

        return httpsResp;
    }

    /**
     * Builds a placeholder Purchase carrying only productId, so failed results still name the sku.
     * Its item type is the server-side name. Returns null if the JSON can't be parsed.
     */
    private Purchase getSkuPurchase(String sku) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("productId", sku);

        Purchase skuPurchase = null;
        try {
            skuPurchase = new Purchase(PurchaseType.INAPP, jsonObject.toString(), null);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return skuPurchase;
    }

    /**
     * Null entries queued by setupIab are skipped. The list is cleared afterwards, so each
     * listener is told about one setup only.
     */
    private synchronized void iabSetupFinished(IabResult result) {
        isIabSettingUp = false;
        LogUtils.d(TAG, "IabHelper setup done.");

        if (mOnIabSetupListeners != null) {
            for (OnIabSetupListener setupListener : mOnIabSetupListeners) {
                if (setupListener != null) {
                    setupListener.OnIabSetup(result);
                }
            }
            mOnIabSetupListeners.clear();
        }
    }

    /*
     * Notify the purchase listener; on success, drop the cache and reload the server list.
     */
    private void invokeOnIabPurchaseListener(OnIabPurchaseListener listener, PMIabPurchaseResult
            result) {
        // With no listener nothing happens, not even the cache refresh. Callers that pass null
        // must refresh the cache themselves, as syncInv2Server does.
        if (listener == null || result == null) {
            return;
        }
        // The cache is dropped and reloaded on the calling thread before the listener runs.
        if(result.mIsSuccess) {
            PMUtils.rmCacheFile(mContext);
            getServerPurchasedList();
        }

        listener.OnIabPurchase(result);
    }

    private boolean isEmailChanged(String email) {
        return !SPUtils.getEmail(mContext).equals(email);
    }

    /**
     * 86400000 ms = 24 × 60 × 60 × 1000. A stored time of 0 means no reload has happened yet.
     * Math.abs also forces a reload when the clock has moved back by more than a day.
     */
    private boolean isOverReloadPeriod() {
        long lastReloadTimeStamp = SPUtils.getReloadTimeStamp(mContext);
        long curTimeStamp = System.currentTimeMillis();

        // reload once a day
        return (lastReloadTimeStamp == 0) ||
                (Math.abs(curTimeStamp - lastReloadTimeStamp) > 86400000L);
    }

    /**
     * Within the reload period the cache is returned without any IAB check. After the period it is
     * still returned unless IAB reports an owned sku the cache lacks. A failed IAB query keeps the
     * cache. Returns null when the file is absent or empty.
     */
    private List<String> loadServerCachedList() {
        List<String> cachedList = null;
        CVCryptoManager crypto = new CVCryptoManager();
        String listJson = crypto.decryptPurchaseNonNative(mContext, PMUtils.getCacheFile(mContext));
        if (!TextUtils.isEmpty(listJson)) {
            cachedList = PMUtils.json2list(mContext, listJson);
            LogUtils.d(TAG, "Read local cache purchase list.");
        }

        // The reload timestamp is not renewed here. Only a successful server fetch renews it, so
        // every call past the period repeats the IAB check.
        if (!isOverReloadPeriod()) {
            LogUtils.d(TAG, "Purchased list local cache still in vaild period.");
            return cachedList;
        }

        // drop the cache if IAB owns a sku it does not contain
        PMIabPurchaseListResult iabResult = getIabPurchasedList();
        if(cachedList != null && iabResult != null && iabResult.mIsSuccess &&
                iabResult.mSkuList != null) {
            for(String sku : iabResult.mSkuList) {
                if(!cachedList.contains(sku)) {
                    cachedList = null;
                    break;
                }
            }
        }
        return cachedList;
    }

    /**
     * Reserve path: asks the server to record the sku without any IAB flow. Checks run in the
     * order sku, host, email, and every exit notifies the listener.
     */
    private synchronized PMIabPurchaseResult purchaseTLF(String sku,
            OnIabPurchaseListener listener) {
        PMIabPurchaseResult result = null;
        HttpsRespond serverResp = null;

        if (sku == null) {
            result = new PMIabPurchaseResult(false, new PMError(3587, "Something is null"),
                    getSkuPurchase(""));
            invokeOnIabPurchaseListener(listener, result);
            return result;
        }

        // Check server is enable or not.
        if (mHost == null || mHost.isEmpty()) {
            LogUtils.e(TAG, "host is null, please call setHost and call this method again.");
            result = new PMIabPurchaseResult(false, new PMError(3586, "Host not found"),
                    getSkuPurchase(sku));
            invokeOnIabPurchaseListener(listener, result);
            return result;
        }

        // Verify data
        String email = PMUtils.getFirstGoogleAccountEmail(mContext);
        if(email == null) {
            LogUtils.e(TAG, "Can not get Google account, please check your account status.");
            result = new PMIabPurchaseResult(false, new PMError(3585, "Email not found"),
                    getSkuPurchase(sku));
            invokeOnIabPurchaseListener(listener, result);
            return result;
        }

        List<NameValuePair> dataList = new ArrayList<NameValuePair>();
        dataList.add(new BasicNameValuePair("email", email));
        dataList.add(new BasicNameValuePair("sku", sku));
        // Uses the same request type 1 as verifyAIabPurchased, but sends the sku instead of
        // purchase data.
        WWWPostConnection wpc = new WWWPostConnection(mContext, mHost, 1, dataList);
        String ret = wpc.post();

        if (ret != null) {
            HttpsRespond httpsResp = new HttpsRespond(ret);
            serverResp = httpsResp;
            result = new PMIabPurchaseResult(httpsResp.mIsSuccess,
                    new PMError(httpsResp.mError.mErrorCode,
                            httpsResp.mError.mMessage), getSkuPurchase(sku));
            // Server times not above this threshold are ignored, so mTime and mTimeDelta keep
            // their last accepted values.
            if (httpsResp.mTime > 1420041600000L) {
                mTime = serverResp.mTime;
                mTimeDelta = System.currentTimeMillis() - serverResp.mTime;
            }

            // This runs whether or not the server reported success. It only appends to an existing
            // cache. When a listener is given and the post succeeded, the listener path below then
            // deletes the cache and reloads it from the server.
            if(result.mPurchase != null) {
                updatePurchaseListCache(result.mPurchase.getSku());
            }

            invokeOnIabPurchaseListener(listener, result);
            return result;
        } else {
            result = new PMIabPurchaseResult(false, new PMError(3839, "Undefine error"),
                    getSkuPurchase(sku));
            invokeOnIabPurchaseListener(listener, result);
            return result;
        }
    }

    private synchronized void purchaseTLFAsync(final String sku, final OnIabPurchaseListener
            listener) {
        (new Thread(new Runnable() {
            @Override
            public void run() {
                purchaseTLF(sku, listener);
            }
        })).start();
    }

    /*
     * Sync the IAB inventory to the server. Any item in the IAB purchased list that is not in
     * the server purchased list is verified once more.
     */
    private boolean syncInv2Server() {
        PMSrvListResult srvPlayListResult = getServerPurchasedList();
        List<String> srvPlayList = null;
        boolean isSyncSuccess = false;

        // A null or empty server list means every IAB purchase is sent for verification.
        if (srvPlayListResult != null && srvPlayListResult.mSkuList != null
                && !srvPlayListResult.mSkuList.isEmpty()) {
            srvPlayList = srvPlayListResult.mSkuList;
        }

        PMIabPurchaseListResult iabResult = getIabPurchasedListPrivate();
        if (iabResult != null && iabResult.mPurchaseList != null) {
            isSyncSuccess = true;
            for (Purchase purchase : iabResult.mPurchaseList) {
                if (srvPlayList != null) {
                    boolean isNeedVerify = true;
                    for (String sku : srvPlayList) {
                        if (sku.equals(purchase.getSku())) {
                            isNeedVerify = false;
                            LogUtils.w(TAG, "Sku '" + sku
                                    + "' was already in server, skip this sku.");
                            break;
                        }
                    }
                    if (!isNeedVerify) {
                        purchase = null;
                    }
                }
                if (purchase != null) {
                    LogUtils.d(TAG, "Sync purcahse to server =" + purchase.getSku());
                    // With a null listener the verify does not refresh the cache. That is why the
                    // cache is dropped and reloaded explicitly after the loop.
                    PMSrvVerifyResult result = verifyAIabPurchased(purchase, null);
                    if(result == null) {
                        isSyncSuccess = false;
                        continue;
                    }

                    if(!result.mIsSuccess) {
                        isSyncSuccess = false;
                    }

                    LogUtils.d(TAG, "syncInv2Server = " + result.mIsSuccess);
                }
            }

            if(isSyncSuccess) {
                SPUtils.saveSyncFlag(mContext);
                PMUtils.rmCacheFile(mContext);
                getServerPurchasedList(); // trigger reload purchased list
            }
        }

        return isSyncSuccess;
    }
    /**
     * Appends productId to the existing encrypted cache. Returns true only when the file was
     * written. Returns false for an empty id, an unreadable or missing cache, a sku already
     * present, or a failed encrypt. It never creates the cache.
     */
    private boolean updatePurchaseListCache(String productId){
        if(TextUtils.isEmpty(productId)) {
            return false;
        }
        CVCryptoManager crypto = new CVCryptoManager();
        String listJson = crypto.decryptPurchaseNonNative(mContext, PMUtils.getCacheFile(mContext));
        if (!TextUtils.isEmpty(listJson)) {
            List<String> cachedList = PMUtils.json2list(mContext, listJson);
            if (cachedList != null && !cachedList.contains(productId)) {
                cachedList.add(productId);
                LogUtils.d(TAG, "Read local cache purchase list.");
                int mark_encrtpy = crypto.encryptPurchase(mContext, PMUtils.list2json(mContext, cachedList)
                        , PMUtils.getCacheFile(mContext));
                // encryptPurchase signals success with 1.
                if(mark_encrtpy != 1) {
                    LogUtils.e(TAG, "Cache file saving fail(encrypt return 0)");
                    return false;
                }
                return true;
            }
        }

        return false;
    }

    /**
     * @deprecated This method has been deprecated and always returns a failed result.
     */
    @Deprecated
    @Override
    public PMAllListResult getAllPurchasedList() {
        return new PMAllListResult(false, new PMError(3588,
                "You use deprecated method."), null, null, null);
    }

    /**
     * @deprecated Passes the result of the deprecated getAllPurchasedList to the listener.
     * @param onAllPurchasedListGetListener The callback listener, PMAllListResult return in it.
     */
    @Deprecated
    @Override
    public void getAllPurchasedListAsync(OnAllPurchasedListGetListener onAllPurchasedListGetListener
            ) {
        PMAllListResult result = getAllPurchasedList();
        if (onAllPurchasedListGetListener != null) {
            onAllPurchasedListGetListener.onAllPurchasedListGet(result);
        }
    }

    /**
     * Get the purchased packages from IAP, this method will return the list of in-app packages.
     * @return The PMIabPurchaseListResult object which contains information you interested.
     */
    @Override
    public synchronized PMIabPurchaseListResult getIabPurchasedList() {
        return getIabPurchasedListPrivate();
    }

    /**
     * Get the purchased packages from IAP and pass them to the listener on the calling thread.
     * @param onIabPurchasedListGetListener The callback listener for Iab list.
     */
    @Override
    public void getIabPurchasedListAsync(OnIabPurchasedListGetListener onIabPurchasedListGetListener
            ) {
        if (onIabPurchasedListGetListener != null) {
            onIabPurchasedListGetListener.onIabListGet(getIabPurchasedList());
        }
    }

    /**
     * Your app can check with Google Play for information on in-app items that are available
     * for purchase,
     * by querying the product inventory for the in-app items that interest you. PurchaseManager can
     * query product inventory by using the PurchaseManager.getIabSKUs() method
     * 
     * @param skus The list of SKU.
     * @return The PMIabInvResult object which contains information you interested.
     */
    @Override
    public PMIabInvResult getIabSKUs(List<String> skus) {
        PMIabInvResult pmIabInvResult = null;
        Inventory invAll = null;

        if (skus == null) {
            pmIabInvResult = new PMIabInvResult(false, new PMError(3587, "Something is null"), null,
                    null);
            return pmIabInvResult;
        }

        if (checkIab()) {
            // Works on a copy, because chunking removes items from the list.
            List<String> requestSkus = new ArrayList<String>(skus);
            int skusItems = requestSkus.size();
            List<String> currentSkus = new ArrayList<String>();
            invAll = new Inventory();

            // query in chunks of Constants.MAX_SPLIT_ITEMS items
            for (int i = 0; i <= skusItems / Constants.MAX_SPLIT_ITEMS; i++) {
                if ((skusItems % Constants.MAX_SPLIT_ITEMS == 0) &&
                        i == skusItems / Constants.MAX_SPLIT_ITEMS) {
                    break;
                } else {
                    currentSkus.clear();
                    // Each pass removes items from the end of requestSkus. Chunks are therefore
                    // taken back to front, and each chunk holds its skus in reverse order. Null
                    // entries are dropped, but they still count toward skusItems.
                    int startIdx =
                            (requestSkus.size() > Constants.MAX_SPLIT_ITEMS) ? requestSkus.size() -
                                    Constants.MAX_SPLIT_ITEMS : 0;
                    for (int j = requestSkus.size() - 1; j >= startIdx; j--) {
                        String sku = requestSkus.remove(j);
                        if (sku != null) {
                            currentSkus.add(sku);
                        }
                    }
                }

                try {
                    // A failure in any chunk abandons the whole query, and results from earlier
                    // chunks are discarded.
                    Inventory inv = mIabHelper.queryInventory(true, currentSkus);
                    if (inv != null) {
                        for (String sku : currentSkus) {
                            Purchase purTemp = inv.getPurchase(sku);
                            if (purTemp != null) {
                                invAll.addPurchase(purTemp);
                            }
                            SkuDetails skuTemp = inv.getSkuDetails(sku);
                            if (skuTemp != null) {
                                invAll.addSkuDetails(skuTemp);
                            }
                        }
                    }
                } catch (IabException ex) {
                    pmIabInvResult = new PMIabInvResult(false, new PMError(ex.getResult()
                            .getResponse(), ex.getResult().getMessage()), null, null);
                    return pmIabInvResult;
                } catch (Exception ex) {
                    pmIabInvResult = new PMIabInvResult(false, new PMError(-1008, "Unknown error."),
                            null, null);
                    return pmIabInvResult;
                }
            }
            pmIabInvResult = new PMIabInvResult(true, new PMError(256, "OK"), null, invAll);
        } else {
            pmIabInvResult = new PMIabInvResult(false, new PMError(-1008, "Unknown error."), null,
                    null);
        }

        return pmIabInvResult;
    }

    /**
     * Query the details of the given skus from IAB on a background thread.
     * 
     * @param skuList The list you want to get the details from IAB, it may not contain any item
     *            which not
     *            belong to this application.
     * @param onInventoryQueryLintener The callback listener that receives the query result.
     */
    @Override
    public void getIabSKUsAsync(final List<String> skuList,
            final OnInventoryQueryLintener onInventoryQueryLintener) {
        (new Thread(new Runnable() {
            @Override
            public void run() {
                PMIabInvResult result = getIabSKUs(skuList);
                if (onInventoryQueryLintener != null) {
                    onInventoryQueryLintener.onInventoryQuery(result);
                }
            }
        })).start();
    }

    /**
     * Picks the source by mServerEnable; both result types are returned as PMResult.
     */
    public synchronized PMResult getPurchasedList() {
        if (mServerEnable) {
            return getServerPurchasedList();
        } else {
            return getIabPurchasedListPrivate();
        }
    }

    public boolean getServerEnable() {
        return mServerEnable;
    }

    /**
     * Get the purchased packages from your server, this method will check your server's content in
     * googleplay
     * account which email is return by
     * PMUtils.getFirstGoogleAccountEmail(Context).
     * 
     * @return The PMSrvListResult object which contains information you interested.
     * @see PMUtils
     */
    @Override
    public PMSrvListResult getServerPurchasedList() {
        PMSrvListResult result = null;
        List<String> cachedList = null;

        // verify data
        String email = PMUtils.getFirstGoogleAccountEmail(mContext);
        if(email == null) {
            LogUtils.e(TAG, "Can not get Google account, please check your account status.");
            return new PMSrvListResult(true, mTime, new PMError(3585,
                    "Email not found"), null);
        }

        // if email address was changed, don't load cache file
        if (!isEmailChanged(email)) {
            cachedList = loadServerCachedList();
        }

        if (cachedList != null) {
            return new PMSrvListResult(true, mTime, new PMError(256, "OK"), cachedList);
        } else {
            boolean isNetworkConnected = PMUtils.isNetworkConnected(mContext);
            if(!isNetworkConnected) {
                return new PMSrvListResult(true, mTime, new PMError(3589,
                        "Network connection fail."), null);
            }

            // check server is enabled or not
            if (mHost == null || mHost.isEmpty()) {
                LogUtils.e(TAG, "Host is null, please call setHost and call this method again.");
                return new PMSrvListResult(true, mTime, new PMError(3586, "Host not found"), null);
            }

            HttpsRespond srvResp = getServerList(email);
            if (srvResp == null) {
                return new PMSrvListResult(true, mTime, new PMError(3587, "Something is null"),
                        null);
            } else {
                // cachedList is still null at this point, so a server error returns no list.
                if (!srvResp.mIsSuccess) {
                    return new PMSrvListResult(true, mTime, new PMError(
                            srvResp.mError.mErrorCode, srvResp.mError.mMessage), cachedList);
                } else {
                    cachedList = srvResp.mSkuList;
                    // Same server-time threshold as in purchaseTLF.
                    if (srvResp.mTime > 1420041600000L) {
                        mTime = srvResp.mTime;
                        mTimeDelta = System.currentTimeMillis() - srvResp.mTime;
                    }
                    // The email and reload time are stored only after the encrypted write
                    // succeeds. If the write fails, the next call fetches from the server again.
                    if (cachedList != null) {
                        try {
                            // update cache
                            CVCryptoManager crypto = new CVCryptoManager();
                            int mark_encrtpy = crypto.encryptPurchase(mContext, PMUtils.list2json(mContext, cachedList)
                                    , PMUtils.getCacheFile(mContext));
                            if(mark_encrtpy != 1){
                                LogUtils.e(TAG, "Cache file saving fail(encrypt return 0)");
                            } else {
                                SPUtils.setEmail(mContext, email);
                                SPUtils.setReloadTimeStamp(mContext, System.currentTimeMillis());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }

        result = new PMSrvListResult(true, mTime, new PMError(256, "OK"), cachedList);

        return result;
    }

    /**
     * Get the purchased packages from your server asynchronously, this method will check your
     * server's content in
     * googleplay account which email is return by
     * PMUtils.getFirstGoogleAccountEmail(Context).
     * 
     * @param onServerPurchasedListGetListener The callback listener for get server list
     */
    @Override
    public void getServerPurchasedListAsync(
            final OnServerPurchasedListGetListener onServerPurchasedListGetListener) {
        (new Thread(new Runnable() {
            @Override
            public void run() {
                PMSrvListResult result = getServerPurchasedList();
                if (onServerPurchasedListGetListener != null) {
                    onServerPurchasedListGetListener.onServerListGet(result);
                }
            }
        })).start();
    }

    public void getServerPurchasedListInitTimeAsync(
            final OnServerPurchasedListGetListener onServerPurchasedListGetListener) {
        (new Thread(new Runnable() {
            @Override
            public void run() {
                PMSrvListResult result = getServerPurchasedList();
                if (onServerPurchasedListGetListener != null) {
                    onServerPurchasedListGetListener.onServerListGet(result);
                }
            }
        })).start();
    }

    /**
     * Gives the server time as of the last accepted response. Before any response mTimeDelta is 0,
     * so this is device time. Example: a device clock 5000 ms ahead of the server gives a delta of
     * 5000, which is subtracted here.
     */
    public long getServerTime() {
        return System.currentTimeMillis() - mTimeDelta;
    }

    /**
     * Your Activity needs to have a method named onActivityResult(). It is called by the Android
     * framework when Iab
     * launchPurchaseFlow() finishes. handleActivityResult() passes the result to IabHelper,
     * so that the pending operations can finish processing
     * 
     * @param requestCode same as Activity.onActivityResult()
     * @param resultCode same as Activity.onActivityResult()
     * @param data same as Activity.onActivityResult()
     * @return the result of IabHelper.handleActivityResult(), false if Iab is not setup.
     */
    @Override
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (checkIab()) {
            return mIabHelper.handleActivityResult(requestCode, resultCode, data);
        } else {
            return false;
        }
    }

    public boolean isIabSetupDone() {
        return checkIab();
    }

    public boolean isRestoreDone(Context context) {
        return SPUtils.isSyncDone(context);
    }

    /**
     * Initiate the UI flow for an in-app item purchase. Call this method to initiate an in-app item
     * purchase, which will involve bringing up the store Activity. Note that the activity will be
     * brought into
     * the foreground and the method will return immediately. You will receive a callback via the
     * Listener#onIabPurchase method when
     * the purchase operation is finished. The app should be prepared to handle the activity being
     * paused and resumed. Idiomatically, the
     * activity on which this method is invoked should send the activity result to
     * handleActivityResult(int, int, Intent)
     * to allow it to do post-processing of the purchase data. Failure to do so will result in lost
     * purchases data.
     * 
     * @param activity The calling activity.
     * @param sku the identifier for the item being purchased
     * @param requestCode requestCode with which the use category requests this purchase
     * @param onIabPurchaseListener To get the result the purchase, you must implement
     *            OnIabPurchaseListener class
     * @param developerPayload Extra data (developer/user-supplied) that will be returned with the
     *            purchase data upon completion of the purchase.
     * @param reserve if true, the sku is sent to the server instead of launching the IAB flow
     */
    @Override
    public synchronized void purchaseSKU(Activity activity, String sku, int requestCode,
            OnIabPurchaseListener onIabPurchaseListener, String developerPayload, boolean reserve) {
        // The reserve path ignores activity, requestCode and developerPayload, and runs on a
        // background thread.
        if (reserve) {
            purchaseTLFAsync(sku, onIabPurchaseListener);
        } else if (checkIab()) {
            // The listener is called directly on the failure paths below, so it must not be null
            // unless reserve is set.
            if (activity == null) {
                LogUtils.e(TAG, "Activity context is null");
                onIabPurchaseListener.OnIabPurchase(new PMIabPurchaseResult(false,
                        new PMError(3587, "Something is null(Activity)"), null));
            } else if(sku == null || sku.isEmpty()) {
                LogUtils.e(TAG, "Sku is null or sku is empty");
                onIabPurchaseListener.OnIabPurchase(new PMIabPurchaseResult(false,
                        new PMError(3587, "Something is null(Sku)"), null));
            } else {
                try {
                    mIabHelper.launchPurchaseFlow(activity, sku, requestCode,
                            new PMOnIabPurchaseFinishedListener(onIabPurchaseListener),
                            developerPayload);
                } catch (IabHelper.IabAsyncInProgressException e) {
                    LogUtils.e(TAG, "Error launching purchase flow. Another async operation in progress");
                }
            }
        } else {
            onIabPurchaseListener.OnIabPurchase(new PMIabPurchaseResult(false,
                    new PMError(3590, "IAB fail."), null));
        }
    }

    /**
     * call this function when packages release and you no long need these object.
     */
    public synchronized void release() {
        if (mIabHelper != null) {
            try {
                mIabHelper.disposeWhenFinished();
            } catch(Exception ex) {
            }
        }

        if (mOnIabSetupListeners != null) {
            mOnIabSetupListeners.clear();
        }
        mContext = null;
        mHost = null;
        mIabHelper = null;
        sPurchaseManager = null;
    }

    /**
     * Syncs only while the sync flag is unset; after that it returns true without contacting the
     * server.
     */
    public boolean restoreIab2Server() {
        if (!SPUtils.isSyncDone(mContext)) {
            LogUtils.d(TAG, "Restore Iab data to server in first time.");
            return syncInv2Server();
        }

        return true;
    }

    public void restoreIab2ServerAsync(final OnIabRestore onIabRestore) {
        (new Thread(new Runnable() {
            @Override
            public void run() {
                boolean result = restoreIab2Server();
                if (onIabRestore != null) {
                    onIabRestore.OnIabRestoreDone(result);
                }
            }
        })).start();
    }

    /**
     *  The function should be called First before using Service-Related functions.
     * @param host the host url used for Service-Related functions.
     * @return The boolean result of whether the host has set successfully
     */
    public boolean setHost(String host) {
        // An empty host is accepted here and returns true, but the server calls treat an empty
        // host the same as null.
        mHost = host;
        if (mHost == null) {
            LogUtils.w(TAG, "Host is null, Disable server function");
            return false;
        } else {
            LogUtils.d(TAG, "Enable server function.");
            return true;
        }
    }

    public void setServerEnable(boolean enable) {
        mServerEnable = enable;
    }

    /**
     * Setup the Inventory system by synchronizing the OnIabSetupListener, so that PMIabPurchaseListResult
     * can
     * be obtained in a serial sequence.
     * 
     * @param onIabSetupListener for setup Inventory system and check.
     * @see OnIabSetupListener
     */
    public synchronized void setupIab(OnIabSetupListener onIabSetupListener) {
        // Does nothing when the helper is null, as after release. A null listener is still queued
        // and is skipped later.
        if (mIabHelper != null) {
            // While setup is in progress the listener is only queued; iabSetupFinished calls it
            // with the real result.
            if (isIabSettingUp) {
                mOnIabSetupListeners.add(onIabSetupListener);
            } else {
                if (mIabHelper.mSetupDone) {
                    if (onIabSetupListener != null) {
                        onIabSetupListener.OnIabSetup(new IabResult(0,
                                "Setup already successful."));
                    }
                    LogUtils.w(TAG, "IabHelper is setup, drop this request.");
                } else {
                    isIabSettingUp = true;
                    mOnIabSetupListeners.add(onIabSetupListener);
                    mIabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
                        @Override
                        public void onIabSetupFinished(IabResult result) {
                            iabSetupFinished(result);
                        }
                    });
                }
            }
        }
    }

    /**
     * Initiate the UI flow for a subscription purchase. Call this method to initiate a
     * subscription purchase, which will involve bringing up the store Activity. Note that the
     * activity will be
     * brought into
     * the foreground and the method will return immediately. You will receive a callback via the
     * Listener#onIabPurchase method when
     * the purchase operation is finished. The app should be prepared to handle the activity being
     * paused and resumed. Idiomatically, the
     * activity on which this method is invoked should send the activity result to
     * handleActivityResult(int, int, Intent)
     * to allow it to do post-processing of the purchase data. Failure to do so will result in lost
     * purchases data.
     * 
     * @param activity The calling activity.
     * @param sku the identifier for the item being purchased.
     * @param requestCode requestCode with which the use category requests this purchase
     * @param onIabPurchaseListener To get the result the purchase, you must implement
     *            OnIabPurchaseListener class
     * @param developerPayload Extra data (developer/user-supplied) that will be returned with the
     *            purchase data upon completion of the purchase.
     * @param reserve if true, the sku is sent to the server instead of launching the IAB flow
     */
    @Override
    public synchronized void subscriptionPurchaseSKU(Activity activity, String sku, int requestCode,
            OnIabPurchaseListener onIabPurchaseListener, String developerPayload, boolean reserve) {
        // Same checks and reserve handling as purchaseSKU, but launches the subscription flow.
        if (reserve) {
            purchaseTLFAsync(sku, onIabPurchaseListener);
        } else if (checkIab()) {
            if (activity == null) {
                LogUtils.e(TAG, "Activity context is null");
                onIabPurchaseListener.OnIabPurchase(new PMIabPurchaseResult(false,
                        new PMError(3587, "Something is null(Activity)"), null));
            } else if(sku == null || sku.isEmpty()) {
                LogUtils.e(TAG, "Sku is null or sku is empty");
                onIabPurchaseListener.OnIabPurchase(new PMIabPurchaseResult(false,
                        new PMError(3587, "Something is null(Sku)"), null));
            } else {
                try {
                    mIabHelper.launchSubscriptionPurchaseFlow(activity, sku, requestCode,
                            new PMOnIabPurchaseFinishedListener(onIabPurchaseListener),
                            developerPayload);
                } catch (IabHelper.IabAsyncInProgressException e) {
                    LogUtils.e(TAG, "Error launching purchase flow. Another async operation in progress");
                }
            }
        } else {
            onIabPurchaseListener.OnIabPurchase(new PMIabPurchaseResult(false, new PMError(
                    3590, "IAB fail."), null));
        }
    }

    /**
     * Sync PurchasedList to server
     */
    @Override
    public void syncIabPurchasedList2Server(List<Purchase> purchaseList) {
        // Verifies purchases one after another on the calling thread. Results are discarded, and
        // with no listener the cache is not refreshed.
        if (purchaseList != null && !purchaseList.isEmpty()) {
            for (Purchase purchase : purchaseList) {
                if (purchase != null) {
                    verifyAIabPurchased(purchase, null);
                }
            }
        }
    }

    @Override
    public void syncIabPurchasedList2ServerAsync(final List<Purchase> purchaseList) {
        (new Thread(new Runnable() {
            @Override
            public void run() {
                syncIabPurchasedList2Server(purchaseList);
            }
        })).start();
    }

    /**
     * Sync a purchased packages to server, this method will recheck server's content at Google
     * player account which email is return by PMUtils.getFirstGoogleAccountEmail(Context).
     * 
     * @param purchase Iab instance
     * @param onIabPurchaseListener The callback listener for verifying server
     * @return The PMSrvVerifyResult object which contains information you interested.
     */
    @Override
    public PMSrvVerifyResult verifyAIabPurchased(Purchase purchase,
            OnIabPurchaseListener onIabPurchaseListener) {
        PMSrvVerifyResult result = null;
        HttpsRespond serverResp = null;

        // Check server is enabled or not
        if (mHost == null || mHost.isEmpty()) {
            LogUtils.e(TAG, "host is null, please call setHost and call this method again.");
            result = new PMSrvVerifyResult(false, new PMError(3586, "Host not found"), purchase);
            invokeOnIabPurchaseListener(onIabPurchaseListener, result);
            return result;
        }

        if(purchase == null) {
            result = new PMSrvVerifyResult(false, new PMError(3587, "Something is null"), purchase);
            invokeOnIabPurchaseListener(onIabPurchaseListener, result);
            return result;
        }

        // build https form data
        String email = PMUtils.getFirstGoogleAccountEmail(mContext);
        if(email == null) {
            LogUtils.e(TAG, "Can not get Google account, please check your account status.");
            result = new PMSrvVerifyResult(false, new PMError(3585, "Email not found"), purchase);
            invokeOnIabPurchaseListener(onIabPurchaseListener, result);
            return result;
        }

        List<NameValuePair> dataList = getDataList(purchase, email);

        WWWPostConnection wpc = new WWWPostConnection(mContext, mHost, 1, dataList);
        String ret = wpc.post();
        // Every exit notifies the listener, and a successful verify also drops and reloads the
        // server cache.
        if (ret != null) {
            HttpsRespond httpsResp = new HttpsRespond(ret);

            serverResp = httpsResp;

            result = new PMSrvVerifyResult(serverResp.mIsSuccess, new PMError(
                    serverResp.mError.mErrorCode, serverResp.mError.mMessage), purchase);

            // Same server-time threshold as in purchaseTLF.
            if (httpsResp.mTime > 1420041600000L) {
                mTime = serverResp.mTime;
                mTimeDelta = System.currentTimeMillis() - serverResp.mTime;
            }
            invokeOnIabPurchaseListener(onIabPurchaseListener, result);
            return result;
        } else {
            result = new PMSrvVerifyResult(false, new PMError(3839, "Undefine error"), purchase);
            invokeOnIabPurchaseListener(onIabPurchaseListener, result);
            return result;
        }
    }

    /**
     * Sync a purchased packages to server. this method is an asynchronous approach to send a
     * request to server for doing verification.
     * 
     * @param onIabPurchaseListener the callback listener, it will be notified when the task
     *            is
     *            done.
     */
    @Override
    public void verifyAIabPurchasedAsync(final Purchase purchase, final
            OnIabPurchaseListener onIabPurchaseListener) {
        (new Thread(new Runnable() {
            @Override
            public void run() {
                verifyAIabPurchased(purchase, onIabPurchaseListener);
            }
        })).start();
    }

    public interface OnIabRestore {
        void OnIabRestoreDone(boolean result);
    }

    public interface OnServerPurchasedListGetListener {
        void onServerListGet(PMSrvListResult result);
    }

    public interface OnIabPurchasedListGetListener {
        void onIabListGet(PMIabPurchaseListResult result);
    }

    public interface OnAllPurchasedListGetListener {
        void onAllPurchasedListGet(PMAllListResult result);
    }

    /**
     * The function should be called first before using Iab-Related functions in the beginning.
     * Because most Iab operations can only be performed after setup is complete..
     * 
     * @see IabHelper
     */
    public interface OnIabSetupListener {
        void OnIabSetup(IabResult result);
    }

    public interface OnIabPurchaseListener {
        void OnIabPurchase(PMIabPurchaseResult result);
    }

    public interface OnInventoryQueryLintener {
        void onInventoryQuery(PMIabInvResult result);
    }

    private class PMOnIabPurchaseFinishedListener implements IabHelper.OnIabPurchaseFinishedListener {
        OnIabPurchaseListener mOnIabPurchaseListener = null;

        public PMOnIabPurchaseFinishedListener(OnIabPurchaseListener onIabPurchaseListener) {
            mOnIabPurchaseListener = onIabPurchaseListener;
        }

        @Override
        public void onIabPurchaseFinished(final IabResult result, final Purchase info) {
            // 0: OK, 7: item already owned
            if (result != null && result.getResponse() == 0) {
                if(mServerEnable) {
                    verifyAIabPurchasedAsync(info, mOnIabPurchaseListener);
                } else {
                    if (mOnIabPurchaseListener == null) {
                        return;
                    }
                    mOnIabPurchaseListener.OnIabPurchase(new PMIabPurchaseResult(result, info,
                            result.getResponse()));
                }
            } else if (result != null
                    && result.getResponse() == 7) {
                // The listener gets response 0 if the resync succeeded, otherwise the original
                // result. The response code passed alongside stays 7 either way.
                if(mServerEnable) {
                    /* re-sync purchased info to server */
                    LogUtils.w(TAG, "The sku has been bought, resync purchased info to server.");
                    (new Thread(new Runnable() {
                        @Override
                        public void run() {
                            IabResult irs = result;
                            if (syncInv2Server()) {
                                irs = new IabResult(0,
                                        "Success");
                            }
                            if (mOnIabPurchaseListener != null) {
                                mOnIabPurchaseListener.OnIabPurchase(new PMIabPurchaseResult(
                                        irs, info, result.getResponse()));
                            }
                        }
                    })).start();
                } else {
                    /* re-sync purchased info on next init */
                    SPUtils.removeSyncFlag(mContext);
                    LogUtils.w(TAG, "The sku has been bought, resync next init time.");
                    if(mOnIabPurchaseListener == null) {
                        return;
                    }
                    mOnIabPurchaseListener.OnIabPurchase(new PMIabPurchaseResult(
                            result, info, result.getResponse()));
                }
            } else {
                if (mOnIabPurchaseListener == null) {
                    return;
                }

                if (result != null) {
                    mOnIabPurchaseListener.OnIabPurchase(new PMIabPurchaseResult(result, info,
                            result.getResponse()));
                } else {
                    // A null IAB result is reported with response code -1.
                    mOnIabPurchaseListener.OnIabPurchase(new PMIabPurchaseResult(result, info, -1));
                }
            }
        }
    }
}
