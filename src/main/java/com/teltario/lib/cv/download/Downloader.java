/*
 * Process-wide entry point for downloads: each request builds a DownloadRunnable, chooses its
 * option and submits it to one of several DownloadExecutor instances, so JSON, image, banner and
 * content work go through separate executors. Results reach the caller's DownloadCallback through
 * the runnable, except failures for missing samples, which are reported directly on the calling
 * thread. get() must create the instance before any request; release() calls release on every
 * executor and clears the singleton so that the next get() builds a new one.
 */
package com.teltario.lib.cv.download;

import android.content.Context;
import android.os.Bundle;
import android.webkit.URLUtil;

import com.teltario.lib.cv.ContentVendor;
import com.teltario.lib.cv.parse.model.ContentDataBanner;
import com.teltario.lib.cv.parse.model.ContentDataImage;
import com.teltario.lib.cv.parse.model.ContentDataItem;
import com.teltario.lib.cv.parse.model.ContentSet;
import com.teltario.lib.cv.utils.CVUtils;
import com.teltario.lib.cv.utils.LogUtils;

import java.util.ArrayList;

public class Downloader {
    private static final String TAG = Downloader.class.getSimpleName();
    /**
     * Written by get() and cleared by release(); volatile so that clearing it is seen by other
     * threads.
     */
    private static volatile Downloader mDownloader;
    private final Context mContext;
    private DownloadExecutor.JSONDownloader mJSONDownloader;
    /**
     * Banner requests use mBannerDownloader, while thumbnail, preview and sample requests all
     * share mImageDownloader.
     */
    private DownloadExecutor.ImageDownloader mImageDownloader, mBannerDownloader, mSampleDownloader;
    private DownloadExecutor.ContentDownloader mContentDownloader;
    private final ContentVendor.ServerDispatcher mServer;

    private Downloader(Context context, ContentVendor.ServerDispatcher dispatcher) {
        mContext = context;
        mJSONDownloader = DownloadExecutor.JSONDownloader.getNew();
        mImageDownloader = DownloadExecutor.ImageDownloader.getNew();
        mContentDownloader = DownloadExecutor.ContentDownloader.getNew();
        mBannerDownloader = DownloadExecutor.ImageDownloader.getNew();
        mSampleDownloader = DownloadExecutor.ImageDownloader.getNew();
        mServer = dispatcher;
    }

    /**
     * Only the first call's context and dispatcher are used; later arguments are ignored until
     * release() clears the instance.
     */
    public synchronized static Downloader get(Context context, ContentVendor.ServerDispatcher dispatcher) {
        if (mDownloader == null) {
            mDownloader = new Downloader(context, dispatcher);
        }
        return mDownloader;
    }

    public void cancelContentDownload(ContentDataItem item){
        mContentDownloader.cancel(item);
    }

    public void downloadIndexJSON(DownloadCallback caller) {
        String url = mServer.getIndexUrl();
        // The index file name is guessed from the URL by Android's URLUtil and placed in the index
        // folder.
        String path = CVUtils.getIndexFolder(mContext) + "/"
                + URLUtil.guessFileName(url, null, null);
        mJSONDownloader.execute(new DownloadRunnable(mContext, caller).setIndexOption(url, path));
    }

    public void downloadSetsJSON(ArrayList<ContentSet> sets, DownloadCallback caller) {
        for (ContentSet set : sets) {
            LogUtils.d(TAG, "Download set ID=" + set.getID() + " | version=" + set.getVersion());
        }
        // All the sets are handed to a single runnable and option, after each one's ID and version
        // has been logged.
        mJSONDownloader.execute(new DownloadRunnable(mContext, caller).setSetsOption(mContext,
                mServer, sets));
    }

    public void downloadThumbnail(ContentDataItem item, DownloadCallback caller) {
        mImageDownloader.execute(new DownloadRunnable(mContext, caller).setImageOption(item
                .getThumbnail()));
    }

    /**
     * Preview shares ImageOption and the image executor with thumbnails; only the image taken from
     * the item differs.
     */
    public void downloadPreview(ContentDataItem item, DownloadCallback caller) {
        mImageDownloader.execute(new DownloadRunnable(mContext, caller).setImageOption(item
                .getPreview()));
    }

    public void downloadBanner(ContentDataBanner banner, DownloadCallback caller){
        mBannerDownloader.execute(new DownloadRunnable(mContext, caller).setBannerOption(banner));
    }

    public void downloadSample(ContentDataItem item, DownloadCallback caller, int index) {
        ArrayList<ContentDataImage> sampleList = item.getSamples();
        // An absent or empty list, or a null entry at index, is reported at once as error code 17
        // via callbackFail, so caller must be non-null here; an index outside the list throws
        // IndexOutOfBoundsException from ArrayList.get.
        if (sampleList == null || sampleList.isEmpty()) {
            Bundle data = new Bundle();
            data.putInt("error code", 17);
            caller.callbackFail(data);
        } else {
            ContentDataImage sample = sampleList.get(index);
            if (sample == null) {
                Bundle data = new Bundle();
                data.putInt("error code", 17);
                caller.callbackFail(data);
            } else {
                mImageDownloader.execute(new DownloadRunnable(mContext, caller)
                        .setSampleOption(sample));
            }
        }
    }

    public void downloadSamples(ContentDataItem item, DownloadCallback caller) {
        ArrayList<ContentDataImage> sampleList = item.getSamples();
        if (sampleList == null || sampleList.isEmpty()) {
            Bundle data = new Bundle();
            data.putInt("error code", 17);
            caller.callbackFail(data);
        } else {
            // One runnable per sample, all sharing caller, so it receives one result callback per
            // sample.
            for (ContentDataImage sample : sampleList) {
                mImageDownloader.execute(new DownloadRunnable(mContext, caller)
                        .setSampleOption(sample));
            }
        }
    }

    public void downloadContent(ContentDataItem item, DownloadCallback caller) {
        mContentDownloader
                .execute(new DownloadRunnable(mContext, caller).setContentZipOption(item));
    }

    /**
     * Both this and cancelContentDownload look the item up in the content executor only.
     */
    public boolean isContentDownloading(ContentDataItem item) {
        return mContentDownloader.isDownloading(item);
    }

    /**
     * Checks only the executor for thumbnails, previews and samples; banner downloads are not
     * counted.
     */
    public boolean isImageDownloadPoolEmpty(){
        return mImageDownloader.isEmpty();
    }

    /**
     * After this, the next get() creates a new instance with new executors and may take a
     * different context and dispatcher.
     */
    public void release() {
        mJSONDownloader.release();
        mImageDownloader.release();
        mContentDownloader.release();
        mBannerDownloader.release();
        mSampleDownloader.release();
        mDownloader = null;
    }
}
