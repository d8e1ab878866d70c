/*
 * Delivers download outcomes to a listener on the main thread. A worker builds a DownloadCallback
 * with a context and a listener, then calls one of the callback methods. Each method packs the
 * result Bundle and the listener into a Message and posts it to one process-wide DownloadHandler
 * on the main looper. That handler's handleMessage chooses the listener method from the message's
 * what code. If the context was null there is no handler, and every callback is dropped.
 */
package com.teltario.lib.cv.download;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public class DownloadCallback {
    private static final String TAG = DownloadCallback.class.getSimpleName();

    /**
     * These are the message what codes, and handleMessage switches on the same values, so each
     * must stay distinct.
     */
    private static final int WHAT_SUCCESS = 0;
    private static final int WHAT_FAIL = 1;
    private static final int WHAT_PROGRESS = 2;

    private final Handler mHandler;
    private DownloadListener mListener;

    public interface DownloadListener {
        void onSuccess(Bundle result);
        void onFail(Bundle result);
    }

    public interface DownloadProgressListener extends DownloadListener {
        void onProgress(int progress);
    }


    public DownloadCallback(Context context, DownloadListener listener) {
        super();

        mListener = listener;
        // All DownloadCallback instances share one handler, so listener calls from every worker
        // thread run in turn on the main thread, in the order they were posted.
        mHandler = DownloadHandler.get(context);
    }

    public Handler getHandler() {
        return mHandler;
    }

    public DownloadListener getListener() {
        return mListener;
    }

    /**
     * The Bundle becomes the message data and reaches onFail unchanged; with no handler the call
     * does nothing.
     */
    public void callbackFail(Bundle result) {
        Message msg = new Message();
        msg.setData(result);
        msg.obj = mListener;
        msg.what = WHAT_FAIL;

        if (mHandler != null) {
            mHandler.sendMessage(msg);
        }
    }

    public void callbackSUCCESS(Bundle result) {
        Message msg = new Message();
        msg.setData(result);
        msg.obj = mListener;
        msg.what = WHAT_SUCCESS;

        if (mHandler != null) {
            mHandler.sendMessage(msg);
        }
    }

    /**
     * The Bundle must carry an int under "progress" and the listener must be a
     * DownloadProgressListener, since handleMessage reads that key and casts to that type; a
     * missing key is read as 0.
     */
    public void callbackProgress(Bundle result) {
        Message msg = new Message();
        msg.setData(result);
        msg.obj = mListener;
        msg.what = WHAT_PROGRESS;

        if (mHandler != null) {
            mHandler.sendMessage(msg);
        }
    }

    static class DownloadHandler extends Handler {
        /**
         * Created lazily under the class lock in get; volatile so that a fully built instance is
         * visible across threads.
         */
        volatile static DownloadHandler mDownloadHandler;

        private DownloadHandler(Looper looper) {
            super(looper);
        }

        public static synchronized DownloadHandler get(Context context) {
            if (context == null) {
                return null;
            }

            if (mDownloadHandler == null) {
                // Use main looper
                mDownloadHandler = new DownloadHandler(context.getMainLooper());
            }

            return mDownloadHandler;
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg != null) {
                Bundle bundle = msg.getData();
                switch (msg.what) {
                    case WHAT_SUCCESS :
                        ((DownloadListener)msg.obj).onSuccess(bundle);
                        break;

                    case WHAT_FAIL :
                        ((DownloadListener)msg.obj).onFail(bundle);
                        break;

                    case WHAT_PROGRESS :
                        ((DownloadProgressListener)msg.obj).onProgress(bundle.getInt("progress"));
                        break;

                    default:
                        break;
                }

                int test = msg.what;

                super.handleMessage(msg);
            }
        }
    }
}
