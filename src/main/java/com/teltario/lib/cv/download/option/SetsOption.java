/*
 * Downloads each content set in its default-language and current-locale versions into the set's
 * folder. It then reports one result bundle for the whole list through a single callback.
 * getSuccessResult wraps the full set list, and getID names the task by the first set's type.
 */
package com.teltario.lib.cv.download.option;

import android.content.Context;
import android.os.Bundle;

import com.teltario.lib.cv.ContentVendor;
import com.teltario.lib.cv.download.DownloadResult;
import com.teltario.lib.cv.download.DownloadRunnable;
import com.teltario.lib.cv.parse.model.ContentSet;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

public class SetsOption extends DownloadRunnable.DownloadOption {
    private DownloadRunnable mRunnable;
    private Context mContext;
    private ArrayList<ContentSet> mSets;
    private ContentVendor.ServerDispatcher mServer;

    public SetsOption(Context context, ContentVendor.ServerDispatcher server,
                      ArrayList<ContentSet> sets, DownloadRunnable runnable) {
        mContext = context;
        mServer = server;
        mSets = sets;
        mRunnable = runnable;
    }

    @Override
    public void runOption() {
        Bundle bundle = null;
        for (ContentSet set : mSets) {
            String folder = set.getFolder(mContext);
            // The folder is created before either download, so both target paths sit in an
            // existing directory.
            if (!new File(folder).exists()) {
                new File(folder).mkdirs();
            }

            String defPath = set.getPath(mContext, "default");
            String langPath = set.getPath(mContext, Locale.getDefault().toString());
            // Only the default-language downloads decide the reported result; the first failure
            // is kept, and later sets do not replace it.
            Bundle defResult = mRunnable.download(set.getUrl(mServer, "default"), defPath);
            // For default downloads that return success, failure, success, bundle takes the first
            // result and then the second. The third is skipped because the second lacks a
            // "success" key.
            if (bundle == null || bundle.containsKey("success")) {
                bundle = defResult;
            }
            // The locale variant is named by a tag such as en_US. It is fetched, but its returned
            // bundle is discarded, so its failure never reaches the callback.
            mRunnable.download(set.getUrl(mServer, Locale.getDefault().toString()), langPath);
        }

        // Holds the first failed default download, else the last set's; an empty list reports null.
        mRunnable.callback(bundle);
    }

    @Override
    public boolean isNeedEncrypto() {
        return true;
    }

    @Override
    public String getTag() {
        return SetsOption.class.getSimpleName();
    }

    @Override
    public Bundle getSuccessResult() {
        return new DownloadResult().setSuccess(mSets).getResult();
    }

    @Override
    public boolean isOverwrite() {
        return true;
    }

    @Override
    public String getID() {
        // A null or empty list yields an empty ID instead of an exception.
        return  mSets != null && mSets.size() > 0 ? mSets.get(0).getType() : "";
    }
}
