/*
 * Manages a content catalogue: it fetches an index, works out which content sets need downloading,
 * merges the stored sets into one item list filtered by country and sorted, and then fetches
 * thumbnails, banners, previews, samples and full content packages through one shared Downloader.
 * A single instance, created by get and cleared by deinit, owns the Downloader, ContentParser,
 * PurchaseManager and an optional IabManager. Download results come back through DownloadCallback
 * listeners into the callback helpers, which notify the per-call OnVendorCallback first and then
 * each registered listener. The usual order is updateList, then updateListWithExistIndex, then
 * either downloadDataSets or processDataSet, which ends by starting image and banner downloads.
 */
package com.teltario.lib.cv;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.teltario.lib.cv.ContentVendor.OnContentCallback;
import com.teltario.lib.cv.ContentVendor.OnVendorCallback;
import com.teltario.lib.cv.ContentVendor.ServerDispatcher;
import com.teltario.lib.cv.download.DownloadCallback;
import com.teltario.lib.cv.download.Downloader;
import com.teltario.lib.cv.iab.IabManager;
import com.teltario.lib.cv.iab.IabProcessRunnable;
import com.teltario.lib.cv.minizip.UnzipHanlder;
import com.teltario.lib.cv.parse.ContentParser;
import com.teltario.lib.cv.parse.model.ContentDataBanner;
import com.teltario.lib.cv.parse.model.ContentDataCategory;
import com.teltario.lib.cv.parse.model.ContentDataImage;
import com.teltario.lib.cv.parse.model.ContentDataItem;
import com.teltario.lib.cv.parse.model.ContentDataSet;
import com.teltario.lib.cv.parse.model.ContentSet;
import com.teltario.lib.cv.parse.model.Purchase;
import com.teltario.lib.cv.parse.model.PurchasedList;
import com.teltario.lib.cv.server.PurchaseManager;
import com.teltario.lib.cv.server.PurchaseManager.onPurchaseGetListener;
import com.teltario.lib.cv.utils.CVUtils;
import com.teltario.lib.cv.utils.LogUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.Locale;
import java.util.Vector;

public class UpdateController {
	private static final String TAG = UpdateController.class.getSimpleName();
	/**
	 * The single shared instance. It is set by get and reset to null by deinit, so a later get
	 * builds a fresh controller.
	 */
	private static volatile UpdateController mController;
	
	private final Context mContext;
	private final Downloader mDownloader;
	private final ContentParser mParser;
	private PurchaseManager mPurchaseManager;
	/**
	 * May be null. In that case processDataSet and getExistList hand the item list straight to the
	 * listeners and skip the IabProcessRunnable step.
	 */
	private IabManager mIabManager;

	/**
	 * Guards changes to mVendorCallbacks. The register and unregister methods also hold the
	 * instance monitor, so both locks are taken in the same order.
	 */
	private Object mListenerLock = new Object();
	/**
	 * Listeners that receive every event alongside the per-call callback. Each helper iterates
	 * over an ArrayList copy, so a listener can register or unregister during a callback without
	 * breaking the loop.
	 */
	private Vector<ContentVendor.OnVendorCallback> mVendorCallbacks = new Vector<ContentVendor.OnVendorCallback>();
	
	/**
	 * Builds the Downloader and ContentParser from the same ServerDispatcher. The PurchaseManager
	 * is built on top of that parser, so all three share one source of set data.
	 */
	private UpdateController(Context context, ServerDispatcher server, IabManager iabManager){
		mContext = context;
		mDownloader = Downloader.get(context, server);
		mParser = ContentParser.get(context, server);
		mPurchaseManager = PurchaseManager.get(context, mParser);
		mIabManager = iabManager;
	}
	
	/**
	 * The context, dispatcher and IAB manager are used only when no instance exists. Later calls
	 * return the existing controller and ignore their arguments until deinit clears it.
	 */
	public synchronized static UpdateController get(Context context, ServerDispatcher dispatcher, IabManager iabManager){
		if(mController == null){
			mController = new UpdateController(context, dispatcher, iabManager);
		}
		return mController;
	}
	
