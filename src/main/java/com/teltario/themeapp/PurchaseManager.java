/*
 * Keeps a process-wide singleton that sets up in-app billing through PurchaseNVerifyManager and
 * caches the price and purchase state of each theme SKU. createInstance must run once with the
 * Application before getInstance is used. ensureSetupDone either starts setup or queues the
 * caller, and MyOnIabSetupDoneListener later records the result and calls every queued listener
 * outside the lock. sInstanceLock guards the setup status, the manager and the listener list;
 * sUpdateIabThemeItemLock serialises full rebuilds of the cache; the cache object guards its own
 * reads and single-item writes. updateIabThemeItemList queries prices and purchases in batches and
 * replaces the whole cache with the result, or empties it on failure.
 */
package com.teltario.themeapp;

import android.app.Application;
import android.text.TextUtils;
import android.util.Log;

import com.teltario.lib.cv.PurchaseNVerifyManager;
import com.teltario.lib.cv.iab.IabManager;
import com.teltario.lib.purchase.iab.IabResult;
import com.teltario.lib.purchase.iab.Inventory;
import com.teltario.lib.purchase.iab.Purchase;
import com.teltario.lib.purchase.iab.SkuDetails;
import com.teltario.themeapp.downloader.ThemeList;
import com.teltario.themeapp.downloader.ThemeNetData;
import com.teltario.themeapp.util.ThemeUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class PurchaseManager {

	private static final String BASE64_PUBLIC_KEY = "YOUR_BASE64_PUBLIC_KEY";

	//单次批量请求Google Play查询商品信息的数量
	private static final int BULK_OPERATION_SKUS = 10;

	public static final int REQUEST_CODE = 23798;

	/**
	 * resetLocked picks NOT_SUPPORTED when ThemeUtils.isChinaSku() is true. In that state
	 * ensureSetupDone never starts setup and answers at once with a null manager and a null
	 * result. After SETUP_FAIL it keeps returning the stored failed result until
	 * releasePurchaseNVerifyManager resets the state.
	 */
	public enum SetupStatus {
		INITIAL, NOT_SUPPORTED, SETUP_IN_PORGRESS, SETUP_DONE, SETUP_FAIL
	}

	public interface OnPurchaseManagerSetupDoneListener {
		void onSetupDone(PurchaseNVerifyManager purchaseNVerifyManager, IabResult setupDoneIabResult);
	};

	private static PurchaseManager sInstance;
	private static Object sInstanceLock = new Object();
	//Only one update of the item list runs at a time
	private static Object sUpdateIabThemeItemLock = new Object();

	/**
	 * Set through setIsSaleRegion; isPurchaseAvailable also needs it to be true.
	 */
	private static boolean sIsSaleRegion = false;

	private final IabThemeItemList mIabThemeItemList;
	private PurchaseNVerifyManager mPurchaseNVerifyManager;

	private SetupStatus mSetupStatus = SetupStatus.INITIAL;
	private IabResult mSetupDoneIabResult;

	/**
	 * Callers waiting for the setup in progress. ensureSetupDone fills it without duplicates, the
	 * setup callback copies and clears it, and resetLocked clears it, so a release during setup
	 * drops these callers without calling them.
	 */
	private final ArrayList<OnPurchaseManagerSetupDoneListener> mListeners;

	/**
	 * Becomes true only when setup reports success; resetLocked sets it back to false.
	 */
	private boolean mIsLogin;

	private PurchaseManager(Application application) {
		mApplication = application;
		mListeners = new ArrayList<>();
		mOnIabSetupDoneListener = new MyOnIabSetupDoneListener();

		mIabThemeItemList = new IabThemeItemList();
		mIabThemeItemList.restoreFromDisk();

		// This runs after mListeners is created because resetLocked clears that list; the manager
		// is still null here, so nothing is released.
		resetLocked();
	}

	/**
	 * Double-checked creation. The application is checked only on the first call; later calls
	 * ignore the argument and return the existing instance.
	 */
	public static PurchaseManager createInstance(Application application) {
		if (sInstance == null) {
			synchronized (sInstanceLock) {
				if (sInstance == null) {
					if (application == null) {
						throw new IllegalArgumentException("The application can not be null");
					}
					sInstance = new PurchaseManager(application);
				}
			}
		}

		return sInstance;
	}

	/**
	 * Throws instead of creating an instance, because creation needs the Application passed to
	 * createInstance.
	 */
	public static PurchaseManager getInstance() {
		if (sInstance == null) {
			synchronized (sInstanceLock) {
				if (sInstance == null) {
					throw new IllegalArgumentException("PurchaseManager is not created");
				}
			}
		}

		return sInstance;
	}

	public void ensureSetupDone(OnPurchaseManagerSetupDoneListener clientListener) {
		//purchaseNVerifyManager and setupIabResult must also be obtained in the synchronized block to
		//be valid
		PurchaseNVerifyManager purchaseNVerifyManager = null;
		IabResult setupIabResult = null;
		boolean notifyListenerImmediately = false;

		// There are three cases. INITIAL with no manager starts setup and queues the listener. A
		// setup already in progress only queues it. Any other state (done, failed or not
		// supported) answers at once with the stored manager and result.
		synchronized (sInstanceLock) {
			if (isNeedCreatePurchaseManagerLocked()) {
				if (clientListener != null && !mListeners.contains(clientListener)) {
					mListeners.add(clientListener);
				}

				mSetupStatus = SetupStatus.SETUP_IN_PORGRESS;

				// Setup finishes later through mOnIabSetupDoneListener, which moves the status out
				// of SETUP_IN_PORGRESS and calls the queued listeners.
				mPurchaseNVerifyManager = PurchaseNVerifyManager.getInstance(
						sInstance.mApplication, BASE64_PUBLIC_KEY, sInstance.mOnIabSetupDoneListener);
			} else if (mSetupStatus == SetupStatus.SETUP_IN_PORGRESS) {
				if (clientListener != null && !mListeners.contains(clientListener)) {
					mListeners.add(clientListener);
				}
			} else {
				if (clientListener != null) {
					notifyListenerImmediately = true;
					purchaseNVerifyManager = getPurchaseNVerifyManager();
					setupIabResult = mSetupDoneIabResult;
				}
			}
		}

		if (notifyListenerImmediately) {
			// Called after the lock is released, so the listener can call back into this class
			// without holding sInstanceLock.
			clientListener.onSetupDone(purchaseNVerifyManager, setupIabResult);
		}
	}

	public PurchaseNVerifyManager getPurchaseNVerifyManager() {
		// Returns null unless setup succeeded; the update methods treat null as "not ready".
		if (mSetupStatus != SetupStatus.SETUP_DONE) {
			return null;
		}

		return mPurchaseNVerifyManager;
	}

	/**
	 * Update the price and purchase state for online theme items.
	 * <p/>
	 * This method must be called after ensureSetupDone() has succeeded, otherwise it returns false.
	 * <p/>
	 * The result is cached per theme list version.
	 *
	 * @param themeList Get from server
	 * @return true if the item list was rebuilt successfully; false on failure or when the cache is still valid
	 */
	public boolean updateIabThemeItemList(ThemeList themeList) {
		if (themeList == null || themeList.getData() == null || getPurchaseNVerifyManager() == null) {
			return false;
		}

		synchronized (sUpdateIabThemeItemLock) {
			// needUpdate is true when the version differs or the cache is empty, so an emptied
			// cache is rebuilt even for the same version.
			if (!mIabThemeItemList.needUpdate(themeList.getVersion())) {
				Log.i(ThemeManager.ASUS_THEME_LOG_TAG, "updateItemPriceList: use cache");
				return false;
			}

			// Retrieve the inventory of items from Google Play
			Log.i(ThemeManager.ASUS_THEME_LOG_TAG,
					"updateItemPriceList: theme list version is changed, recreate cache");

			// Filled separately so readers, who lock only on mIabThemeItemList, never see a
			// half-built cache.
			IabThemeItemList tmpIabThemeItemList = new IabThemeItemList();
			tmpIabThemeItemList.setVersion(themeList.getVersion());

			boolean isSuccess = true;
			ArrayList<ThemeNetData> themeNetDataList = themeList.getData();
			ArrayList<String> skuList = new ArrayList<>();

			// Priced SKUs are queried in batches of BULK_OPERATION_SKUS. With 23 priced themes,
			// two batches of 10 go out inside the loop and the last 3 after it; unpriced themes
			// are skipped.
			for (ThemeNetData themeNetData : themeNetDataList) {
				if (!themeNetData.isPriced()) {
					continue;
				}

				skuList.add(themeNetData.getSkuId());
				if (skuList.size() < BULK_OPERATION_SKUS) {
					continue;
				}

				// The first failed batch ends the loop. skuList is not cleared then, but the
				// final-round check also requires isSuccess, so that batch is not sent again.
				isSuccess = updateIabThemeItemsLocked(tmpIabThemeItemList, skuList);
				if (!isSuccess) {
					break;
				} else {
					skuList.clear();
				}
			}

			//update sku list last round
			if (isSuccess && skuList != null && skuList.size() > 0) {
				isSuccess = updateIabThemeItemsLocked(tmpIabThemeItemList, skuList);
			}

			// If no theme is priced, no query runs and the cache ends up empty with the new
			// version. Because needUpdate treats an empty cache as stale, later calls repeat this
			// pass.
			if (isSuccess) {
				tmpIabThemeItemList.saveToDisk();
			} else {
				// clear also nulls the version, so the set below empties the cache and the next
				// call rebuilds it.
				tmpIabThemeItemList.clear();
			}

			synchronized (mIabThemeItemList) {
				mIabThemeItemList.set(tmpIabThemeItemList);
			}

			return isSuccess;
		}
	}

	public boolean updateIabThemeItem(Purchase purchase) {
		if (purchase == null || TextUtils.isEmpty(purchase.getSku()) || getPurchaseNVerifyManager() == null) {
			return false;
		}

		synchronized (mIabThemeItemList) {
			String sku = purchase.getSku();
			// A purchase state of 0 counts as purchased; any other value clears only the IAB flag
			// and leaves the server flag unchanged.
			boolean isPurchased = purchase.getPurchaseState() == 0;

			IabThemeItemList.IabThemeItem iabTheme = mIabThemeItemList.get(sku);
			if (iabTheme != null) {
				iabTheme.mIsIabPurchase = isPurchased;
			} else {
				Log.e(ThemeManager.ASUS_THEME_LOG_TAG, "Purchase is updated before Inventory");

				// A SKU not yet cached gets an entry with a null price. The list.new form is
				// needed because IabThemeItem is an inner class bound to its list.
				iabTheme = mIabThemeItemList.new IabThemeItem(sku, null);
				iabTheme.mIsIabPurchase = isPurchased;
				mIabThemeItemList.put(iabTheme);
			}
		}

		return true;
	}

	/**
	 * @return Theme list which has price on Google Play
	 */
	public IabThemeItemList getIabThemeItemList() {
		// The lock only orders this read against writers. The live cache object is returned, so
		// later updates show through it.
		synchronized (mIabThemeItemList) {
			return mIabThemeItemList;
		}
	}

	/**
	 * Clear SKU list. Then updateIabThemeItemList should be called before use the list
	 */
	public void clearIabThemeItemList() {
		synchronized (mIabThemeItemList) {
			mIabThemeItemList.clear();
		}
	}

	/**
	 * Release the PurchaseNVerifyManager and reset the setup state of PurchaseManager.
	 *
	 * Note: ensureSetupDone must be called again to reobtain the instance of PurchaseNVerifyManager.
	 */
	public void releasePurchaseNVerifyManager() {
		synchronized (sInstanceLock) {
			// Done under sInstanceLock so ensureSetupDone never sees a half-reset state; listeners
			// still waiting are dropped without a callback.
			resetLocked();
		}
	}

	private void notifyListeners(ArrayList<OnPurchaseManagerSetupDoneListener> listeners,
			PurchaseNVerifyManager purchaseNVerifyManager, IabResult setupDoneIabResult) {
		for (OnPurchaseManagerSetupDoneListener listener : listeners) {
			if (listener != null) {
				listener.onSetupDone(purchaseNVerifyManager, setupDoneIabResult);
			}
		}
	}

	private boolean updateIabThemeItemsLocked(IabThemeItemList iabThemeItemList, ArrayList<String> skuList) {
		boolean result = false;
		try {
			// Because of &&, purchases are queried only if the price query succeeded; an exception
			// from either query counts as a failed batch.
			result = updateIabThemeItemPriceLocked(iabThemeItemList, skuList)
					&& updateIabThemeItemPurchaseLocked(iabThemeItemList, skuList);
		} catch (Exception e) {
			Log.e(ThemeManager.ASUS_THEME_LOG_TAG, "updateIabThemeItems fail", e);
		}

		return result;
	}

	private boolean updateIabThemeItemPriceLocked(IabThemeItemList iabThemeItemList, ArrayList<String> skuList) {
		if (iabThemeItemList == null || skuList == null || skuList.size() == 0) {
			return false;
		}

		Inventory inventory = null;
		PurchaseNVerifyManager pnvManager = getPurchaseNVerifyManager();

		if (pnvManager != null) {
			// The inventory holds details only for SKUs it returned; the loop below skips the
			// others, so they get no entry.
			inventory = pnvManager.getIABPurchaseList(skuList);
		}

		if (inventory != null) {
			for (String sku : skuList) {
				SkuDetails skuDetails = inventory.getSkuDetails(sku);
				if (skuDetails != null) {
					IabThemeItemList.IabThemeItem iabTheme = iabThemeItemList.get(sku);
					if (iabTheme != null) {
						iabTheme.mPrice = skuDetails.getPrice();
					} else {
						iabTheme = iabThemeItemList.new IabThemeItem(sku, skuDetails.getPrice());
						iabThemeItemList.put(iabTheme);
					}
				}
			}

			// Returns true once any inventory comes back, even if no SKU in the batch matched.
			return true;
		}

		return false;
	}

	/**
	 * Orders purchase items by SKU so that Collections.binarySearch can look them up.
	 */
	class PurchaseItemComparator implements Comparator<PurchaseNVerifyManager.PurchaseItem> {
		@Override
		public int compare(PurchaseNVerifyManager.PurchaseItem lhs, PurchaseNVerifyManager.PurchaseItem rhs) {
			if (lhs.mSku != null && rhs.mSku != null) {
				return lhs.mSku.compareTo(rhs.mSku);
			}

			return 0;
		}
	}

	private boolean updateIabThemeItemPurchaseLocked(IabThemeItemList iabThemeItemList, ArrayList<String> skuList) {
		if (iabThemeItemList == null || skuList == null || skuList.size() == 0) {
			return false;
		}

		List<PurchaseNVerifyManager.PurchaseItem> purchaseList;

		PurchaseNVerifyManager pnvManager = getPurchaseNVerifyManager();
		if (pnvManager != null) {
			purchaseList = pnvManager.getPurchasedSkuList(skuList);
		} else {
			purchaseList = null;
		}

		// A missing or empty purchase list returns false, which updateIabThemeItemsLocked reports
		// as a failed batch.
		if (purchaseList != null && purchaseList.size() > 0) {
			PurchaseItemComparator comparator = new PurchaseItemComparator();

			// Sorting once lets each SKU be found by binary search rather than by scanning the
			// list.
			Collections.sort(purchaseList, comparator);

			// A single probe item is reused, with its SKU replaced for each lookup; pnvManager.new
			// is needed because PurchaseItem is an inner class of the manager.
			PurchaseNVerifyManager.PurchaseItem purchaseToCompare =
					pnvManager.new PurchaseItem(null, false);

			for (String sku : skuList) {
				purchaseToCompare.mSku = sku;
				// A negative index means the SKU has no purchase record, so its entry is left as
				// it is.
				int resultIndex = Collections.binarySearch(purchaseList, purchaseToCompare, comparator);

				PurchaseNVerifyManager.PurchaseItem purchaseItem =
						resultIndex < 0 ? null : purchaseList.get(resultIndex);
				if (purchaseItem != null) {
					IabThemeItemList.IabThemeItem iabTheme = iabThemeItemList.get(sku);

					if (iabTheme != null) {
						// Both flags are copied; isPurchased on the entry is true if either one is
						// set.
						iabTheme.mIsServerPurchased = purchaseItem.mIsServerPurchased;
						iabTheme.mIsIabPurchase = purchaseItem.mIsIabPurchase;
					} else {
						Log.e(ThemeManager.ASUS_THEME_LOG_TAG, "Purchase is updated before Inventory");

						iabTheme = iabThemeItemList.new IabThemeItem(sku, null);
						iabTheme.mIsServerPurchased = purchaseItem.mIsServerPurchased;
						iabTheme.mIsIabPurchase = purchaseItem.mIsIabPurchase;
						iabThemeItemList.put(iabTheme);
					}
				}
			}

			return true;
		} else {
			return false;
		}
	}

	private boolean isNeedCreatePurchaseManagerLocked() {
		// Setup starts only from INITIAL with no live manager, which rules out a second concurrent
		// setup.
		return mSetupStatus == SetupStatus.INITIAL && mPurchaseNVerifyManager == null;
	}

	private void resetLocked() {
		if (mPurchaseNVerifyManager != null) {
			mPurchaseNVerifyManager.release();
			mPurchaseNVerifyManager = null;
		}

		mSetupDoneIabResult = null;
		// A reset always returns to INITIAL or NOT_SUPPORTED, so the next ensureSetupDone starts a
		// fresh setup.
		mSetupStatus = ThemeUtils.isChinaSku() ? SetupStatus.NOT_SUPPORTED : SetupStatus.INITIAL;
		mIsLogin = false;
		mListeners.clear();
	}

	private final IabManager.OnIabSetupDoneListener mOnIabSetupDoneListener;
	private Application mApplication;

	private class MyOnIabSetupDoneListener implements IabManager.OnIabSetupDoneListener {

		@Override
		public void onSetupDone(IabResult result) {
			//listeners and purchaseNVerifyManager and setupIabResult must be obtained in the synchronized block to
			//be valid
			ArrayList<OnPurchaseManagerSetupDoneListener> listeners;
			PurchaseNVerifyManager purchaseNVerifyManager;

			synchronized (sInstanceLock) {
				// A release between the start of setup and this callback nulls the manager, so a
				// late callback from the old setup is ignored.
				if (mPurchaseNVerifyManager == null) {
					return;
				}

				mSetupDoneIabResult = result;
				// A null result counts as a failure.
				mSetupStatus = (result != null && result.isSuccess()) ? SetupStatus.SETUP_DONE : SetupStatus.SETUP_FAIL;
				mIsLogin = result != null && result.isSuccess();

				// The listeners are copied and cleared under the lock and then called outside it,
				// so each queued listener is called once.
				listeners = new ArrayList<>(mListeners);
				purchaseNVerifyManager = getPurchaseNVerifyManager();

				mListeners.clear();
			}

			notifyListeners(listeners, purchaseNVerifyManager, result);
		}

	};

	/**
	 * Maps each SKU to its item and records the theme-list version the map was built for.
	 */
	public static class IabThemeItemList {

		private String mVersion;

		private final HashMap<String, IabThemeItem> mIabThemeItems;

		public class IabThemeItem {

			private boolean mIsServerPurchased = false;
			private boolean mIsIabPurchase = false;
			private String mSku;
			private String mPrice;

			/**
			 * Copies all four fields, including both purchase flags.
			 */
			public IabThemeItem(IabThemeItem iabThemeItem) {
				this.mSku = iabThemeItem.mSku;
				this.mPrice = iabThemeItem.mPrice;
				this.mIsServerPurchased = iabThemeItem.mIsServerPurchased;
				this.mIsIabPurchase = iabThemeItem.mIsIabPurchase;
			}

			public IabThemeItem(String sku, String price) {
				this.mSku = sku;
				this.mPrice = price;
			}

			public String getSku() {
				return mSku;
			}

			public String getPrice() {
				return mPrice;
			}

			public boolean isPurchased() {
				return mIsServerPurchased || mIsIabPurchase;
			}

			public boolean isServerPurchased() {
				return mIsServerPurchased;
			}

			public boolean isIabPurchase() {
				return mIsIabPurchase;
			}
		}

		public IabThemeItemList() {
			mIabThemeItems = new HashMap<>();
		}

		/**
		 * Creates a new map that holds the same IabThemeItem objects, so a flag change on an item
		 * shows in both lists; a null argument gives an empty list.
		 */
		public IabThemeItemList(IabThemeItemList iabThemeItemList) {
			if (iabThemeItemList == null) {
				mIabThemeItems = new HashMap<>();
			} else {
				mVersion = iabThemeItemList.mVersion;
				mIabThemeItems = new HashMap<>(iabThemeItemList.mIabThemeItems);
			}
		}

		/**
		 * A null argument leaves this list unchanged; otherwise the version and entries are
		 * replaced and the item objects are shared.
		 */
		public void set(IabThemeItemList iabThemeItemList) {
			if (iabThemeItemList != null) {
				mVersion = iabThemeItemList.mVersion;
				mIabThemeItems.clear();
				mIabThemeItems.putAll(iabThemeItemList.mIabThemeItems);
			}
		}

		public String getVersion() {
			return mVersion;
		}

		public boolean needUpdate(String version) {
			// For example, cached version "5" with items and argument "5" gives false, while an
			// empty map gives true; TextUtils.equals treats two nulls as equal.
			return !TextUtils.equals(version, mVersion) || mIabThemeItems.isEmpty();
		}

		public boolean containsKey(String sku) {
			return mIabThemeItems.containsKey(sku);
		}

		public IabThemeItem get(String sku) {
			return mIabThemeItems.get(sku);
		}

		private IabThemeItem put(IabThemeItem iabThemeItem) {
			// An item whose SKU is null or empty is not stored; otherwise the previous entry for
			// that SKU, if any, is returned.
			if (iabThemeItem != null && !TextUtils.isEmpty(iabThemeItem.getSku())) {
				return mIabThemeItems.put(iabThemeItem.getSku(), iabThemeItem);
			} else {
				return null;
			}
		}

		private boolean setVersion(String version) {
			// On a fresh, empty list needUpdate is always true, so the version is stored.
			if (needUpdate(version)) {
				mVersion = version;
				mIabThemeItems.clear();
				return true;
			}

			return false;
		}

		private void clear() {
			Log.i(ThemeManager.ASUS_THEME_LOG_TAG, "clear IabThemeItemList");
			// Nulling the version makes needUpdate true for any non-null version.
			mVersion = null;
			mIabThemeItems.clear();
		}

		private void saveToDisk() {
			//TODO save to disk
		}

		private void restoreFromDisk() {
			//TODO restore from disk
		}
	}

	public static void setIsSaleRegion(boolean isSaleRegion) {
		sIsSaleRegion = isSaleRegion;
	}

	public static boolean isPurchaseAvailable() {
		// Requires the sale-region flag and isChinaSku() returning false.
		return sIsSaleRegion && !ThemeUtils.isChinaSku();
	}

	public boolean isIABLogin() {
		return mIsLogin;
	}

	public SetupStatus getSetupStatus() {
		return mSetupStatus;
	}

}
