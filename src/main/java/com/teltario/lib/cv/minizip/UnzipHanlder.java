/*
 * Extracts a content item's downloaded zip on a new background thread, then reports the result
 * code back through this handler. extractContentZip makes the target folder and hands the work to
 * MinizipWrapper. postResult packs the item into a Bundle, puts the code in what and the callback
 * in obj. handleMessage then calls onUpdateContent on code 0, or removes the extract folder and
 * calls onError otherwise. The zip file is deleted after the result is posted.
 */
package com.teltario.lib.cv.minizip;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.teltario.lib.cv.ContentVendor.OnContentCallback;
import com.teltario.lib.cv.parse.model.ContentDataItem;
import com.teltario.lib.cv.utils.CVUtils;
import com.teltario.lib.cv.utils.LogUtils;

import java.io.File;
import java.util.Vector;

public class UnzipHanlder extends Handler{
	private static volatile UnzipHanlder mHandler;
	private static final String TAG = UnzipHanlder.class.getSimpleName();
	public static final String KEY_ITEM = "key content item";
	
	private Vector<OnContentCallback> mContentCallbacks;
	private final MinizipWrapper mMinizip= new MinizipWrapper();

	private UnzipHanlder() {
		// Do nothing now.
	}
	
	public static synchronized UnzipHanlder get() {
		if (mHandler == null) {
			mHandler = new UnzipHanlder();
		}
		return mHandler;
	}
	
	@Override
	public void handleMessage(Message msg) {
		// Messages with no callback in obj skip the reporting and only go to super.
		if (msg != null && msg.obj != null) {
			Bundle result = msg.getData();
			ContentDataItem item = result.getParcelable(KEY_ITEM);
			
			// A code of 0 from extractZip means success; any other value is an error id for
			// getErrorMessageById.
			if (msg.what == 0) {
				OnContentCallback callback = (OnContentCallback) msg.obj;
				callback.onUpdateContent(item);
			} else {
				
				// A failed extraction can leave a partly filled folder, so it is removed before
				// the callback hears of the error.
				CVUtils.removeFolder(item.getContentZip().getExtractFolder());
				
				// The error text goes into the same Bundle that carries the item, under the key
				// "Fail".
				result.putString("Fail",MinizipWrapper.getErrorMessageById(msg.what));
				
				OnContentCallback callback = (OnContentCallback) msg.obj;
				callback.onError(item, result);
			}
		}
		super.handleMessage(msg);
	}

	/** Posts the extract result for one callback; handleMessage reports it to msg.obj. */
	private void postResult(ContentDataItem item, int result, OnContentCallback callback) {
		Bundle b = new Bundle();
		b.putParcelable(KEY_ITEM, item);
		Message msg = new Message();
		msg.what = result;
		msg.obj = callback;
		msg.setData(b);
		// The private constructor is only called by get(), so the static instance used here is
		// this same object.
		mHandler.sendMessage(msg);
	}

	@Deprecated
	public void unzip(final ContentDataItem item, final Vector<OnContentCallback> contentCallbacks) {
		mContentCallbacks = contentCallbacks;
		
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				LogUtils.d(TAG, "unzip item id=" + item.getID());
				int result = extractContentZip(item);
				LogUtils.i(TAG, 
						"Extract content zip result code:" + result);
				if (contentCallbacks != null) {
					for (OnContentCallback callback : contentCallbacks) {
						postResult(item, result, callback);
					}
				}
				
				// Runs whether extraction worked or not; the posted message may be handled before
				// or after the zip is gone.
				removeContentZip(item);
			}
		}).start();
	}
	
	public void unzip(final ContentDataItem item,
			final OnContentCallback callback) {
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				LogUtils.d(TAG, "unzip item id=" + item.getID());
				int result = extractContentZip(item);
				LogUtils.i(TAG, 
						"Extract content zip result code:" + result);
				postResult(item, result, callback);
				
				removeContentZip(item);
			}
		}).start();
	}

	/**
	 * Synchronized, so extractions run one at a time even though each unzip call starts its own
	 * thread.
	 */
	public synchronized int extractContentZip(ContentDataItem item) {
		String zipPath = item.getContentZip().getLocalZipPath();
		String dirname = item.getContentZip().getExtractFolder();
		LogUtils.d(TAG, "Extract zip path=" + zipPath + " | direcion="
				+ dirname);
		
		File dirFile = new File(dirname);
		if (!dirFile.exists()) {
			dirFile.mkdirs();
		}
		return mMinizip.extractZip(zipPath, dirname, item.getID());
	}
	
	private void removeContentZip(ContentDataItem item) {
		
		String zipPath = item.getContentZip().getLocalZipPath();
		LogUtils.d(TAG, "Remove zip path=" + zipPath);
		
		File zipFile = new File(zipPath);
		if (zipFile.exists()) {
			zipFile.delete();
		}
	}
}
