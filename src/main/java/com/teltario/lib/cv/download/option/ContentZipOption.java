/*
 * Downloads an item's content zip to its local zip path through the shared DownloadRunnable and
 * always hands exactly one result bundle to the runnable's callback. Unlike the banner and image
 * options, no result is held back. An empty URL is reported as an error instead of being
 * downloaded. getID keys the task by the item's ID rather than by a URL.
 */
package com.teltario.lib.cv.download.option;

import android.os.Bundle;
import android.text.TextUtils;

import com.teltario.lib.cv.download.DownloadResult;
import com.teltario.lib.cv.download.DownloadRunnable;
import com.teltario.lib.cv.parse.model.ContentDataItem;
import com.teltario.lib.cv.utils.LogUtils;

public class ContentZipOption extends DownloadRunnable.DownloadOption {
    private DownloadRunnable mRunnable;
    private ContentDataItem mItem;

    public ContentZipOption(ContentDataItem item, DownloadRunnable runnable) {
        mItem = item;
        mRunnable = runnable;
    }

    @Override
    public void runOption() {
        Bundle server;
        String url = mItem.getContentZip().getUrl();
        // TextUtils.isEmpty treats both null and "" as empty, so either case skips the download
        // and reports an error result built with code 12.
        if (TextUtils.isEmpty(url)) {
            LogUtils.d(getTag(), "Content url is empty." );
            server = new DownloadResult().setError(12).getResult();
        } else {
            server = mRunnable.download(url, mItem.getContentZip().getLocalZipPath());
        }

        mRunnable.callback(server);
    }

    @Override
    public boolean isNeedEncrypto() {
        return false;
    }

    @Override
    public String getTag() {
        return ContentZipOption.class.getSimpleName();
    }

    @Override
    public Bundle getSuccessResult() {
        return new DownloadResult().setSuccess(mItem.getContentZip().getLocalZipPath()).getResult();
    }

    @Override
    public boolean isOverwrite() {
        return true;
    }

    @Override
    public String getID() {
        return mItem.getID();
    }
}