	/**
	 * Ignores a null callback, and ignores one already present, compared with equals through
	 * indexOf. A listener therefore receives each event at most once from the registered list.
	 */
	public synchronized void registerVendorListner(OnVendorCallback callback) {
        synchronized (mListenerLock) {
            if (callback != null && mVendorCallbacks.indexOf(callback) == -1) {
				mVendorCallbacks.add(callback);
			}
        }
    }
	
	/**
	 * Removes the first entry equal to callback. A callback that was never registered leaves the
	 * list unchanged.
	 */
	public synchronized void unregisterVendorListner(OnVendorCallback callback) {
        synchronized (mListenerLock) {
            int idx = mVendorCallbacks.indexOf(callback);
            if (idx != -1) {
				mVendorCallbacks.remove(idx);
			}
        }
    }
	
	private void callbackError(OnVendorCallback callback, Bundle error) {
		if (callback != null) {
			callback.onErrorOfList(error);
		}

		ContentVendor.OnVendorCallback tempCb;
		// The per-call callback is notified first, then every registered listener. A callback that
		// is also registered therefore receives the event twice. Null entries are skipped while
		// iterating.
		for (Iterator<ContentVendor.OnVendorCallback> iterator = new ArrayList<ContentVendor.OnVendorCallback>(mVendorCallbacks)
				.iterator(); iterator.hasNext();) {
			tempCb = iterator.next();
			if (tempCb != null) {
				tempCb.onErrorOfList(error);
			} else {
				iterator.remove();
			}
		}
	}
	
	/**
	 * Same fan-out as callbackError, carrying the item whose thumbnail download failed.
	 */
	private void callbackThumbnailError(OnVendorCallback callback, ContentDataItem item, Bundle error) {
		if (callback != null) {
			callback.onErrorOfThumbnail(item, error);
		}

		ContentVendor.OnVendorCallback tempCb;
		for (Iterator<ContentVendor.OnVendorCallback> iterator = new ArrayList<ContentVendor.OnVendorCallback>(mVendorCallbacks)
				.iterator(); iterator.hasNext();) {
			tempCb = iterator.next();
			if (tempCb != null) {
				tempCb.onErrorOfThumbnail(item, error);
			} else {
				iterator.remove();
			}
		}
	}
	
	private void callbackPreviewError(OnVendorCallback callback, ContentDataItem item, Bundle error) {
		if (callback != null) {
			callback.onErrorOfPreview(item, error);
		}

		ContentVendor.OnVendorCallback tempCb;
		for (Iterator<ContentVendor.OnVendorCallback> iterator = new ArrayList<ContentVendor.OnVendorCallback>(mVendorCallbacks)
				.iterator(); iterator.hasNext();) {
			tempCb = iterator.next();
			if (tempCb != null) {
				tempCb.onErrorOfPreview(item, error);
			} else {
				iterator.remove();
			}
		}
	}
	
	private void callbackSampleError(OnVendorCallback callback, ContentDataItem item, Bundle error, int index) {
		if (callback != null) {
			callback.onErrorOfSample(item, error, index);
		}

		ContentVendor.OnVendorCallback tempCb;
		for (Iterator<ContentVendor.OnVendorCallback> iterator = new ArrayList<ContentVendor.OnVendorCallback>(mVendorCallbacks)
				.iterator(); iterator.hasNext();) {
			tempCb = iterator.next();
			if (tempCb != null) {
				tempCb.onErrorOfSample(item, error, index);
			} else {
				iterator.remove();
			}
		}
	}
	
	private void callbackBannerError(OnVendorCallback callback, ContentDataBanner item, Bundle error) {
		if (callback != null) {
			callback.onErrorOfBanner(item, error);
		}

		ContentVendor.OnVendorCallback tempCb;
		for (Iterator<ContentVendor.OnVendorCallback> iterator = new ArrayList<ContentVendor.OnVendorCallback>(mVendorCallbacks)
				.iterator(); iterator.hasNext();) {
			tempCb = iterator.next();
			if (tempCb != null) {
				tempCb.onErrorOfBanner(item, error);
			} else {
				iterator.remove();
			}
		}
	}
	
