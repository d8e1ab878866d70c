/*
 * Downloads an image as a sample to its local path and forwards the result to the runnable's
 * callback. It differs from ImageOption in one way. A result lacking a "success" key gets the
 * local path added under "data sample path" before it is passed on.
 */
package com.teltario.lib.cv.download.option;

import android.os.Bundle;

import com.teltario.lib.cv.download.DownloadResult;
import com.teltario.lib.cv.download.DownloadRunnable;
import com.teltario.lib.cv.parse.model.ContentDataImage;

public class SampleOption extends DownloadRunnable.DownloadOption {
    private DownloadRunnable mRunnable;
    private ContentDataImage mImage;

    public SampleOption(ContentDataImage image, DownloadRunnable runnable) {
        mImage = image;
        mRunnable = runnable;
    }

    @Override
    public void runOption() {
        Bundle server;
        server = mRunnable.download(mImage.getUrl(), mImage.getLocalPath());

        // The path is written into the bundle returned by download itself, before the "none" check
        // decides whether the callback ever sees it.
        if(!server.containsKey("success")) {
            server.putString("data sample path", mImage.getLocalPath());
        }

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
        return SampleOption.class.getSimpleName();
    }

    @Override
    public Bundle getSuccessResult() {
        return new DownloadResult().setSuccess(mImage.getLocalPath()).getResult();
    }

    @Override
    public boolean isOverwrite() {
        return false;
    }

    @Override
    public String getID() {
        return mImage.getUrl();
    }
}
