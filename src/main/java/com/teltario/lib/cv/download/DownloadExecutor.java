/*
 * Runs download tasks on fixed-size thread pools, refuses duplicate tasks and lets callers ask
 * whether an item is queued or running. Tasks wait in the pool's unbounded work queue, guarded
 * here by WAIT_LOCK. While a task executes, beforeExecute and afterExecute keep it in a separate
 * run list guarded by RUN_LOCK. execute checks both collections before handing a task to the pool,
 * and the query, cancel and release methods scan the same two. Each nested subclass takes its pool
 * size and thread name from Constants, and its getNew returns a fresh pool on every call.
 */
package com.teltario.lib.cv.download;

import com.teltario.lib.cv.Constants;
import com.teltario.lib.cv.parse.model.ContentDataItem;
import com.teltario.lib.cv.utils.LogUtils;

import java.util.ArrayList;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public abstract class DownloadExecutor extends ThreadPoolExecutor {
    private static final String TAG = DownloadExecutor.class.getSimpleName();

    /**
     * Core and maximum sizes are equal and the work queue is unbounded, so the pool never grows
     * past its core size and this idle timeout has no extra threads to reclaim.
     */
    private static final long KEEP_ALIVE_TIME = 0;

    private final Object RUN_LOCK = new Object();
    private final Object WAIT_LOCK = new Object();
    /**
     * Holds the tasks currently executing, from beforeExecute until afterExecute; every access in
     * this class holds RUN_LOCK.
     */
    private final ArrayList<DownloadRunnable> mRunQueue = new ArrayList<DownloadRunnable>();

    protected DownloadExecutor(int corePoolSize, int maximumPoolSize, long keepAliveTime,
                               TimeUnit unit, BlockingQueue<Runnable> workQueue, ThreadFactory threadFactory) {
        super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue, threadFactory);
    }

    /**
     * Exposed so that subclasses such as ContentDownloader can scan the run list; callers must
     * hold getRunLock while iterating.
     */
    protected synchronized ArrayList<DownloadRunnable> getRunQueue() {
        return mRunQueue;
    }

    protected synchronized Object getRunLock() {
        return RUN_LOCK;
    }

    protected synchronized Object getWaitLock() {
        return WAIT_LOCK;
    }

    /**
     * Matches by ID and skips entries that have no ID; a null item returns false.
     */
    public boolean isDownloading(ContentDataItem item) {
        if (item != null) {
            synchronized (RUN_LOCK) {
                for (DownloadRunnable run : mRunQueue) {
                    if (run == null || run.getID() == null) {
                        LogUtils.d(TAG, "Runable or it's id is null, continue search...");
                        continue;
                    }

                    if (run.getID().equals(item.getID())) {
                        LogUtils.d(TAG, "Item is downloading...");
                        return true;
                    }
                }
            }
        }

        return false;
    }

    /**
     * Assumes every queued task is a DownloadRunnable with a non-null ID.
     */
    public boolean isWaiting(ContentDataItem item) {
        if (item != null) {
            synchronized (WAIT_LOCK) {
                for (Runnable work : getQueue()) {
                    LogUtils.i(TAG, "[Queue list] item id:" + ((DownloadRunnable) work).getID());

                    if (((DownloadRunnable) work).getID().equals(item.getID())) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    public boolean isEmpty() {
        boolean isEmpty = true;

        synchronized (WAIT_LOCK) {
            if (!getQueue().isEmpty()) {
                isEmpty = false;
            }
        }

        // The two locks are taken one after the other, so the result is only a snapshot that may
        // change as soon as this returns.
        synchronized (RUN_LOCK) {
            if (!mRunQueue.isEmpty()) {
                isEmpty = false;
            }
        }

        return isEmpty;
    }

    @Override
    protected void beforeExecute(Thread thread, Runnable runnable) {
        // Runs on the worker thread just before the task runs, so the task counts as downloading
        // for exactly the span of its execution.
        synchronized (RUN_LOCK) {
            mRunQueue.add((DownloadRunnable) runnable);
        }

        super.beforeExecute(thread, runnable);
    }

    @Override
    public void execute(Runnable runnable) {
        // Check the running queue and waiting queue, if the ID existed, drop it.
        if (!checkExist(runnable)) {
            super.execute(runnable);
        }
    }

    private boolean checkExist(Runnable runnable) {
        synchronized (RUN_LOCK) {
            // The running list is matched with contains, which relies on DownloadRunnable's
            // equals; the queue below is matched by ID instead.
            if (mRunQueue.contains((DownloadRunnable) runnable)) {
                return true;
            }
        }

        synchronized (WAIT_LOCK) {
            for (Runnable run : getQueue()) {
                if (((DownloadRunnable) run).getID().equals(((DownloadRunnable) runnable).getID())) {
                    return true;
                }
            }
        }

        return false;
    }

    @Override
    protected void afterExecute(Runnable runnable, Throwable throwable) {
        synchronized (RUN_LOCK) {
            // Runs even when the task threw, so a failed download leaves the run list and its ID
            // can be submitted again.
            mRunQueue.remove((DownloadRunnable) runnable);
        }

        super.afterExecute(runnable, throwable);
    }

    /**
     * Clears pending tasks so they never start, then calls removeCallback on every running task;
     * the pool itself stays open for new work.
     */
    public void release() {
        synchronized (WAIT_LOCK) {
            getQueue().clear();
        }

        synchronized (RUN_LOCK) {
            for (DownloadRunnable run : mRunQueue) {
                if (run != null) {
                    LogUtils.d(TAG, "Remove task id:" + run.getID());
                    run.removeCallback();
                }
            }
        }
    }

    /**
     * For JSON download
     */
    public static class JSONDownloader extends DownloadExecutor {
        private JSONDownloader() {
            super(Constants.Download.JSON_POOL_SIZE, Constants.Download.JSON_POOL_SIZE,
                    KEEP_ALIVE_TIME, TimeUnit.MILLISECONDS,
                    new LinkedBlockingQueue<Runnable>(),
                    new DownloadThreadFactory(Constants.Download.JSON_POOL_NAME));
        }

        public static JSONDownloader getNew() {
            return new JSONDownloader();
        }
    }

    /**
     * For image download
     */
    public static class ImageDownloader extends DownloadExecutor {
        private ImageDownloader() {
            super(Constants.Download.IMAGE_POOL_SIZE, Constants.Download.IMAGE_POOL_SIZE,
                    KEEP_ALIVE_TIME, TimeUnit.MILLISECONDS,
                    new LinkedBlockingQueue<Runnable>(),
                    new DownloadThreadFactory(Constants.Download.IMAGE_POOL_NAME));
        }

        public static ImageDownloader getNew() {
            return new ImageDownloader();
        }
    }

    /**
     * For content download
     */
    public static class ContentDownloader extends DownloadExecutor {
        private ContentDownloader() {
            super(Constants.Download.CONTENT_POOL_SIZE, Constants.Download.CONTENT_POOL_SIZE,
                    KEEP_ALIVE_TIME, TimeUnit.MILLISECONDS,
                    new LinkedBlockingQueue<Runnable>(),
                    new DownloadThreadFactory(Constants.Download.CONTENT_POOL_NAME));
        }

        public static ContentDownloader getNew() {
            return new ContentDownloader();
        }

        /**
         * Calls cancel on the running task with a matching ID, then removes any queued task with
         * that ID so it never starts; each loop stops at its first match.
         */
        public void cancel(ContentDataItem item) {
            LogUtils.i(TAG, "Cancel download item:" + item.getID());

            String id = item.getID();

            synchronized (getRunLock()) {
                for (DownloadRunnable run : getRunQueue())
                {
                    if (run == null || run.getID() == null) {
                        LogUtils.d(TAG, "run or id is null...");
                        continue;
                    }

                    if (run.getID().equals(item.getID())) {
                        run.cancel();
                        break;
                    }
                }
            }

            synchronized (getWaitLock()) {
                for (Runnable wait : getQueue()) {
                    if (((DownloadRunnable) wait).getID() == null) {
                        LogUtils.d(TAG, "wait getID() is null...");
                        continue;
                    }

                    if (((DownloadRunnable) wait).getID().equals(id)) {
                        LogUtils.d(TAG, "Remove queue item:" + item.getID());
                        // The removal inside the loop is followed at once by break, and the
                        // LinkedBlockingQueue iterator tolerates the change.
                        getQueue().remove(wait);
                        break;
                    }
                }
            }
        }
    }

    /**
     * For banner download
     */
    public static class BannerDownloader extends DownloadExecutor {
        private BannerDownloader() {
            super(Constants.Download.BANNER_POOL_SIZE, Constants.Download.BANNER_POOL_SIZE,
                    KEEP_ALIVE_TIME, TimeUnit.MILLISECONDS,
                    new LinkedBlockingQueue<Runnable>(),
                    new DownloadThreadFactory(Constants.Download.BANNER_POOL_NAME));
        }

        public static BannerDownloader getNew() {
            return new BannerDownloader();
        }
    }
}
