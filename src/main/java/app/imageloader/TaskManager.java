/*
 * Runs the image loader's AsyncTasks on its own thread pool and keeps a map from string key to
 * task. ImageLoader uses the map to find a running task for a key, join it, or cancel it by task
 * type or through a view's tag. ImageLoadTask and VideoLoadTask2 unregister themselves through
 * removeTask when they finish; cancellation here removes entries directly.
 */
package app.imageloader;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import app.support.AppLog;

public class TaskManager {

  /**
   * For example, 4 cores give 5 core threads and at most 9 threads.
   */
  private static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();
  private static final int CORE_POOL_SIZE = CPU_COUNT + 1;
  private static final int MAXIMUM_POOL_SIZE = CPU_COUNT * 2 + 1;

  /**
   * Bounded to 128. Threads beyond the core size start only once the queue is full, and when both
   * threads and queue are busy, DiscardOldestPolicy drops the oldest queued task.
   */
  private static final BlockingQueue workQueue = new LinkedBlockingQueue(128);
  private static final ThreadFactory threadFactory = new ThreadFactory() {
    private final AtomicInteger threadCount = new AtomicInteger(1);

    public Thread newThread(final Runnable r) {
      return new Thread(r, "AsyncTask #" + threadCount.getAndIncrement());
    }
  };

  /**
   * Keys match view tags: uri keys for images and thumbnails, cache keys for videos.
   */
  @NonNull
  private final Map tasks = new ConcurrentHashMap();

  @NonNull
  private final Executor executor = new ThreadPoolExecutor(
          CORE_POOL_SIZE,
          MAXIMUM_POOL_SIZE,
          1L, TimeUnit.SECONDS,
          workQueue, threadFactory,
          new ThreadPoolExecutor.DiscardOldestPolicy());

  public void cancelMemoryTasks() {
    // ConcurrentHashMap iterators tolerate removal during the loop.
    for (final Iterator it = tasks.keySet().iterator(); it.hasNext(); ) {
      final String key = (String) it.next();
      final AsyncTask task = (AsyncTask) tasks.get(key);
      if (task instanceof BitmapLoadTask) {
        task.cancel(true);
        tasks.remove(key);
      }
    }
  }

  public void cancelForView(@Nullable final View view) {
    if (view != null && view.getTag() instanceof String) {
      final String tag = (String) view.getTag();
      final AsyncTask task = (AsyncTask) tasks.get(tag);
      // An ImageLoadTask may serve several views, so this view is only detached, and the task is
      // cancelled once no views remain. Either way the tag is cleared, so the view no longer
      // points at the task.
      if (task instanceof ImageLoadTask) {
        final ImageLoadTask loadTask = (ImageLoadTask) task;
        loadTask.removeView((ImageView) view);
        if (loadTask.isAbandoned()) {
          loadTask.cancel(true);
          tasks.remove(tag);
        }
        view.setTag(null);
      } else if (task != null) {
        task.cancel(true);
        tasks.remove(tag);
        view.setTag(null);
      }
    }
  }

  public void cancelImageTasks() {
    for (final Iterator it = tasks.keySet().iterator(); it.hasNext(); ) {
      final String key = (String) it.next();
      final AsyncTask task = (AsyncTask) tasks.get(key);
      if (task instanceof ImageLoadTask) {
        task.cancel(true);
        tasks.remove(key);
      }
    }
  }

  /**
   * Without a key, the task runs but is not registered; DiskCacheTask is started this way.
   */
  public void execute(@Nullable final AsyncTask task) {
    executeKeyed(task, null);
  }

  public void executeKeyed(@Nullable final AsyncTask task, @Nullable final String key) {
    if (task != null) {
      // The task is registered before it starts, so getTask already sees it while it runs.
      if (!TextUtils.isEmpty(key)) {
        tasks.put(key, task);
      }
      // Each known type is started on this pool; any other type is logged and not started.
      if (task instanceof ImageLoadTask) {
        ((ImageLoadTask) task).executeOnExecutor(executor);
      } else if (task instanceof BitmapLoadTask) {
        ((BitmapLoadTask) task).executeOnExecutor(executor);
      } else if (task instanceof DiskCacheTask) {
        ((DiskCacheTask) task).executeOnExecutor(executor);
      } else if (task instanceof VideoLoadTask) {
        ((VideoLoadTask) task).executeOnExecutor(executor);
      } else if (task instanceof VideoLoadTask2) {
        ((VideoLoadTask2) task).executeOnExecutor(executor);
      } else if (task instanceof VideoThumbnailTask) {
        ((VideoThumbnailTask) task).executeOnExecutor(executor);
      } else {
        AppLog.error(AppLog.LogTag.ImageManager, "Unknown task: " + task);
      }
    }
  }

  @Nullable
  public AsyncTask getTask(@Nullable final String key) {
    return (AsyncTask) tasks.get(key);
  }

  public void removeTask(@Nullable final String key) {
    tasks.remove(key);
  }
}