	/**
	 * Fired by updateList once the index JSON has downloaded, before any set is checked or
	 * processed.
	 */
	private void callbackUpdateIndex(OnVendorCallback callback) {
		if (callback != null) {
			callback.onUpdateIndexFinish();
		}

		ContentVendor.OnVendorCallback tempCb;
		for (Iterator<ContentVendor.OnVendorCallback> iterator = new ArrayList<ContentVendor.OnVendorCallback>(mVendorCallbacks)
				.iterator(); iterator.hasNext();) {
			tempCb = iterator.next();
			if (tempCb != null) {
				tempCb.onUpdateIndexFinish();
			} else {
				iterator.remove();
			}
		}
	}
	
	/**
	 * When built by processDataSet or getExistList, result holds "data items", "data banners" and
	 * "data categories". downloadDataSets sends an empty Bundle when it is given no sets.
	 */
	private void callbackUpdateList(OnVendorCallback callback, Bundle result) {
		LogUtils.d(TAG, "Callback update list");
		if (callback != null) {
			callback.onUpdateContentList(result);
		}

		ContentVendor.OnVendorCallback tempCb;
		for (Iterator<ContentVendor.OnVendorCallback> iterator = new ArrayList<ContentVendor.OnVendorCallback>(mVendorCallbacks)
				.iterator(); iterator.hasNext();) {
			tempCb = iterator.next();
			if (tempCb != null) {
				tempCb.onUpdateContentList(result);
			} else {
				iterator.remove();
			}
		}
	}
	
	private void callbackThumbnail(OnVendorCallback callback, ContentDataItem item) {
		if (callback != null) {
			callback.onUpdateThumbnail(item);
		}

		ContentVendor.OnVendorCallback tempCb;
		for (Iterator<ContentVendor.OnVendorCallback> iterator = new ArrayList<ContentVendor.OnVendorCallback>(mVendorCallbacks)
				.iterator(); iterator.hasNext();) {
			tempCb = iterator.next();
			if (tempCb != null) {
				tempCb.onUpdateThumbnail(item);
			} else {
				iterator.remove();
			}
		}
	}
	
	private void callbackPreview(OnVendorCallback callback, ContentDataItem item) {
		if (callback != null) {
			callback.onUpdatePreview(item);
		}

		ContentVendor.OnVendorCallback tempCb;
		for (Iterator<ContentVendor.OnVendorCallback> iterator = new ArrayList<ContentVendor.OnVendorCallback>(mVendorCallbacks)
				.iterator(); iterator.hasNext();) {
			tempCb = iterator.next();
			if (tempCb != null) {
				tempCb.onUpdatePreview(item);
			} else {
				iterator.remove();
			}
		}
	}
	
	/**
	 * index is the sample position. It is -1 when a downloadSamples failure gives no file path.
	 */
	private void callbackSample(OnVendorCallback callback, ContentDataItem item, int index) {
		LogUtils.d(TAG, "Callback sample index:" + index);
		if (callback != null) {
			callback.onUpdateSample(item, index);
		}

		ContentVendor.OnVendorCallback tempCb;
		for (Iterator<ContentVendor.OnVendorCallback> iterator = new ArrayList<ContentVendor.OnVendorCallback>(mVendorCallbacks)
				.iterator(); iterator.hasNext();) {
			tempCb = iterator.next();
			if (tempCb != null) {
				tempCb.onUpdateSample(item, index);
			} else {
				iterator.remove();
			}
		}
	}
	
	private void callbackBanner(OnVendorCallback callback, ContentDataBanner banner) {
		if (callback != null) {
			callback.onUpdateBanner(banner);
		}

		ContentVendor.OnVendorCallback tempCb;
		for (Iterator<ContentVendor.OnVendorCallback> iterator = new ArrayList<ContentVendor.OnVendorCallback>(mVendorCallbacks)
				.iterator(); iterator.hasNext();) {
			tempCb = iterator.next();
			if (tempCb != null) {
				tempCb.onUpdateBanner(banner);
			} else {
				iterator.remove();
			}
		}
	}
	
	public void cancelContentDownload(ContentDataItem item) {
		mDownloader.cancelContentDownload(item);
	}
	
