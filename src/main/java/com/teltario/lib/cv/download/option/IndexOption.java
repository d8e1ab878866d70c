/*
 * Downloads a single file from a given URL to a given save path and passes whatever bundle the
 * download returns straight to the runnable's callback, with no filtering. The task always reports
 * the constant ID "index" and returns true from isNeedEncrypto, as SetsOption does.
 */
package com.teltario.lib.cv.download.option;

import android.os.Bundle;

import com.teltario.lib.cv.download.DownloadResult;
import com.teltario.lib.cv.download.DownloadRunnable;

public class IndexOption extends DownloadRunnable.DownloadOption {
    private DownloadRunnable mRunnable;
    private String mUrl;
    private String mSavePath;

    public IndexOption(String url, String path, DownloadRunnable runnable) {
        mUrl = url;
        mSavePath = path;
        mRunnable = runnable;
    }

    @Override
    public void runOption() {
        Bundle server = mRunnable.download(mUrl, mSavePath);
        mRunnable.callback(server);
    }

    @Override
    public boolean isNeedEncrypto() {
        return true;
    }

    @Override
    public String getTag() {
        return IndexOption.class.getSimpleName();
    }

    @Override
    public Bundle getSuccessResult() {
        return new DownloadResult().setSuccess(mSavePath).getResult();
    }

    @Override
    public boolean isOverwrite() {
        return true;
    }

    @Override
    public String getID() {
        return "index";
    }
}
