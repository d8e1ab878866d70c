package com.teltario.lib.cv;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.teltario.lib.cv.iab.IabManager;
import com.teltario.lib.cv.iab.IabManager.OnIabSetupDoneListener;
import com.teltario.lib.cv.iab.IabManager.OnPrivatePurchaseFinaishedListener;
import com.teltario.lib.cv.parse.model.ContentDataBanner;
import com.teltario.lib.cv.parse.model.ContentDataItem;
import com.teltario.lib.cv.utils.CVUtils;
import com.teltario.lib.cv.utils.LogUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

public class ContentVendor {

	/**
	 * Structured the JSON from server and update the content of each ContentItem.
	 */

	public static final String VERSION = "V1.0.20150910";
	private static final String TAG = ContentVendor.class.getSimpleName();

	private static volatile ContentVendor mVendor = null;

	public static synchronized ContentVendor getInstance(Context context,
			String topic) {
		if (mVendor == null) {
			mVendor = new ContentVendor(context, topic);
		}
		return mVendor;
	}

	public static synchronized ContentVendor getInstance(Context context,
			String topic, String base64EncodedPublicKey,
			OnIabSetupDoneListener onIabSetupDoneListener) {
		if (mVendor == null) {
			mVendor = new ContentVendor(context, topic, base64EncodedPublicKey,
					onIabSetupDoneListener);
		}
		return mVendor;
	}

	public static synchronized ContentVendor getInstance(Context context,
			String topic, String base64EncodedPublicKey) {
		if (mVendor == null) {
			mVendor = new ContentVendor(context, topic, base64EncodedPublicKey,
					null);
		}
		return mVendor;
	}

	public static synchronized ContentVendor getInstance(Context context,
			String topic, ServerOption option, String base64EncodedPublicKey,
			OnIabSetupDoneListener onIabSetupDoneListener) {
		if (mVendor == null) {
			mVendor = new ContentVendor(context, topic, option,
					base64EncodedPublicKey, onIabSetupDoneListener);
		}
		return mVendor;
	}

	public static synchronized ContentVendor getInstance(Context context,
			String topic, ServerOption option, String base64EncodedPublicKey) {
		if (mVendor == null) {
			mVendor = new ContentVendor(context, topic, option,
					base64EncodedPublicKey, null);
		}
		return mVendor;
	}

	/**
	 * constructor
	 *
	 * @param topic
	 *            just like amax, project_pool.
	 */
	private ContentVendor(Context context, final String topic) {
		this(context, topic, null);
	}

	private ContentVendor(Context context, final String topic,
			ServerOption option) {
		this(context, topic, option, null, null);
	}

	private ContentVendor(Context context, final String topic,
			String base64EncodedPublicKey,
			OnIabSetupDoneListener onIabSetupDoneListener) {
		this(context, topic, null, base64EncodedPublicKey,
				onIabSetupDoneListener);
	}

	private ContentVendor(Context context, final String topic,
			ServerOption option, String base64EncodedPublicKey,
			OnIabSetupDoneListener onIabSetupDoneListener) {
		if (option == null) {
			// Will use the default parameter.
			option = new ContentVendor.ServerOption() {

				@Override
				public String getIndexUrl() {
					return getServiceUrl() + "/" + "index.json";
				}

				@Override
				public String getServiceUrl() {
					return "http://cdn.vendor.example/Rel/App/" + topic;
				}

				@Override
				public String getTestIndexUrl() {
					return getTestServiceUrl() + "/" + "index.json";
				}

				@Override
				public String getTestServiceUrl() {
					return "http://cdntest.vendor.example/" + topic;
				}

				@Override
				public String getStandbyIndexUrl() {
					return getStandbyServiceUrl() + "/" + "index.json";
				}

				@Override
				public String getStandbyServiceUrl() {
					return "http://cdn.vendor.example/Dev/App/" + topic;
				}
			};
		}
		mContext = context;
		mServer = new ServerDispatcher(option);

		if (base64EncodedPublicKey != null)
			mIabManager = IabManager.getInstance(context,
					base64EncodedPublicKey, onIabSetupDoneListener);

		mUpdateController = UpdateController.get(context, mServer, mIabManager);
		LogUtils.i(TAG, "Content vendor version:" + VERSION + " | "
						+ (mServer.isStandby() ? "Use Dev official server."
								: mServer.isTest() ? "Use Test server."
										: "Use Rel official server."));
	}