	/**
	 * Fills the caller's temp list with items and returns a Bundle holding banners and categories
	 * only. If the type is empty or no data sets are found, it returns an empty Bundle and leaves
	 * temp untouched.
	 */
	private Bundle getExistContentList(final String do_process_type, final String country_code, ArrayList<ContentDataItem> temp) {
		
		Bundle bundle = new Bundle();
		
		if (TextUtils.isEmpty(do_process_type)) {
			LogUtils.e(TAG, "process set type is null or empty.");
			return bundle;
		}
		
		// Data sets are looked up by the device's default locale string, while country filtering
		// further down uses the country_code argument.
		ArrayList<ContentDataSet> parseDatas = mParser.getDataSets(do_process_type, Locale.getDefault().toString());
		
		if (parseDatas == null || parseDatas.size() < 1) {
			LogUtils.e(TAG, "process set is null or empty.");
			return bundle;
		}
		
		ArrayList<ContentDataCategory> categories = new ArrayList<ContentDataCategory>();
		ArrayList<ContentDataBanner> banners = new ArrayList<ContentDataBanner>();
		
		for (ContentDataSet dataSet : parseDatas) {
			// The loop stops at the first null or item-less set. Sets after it add no items,
			// categories or banners.
			if (dataSet == null || (dataSet.getItems() == null || dataSet.getItems().isEmpty())) {
				LogUtils.e(TAG, "DataSet is null or empty, id=" + (dataSet == null ? null : dataSet.getID()));
				break;
			}
			if (dataSet.getItems() != null){
				temp.addAll(dataSet.getItems());
			}else{
				LogUtils.e(TAG, "The data set get empty items.");
			}
			if (dataSet.getCategories() != null){
				categories.addAll(dataSet.getCategories());
			}
			if (dataSet.getBanners() != null){
				banners.addAll(dataSet.getBanners());
			}
		}
		
		// Country filtering runs before sorting, so Collections.sort orders only the surviving
		// items by their natural ordering.
		filterCountry(temp, country_code);
		Collections.sort(temp);
		
		// processDataSet reads "data banners" back from this bundle to start banner downloads.
		bundle.putParcelableArrayList("data banners", banners);
		bundle.putParcelableArrayList("data categories", categories);
		
		return bundle;
	}
	
	/**
	 * Works from the index already stored by the parser and fetches no new index. Changed or new
	 * sets are downloaded first; otherwise the stored sets are processed directly.
	 */
	public void updateListWithExistIndex(
			final String process_set_type,
			final String country_code,
			final OnVendorCallback callback){
		
		ArrayList<ContentSet> need2DonwloadSetList = getNeed2DonwloadSet(process_set_type);
		
		if(need2DonwloadSetList.size() > 0){
			downloadDataSets(process_set_type, need2DonwloadSetList, country_code, callback);
		} else {
			processDataSet(process_set_type, country_code, callback);
		}
	}
	
	public void updateList(
			final String process_set_type,
			final String country_code,
			final OnVendorCallback callback) {
		
		// On success the index callback fires, then the list update runs. On failure only
		// callbackError is sent and no set is processed.
		mDownloader.downloadIndexJSON(new DownloadCallback(mContext, 
				new DownloadCallback.DownloadListener() {
					@Override
					public void onSuccess(Bundle data) {
						callbackUpdateIndex(callback);
						
						updateListWithExistIndex(process_set_type, country_code, callback);
					}
					@Override
					public void onFail(Bundle error) {
						LogUtils.d(TAG, "OnVendorCallback error code="
								+ error.getInt("error code"));
						callbackError(callback, error);
					}
				}));
	}
	
	/**
	 * Compares each set in the index against the stored sets for this type. For example, with
	 * index sets A (newer) and B, and stored set A (older), A matches and is newer, so it is
	 * queued and its stored copy is marked old. B has no match, so it is queued as new.
	 */
	private ArrayList<ContentSet> getNeed2DonwloadSet(final String process_set_type){
		ArrayList<ContentSet> sets = mParser.getSetsFromIndex(process_set_type);
		ArrayList<ContentDataSet> old_sets = mParser.getDataSetLiteLimitLocale(process_set_type);
		ArrayList<ContentSet> need2DownloadSet = new ArrayList<ContentSet>();
		boolean isSetNew = true;
		for(ContentSet set : sets){
			isSetNew = true;
			for(ContentDataSet old_set : old_sets){
				if(set.equals(old_set)){
					isSetNew = false;
					// A matched set that is not newer is skipped. The break ends the inner search
					// at the first match either way.
					if(set.isNewerThen(old_set)){
						LogUtils.d(TAG, "Add set "+set.getID()+" to update.");
						// Marks the stored copy as old before the newer set is queued.
						old_set.setOld(mContext);
						need2DownloadSet.add(set);
					}
					break;
				}
			}
			if(isSetNew){
				LogUtils.d(TAG, "Add set:"+set.getID()+" to download.");
				need2DownloadSet.add(set);
			}
		}
		
		return need2DownloadSet;
	}
	
