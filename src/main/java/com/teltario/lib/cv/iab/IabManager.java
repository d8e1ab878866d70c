/*
 * Keeps one shared IabHelper wrapper for the whole process. It runs billing setup, refreshes price
 * and ownership data on ContentDataItem objects from inventory queries, launches purchase and
 * subscription flows, and posts purchase data to a remote verification endpoint. getInstance
 * creates the single instance, and its constructor builds the helper and starts setup. Until the
 * helper reports mSetupDone, most query and purchase methods return their input, null or false, or
 * report failure to the listener. After a purchase, MyOnIabPurchaseFinishedListener marks the item
 * owned and starts an IabProcessRunnable thread, which calls verifyPurchase; that method posts the
 * purchase and parses the JSON reply in processReturnJson. release disposes the helper and clears
 * the singleton, so the next getInstance builds a fresh one.
 */
package com.teltario.lib.cv.iab;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.RemoteException;

import com.teltario.lib.cv.Constants;
import com.teltario.lib.cv.PurchaseNVerifyManager;
import com.teltario.lib.cv.parse.model.ContentDataItem;
import com.teltario.lib.cv.server.HttpsPostConnection;
import com.teltario.lib.cv.utils.CVUtils;
import com.teltario.lib.cv.utils.LogUtils;
import com.teltario.lib.purchase.iab.IabException;
import com.teltario.lib.purchase.iab.IabHelper;
import com.teltario.lib.purchase.iab.IabResult;
import com.teltario.lib.purchase.iab.Inventory;
import com.teltario.lib.purchase.iab.Purchase;
import com.teltario.lib.purchase.iab.SkuDetails;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;

public class IabManager {

    /**
     * Integer codes for purchase states, running from purchased through expired.
     */
    public class PurchaseState {
        public static final int STATE_PURCHASED = 0;
        public static final int STATE_CANCELED = 1;
        public static final int STATE_REFUNDED = 2;
        public static final int STATE_EXPIRED = 3;
    }

    /**
     * Response codes that are compared with IabResult.getResponse(); RESULT_ITEM_ALREADY_OWNED
     * selects the already-owned branch in MyOnIabPurchaseFinishedListener.
     */
    public class BillingResponse {
        public static final int RESULT_OK = 0;
        public static final int RESULT_USER_CANCELED = 1;
        public static final int RESULT_BILLING_UNAVAILABLE = 3;
        public static final int RESULT_ITEM_UNAVAILABLE = 4;
        public static final int RESULT_DEVELOPER_ERROR = 5;
        public static final int RESULT_ERROR = 6;
        public static final int RESULT_ITEM_ALREADY_OWNED = 7;
        public static final int RESULT_ITEM_NOT_OWNED = 8;
    }

    /**
     * Pairs each item type string the helper uses (the ORI_ names) with the name sent to the
     * server as purchaseType: setPOSTData maps inapp to products and subs to subscriptions. Both
     * queryPurchases calls pass ORI_INAPP.
     */
    public class PurchaseType {
        public static final String ORI_INAPP = "inapp";
        public static final String INAPP = "products";

        public static final String ORI_SUBS = "subs";
        public static final String SUBS = "subscriptions";
    }

    private static final String TAG = "IabManager";
    private static final String ERR_TAG = "IabManager-Err";
    private static final String VERIFY_SITE = "https://billing-verify.example/verifyPurchase";
    private static int DEFAULT_REQUEST_CODE = 427;

    /**
     * Holds the shared instance: getInstance fills it and release clears it, so it is null both
     * before first use and after release.
     */
    private static IabManager sIabManager = null;
    private Context mContext = null;
    private IabHelper mHelper = null;
    private String mBase64EncodedPublicKey = null;
    /**
     * Set when the constructor starts helper setup, and cleared once setup finishes or is found
     * already done.
     */
    private boolean isSettingUpIab = false;

    public interface OnIabSetupDoneListener {
        /**
         * Called to notify that setup is complete.
         *
         * @param result The result of the setup process.
         */
        public void onSetupDone(IabResult result);
    }

