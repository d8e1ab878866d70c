/*
 * Downloads one image from its URL to its local path through the shared DownloadRunnable and
 * passes the result bundle to the runnable's callback. getID keys the task by the image URL.
 * isOverwrite returns false, unlike the banner, zip, index and sets options.
 */
package com.teltario.lib.cv.download.option;

import android.os.Bundle;

import com.teltario.lib.cv.download.DownloadResult;
import com.teltario.lib.cv.download.DownloadRunnable;
import com.teltario.lib.cv.parse.model.ContentDataImage;

public class ImageOption extends DownloadRunnable.DownloadOption {
    private DownloadRunnable mRunnable;
    private ContentDataImage mImage;

    public ImageOption(ContentDataImage image, DownloadRunnable runnable) {
        mImage = image;
        mRunnable = runnable;
    }

    @Override
    public void runOption() {
        Bundle server;
        server = mRunnable.download(mImage.getUrl(), mImage.getLocalPath());

        // When the bundle holds a "none" key, the callback is skipped, so nothing is reported for
        // this image.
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
        return ImageOption.class.getSimpleName();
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