	private void downloadDataSets(
			final String do_process_type,
			ArrayList<ContentSet> sets,
			final String country_code,
			final OnVendorCallback callback){
		
		// Callers reach this only with a non-empty list, but a null or empty list still yields one
		// update callback with an empty Bundle.
		if (sets != null && sets.size() >= 1) {
			mDownloader.downloadSetsJSON(sets, new DownloadCallback(mContext, 
					new DownloadCallback.DownloadListener() {
						@Override
						public void onSuccess(Bundle data) {
							// The "success" list holds the sets that downloaded. Each one has its
							// stale item folders cleaned before processing.
							ArrayList<ContentSet> resultSets = data
									.getParcelableArrayList("success");
							if (resultSets != null) {
								for (ContentSet set : resultSets) {
									cleanUselessData(set);
								}
							} else {
								LogUtils.e(TAG, "The result of download sets is null.");
							}
							
							// Processing runs even when the success list is null, using whatever
							// set data is already stored.
							processDataSet(do_process_type, country_code, callback);
						}
						@Override
						public void onFail(Bundle error) {
							LogUtils.d(TAG,
									"OnVendorCallback onError : " + error
											.getString("error code"));
							callbackError(callback, error);
						}
					}));
		} else {
			LogUtils.w(TAG, "Download set is null or empty!");
			callbackUpdateList(callback, new Bundle());
		}
	}
	
	private void processDataSet(
			final String do_process_type,
			final String country_code,
			final OnVendorCallback callback) {
		LogUtils.d(TAG, "process all set json");
		
		// Filled as a side effect of getExistContentList; the returned bundle carries only banners
		// and categories.
		ArrayList<ContentDataItem> temp = new ArrayList<ContentDataItem>();
		
		final Bundle update_bundle = getExistContentList(do_process_type, country_code, temp);
		
		if (mIabManager != null && temp != null && temp.size()>0) {
			// The IAB step runs on a new thread. onUpdateContentList or onErrorOfList is therefore
			// delivered from that thread, after this method has returned.
			Thread thread = new Thread(new IabProcessRunnable(mIabManager, new IabProcessRunnable.CVIABCallback(
					) {

				@Override
				public void onUpdateList(ArrayList<ContentDataItem> data) {
					update_bundle.putParcelableArrayList("data items", data);
					callbackUpdateList(callback, update_bundle);
				}
				@Override
				public void onErrorOfList(Bundle error) {
					callbackError(callback, error);
				}
			}).setup(temp, 6834));
			thread.start();
		} else {
			update_bundle.putParcelableArrayList("data items", temp);
			callbackUpdateList(callback, update_bundle);
		}
		
		// Thumbnail and banner downloads start here straight away, without waiting for the list
		// callback from the IAB thread.
		updateImage(temp, callback);
		
		// Banners come from the same bundle that getExistContentList filled under "data banners".
		ArrayList<ContentDataBanner> banners = update_bundle.getParcelableArrayList("data banners");
		updateBanners(banners, callback);
	}
	
	
	// A non-empty restrict list takes precedence over the available list.
	private void filterCountry(ArrayList<ContentDataItem> temp,String country_code){
		// For example, with country "US": an item restricted to ["US"] is removed; one with no
		// restrictions and available ["JP","KR"] is removed; one with both lists empty or null is
		// kept.
		ContentDataItem item;
		for(Iterator<ContentDataItem> iterator = temp.iterator(); iterator.hasNext();){
			item = iterator.next();
			ArrayList<String> restrict_country = item.getRestrictCountry();
			if(restrict_country != null && !restrict_country.isEmpty()){
				if(restrict_country != null && restrict_country.contains(country_code)){
					iterator.remove();
				}
			} else {
				ArrayList<String> available_country = item.getAvailableCountry();
				if(available_country != null && !available_country.isEmpty()){
					if(!available_country.contains(country_code)){
						iterator.remove();
					}
				}
			}
		}
	}
	