	public void deinit() {
		if (mUpdateController != null) {
			mUpdateController.deinit();
		}
		if (mIabManager != null){
			mIabManager.release();
		}
		mUpdateController = null;
		mIabManager = null;
		mServer = null;
		mVendor = null;
	}

	public boolean isDeinited() {
		return mUpdateController == null || mServer == null;
	}

	/**
	 * To get content list of each category from server to local. And then update it to observers.
	 *
	 * @param type type is by what kind of category.
	 * @param callback The callback is responsible for listen the update action of getting content list.
	 * @param isUpdate The flag will be updated by server or just update by local file. 
	 */
	public void getList(String type, OnVendorCallback callback,
			boolean isUpdate) {
		LogUtils.d(TAG, "Get list type:" + type
				+ (isUpdate ? " by udpate. " : " by exist."));

		if (isUpdate) {
			getRegion(new OnRegionCallback() {

				@Override
				public void onResult(String countryCode) {
					if (TextUtils.isEmpty(countryCode)){
						LogUtils.e(TAG, "The country code get fail, it is instead of locale....");
						countryCode = Locale.getDefault().getCountry().toLowerCase();
					}
					CVUtils.saveCountryCode(countryCode, mContext);
					LogUtils.i(TAG, "country code:" + countryCode);
					if (mUpdateController == null)
						LogUtils.w(TAG, "Update controller is null, it maybe already deinit.");
					else
						mUpdateController.updateList(type, countryCode,
								callback);
				}
			});
		} else {
			String countryCode = CVUtils.readCountryCode(mContext);
			if (mUpdateController == null)
				LogUtils.w(TAG, "Update controller is null, it maybe already deinit.");
			else
				mUpdateController.getExistList(type, countryCode, callback);
		}
	}

	/**
	 * Register the content vendor listener by specific callback, and the listener 
	 * will be notified when there is a status changed. 
	 *
	 * @param callback
	 */
	public void registerVendorListner(OnVendorCallback callback) {
		mUpdateController.registerVendorListner(callback);
	}

	/**
	 * Remove the vendor callback which is upper layer instance.
	 * 
	 * @param callback
	 */
	public void unregisterVendorListner(OnVendorCallback callback) {
		mUpdateController.unregisterVendorListner(callback);
	}

	/**
	 * Use to update the preview of content item, the result will be returned to callback.
	 * 
	 * @param item
	 * @param callback
	 */
	public void updatePreivew(ContentDataItem item, OnVendorCallback callback) {
		mUpdateController.updatePreivew(item, callback);
	}

	/**
	 * Use to update the thumbnail of content item, the result will be returned to callback.
	 * 
	 * @param item
	 * @param callback
	 */
	public void updateThumbnail(ContentDataItem item, OnVendorCallback callback) {
		mUpdateController.updateThumbnail(item, callback);
	}

	public void updateBanner(ContentDataBanner banner, OnVendorCallback callback) {
		mUpdateController.updateBanner(banner, callback);
	}

	/**
	 * @Return the specific sample image of the item.
	 * 
	 * @param item
	 * @param callback
	 * @param sampleImageIdx
	 */
	public void updateSample(final ContentDataItem item,
			final OnVendorCallback callback, final int sampleImageIdx) {
		mUpdateController.updateSample(item, callback, sampleImageIdx);
	}

	/**
	 * Use to update the sample images of content item.
	 *
	 * @Return the whole samples image of the item.
	 * 
	 * @param item
	 * @param callback
	 */
	public void updateSamples(final ContentDataItem item,
			final OnVendorCallback callback) {
		mUpdateController.updateSamples(item, callback);
	}

