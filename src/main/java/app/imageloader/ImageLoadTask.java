/*
 * Loads one bitmap in the background for every ImageView that asks for the same request. It first
 * asks the disk cache; on a miss with network it downloads into a uniquely named temporary file in
 * the app cache directory, decodes it and optionally blurs it. Back on the main thread,
 * onBitmapLoaded stores the result in the memory cache and shows it on each view still alive.
 * After a download it passes the temporary file to a DiskCacheTask. Views are held weakly and can
 * be added or removed while the task runs; TaskManager uses removeView and isAbandoned to decide
 * when to cancel.
 */
package app.imageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Size;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.teltario.themeapp.R;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

import app.product.data.RemoteThemeData;
import network.NetworkUtils;
import app.support.AppLog;
import app.support.BitmapUtils;
import app.support.ToastUtils;
import app.support.ViewUtils;

class ImageLoadTask extends AsyncTask<Void, Void, Bitmap> {

  /**
   * Shared by all tasks; downloadToTemp locks on it, so picking a temporary name is serialised
   * across tasks.
   */
  private static final Random RANDOM = new Random();

  /**
   * Copy-on-write lets removeView change the list on the main thread while the background thread
   * iterates a snapshot in getViewContext.
   */
  @NonNull
  private final CopyOnWriteArrayList<WeakReference> views = new CopyOnWriteArrayList();

  @NonNull private final ImageRequest request;
  @NonNull private final MemoryCache memoryCache;
  @NonNull private final DiskImageCache diskCache;
  @NonNull private final TaskManager taskManager;

  /**
   * Stays true unless loadBitmap actually downloads, so onBitmapLoaded schedules a disk write only
   * for freshly downloaded data.
   */
  private boolean cacheHit = true;

  /**
   * Set by downloadToTemp; null when nothing was downloaded or the download failed.
   */
  @Nullable
  private String tempPath = null;

  ImageLoadTask(@NonNull final ImageView view, @NonNull final ImageRequest request,
                @NonNull final MemoryCache memoryCache,
                @NonNull final DiskImageCache diskCache,
                @NonNull final TaskManager taskManager) {
    this.request = request;
    this.memoryCache = memoryCache;
    this.diskCache = diskCache;
    this.taskManager = taskManager;

    views.add(new WeakReference(view));
  }

  private void deleteTempFile() {
    if (!TextUtils.isEmpty(tempPath)) {
      if (!new File(tempPath).delete()) {
        AppLog.error(AppLog.LogTag.ImageManager, "Fail to delete " + tempPath);
      }
    }
  }

  private void downloadToTemp(@Nullable final String dataPath) {
    final Context context = getViewContext();
    if (TextUtils.isEmpty(dataPath) || context == null) {
      tempPath = null;
    } else {
      File localFile;
      final long downloadBeginTime = SystemClock.uptimeMillis();
      synchronized (RANDOM) {
        while (true) {
          // Names have the form <random long>_<cache key>.tmp; the loop draws a new random part
          // until no file with that name exists.
          final String localFileName = RANDOM.nextLong() + "_" + request.cacheKey() + ".tmp";
          localFile = new File(context.getCacheDir(), localFileName);
          if (!localFile.exists()) {
            break;
          }
        }
      }
      final File downloaded = RemoteThemeData.downloadFile(dataPath, localFile);
      tempPath = downloaded == null ? null : downloaded.getAbsolutePath();
      AppLog.info(AppLog.LogTag.ImageManager, "Download temporally file: " + tempPath
              + " time: " + (SystemClock.uptimeMillis() - downloadBeginTime) + " ms");
    }
  }

  /**
   * Returns the first surviving view's context, or null once every referenced view has been
   * garbage-collected.
   */
  @Nullable
  private Context getViewContext() {
    for (final Iterator<WeakReference> it = views.iterator(); it.hasNext(); ) {
      final ImageView view = (ImageView) it.next().get();
      if (view != null) {
        return view.getContext();
      }
    }
    return null;
  }

  /**
   * Ignores null and views already attached, so adding one view twice keeps a single entry.
   */
  void addView(@Nullable final ImageView view) {
    if (view != null) {
      for (final Iterator<WeakReference> it = views.iterator(); it.hasNext(); ) {
        final WeakReference viewRef = it.next();
        if (viewRef != null) {
          final ImageView target = (ImageView) viewRef.get();
          if (view.equals(target)) {
            return;
          }
        }
      }
      views.add(new WeakReference(view));
    }
  }