	/**
	 * Builds the list in the same way as processDataSet but starts no thumbnail or banner
	 * downloads.
	 */
	public void getExistList(final String process_set_type,
			final String country_code,
			final OnVendorCallback callback){
		LogUtils.d(TAG, "Get exist content list set of "+process_set_type+" by "+country_code);
		
		ArrayList<ContentDataItem> temp = new ArrayList<ContentDataItem>();
		
		final Bundle update_bundle = getExistContentList(process_set_type, country_code, temp);
		
		if (mIabManager != null && temp.size()>0) {
			Thread thread = new Thread(new IabProcessRunnable(mIabManager, new IabProcessRunnable.CVIABCallback(
					) {

				@Override
				public void onUpdateList(ArrayList<ContentDataItem> data) {
					update_bundle.putParcelableArrayList("data items", data);
					callbackUpdateList(callback, update_bundle);
				}
				@Override
				public void onErrorOfList(Bundle error) {
					callbackError(callback, error);
				}
			}).setup(temp, 6834));
			thread.start();
		} else {
			LogUtils.w(TAG, "IabManager is null or item list is empty.");
			update_bundle.putParcelableArrayList("data items", temp);
			callbackUpdateList(callback, update_bundle);
		}
	}
	
	/**
	 * Fetches the purchase list from PurchaseManager and logs each purchase ID. It changes no
	 * items.
	 */
	public void updatePurchase(){
		mPurchaseManager.getPurchaseList(new onPurchaseGetListener() {
			@Override
			public void onError() {
				
			}
			@Override
			public void onResult(PurchasedList list) {
				for(Purchase purchase : list.getList()){
					LogUtils.d("ABu", "updatePurchase purchase "+purchase.getID());
				}
			}
		});
	}
	
	/**
	 * Marks each item whose ID equals a purchase ID as purchased by comparing every item with
	 * every purchase. Item IDs must be non-null, because equals is called on them. A null or empty
	 * purchase list leaves the items unchanged.
	 */
	private void mergePurchase(ArrayList<ContentDataItem> items, ArrayList<Purchase> purchases){
		if(purchases != null && !purchases.isEmpty()){
			for(ContentDataItem item : items){
				LogUtils.d("ABu", "items "+item.getID());
				for(Purchase purchase : purchases){
					LogUtils.d("ABu", "purchase "+purchase.getID());
					if(item.getID().equals(purchase.getID())){
						item.setIsPurchase(true);
						LogUtils.d("ABu", "item.setIsPurchase(true); ");
					}
				}
			}
		} else {
			LogUtils.d("ABu", "purchases ==null || purchases is empty.");
		}
	}

	/**
	 * A null list is ignored. Items with no thumbnail or no thumbnail URL are skipped inside
	 * downloadThumb, so they produce no callback.
	 */
	public void updateImage(ArrayList<ContentDataItem> images,final OnVendorCallback callback){
		if (images != null) {
			for (final ContentDataItem cdi : images) {
				downloadThumb(cdi, callback);
			}
		}
	}
	
	public void updateThumbnail(final ContentDataItem cdi, final OnVendorCallback callback) {
		if (cdi != null) {
			downloadThumb(cdi, callback);
		}
	}
	
	/**
	 * Downloads the item's preview. Nothing happens for a null item or one without a preview URL.
	 */
	public void updatePreivew(final ContentDataItem cdi, final OnVendorCallback callback) {
		if (cdi != null) {
			downloadPreview(cdi, callback);
		}
	}
	
	/**
	 * where selects the sample to download and is passed back unchanged in the success or error
	 * callback.
	 */
	public void updateSample(final ContentDataItem cdi, final OnVendorCallback callback, final int where) {
		if (cdi != null) {
			downloadSample(cdi, callback, where);
		}
	}
	
	/**
	 * Downloads all samples of the item. Each callback's index is worked out from the returned
	 * file path by getSampleIndex.
	 */
	public void updateSamples(final ContentDataItem cdi, final OnVendorCallback callback) {
		if (cdi != null) {
			downloadSamples(cdi, callback);
		}
	}
	