    /**
     * With a null key it calls release and leaves mHelper null, so every helper-dependent method
     * on this object takes its not-ready branch. Otherwise it creates the helper and starts
     * asynchronous setup right away.
     */
    private IabManager(Context context, final String base64EncodedPublicKey,
            OnIabSetupDoneListener onIabSetupDoneListener) {
        mContext = context;
        mBase64EncodedPublicKey = base64EncodedPublicKey;
        if (mBase64EncodedPublicKey == null) {
            LogUtils.e(ERR_TAG, "Base64EncodedPublicKey is null, IabManager construct fail.");
            release();
            return;
        }
        if (mHelper == null && !isSettingUpIab) {
            isSettingUpIab = true;
            mHelper = new IabHelper(mContext, mBase64EncodedPublicKey);
            setupIab(onIabSetupDoneListener);
        }
    }

    public static IabManager getInstance(Context context, String base64EncodedPublicKey) {
        return getInstance(context, base64EncodedPublicKey, null);
    }

    /**
     * Returns null only when no instance exists and the key is null. If an instance already exists
     * and its setup has finished, the listener is called at once with response code 0. If setup is
     * still running, this listener is not registered anywhere and hears nothing about that setup.
     */
    public static IabManager getInstance(Context context, String base64EncodedPublicKey,
            OnIabSetupDoneListener onIabSetupDoneListener) {
        if (sIabManager == null) {
            if (context == null) {
                LogUtils.e(ERR_TAG, "Context is null, IabManager construct fail.");
            } else if (base64EncodedPublicKey == null) {
                LogUtils.e(ERR_TAG, "Base64EncodedPublicKey is null, IabManager construct fail.");
                return null;
            }
            sIabManager = new IabManager(context, base64EncodedPublicKey, onIabSetupDoneListener);
        } else {
            if (sIabManager.isIabHelperSetup() && onIabSetupDoneListener != null) {
                onIabSetupDoneListener.onSetupDone(new IabResult(0, "Setup already successful."));
            }
        }
        return sIabManager;
    }

