/*
 * Runs one billing job on a worker thread. A setup overload stores the items, purchase, email and
 * listener the job needs and picks the task type, and run dispatches on that type to an IabManager
 * call. List updates report back to CVIABCallback on the main thread through a Handler: success
 * sends the updated list, and failure sends an error Bundle. Single-item updates and verification
 * send nothing to that callback; verification reaches the purchase listener through IabManager
 * instead. setup must be called before the thread starts, or the task type stays -1 and run does
 * nothing.
 */
package com.teltario.lib.cv.iab;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.teltario.lib.cv.parse.model.ContentDataItem;
import com.teltario.lib.purchase.iab.IabException;
import com.teltario.lib.purchase.iab.Purchase;

import java.util.ArrayList;

public class IabProcessRunnable implements Runnable {
    public ArrayList<ContentDataItem> mItems;
    public ContentDataItem mItem;
    public CVIABCallback mCallback;

    private IabManager mIabManager;

    private int mTaskType = -1;
    private Purchase mPurchaseInfo;
    private String mEmail;

    private IabManager.OnPrivatePurchaseFinaishedListener mOnPrivatePurchaseFinaishedListener;

    private static final String TAG = "IabProcessRunnable";

    /**
     * Task types picked by the setup overloads. The two overloads taking a taskType accept any
     * value, while the others fix their own.
     */
    public class Task {
        public static final int UPDATE_ITEM = 6833;
        public static final int UPDATE_ITEMS = 6834;
        public static final int VERIFY_PURCHASE = 6835;
        public static final int UPDATE_ITEM_N_VERIFY = 6836;
        public static final int UPDATE_ITEMS_N_VERIFY = 6837;
    }

    public interface CVIABCallback {
        void onUpdateList(ArrayList<ContentDataItem> items);
        void onErrorOfList(Bundle errorInfo);
    }

    public IabProcessRunnable(IabManager iabManager, CVIABCallback callback) {
        mIabManager = iabManager;
        mCallback = callback;
    }

    /**
     * The caller chooses the type. A single-item type here leaves mItem null, so run skips the
     * work.
     */
    public IabProcessRunnable setup(ArrayList<ContentDataItem> items, int taskType) {
        mItems = items;
        mTaskType = taskType;
        return this;
    }

    public IabProcessRunnable setup(ContentDataItem item, int taskType) {
        mItem = item;
        mTaskType = taskType;
        return this;
    }

    /**
     * Used after a purchase flow; it fixes the task to VERIFY_PURCHASE.
     */
    public IabProcessRunnable setup(ContentDataItem item, Purchase purchaseInfo, String email,
            IabManager.OnPrivatePurchaseFinaishedListener onPrivatePurchaseFinaishedListener) {
        mItem = item;
        mPurchaseInfo = purchaseInfo;
        mEmail = email;
        mOnPrivatePurchaseFinaishedListener = onPrivatePurchaseFinaishedListener;

        mTaskType = Task.VERIFY_PURCHASE;
        return this;
    }

    public IabProcessRunnable setup(ContentDataItem item, String email) {
        mItem = item;
        mEmail = email;

        mTaskType = Task.UPDATE_ITEM_N_VERIFY;
        return this;
    }

    public IabProcessRunnable setup(ArrayList<ContentDataItem> items, String email) {
        mItems = items;
        mEmail = email;

        mTaskType = Task.UPDATE_ITEMS_N_VERIFY;
        return this;
    }

    /**
     * Refreshes the item in place. Nothing reaches the callback, and exceptions are only printed.
     */
    private void updateIABData() {
        if (mIabManager != null && mItem != null) {
            try {
                mIabManager.updateIABInfo(mItem);
            } catch (IabException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * On success, it posts the original list, which updateIABInfos changed in place. An
     * IabException posts an error Bundle whose "error code" key holds 9.
     */
    private void updateIABDatas() {
        if (mIabManager != null && mItems != null) {
            try {
                ArrayList<ContentDataItem> items = mIabManager.updateIABInfos(mItems);
                if (items != null) {
                    invokeCallback(true, mItems, null);
                }
            } catch (IabException e) {
                Bundle errorInfo = new Bundle();
                errorInfo.putInt("error code", 9);
                invokeCallback(false, mItems, errorInfo);
                e.printStackTrace();
            }
        }
    }

    /**
     * All four values are required, so a purchase whose inventory lookup found no match ends here
     * without any server post.
     */
    private void verifyPurchase() {
        if (mIabManager != null && mPurchaseInfo != null && mEmail != null && mItem != null) {
            mIabManager.verifyPurchase(mItem, mPurchaseInfo, mEmail, mOnPrivatePurchaseFinaishedListener);
        }
    }

    /**
     * Blocks on a server post when the item is owned; nothing reaches CVIABCallback.
     */
    private void updateIABDataAndVerify() {
        if (mIabManager != null && mItem != null && mEmail != null) {
            try {
                mIabManager.updateIABInfo(mItem, true, mEmail);
            } catch (IabException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Like updateIABDatas, except each owned item is verified before the list is posted, so the
     * callback waits for every post.
     */
    private void updateIABDatasAndVerify() {
        if (mIabManager != null && mItems != null && mEmail != null) {
            try {
                ArrayList<ContentDataItem> items = mIabManager.updateIABInfos(mItems, true, mEmail);
                if (items != null) {
                    invokeCallback(true, mItems, null);
                }
            } catch (IabException e) {
                Bundle errorInfo = new Bundle();
                errorInfo.putInt("error code", 9);
                invokeCallback(false, mItems, errorInfo);
                e.printStackTrace();
            }
        }
    }

    @Override
    public void run() {
        switch (mTaskType) {
            case Task.UPDATE_ITEM:
                updateIABData();
                break;
            case Task.UPDATE_ITEMS:
                updateIABDatas();
                break;
            case Task.VERIFY_PURCHASE:
                verifyPurchase();
                break;
            case Task.UPDATE_ITEM_N_VERIFY:
                updateIABDataAndVerify();
                break;
            case Task.UPDATE_ITEMS_N_VERIFY:
                updateIABDatasAndVerify();
                break;
        }
    }

    /**
     * Posts to the main looper so CVIABCallback methods run on the UI thread; a null callback
     * drops the result.
     */
    private void invokeCallback(final boolean isSuccess, final ArrayList<ContentDataItem> items, final Bundle errorInfo) {
        Handler h = new Handler(Looper.getMainLooper());
        h.post(new Runnable() {
            @Override
            public void run() {
                if (isSuccess) {
                    if (mCallback != null)
                        mCallback.onUpdateList(items);
                } else {
                    if (mCallback != null)
                        mCallback.onErrorOfList(errorInfo);
                }
            }
        });
    }

    private void invokeCallback(final boolean isSuccess, final ContentDataItem item, final Bundle errorInfo) {

    }
}