	/**
	 * Null or empty lists are ignored. Each banner without a sample URL is skipped in
	 * downloadBanner.
	 */
	public void updateBanners(final ArrayList<ContentDataBanner> banners, final OnVendorCallback callback) {
		if (banners != null && !banners.isEmpty()) {
			for (final ContentDataBanner cdi : banners) {
				downloadBanner(cdi, callback);
			}
		}
	}
	
	public void updateBanner(final ContentDataBanner cdi, final OnVendorCallback callback) {
		if (cdi != null) {
			downloadBanner(cdi, callback);
		}
	}

	
	/**
	 * This banner overload does the same as updateBanner.
	 */
	public void updatePreivew(final ContentDataBanner banners, final OnVendorCallback callback) {
		if (banners != null) {
			downloadBanner(banners, callback);
		}
	}
	
	/**
	 * Deletes the cached folders of items in the set's old copy that the new copy no longer holds
	 * at the same or a newer version. Nothing happens if no old copy exists or it has no items.
	 */
	private void cleanUselessData(final ContentSet set){
		File old_set_file = new File(set.getOldPath(mContext));
		ContentDataSet old_data;
		if(old_set_file != null && old_set_file.exists()){
			old_data = mParser.getDataSet(old_set_file);
			if(old_data != null && old_data.getItems() != null){
				LogUtils.d(TAG, "clean useless file in cache.");
				ArrayList<ContentDataItem> old_items = old_data.getItems();
				// The new copy is read from the set's path for the "default" argument.
				ContentDataSet new_data = mParser.getDataSet(set.getPath(mContext, "default"));
				ArrayList<ContentDataItem> new_items;
				if(new_data != null){
					new_items = new_data.getItems();
				} else {
					new_items = new ArrayList<ContentDataItem>();
				}
				
				boolean item_deprecated;
				// For example, old items X and Y, and new items X (asNewAs true) and Z: X is kept,
				// Y has no match, so Y's storage and file folders are deleted.
				for(ContentDataItem old_item : old_items){
					item_deprecated = true;
					for(ContentDataItem new_item : new_items){
						if(old_item.equals(new_item)){
							if(old_item.asNewAs(new_item)){
								item_deprecated = false;
								break;
							}
						}
					}
					if(item_deprecated){
						LogUtils.d(TAG, "Remove useless file id="+old_item.getID());
						CVUtils.removeFolder(old_item.getStorageFolder());
						CVUtils.removeFolder(old_item.getFileFolder());
					}
				}
			}
		}
	}
	
	private void downloadThumb(final ContentDataItem item, final OnVendorCallback callback) {
		// The short-circuit means getThumbnail is read only when isHasThumbnail is true. A skipped
		// item sends no callback at all.
		if(item == null || !item.isHasThumbnail() || TextUtils.isEmpty(item.getThumbnail().getUrl())) return;
		
		mDownloader.downloadThumbnail(item, new DownloadCallback(
						mContext, new DownloadCallback.DownloadListener() {
							@Override
							public void onSuccess(Bundle data) {
								callbackThumbnail(callback, item);
							}
							@Override
							public void onFail(Bundle error) {
								callbackThumbnailError(callback, item, error);
							}
						}));
	}
	
	private void downloadPreview(final ContentDataItem item, final OnVendorCallback callback) {
		if(item == null || !item.isHasPreview() || TextUtils.isEmpty(item.getPreview().getUrl())) return;
		
		mDownloader.downloadPreview(item, new DownloadCallback(
						mContext, new DownloadCallback.DownloadListener() {
							@Override
							public void onSuccess(Bundle data) {
								callbackPreview(callback, item);
							}
							@Override
							public void onFail(Bundle error) {
								callbackPreviewError(callback, item, error);
							}
						}));
	}
	
	private void downloadBanner(final ContentDataBanner banner, final OnVendorCallback callback) {
		// A banner's image is fetched from getSampleUrl. Without one, the banner is skipped with
		// no callback.
		if(banner == null || TextUtils.isEmpty(banner.getSampleUrl())) return;
		
		mDownloader.downloadBanner(banner, new DownloadCallback(
						mContext, new DownloadCallback.DownloadListener() {
							@Override
							public void onSuccess(Bundle data) {
								callbackBanner(callback, banner);
							}
							@Override
							public void onFail(Bundle error) {
								callbackBannerError(callback, banner, error);
							}
						}));
	}
	