    /**
     * When setup has not run, it starts setup and passes the helper's result to the listener from
     * the helper's callback. When setup is already done, it clears the setting-up flag and reports
     * success directly with code 0. It does nothing if the helper is null.
     */
    public synchronized void setupIab(final OnIabSetupDoneListener onIabSetupDoneListener) {
        if (mHelper == null) {
            return;
        }
        if (!mHelper.mSetupDone) {
            mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
                public void onIabSetupFinished(IabResult result) {
                    isSettingUpIab = false;
                    if (onIabSetupDoneListener != null) {
                        onIabSetupDoneListener.onSetupDone(result);
                    }
                    if (sIabManager.isIabHelperSetup() && onIabSetupDoneListener != null) {
                        onIabSetupDoneListener.onSetupDone(new IabResult(0, "Setup already successful."));
                    }
                }
            });
        } else {
            isSettingUpIab = false;
            if (onIabSetupDoneListener != null) {
                onIabSetupDoneListener.onSetupDone(new IabResult(0, "Setup already successful."));
            }
        }
    }

    /**
     * Returns false while the helper is absent, so it also reports false after release.
     */
    public boolean isIabHelperSetup() {
        return mHelper != null ? mHelper.mSetupDone : false;
    }

    public ArrayList<ContentDataItem> updateIABInfos(ArrayList<ContentDataItem> items) throws IabException {
        return updateIABInfos(items, false, null);
    }

    /**
     * Collects the IDs of priced items and queries inventory with SKU details for all of them in
     * one call. It then copies the localized price and price code onto each item and marks items
     * whose purchase has an order ID as owned. When sync2Server is set and email is non-null, each
     * owned item is verified in turn on the calling thread with no listener, blocking on one HTTPS
     * post per owned item. Items change in place; the same list comes back, untouched if setup is
     * incomplete or the query yields null.
     */
    synchronized ArrayList<ContentDataItem> updateIABInfos(ArrayList<ContentDataItem> items, boolean sync2Server,
            String email) throws IabException {
        if (mHelper == null || items == null) {
            return items;
        }

        // Setup not done
        if (!mHelper.mSetupDone) {
            return items;
        }

        List<String> skuList = new ArrayList<String>();
        for (ContentDataItem ci : items) {
            // Unpriced items and items without an ID are left out of the query.
            if (ci == null || !ci.getPrice() || ci.getID() == null) {
                continue;
            }
            skuList.add(ci.getID());
        }

        Inventory inv = mHelper.queryInventory(true, skuList);
        if (inv == null) {
            return items;
        }

        for (ContentDataItem ci : items) {
            if (ci == null) {
                continue;
            }
            String id = ci.getID();
            if (id == null) {
                continue;
            }

            // Update price data
            SkuDetails sd = inv.getSkuDetails(id);
            if (sd != null && sd.mPrice != null && sd.mPriceCode != null) {
                ci.setIABPrice(new String(sd.mPrice));
                ci.setIABPriceCode(new String(sd.mPriceCode));
            }

            // Update purchase status
            Purchase purchase = inv.getPurchase(id);
            // An order ID marks an owned item; ownership is only ever set to true here, never
            // cleared.
            if (purchase != null && purchase.getOrderId() != null) {
                ci.setIsPurchase(true);
                if (sync2Server && email != null) {
                    verifyPurchase(ci, purchase, email, null);
                }
            }
        }

        return items;
    }

    public ContentDataItem updateIABInfo(ContentDataItem item) throws IabException {
        return updateIABInfo(item, false, null);
    }

    /**
     * Runs the same steps as updateIABInfos for one item, but an unpriced item returns before any
     * query, so its price fields are not refreshed.
     */
    synchronized ContentDataItem updateIABInfo(ContentDataItem item, boolean sync2Server,
            String email) throws IabException {

        if (mHelper == null || item == null) {
            return item;
        }

        // Setup not done
        if (!mHelper.mSetupDone) {
            return item;
        }

        if (!item.getPrice()) {
            // If item doesn't have IAB price, do not need to update purchase status.
            return item;
        }

        if (item.getID() == null) {
            return item;
        }

        List<String> skuList = new ArrayList<String>();
        skuList.add(item.getID());

        Inventory inv = mHelper.queryInventory(true, skuList);
        if (inv == null) {
            return item;
        }

        String id = item.getID();

        // Update price data
        SkuDetails sd = inv.getSkuDetails(id);
        if (sd != null && sd.mPrice != null && sd.mPriceCode != null) {
            item.setIABPrice(new String(sd.mPrice));
            item.setIABPriceCode(new String(sd.mPriceCode));
        }

        // Update purchase status
        Purchase purchase = inv.getPurchase(id);
        if (purchase != null && purchase.getOrderId() != null) {
            item.setIsPurchase(true);
            if (sync2Server && email != null) {
                verifyPurchase(item, purchase, email, null);
            }
        }

        return item;
    }

    public synchronized Inventory updateInventoryBySkus(List<String> skuList) {
        // Returns the helper's inventory with SKU details for the given SKUs. It returns null when
        // the list is empty, when setup is incomplete, or when the query throws; the exception is
        // printed, not rethrown.
        if (mHelper == null || skuList == null || skuList.size() <= 0) {
            return null;
        }

        // Setup not done
        if (!mHelper.mSetupDone) {
            return null;
        }

        try {
            return mHelper.queryInventory(true, skuList);
        } catch (IabException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Queries only owned purchases of the ORI_INAPP type, without SKU details. An item whose
     * purchase lacks an order ID has its flag set to false, and items with no matching purchase
     * keep their previous flag. Returns null when the helper is not ready or queryPurchases
     * returns a non-zero code; otherwise returns the same list, modified in place.
     */
    public synchronized ArrayList<ContentDataItem> isItemsPurchased(ArrayList<ContentDataItem> items)
            throws RemoteException, JSONException {
        if (mHelper == null || items == null) {
            return null;
        }

        if (!mHelper.mSetupDone) {
            return null;
        }

        Inventory inv = new Inventory();
        int r = mHelper.queryPurchases(inv, PurchaseType.ORI_INAPP);

        if (r == 0) {
            for (ContentDataItem ci : items) {
                if (ci == null || !ci.getPrice() || ci.getID() == null) {
                    continue;
                }
                Purchase purchase = inv.getPurchase(ci.getID());
                if (purchase != null) {
                    ci.setIsPurchase(purchase.getOrderId() != null);
                }
            }
            return items;
        }
        return null;
    }

    public synchronized boolean isItemPurchased(ContentDataItem item) throws RemoteException, JSONException {
        // Unpriced items and items without an ID report false without any query.
        return item.getID() != null && item.getPrice() ? isItemPurchased(item.getID()) : false;
    }

    /**
     * Each call issues a fresh purchases query for the ORI_INAPP type. A non-zero result code is
     * logged and treated as not purchased.
     */
    public synchronized boolean isItemPurchased(String sku) throws RemoteException, JSONException {
        if (mHelper != null && mHelper.mSetupDone && sku != null) {
            Inventory inv = new Inventory();
            int r = mHelper.queryPurchases(inv, PurchaseType.ORI_INAPP);
            if (r == 0) {
                Purchase purchase = inv.getPurchase(sku);
                if (purchase != null && purchase.getOrderId() != null) {
                    return true;
                }
            } else {
                LogUtils.w(TAG, "Google IAB query fail.");
            }
        }
        return false;
    }

    /**
     * Performs a blocking HTTPS post on the caller's thread while holding this manager's lock, so
     * other synchronized methods wait until the reply arrives; IabProcessRunnable calls it from a
     * worker thread. The reply goes to processReturnJson, which calls the listener. Does nothing
     * when the purchase or the email is null.
     */
    public synchronized void verifyPurchase(ContentDataItem item, Purchase info, String email,
            OnPrivatePurchaseFinaishedListener onPrivatePurchaseFinaishedListener) {
        if (info != null && email != null) {
            HttpsPostConnection hpConnection = new HttpsPostConnection(1, setPOSTData(info, email));
            String respond = hpConnection.post();
            processReturnJson(respond, item, onPrivatePurchaseFinaishedListener);
        }
    }

    /**
     * Builds the form fields: email always, originalJson and signature when present, and
     * purchaseType mapped to the server's names. An item type other than inapp or subs adds no
     * purchaseType field, although the type is still logged.
     */
    private List<NameValuePair> setPOSTData(Purchase info, String email) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();

        params.add(new BasicNameValuePair("email", email));
        LogUtils.d(TAG, "setPOSTData() email=" + email);

        if (info.mOriginalJson != null) {
            params.add(new BasicNameValuePair("originalJson", info.mOriginalJson));
            LogUtils.d(TAG, "setPOSTData() originalJson=" + info.mOriginalJson);
        }

        if (info.mSignature != null) {
            params.add(new BasicNameValuePair("signature", info.mSignature));
            LogUtils.d(TAG, "setPOSTData() signature=" + info.mSignature);
        }

        if (info.mItemType != null) {
            if (info.mItemType.equals(PurchaseType.ORI_INAPP)) {
                params.add(new BasicNameValuePair("purchaseType", PurchaseType.INAPP));
            } else if (info.mItemType.equals(PurchaseType.ORI_SUBS)) {
                params.add(new BasicNameValuePair("purchaseType", PurchaseType.SUBS));
            }
            LogUtils.d(TAG, "setPOSTData() purchaseType=" + info.mItemType);
        }

        return params;
    }

    /**
     * Expects a JSON object holding either an error member with errorCode and message, or a result
     * member with a boolean purchaseState. For example, {"error":{"errorCode":3,"message":"x"}}
     * calls onVerifyFinished(item, false, 3, "x"), while a true purchaseState calls it with true,
     * -1 and null. A false purchaseState, a reply with neither member, or any exception, including
     * one thrown by the listener itself, produces only a log line.
     */
    public void processReturnJson(String json, ContentDataItem item,
            OnPrivatePurchaseFinaishedListener onPrivatePurchaseFinaishedListener) {
        try {
            JsonParser jsonParser = new JsonParser();
            JsonObject jObject = jsonParser.parse(json).getAsJsonObject();

            JsonElement jeError = jObject.get("error");
            if (jeError != null) {  //error
                JsonObject joError = jeError.getAsJsonObject();
                JsonElement jeCode = joError.get("errorCode");
                JsonElement jeMessage = joError.get("message");
                int errorCode = jeCode.getAsInt();
                String errorMessage = jeMessage.getAsString();
                LogUtils.e(TAG, "verifyPurchase false, code = " + errorCode + ", message = " + errorMessage);

                if (onPrivatePurchaseFinaishedListener != null) {
                    onPrivatePurchaseFinaishedListener.onVerifyFinished(item, false, errorCode, errorMessage);
                }

            } else {

                JsonElement jeResult = jObject.get("result");
                if (jeResult != null) {   // ok result
                    JsonObject joResult = jeResult.getAsJsonObject();
                    JsonElement jePurchaseState = joResult.get("purchaseState");
                    Boolean purchaseState = jePurchaseState.getAsBoolean();
                    if (purchaseState) {
                        LogUtils.d(TAG, "verifyPurchase success");
                        if (onPrivatePurchaseFinaishedListener != null) {
                            onPrivatePurchaseFinaishedListener.onVerifyFinished(item, true, -1, null);
                        }
                    }
                }

            }
        } catch (Exception e) {
            // Only parse and null-pointer failures get a named log line; any other exception is
            // dropped silently unless Constants.DEBUG prints its trace.
            if (e instanceof JsonParseException)
                LogUtils.e(TAG, "Catch JsonParseException in processReturnJson");
            else if (e instanceof java.lang.NullPointerException)
                LogUtils.e(TAG, "Catch NullPointerException in processReturnJson");
            if (Constants.DEBUG) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Carries the item, the caller's listener and the account email from purchaseItem or
     * subscriptItem into the helper's purchase callback.
     */
    public class MyOnIabPurchaseFinishedListener
            implements IabHelper.OnIabPurchaseFinishedListener {
        ContentDataItem mItem;
        OnPrivatePurchaseFinaishedListener mOnPrivatePurchaseFinaishedListener;
        String mEmail;

        public MyOnIabPurchaseFinishedListener(ContentDataItem item,
                OnPrivatePurchaseFinaishedListener onPrivatePurchaseFinaishedListener, String email) {
            mItem = item;
            mOnPrivatePurchaseFinaishedListener = onPrivatePurchaseFinaishedListener;
            mEmail = email;
        }

        /**
         * A purchase with an order ID marks the item owned, reports the result and starts
         * verification. An already-owned response first fetches the existing purchase through an
         * asynchronous inventory query, then does the same. Any other failure is only logged, and
         * the caller's listener is not called.
         */
        @Override
        public void onIabPurchaseFinished(IabResult result, Purchase info) {
            if (result.isFailure()) {
                LogUtils.w(TAG, "Error purchasing: " + result);
            }

            if (info != null && info.getOrderId() != null) { // purchased
                mItem.setIsPurchase(true);
                // The success flag reflects the purchase flow only; the server's verdict arrives
                // later through onVerifyFinished.
                mOnPrivatePurchaseFinaishedListener.onPurchaseFinished(mItem, result.isSuccess());

                // A separate thread is used because verifyPurchase blocks on the network; the null
                // callback means nothing is sent to CVIABCallback.
                new Thread(new IabProcessRunnable(IabManager.this, null)
                        .setup(mItem, info, mEmail, mOnPrivatePurchaseFinaishedListener))
                        .start();
            } else if ((result.getResponse() == BillingResponse.RESULT_ITEM_ALREADY_OWNED) && (mHelper != null)) {  //Purchased already
                // Refreshes inventory with details to find this item's existing purchase. If the
                // query fails, the item is not marked and only onPurchaseFinished(false) is sent.
                mHelper.queryInventoryAsync(true, new IabHelper.QueryInventoryFinishedListener() {
                    @Override
                    public void onQueryInventoryFinished(IabResult result, Inventory inv) {
                        if (result.isSuccess()) {
                            // If no purchase matches the ID, the item is still marked owned, and
                            // the started task skips verification because its purchase is null.
                            Purchase info = inv.getPurchase(mItem.getID());
                            mItem.setIsPurchase(true);

                            new Thread(new IabProcessRunnable(IabManager.this, null)
                                    .setup(mItem, info, mEmail, mOnPrivatePurchaseFinaishedListener))
                                    .start();
                        }
                        mOnPrivatePurchaseFinaishedListener.onPurchaseFinished(mItem, result.isSuccess());
                    }
                });
            }
        }

    }

    /**
     * onPurchaseFinished reports the purchase flow; onVerifyFinished later reports the server
     * check, with errorCode -1 and a null message on success.
     */
    public interface OnPrivatePurchaseFinaishedListener {
        public void onPurchaseFinished(ContentDataItem item, boolean success);

        public void onVerifyFinished(ContentDataItem item, boolean success, int errorCode, String message);
    }

    /**
     * Reads the device's first account email for later verification, then launches the in-app
     * purchase flow, whose outcome reaches MyOnIabPurchaseFinishedListener. Without a ready
     * helper, the listener hears failure at once.
     */
    public synchronized void purchaseItem(Activity activity, ContentDataItem item,
            OnPrivatePurchaseFinaishedListener onPrivatePurchaseFinishedListener, int requestCode) {
        if (mHelper != null && mHelper.mSetupDone) {
            String email = CVUtils.getFirstGoogleAccountEmail(mContext);
            // Do exchange
            mHelper.launchPurchaseFlow(activity, item.getID(), requestCode,
                    new MyOnIabPurchaseFinishedListener(item, onPrivatePurchaseFinishedListener, email));
        } else {
            onPrivatePurchaseFinishedListener.onPurchaseFinished(item, false);
        }
    }

    /**
     * Raw SKU variant: it passes extraData through and hands the helper's result and purchase
     * straight to OnPurchaseListener, without marking or verifying anything. Without a ready
     * helper, it reports (null, null).
     */
    public synchronized void purchaseSku(Activity activity, String sku, int requestCode,
            PurchaseNVerifyManager.OnPurchaseListener onPurchaseListener, String extraData) {
        if (mHelper != null && mHelper.mSetupDone) {
            mHelper.launchPurchaseFlow(activity, sku, requestCode,
                    new OnSkuPurchaseLintener(onPurchaseListener), extraData);
        } else {
            onPurchaseListener.onSkuPurchaseFinished(null, null);
        }
    }

    /**
     * Same as purchaseItem, but launches the subscription flow, so setPOSTData sends purchaseType
     * subscriptions when the purchase's item type is subs.
     */
    public synchronized void subscriptItem(Activity activity, ContentDataItem item,
            OnPrivatePurchaseFinaishedListener onPrivatePurchaseFinaishedListener, int requestCode) {
        if (mHelper != null && mHelper.mSetupDone) {
            String email = CVUtils.getFirstGoogleAccountEmail(mContext);
            // Do exchange
            mHelper.launchSubscriptionPurchaseFlow(activity, item.getID(), requestCode,
                    new MyOnIabPurchaseFinishedListener(item, onPrivatePurchaseFinaishedListener, email));
        } else {
            onPrivatePurchaseFinaishedListener.onPurchaseFinished(item, false);
        }
    }

    /**
     * Subscription counterpart of purchaseSku, with the same (null, null) report when the helper
     * is not ready.
     */
    public synchronized void subscriptSku(Activity activity, String sku, int requestCode,
            PurchaseNVerifyManager.OnPurchaseListener onPurchaseListener, String extraData) {
        if (mHelper != null && mHelper.mSetupDone) {
            mHelper.launchSubscriptionPurchaseFlow(activity, sku, requestCode,
                    new OnSkuPurchaseLintener(onPurchaseListener), extraData);
        } else {
            onPurchaseListener.onSkuPurchaseFinished(null, null);
        }
    }

    /**
     * Forwards the helper's callback unchanged.
     */
    class OnSkuPurchaseLintener
            implements IabHelper.OnIabPurchaseFinishedListener {
        PurchaseNVerifyManager.OnPurchaseListener mOnPurchaseListener;

        public OnSkuPurchaseLintener(PurchaseNVerifyManager.OnPurchaseListener onPurchaseListener) {
            mOnPurchaseListener = onPurchaseListener;
        }

        @Override
        public void onIabPurchaseFinished(IabResult result, Purchase info) {
            mOnPurchaseListener.onSkuPurchaseFinished(result, info);
        }

    }

    /**
     * Forwards activity results to the helper, which finishes purchase flows launched here. After
     * release or before setup completes, results are dropped.
     */
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (mHelper != null && mHelper.mSetupDone) {
            mHelper.handleActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Ignores any exception from dispose, then clears both the helper and the singleton. Methods
     * called later on an old reference see a null helper and take their not-ready branches.
     */
    public synchronized void release() {
        if (mHelper != null) {
            try {
                mHelper.dispose();
            } catch (Exception e) {
            }
        }
        mHelper = null;
        sIabManager = null;
    }

}
