/*
 * Downloads one banner's sample file to the banner's local path through the shared
 * DownloadRunnable, then passes the result bundle to that runnable's callback. getSuccessResult
 * reports the same local path as a success, and getID keys the task by the sample URL.
 */
package com.teltario.lib.cv.download.option;

import android.os.Bundle;

import com.teltario.lib.cv.download.DownloadResult;
import com.teltario.lib.cv.download.DownloadRunnable;
import com.teltario.lib.cv.parse.model.ContentDataBanner;

public class BannerOption extends DownloadRunnable.DownloadOption {
    private DownloadRunnable mRunnable;
    private ContentDataBanner mBanner;

    public BannerOption(ContentDataBanner banner, DownloadRunnable runnable) {
        mBanner = banner;
        mRunnable = runnable;
    }

    @Override
    public void runOption() {
        Bundle server;
        server = mRunnable.download(mBanner.getSampleUrl(), mBanner.getLocalPath());

        // When the result carries a "none" key, it is not passed on, so no callback is made for
        // this banner.
        if(!server.containsKey("none")) {
            mRunnable.callback(server);
        }
    }

    @Override
    public boolean isNeedEncrypto() {
        return false;
    }

    @Override
    public String getTag() {
        return BannerOption.class.getSimpleName();
    }

    @Override
    public Bundle getSuccessResult() {
        return new DownloadResult().setSuccess(mBanner.getLocalPath()).getResult();
    }

    @Override
    public boolean isOverwrite() {
        return true;
    }

    @Override
    public String getID() {
        return mBanner.getSampleUrl();
    }
}