	private void downloadSample(final ContentDataItem item, final OnVendorCallback callback, final int where) {

		// Returns quietly with no error callback when there are no samples to fetch.
		if (item == null || item.getSamples() == null
				|| item.getSamples().isEmpty()) {
			LogUtils.d(TAG, "Item is null or sample is empty.");
			return;
		}

		mDownloader.downloadSample(item, new DownloadCallback(mContext,
				new DownloadCallback.DownloadListener() {
					@Override
					public void onSuccess(Bundle data) {
						callbackSample(callback, item, where);
					}

					@Override
					public void onFail(Bundle error) {
						callbackSampleError(callback, item, error, where);
					}
				}), where);
	}
	
	private void downloadSamples(final ContentDataItem item, final OnVendorCallback callback) {

		if (item == null || item.getSamples() == null
				|| item.getSamples().isEmpty()) {
			LogUtils.d(TAG, "Item is null or sample is empty.");
			return;
		}

		mDownloader.downloadSamples(item, new DownloadCallback(mContext,
				new DownloadCallback.DownloadListener() {
					@Override
					public void onSuccess(Bundle data) {
						// The downloader reports the saved sample's local path under "success",
						// and it is mapped back to a position in the item's samples.
						String file_path = data.getString("success");
						int where = getSampleIndex(file_path, item);
						callbackSample(callback, item, where);
					}

					@Override
					public void onFail(Bundle error) {
						String file_path = error.getString("data sample path");
						// The path may be missing on failure, and then -1 tells listeners that the
						// sample position is unknown.
						int where = -1;
						if(!TextUtils.isEmpty(file_path)){
							where = getSampleIndex(file_path, item);
						}
						callbackSampleError(callback, item, error, where);
					}
				}));
	}
	
	/**
	 * Returns the position of the first sample whose local path equals image_path. For example,
	 * with local paths [a, b, c], "b" gives 1. A path that matches nothing gives the list size, 3
	 * here. image_path must be non-null.
	 */
	private int getSampleIndex(String image_path, ContentDataItem item){
		int where = 0;
		ArrayList<ContentDataImage> images = item.getSamples();
		for(ContentDataImage image : images){
			if(image_path.equals(image.getLocalPath())){
				break;
			}
			where++;
		}
		return where;
	}

	/**
	 * If the content files already exist, onUpdateContent fires synchronously on the calling
	 * thread. Otherwise the package is downloaded with progress reports and then unzipped. item
	 * and callback are used without null checks.
	 */
	public void getContent(final ContentDataItem item, final OnContentCallback callback) {

		if (CVUtils.isContentFilesExist(item)) {
			callback.onUpdateContent(item);
		} else {
			LogUtils.i(TAG, "Download item:" + item.getID());
			mDownloader.downloadContent(item, new DownloadCallback(mContext,
					new DownloadCallback.DownloadProgressListener() {
						@Override
						public void onSuccess(Bundle data) {
							// onStartUnzip is sent before the unzip starts, and the unzip handler
							// then reports on the same callback.
							callback.onStartUnzip(item);

							UnzipHanlder handler = UnzipHanlder.get();
							handler.unzip(item, callback);
						}

						@Override
						public void onFail(Bundle error) {
							LogUtils.d(
									TAG,
									"OnContentCallback erro code="
											+ error.getString("error code"));
							callback.onError(item, error);
						}

						@Override
						public void onProgress(int progress) {
							callback.onDownloadProgress(item, progress);
						}
					}));
		}
	}
	
	public boolean isContentDownloading(ContentDataItem item){
		return mDownloader.isContentDownloading(item);
	}
	
	/**
	 * True when the Downloader's image download pool has no work left.
	 */
	public boolean isImagesDownloadFinish(){
		return mDownloader.isImageDownloadPoolEmpty();
	}
	
	/**
	 * Clears listeners and releases the Downloader, the ContentParser and, if present, the
	 * IabManager. The instance must not be used afterwards; call get again.
	 */
	public void deinit(){
		mVendorCallbacks.clear();
		mDownloader.release();
		mParser.releae();
		if (mIabManager != null) {
			mIabManager.release();
        }
		mController = null;
	}
	
	/**
	 * Records the item's ID as purchased in the parser. item must be non-null.
	 */
	public void addPurchase(ContentDataItem item) {
		mParser.addPurchase(item.getID());
	}
}