  /**
   * Returns null without any work if the task is cancelled or no view is alive. The decoder gets
   * the data path as its key, while the disk lookup uses the cache key.
   */
  @Nullable
  protected Bitmap loadBitmap(@Nullable final Void... params) {
    final Context context = getViewContext();
    Bitmap cachedBitmap = null;

    if (!isCancelled() && context != null && request != null) {
      final DiskImageCache.Decoder decoder = new FileDescriptorDecoder(context, request.getDataPath(), request.getSize());
      cachedBitmap = diskCache.get(request.cacheKey(), decoder);
      // A miss or a recycled bitmap leads to a download only when the network is connected;
      // offline, null is returned and cacheHit stays true.
      if (cachedBitmap == null || cachedBitmap.isRecycled()) {
        if (RemoteThemeData.isNetworkConnected(context)) {
          cacheHit = false;

          // download to a temporary file
          downloadToTemp(request.getDataPath());
          Bitmap decodeBitmap = null;
          if (!TextUtils.isEmpty(tempPath) && !isCancelled()) {
            decodeBitmap = BitmapUtils.decodeResource(
                    context, request.getDataPath(), tempPath, request.getSize());
          }
          // A failed decode leaves no temporary file behind.
          if (decodeBitmap == null) {
            deleteTempFile();
          }

          if (request.isBlur() && decodeBitmap != null) {
            // blur bitmap
            final Size size = ViewUtils.getDisplaySize(context);
            // The scale is 0.3 of the display width relative to the bitmap width. For example, a
            // 1080 px display and a 540 px bitmap give 0.3 * 1080 / 540 = 0.6. The blurred result
            // overwrites the temporary file, so the disk cache later stores the blurred version.
            cachedBitmap = BitmapUtils.blurBitmap(context, decodeBitmap, 0.3f * size.getWidth() / decodeBitmap.getWidth());
            BitmapUtils.saveBitmap(cachedBitmap, tempPath);
          } else {
            cachedBitmap = decodeBitmap;
          }
        }
      } else {
        AppLog.info(AppLog.LogTag.ImageManager, "Cache hit for " + request.getDataPath());
        cacheHit = true;
      }
    }

    return cachedBitmap;
  }

  @Override
  protected Bitmap doInBackground(final Void... params) {
    return loadBitmap(params);
  }

  /**
   * True only after removeView has taken out every entry; references whose view was
   * garbage-collected stay in the list.
   */
  boolean isAbandoned() {
    return views.isEmpty();
  }

  /**
   * Runs on the main thread through onPostExecute. The memory cache is keyed by the uri key, the
   * disk cache by the cache key.
   */
  protected void onBitmapLoaded(@Nullable final Bitmap bitmap) {
    DiskCacheTask cacheTask = null;

    if (bitmap != null && !bitmap.isRecycled()) {
      memoryCache.putBitmap(request.getUriKey(), bitmap);

      for (final Iterator<WeakReference> it = views.iterator(); it.hasNext(); ) {
        final WeakReference viewRef = it.next();
        final ImageView target = viewRef == null ? null : (ImageView) viewRef.get();
        // A view fades to the new bitmap only when it already shows a drawable, is visible and has
        // an on-screen part; otherwise the bitmap is set directly.
        if (!isCancelled() && target != null) {
          if (target.getDrawable() != null
                  && target.getVisibility() == View.VISIBLE
                  && target.getLocalVisibleRect(new Rect())) {
            ViewUtils.crossFadeDrawable(
                    target, new BitmapDrawable(target.getResources(), bitmap), request.isBlur());
          } else {
            target.setImageBitmap(bitmap);
          }
        }
      }

      // After a download, the DiskCacheTask takes over the temporary file, so this task must not
      // delete it.
      if (!cacheHit) {
        cacheTask = new DiskCacheTask(diskCache, request.cacheKey(), tempPath);
        taskManager.execute(cacheTask);
      }
    }

    // A failed load while the device reports network availability shows a weak-network toast.
    if (!isCancelled() && bitmap == null) {
      final Context context = getViewContext();
      if (NetworkUtils.isAvailable() && context != null) {
        ToastUtils.show(context, R.string.asus_theme_chooser_weak_network_warning);
      }
    }

    // Unregistering the uri key lets the next displayImage call start a fresh task instead of
    // joining this finished one.
    if (taskManager != null) {
      taskManager.removeTask(request.getUriKey());
    }

    if (cacheTask == null) {
      deleteTempFile();
    }
  }

  /**
   * Removes every entry that refers to this view; the copy-on-write list allows removal while
   * iterating.
   */
  void removeView(@Nullable final ImageView view) {
    if (view != null) {
      for (final Iterator<WeakReference> it = views.iterator(); it.hasNext(); ) {
        final WeakReference viewRef = it.next();
        if (viewRef != null) {
          final ImageView target = (ImageView) viewRef.get();
          if (view.equals(target)) {
            views.remove(viewRef);
          }
        }
      }
    }
  }

  /**
   * AsyncTask calls this instead of onPostExecute after cancellation, so the temporary file has to
   * be removed here.
   */
  @Override
  protected void onCancelled() {
    deleteTempFile();
    super.onCancelled();
  }

  @Override
  protected void onPostExecute(@Nullable final Bitmap bitmap) {
    onBitmapLoaded(bitmap);
  }
}