	/**
	 * To download content item data which is packaged by zip file, and uncompress it.
	 *
	 * @param item
	 * @param callback
	 */
	public void getContent(final ContentDataItem item,
			final OnContentCallback callback) {
		mUpdateController.getContent(item, callback);
	}

	public boolean isContentDownloading(final ContentDataItem item) {
		return mUpdateController.isContentDownloading(item);
	}

	public void cancelContentDownload(final ContentDataItem item) {
		mUpdateController.cancelContentDownload(item);
	}

	public boolean isContentFilesExist(final ContentDataItem item) {
		return CVUtils.isContentFilesExist(item);
	}

	public void purchaseItem(Activity activity, final ContentDataItem item, final OnPurchaseFinaishedListener onPurchaseFinaishedListener, int RC_REQUEST){
		if (mIabManager == null || !checkIabState()){
			return;
		}
		mIabManager.purchaseItem(activity, item, new OnPrivatePurchaseFinaishedListener(){

			@Override
			public void onVerifyFinished(ContentDataItem item,
					boolean is_success, int errorCode, String errorMsg) {
			}

			@Override
			public void onPurchaseFinished(ContentDataItem item, boolean is_success) {
				onPurchaseFinaishedListener.onPurchaseFinished(item, is_success);
			}
			
		}, RC_REQUEST);
	}
	
	public void subscriptItem(Activity activity, final ContentDataItem item, final OnPurchaseFinaishedListener onPurchaseFinaishedListener, int RC_REQUEST){
		if (mIabManager == null || !checkIabState()){
			return;
		}
		mIabManager.subscriptItem(activity, item, new OnPrivatePurchaseFinaishedListener(){

			@Override
			public void onVerifyFinished(ContentDataItem item,
					boolean is_success, int errorCode, String errorMsg) {
			}

			@Override
			public void onPurchaseFinished(ContentDataItem item, boolean is_success) {
				onPurchaseFinaishedListener.onPurchaseFinished(item, is_success);
			}
			
		}, RC_REQUEST);
	}

	public void handleOnActivityResults(int requestCode, int resultCode, Intent data){
		if (mIabManager == null || !checkIabState()){
			return;
		}
		mIabManager.handleActivityResult(requestCode, resultCode, data);
	}

	public boolean isIABSupport() {
		return mIabManager != null;
	}

