/*
 * Wraps a shared IabManager in a single shared instance for buying and subscribing to SKUs and for
 * reading which SKUs are owned. Every purchase, subscribe, activity-result and query call first
 * checks that the manager exists and reports its helper as set up, and returns early otherwise
 * without calling any listener. Query results become PurchaseItem lists through createItemList.
 * The async variants run the query on a new thread and call the listener on that thread. After
 * release, getInstance builds a fresh manager.
 */
package com.teltario.lib.cv;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.teltario.lib.cv.iab.IabManager;
import com.teltario.lib.cv.iab.IabManager.OnIabSetupDoneListener;
import com.teltario.lib.cv.utils.LogUtils;
import com.teltario.lib.purchase.iab.IabResult;
import com.teltario.lib.purchase.iab.Inventory;
import com.teltario.lib.purchase.iab.Purchase;

import java.util.ArrayList;
import java.util.List;

public class PurchaseNVerifyManager {
	private static final String TAG = "PurchaseNVerifyManager";
	private static final String TAG_ERR = "PNVManager-Err";
	
	private Context mContext;
	private IabManager mIabManager;
	/**
	 * The one shared instance, set by getInstance and cleared by release.
	 */
	private static PurchaseNVerifyManager sPurchaseNVerifyManager;
	
	public static PurchaseNVerifyManager getInstance(Context context, String base64EncodedPublicKey, OnIabSetupDoneListener onIabSetupDoneListener){
		// Returns null if none exists yet and context or key is null; once created, later
		// arguments, including a different listener, are ignored.
		if (sPurchaseNVerifyManager == null && context != null && base64EncodedPublicKey != null){
			sPurchaseNVerifyManager = new PurchaseNVerifyManager(context, base64EncodedPublicKey, onIabSetupDoneListener);
		}
		return sPurchaseNVerifyManager;
	}
	
	public static PurchaseNVerifyManager getInstance(Context context, String base64EncodedPublicKey){
		if (sPurchaseNVerifyManager == null && context != null && base64EncodedPublicKey != null){
			sPurchaseNVerifyManager = new PurchaseNVerifyManager(context, base64EncodedPublicKey, null);
		}
		return sPurchaseNVerifyManager;
	}
	
	/*Setup IabManager object at first time*/
	private PurchaseNVerifyManager(Context context, String base64EncodedPublicKey, OnIabSetupDoneListener onIabSetupDoneListener){
		mContext = context;
		mIabManager = IabManager.getInstance(mContext, base64EncodedPublicKey, onIabSetupDoneListener);
	}
	
	/*To make sure IabHelper object has created*/
	private boolean checkIabState(){
		if (mIabManager != null){
			if (mIabManager.isIabHelperSetup()){
				return true;
			}else {
				LogUtils.e(TAG_ERR, "IabHelper setup fail, please call setupIab to setup again.");
			}
		}
		return false;
	}
	
	/*call it if IabHelper setup failed*/
	public void setupIab(OnIabSetupDoneListener onIabSetupDoneListener){
		// Does nothing once release has nulled the manager, so after release a new instance must
		// be obtained through getInstance.
		if (mIabManager != null && !mIabManager.isIabHelperSetup()){
			mIabManager.setupIab(onIabSetupDoneListener);
		}
	}
	
	/*To purchase SKU item.*/
	public void purchaseSKU(Activity activity, String sku, int requestCode, OnPurchaseListener onPurchaseListener) {
		purchaseSKU(activity, sku, requestCode, onPurchaseListener, null);
	}
	
	public void purchaseSKU(Activity activity, String sku, int requestCode, OnPurchaseListener onPurchaseListener, String extraData){
		// When the helper is not ready, the listener is never called, so callers get no failure
		// signal here.
		if (mIabManager == null || !checkIabState()){
			return;
		}
		mIabManager.purchaseSku(activity, sku, requestCode, onPurchaseListener, extraData);
	}
	
	/*To subscript SKU item.*/
	public void subscriptSKU(Activity activity, String sku, int requestCode, OnPurchaseListener onPurchaseListener) {
		subscriptSKU(activity, sku, requestCode, onPurchaseListener, null);
	}
	
	public void subscriptSKU(Activity activity, String sku, int requestCode, OnPurchaseListener onPurchaseListener, String extraData){
		if (mIabManager == null || !checkIabState()){
			return;
		}
		mIabManager.subscriptSku(activity, sku, requestCode, onPurchaseListener, extraData);
	}
	
	/*To handle the onActivityResult*/
	public void handleActivityResult(int requestCode, int resultCode, Intent data){
		if (mIabManager == null || !checkIabState()){
			return;
		}
		mIabManager.handleActivityResult(requestCode, resultCode, data);
	}
	
