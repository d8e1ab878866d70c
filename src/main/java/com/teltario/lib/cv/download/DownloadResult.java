/*
 * Builds the Bundle that a download hands to its listener, through chained setters that each log
 * and store one value and return this. Success is stored under a single "success" key as a path
 * string, one ContentSet or a list of them, so a later setSuccess call replaces an earlier one.
 */
package com.teltario.lib.cv.download;

import android.os.Bundle;

import com.teltario.lib.cv.parse.model.ContentSet;
import com.teltario.lib.cv.utils.LogUtils;

import java.util.ArrayList;

public class DownloadResult {
    private static final String TAG = DownloadResult.class.getSimpleName();

    private final Bundle mResult = new Bundle();

    public DownloadResult() {
        super();
    }

    public DownloadResult setServerStatus(int statusCode) {
        LogUtils.e(TAG,"Error code=" + statusCode);

        mResult.putInt("server code", statusCode);

        return this;
    }

    public DownloadResult setNone() {
        LogUtils.e(TAG, "None result code");

        mResult.putInt("none", 8);

        return this;
    }

    public DownloadResult setError(int error) {
        LogUtils.e(TAG,"Error code=" + error);

        mResult.putInt("error code", error);

        return this;
    }

    public DownloadResult setSuccess(String localDataPath) {
        LogUtils.d(TAG,"SUCCESS, result information:" + localDataPath);

        mResult.putString("success", localDataPath);

        return this;
    }

    /**
     * The set must be non-null, since its ID is read for logging before it is stored; the list
     * overload likewise needs a non-null list.
     */
    public DownloadResult setSuccess(ContentSet set) {
        LogUtils.d(TAG,"SUCCESS, set ID:" + set.getID());

        mResult.putParcelable("success", set);

        return this;
    }

    public DownloadResult setSuccess(ArrayList<ContentSet> sets) {
        for (ContentSet set : sets) {
            LogUtils.d(TAG,"SUCCESS set ID:" + set.getID());
        }

        mResult.putParcelableArrayList("success", sets);

        return this;
    }

    /**
     * Returns the live Bundle, so later setter calls also change what an earlier caller received.
     */
    public Bundle getResult() {
        return mResult;
    }

}