	/**
	 * To get the current region by using IP detection.
	 * 
	 * @param callback
	 */
	public void getRegion(final OnRegionCallback callback) {

		new Thread(new Runnable() {
			@Override
			public void run() {
				final String countryCode = CVUtils.getIpGeoLocation();

				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						callback.onResult(countryCode);
					}
				});
			}
		}).start();
	}



	public interface OnRegionCallback {

		/**
		 * @Return the region code.
		 */
		void onResult(String countryCode);
	}

	public interface OnVersionCallback {

		void onError(Bundle errorResult);

		void onUpdateIndexVersion(String indexVersion);

		void onUpdateVersionByType(String type, String version);
	}

	/**
	 * To response the overall status of each tiles data. 
	 */
	public interface OnVendorCallback {

		void onUpdateIndexFinish();

		void onErrorOfList(Bundle errorResult);

		void onUpdateContentList(Bundle itemList);

		void onUpdateThumbnail(ContentDataItem item);

		void onErrorOfThumbnail(ContentDataItem item, Bundle errorResult);

		void onErrorOfPreview(ContentDataItem item, Bundle errorResult);

		void onUpdatePreview(ContentDataItem item);

		void onUpdateSample(ContentDataItem item, int idx);

		void onErrorOfSample(ContentDataItem item, Bundle errorResult, int idx);

		void onUpdateBanner(ContentDataBanner bannerItem);

		void onErrorOfBanner(ContentDataBanner bannerItem, Bundle errorResult);
	}

	/**
	 * Will response the download status of the item content.
	 */
	public interface OnContentCallback {

		void onUpdateContent(ContentDataItem item);

		void onError(ContentDataItem item, Bundle errorResult);

		void onDownloadProgress(ContentDataItem item, int progress);

		void onStartUnzip(ContentDataItem item);
	}

	/**
	 * Will be notified once the purchase of the item finished.
	 *
	 */
	public interface OnPurchaseFinaishedListener{
		void onPurchaseFinished(ContentDataItem item, boolean is_success);
	}

	private Context mContext;
	private UpdateController mUpdateController;
	private ServerDispatcher mServer;
	private IabManager mIabManager;

	/**
	 * To return the current CDN server uri.
	 *
	 * @return if CDN server uri is null, will be empty string.
	 */
	public String getCDNUrl() {
		return mServer != null ? mServer.getServiceUrl() : "";
	}

	/**
	 * Use to send an HTTP GET request to the api url on a background thread.
	 *
	 * @param apiUrl
	 */
	public void freebackMediaVendor(final String apiUrl) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				CVUtils.sendHttpGet(apiUrl);
			}
		}).start();
	}

	/**
	 * Use to clean the thumbnail and preview of the specific content tile.
	 */
	public void cleanPreview(String tile) {
		CVUtils.deletePreview(mContext, tile);
	}

	/**
	 * Use to clean thumbnail and preview of the specific file by tile and item ID.
	 */
	public void cleanPreviewByID(String tile, String ID) {
		CVUtils.deletePreviewByID(mContext, tile, ID);
	}

	/**
	 * To get the local folder of each content item.
	 *
	 * @param type
	 * @param context
	 */
	public ArrayList<File> getItemFolderByType(String type, Context context) {
		return CVUtils.getItemFolderByType(mContext, type);
	}

	private void handleIABPurchase(ContentDataItem item, boolean isSuccess) {
		LogUtils.d("ABu", "handleIABPurchase");
		LogUtils.d("ABu", "item=" + item.getID());
		LogUtils.d("ABu", "isSuccess=" + isSuccess);
		if (isSuccess){
			mUpdateController.addPurchase(item);
		}
	}

	private void handleVerifyPurchase(ContentDataItem item, boolean isSuccess,
			int errorCode, String errorMsg) {
		LogUtils.d("ABu", "handleVerifyPurchase");
		if (isSuccess){
			mUpdateController.updatePurchase();
		}
	}

	public interface ServerOption {
		String getIndexUrl();

		String getServiceUrl();

		String getTestIndexUrl();

		String getTestServiceUrl();

		String getStandbyIndexUrl();

		String getStandbyServiceUrl();
	}

	/**
	 * To inject the different CDN server , default is PRODUCT server.
	 *
	 */
	public class ServerDispatcher {

		private final ServerOption mOption;
		private final boolean FLAG_TEST, FLAG_STANDBY;

		public ServerDispatcher(ServerOption option) {
			mOption = option;
			FLAG_TEST = CVUtils.isTest();
			FLAG_STANDBY = CVUtils.isStandby();
		}

		public boolean isTest() {
			return FLAG_TEST;
		}

		public boolean isStandby() {
			return FLAG_STANDBY;
		}

		public String getIndexUrl() {
			return FLAG_STANDBY ? mOption.getStandbyIndexUrl() : FLAG_TEST ? mOption
					.getTestIndexUrl() : mOption.getIndexUrl();
		}

		public String getServiceUrl() {
			return FLAG_STANDBY ? mOption.getStandbyServiceUrl() : FLAG_TEST ? mOption
					.getTestServiceUrl() : mOption.getServiceUrl();
		}
	}

	public void setupIab(OnIabSetupDoneListener onIabSetupDoneListener){
		if (mIabManager != null && !mIabManager.isIabHelperSetup()){
			mIabManager.setupIab(onIabSetupDoneListener);
		}
	}
	
	public boolean checkIabState(){
		if (mIabManager != null){
			if (mIabManager.isIabHelperSetup()){
				return true;
			}else {
				LogUtils.e(TAG + "-Err", "IabHelper setup fail, please call setupIab to setup again.");
			}
		}
		return false;
	}

	public boolean isImagesDownloadFinish() {
		return mUpdateController == null? true : mUpdateController.isImagesDownloadFinish();
	}
}