	/*To get IAB purchase items*/
	public Inventory getIABPurchaseList(List<String> skuList){
		// An empty SKU list is passed on to updateInventoryBySkus; only a null list, a missing
		// manager or an unready helper yields null.
		return mIabManager == null || skuList == null || !checkIabState()? null : mIabManager.updateInventoryBySkus(skuList);
	}
	
	/*To get IAB purchase items by async, and the result will be return by callback, it is because querying SKUs will consume much of time*/
	public void getIABPurchaseListAsync(final List<String> skuList, final OnIABInventoryGetListener onIABInventoryGetListener){
		new Thread(new Runnable(){

			@Override
			public void run() {
				// Runs on the worker thread, and the listener is called there too, with null
				// passed through when the query was refused.
				final Inventory inv = getIABPurchaseList(skuList);
				if (onIABInventoryGetListener != null){
					onIABInventoryGetListener.onInventoryGetFinished(inv);
				}
			}
		}).start();
	}
	
	/*To get the purchase state of the SKUs from the IAB inventory*/
	public List<PurchaseItem> getPurchasedSkuList(List<String> skuList){
		List<PurchaseItem> list = new ArrayList<PurchaseItem>();
		// Returns an empty list, never null, for a null or empty SKU list or an unready helper.
		if (mIabManager == null || skuList == null || skuList.size() <= 0 || !checkIabState()){
			return list;
		}
		final Inventory inv = mIabManager.updateInventoryBySkus(skuList);
		list = createItemList(list, skuList, inv);
		return list;
	}
	
	public void getPurchasedSkuListAsync(final List<String> skuList, final OnPurchaseGetListener onPurchaseGetListener){
		new Thread(new Runnable(){

			@Override
			public void run() {
				final List<PurchaseItem> list = getPurchasedSkuList(skuList);
				// Like the inventory variant, the listener runs on the worker thread, not the main
				// thread.
				if (onPurchaseGetListener != null){
					onPurchaseGetListener.onPurchaseGetFinished(list);
				}				
			}
		}).start();		
	}
	
	private List<PurchaseItem> createItemList(List<PurchaseItem> list, List<String> skuList, Inventory inv){
		// A null inventory leaves the list as it was passed in.
		if (skuList == null || skuList.size() <= 0 || inv == null || !checkIabState()){
			return list;
		}
		for (String sku : skuList){
			Purchase purchase = inv.getPurchase(sku);
			if (purchase != null){
				// Only completed purchases (state 0) are added.
				if (purchase.getPurchaseState() == 0){
					list.add(new PurchaseItem(sku, purchase, true));
				}
			}else {
				// A SKU missing from the inventory gets an entry with a null purchase and false,
				// while a SKU whose purchase state is not 0 gets no entry at all; for SKUs a
				// (state 0), b (state 1) and c (absent) the result is [a true, c false].
				list.add(new PurchaseItem(sku, null, false));
			}
		}
		return list;
	}
	
	/*Must be called when you don't need this manager anymore*/
	public void release(){
		if (mIabManager != null){
			// Nulling the field makes every later call on this object take the early-return path.
			mIabManager.release();
			mIabManager = null;
		}
		// The next getInstance call creates a new manager and a new IabManager lookup.
		sPurchaseNVerifyManager = null;
	}
	
	/**
	 * createItemList only uses the three-argument constructor, so mIsServerPurchased stays false
	 * in lists built here.
	 */
	public class PurchaseItem{
		public String mSku;
		public Purchase mPurchase;
		public boolean mIsServerPurchased = false;//marks whether the SKU is purchased on server
		public boolean mIsIabPurchase = false;
		
		public PurchaseItem(String sku, boolean isServerPurchased){
			this.mSku = sku;
			this.mIsServerPurchased = isServerPurchased;
		}
		
		public PurchaseItem(String sku, Purchase purchase, boolean isIabPurchase){
			this.mSku = sku;
			this.mPurchase = purchase;
			this.mIsIabPurchase = isIabPurchase;
		}
	}
	
	/*Your can get the purchase item by using OnPurchaseListener callback(onSkuPurchaseFinished)*/
	public interface OnPurchaseListener{
		void onSkuPurchaseFinished(IabResult result, Purchase info);
	}
	
	public interface OnPurchaseGetListener{
		void onPurchaseGetFinished(List<PurchaseItem> list);
	}
	
	public interface OnIABInventoryGetListener{
		void onInventoryGetFinished(Inventory inv);
	}
}
