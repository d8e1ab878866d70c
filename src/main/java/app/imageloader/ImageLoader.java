/*
 * Process-wide entry point for showing images and videos. Each display method builds an
 * ImageRequest, paints a placeholder colour, and cancels the view's earlier work through
 * clearView. It then checks the shared MemoryCache before starting a keyed task on the
 * TaskManager, chosen by the request's match type. Tasks are registered under the uri key (images,
 * thumbnails) or the cache key (videos), and that key is stored as the view's tag. A later request
 * for the same key therefore joins or skips the running work, and a new request for the view
 * cancels the old one. Video display also paints a thumbnail background on a companion view.
 */
package app.imageloader;

import android.app.Activity;
import android.app.Application;
import android.app.WallpaperManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.util.Size;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.teltario.themeapp.R;
import com.teltario.themeapp.ui.VideoView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import app.support.BitmapUtils;
import app.support.DeviceInfo;
import app.support.FileUtils;
import app.support.ViewUtils;
import app.theme.ThemePack;
import app.theme.ThemeUtils;

/**
 * Image load utility
 */
public class ImageLoader {

  /**
   * Created by the first getInstance call; later calls return it and ignore their argument.
   */
  private static ImageLoader instance = null;

  @NonNull private final MemoryCache memoryCache = new MemoryCache();
  @NonNull private final DiskImageCache diskCache;
  @NonNull private final TaskManager taskManager;

  private ImageLoader(@NonNull final Application application) {
    diskCache = new DiskImageCache(application, "previews");
    taskManager = new TaskManager();
  }

  /**
   * Only the first call needs a non-null application; a null there throws
   * IllegalArgumentException.
   */
  public static ImageLoader getInstance(@Nullable final Application application) {
    if (instance == null) {
      if (application == null) {
        throw new IllegalArgumentException("The application can not be null");
      }
      instance = new ImageLoader(application);
    }
    return instance;
  }

  /**
   * True when a usable bitmap differs from what the view shows now: an ImageView's drawable, or
   * any other view's background. Anything that is not a BitmapDrawable counts as different.
   */
  private boolean isBitmapChanged(@Nullable final Bitmap bitmap, final View view) {
    boolean isBitmapChanged = false;
    if (bitmap != null && !bitmap.isRecycled()) {
      final Drawable drawable = view instanceof ImageView ?
              ((ImageView) view).getDrawable() :
              view.getBackground();
      Bitmap histBitmap = null;
      if (drawable instanceof BitmapDrawable) {
        histBitmap = ((BitmapDrawable) drawable).getBitmap();
      }
      // If histBitmap is null, the first comparison is already true, so hashCode is never called
      // on null; the same instance yields false.
      isBitmapChanged = histBitmap != bitmap || histBitmap.hashCode() != bitmap.hashCode();
    }
    return isBitmapChanged;
  }

  /**
   * Listener handed to VideoLoadTask; it re-runs applyBackground for the preview request.
   */
  private void applyBackgroundFromFile(@NonNull final ImageRequest previewRequest,
                                       @NonNull final View previewView, @Nullable final File file) {
    applyBackground(previewRequest, previewView);
  }

  /**
   * Listener for VideoLoadTask2, which posts it to the main thread after a fresh download;
   * re-running applyBackground looks up the preview thumbnail again.
   */
  private void applyBackgroundFromDownload(@NonNull final ImageRequest previewRequest,
                                           @NonNull final View previewView, @Nullable final File file) {
    applyBackground(previewRequest, previewView);
  }

  private void displayImage(@Nullable final ImageRequest request, @NonNull final ImageView view) {
    if (request != null && request.isValid()) {
      final String colorRes = request.getColorRes();
      try {
        // Color.parseColor throws for a malformed or null colour string, and that falls back to
        // the theme background colour.
        view.setImageDrawable(new ColorDrawable(Color.parseColor(colorRes)));
      } catch (final Exception e) {
        view.setImageDrawable(new ColorDrawable(ThemeUtils.backgroundColor(view.getContext())));
      }
      // Called after the placeholder is set, so an older task for this view is cancelled or stops
      // targeting it before the new load begins.
      clearView(view);
      final String uriKey = request.getUriKey();
      final Bitmap bitmap = memoryCache.getBitmap(uriKey);
      if (bitmap != null && !bitmap.isRecycled()) {
        // A bitmap already in memory is set synchronously, and is skipped when the view already
        // shows that very instance.
        if (isBitmapChanged(bitmap, view)) {
          view.setImageBitmap(bitmap);
        }
      } else {
        final int matchType = request.getMatchType();
        // Type 1 runs an ImageLoadTask; a task already running for the same key gets this view
        // added, so views sharing a key share one download.
        if (matchType == 1) {
          // TaskManager.cancelForView uses this tag to find the view's task.
          view.setTag(uriKey);
          final AsyncTask task = taskManager.getTask(uriKey);
          if (task instanceof ImageLoadTask) {
            ((ImageLoadTask) task).addView(view);
          } else {
            taskManager.executeKeyed(
                    new ImageLoadTask(
                            view, request, memoryCache, diskCache, taskManager),
                    uriKey);
          }
        } else if (matchType == 2) {
          // Type 2 runs a BitmapLoadTask only if nothing is registered for the key; otherwise this
          // view keeps its placeholder and gets no tag. Any other match type shows only the
          // placeholder.
          if (taskManager.getTask(uriKey) == null) {
            view.setTag(uriKey);
            taskManager.executeKeyed(
                    new BitmapLoadTask(
                            view, request, memoryCache, taskManager),
                    uriKey);
          }
        }
      }
    } else {
      // An invalid or null request shows the theme background colour.
      view.setImageDrawable(new ColorDrawable(ThemeUtils.backgroundColor(view.getContext())));
    }
  }

  private void displayVideo(@Nullable final ImageRequest request,
                            @NonNull final VideoView videoView) {
    videoView.setVideoURI(null);
    if (request != null && request.isValid()) {
      // The companion background view is expected on the video view under this tag id.
      final View previewView = (View) videoView.getTag(R.id.product_detail_gallery_video_background);
      final Size size = ViewUtils.getDisplaySize(videoView.getContext());
      // The thumbnail points at cacheDir/<cache key>, the same file VideoLoadTask2 downloads to,
      // at half the display size; for example, 1080x2400 gives 540x1200.
      final ImageRequest previewRequest = ImageRequest.createThumbnail(
              request.getPackageName(),
              new File(videoView.getContext().getCacheDir(), request.cacheKey()).getPath(),
              new Size(size.getWidth() / 2, size.getHeight() / 2), request.getColorRes());
      applyBackground(previewRequest, previewView);
      clearView(videoView);
      // Video tasks are keyed by the cache key, which VideoLoadTask2 also uses to unregister
      // itself.
      final String uriKey = request.cacheKey();
      final int requestMatchType = request.getMatchType();
      // Type 1 downloads with VideoLoadTask2 and type 2 uses VideoLoadTask; each starts only when
      // no task is registered for the key.
      if (requestMatchType == 1) {
        if (taskManager.getTask(uriKey) == null) {
          videoView.setTag(uriKey);
          taskManager.executeKeyed(
                  new VideoLoadTask2(
                          videoView, request, taskManager, file -> applyBackgroundFromDownload(previewRequest, previewView, file)),
                  uriKey);
        }
      } else if (requestMatchType == 2) {
        if (taskManager.getTask(uriKey) == null) {
          videoView.setTag(uriKey);
          taskManager.executeKeyed(
                  new VideoLoadTask(
                          videoView, request, taskManager, file -> applyBackgroundFromFile(previewRequest, previewView, file)),
                  uriKey);
        }
      }
    }
  }

  /**
   * Same flow as displayImage, but for a view background. Only match type 3 starts a
   * VideoThumbnailTask; other types keep the placeholder color unless memory already holds the
   * bitmap.
   */
  private void applyBackground(@Nullable final ImageRequest request,
                               @NonNull final View view) {
    final Context context = view.getContext();
    if (context != null && request != null && request.isValid()) {
      final String colorRes = request.getColorRes();
      try {
        view.setBackground(new ColorDrawable(Color.parseColor(colorRes)));
      } catch (final Exception e) {
        view.setBackground(new ColorDrawable(ThemeUtils.backgroundColor(context)));
      }
      clearView(view);
      final String uriKey = request.getUriKey();
      final Bitmap bitmap = memoryCache.getBitmap(uriKey);
      if (bitmap != null && !bitmap.isRecycled()) {
        if (isBitmapChanged(bitmap, view)) {
          view.setBackground(new BitmapDrawable(context.getResources(), bitmap));
        }
      } else if (3 == request.getMatchType()) {
        if (taskManager.getTask(uriKey) == null) {
          view.setTag(uriKey);
          taskManager.executeKeyed(
                  new VideoThumbnailTask(
                          view, request, memoryCache, diskCache, taskManager), uriKey);
        }
      }
    } else {
      // With no context, no colour can be resolved, so the background is cleared.
      view.setBackground(context == null ?
              null :
              new ColorDrawable(ThemeUtils.backgroundColor(context)));
    }
  }

  /**
   * Cancels or detaches the task recorded in the view's tag. Only ImageViews get the transition
   * drawable cleared, because only they receive cross-fades from ImageLoadTask.
   */
  public void clearView(final View view) {
    taskManager.cancelForView(view);
    if (view instanceof ImageView) {
      ViewUtils.clearTransitionDrawable((ImageView) view);
    }
  }

  /**
   * Cancels only BitmapLoadTasks; cancelImageTasks below cancels only ImageLoadTasks.
   */
  public void cancelMemoryTasks() {
    taskManager.cancelMemoryTasks();
  }

  public void cancelImageTasks() {
    taskManager.cancelImageTasks();
  }

  public void clearMemoryCache() {
    memoryCache.clearCache();
  }

  public void clearDiskCache() {
    diskCache.flush();
  }

  /**
   * None of the URL and asset entry points request blur; the name is passed into the request
   * unchanged.
   */
  public void displayUrl(@NonNull final String url, @NonNull final ImageView view,
                         @Nullable final Size bitmapSize) {
    displayImage(ImageRequest.createUrl(url, bitmapSize, null, false), view);
  }

  public void displayUrlNamed(@NonNull final String url, @NonNull final ImageView view,
                              @Nullable final Size bitmapSize, @Nullable final String name) {
    displayImage(ImageRequest.createUrl(url, bitmapSize, name, false), view);
  }

  public void displaySource(@NonNull final ThemePack themePackProfile, @NonNull final ImageView view,
                            @Nullable final Size size) {
    displayImage(ImageRequest.createAsset(themePackProfile.getPackageName(),
            themePackProfile.getThumbnail(), size, null, false), view);
  }

  public void displaySourceNamed(@NonNull final ThemePack themePackProfile, @NonNull final ImageView view,
                                 @Nullable final Size size, @Nullable final String name) {
    displayImage(ImageRequest.createAsset(themePackProfile.getPackageName(), themePackProfile.getThumbnail(),
            size, name, false), view);
  }

  /**
   * Decodes synchronously on the calling thread, without a task. The path is used only as the
   * memory cache key; the image comes from a vendor file chosen by carrier, or else from the
   * built-in wallpaper.
   */
  public void displayLockWallpaper(@NonNull final String path, @NonNull final ImageView imageView, @NonNull final Size size) {
    final Context context = imageView.getContext();
    clearView(imageView);
    Bitmap bitmap = memoryCache.getBitmap(path);
    if (bitmap == null) {
      bitmap = BitmapUtils.decodePath(DeviceInfo.isTimCarrier()
              ? "/system/etc/VendorSystemUIRes/default_lock_screen_wallpaper.png"
              : "/system/etc/VendorSystemUIRes/default_lock_screen_wallpaper_zenui.png", size);
      if (bitmap == null) {
        final WallpaperManager wallpaperManager = WallpaperManager.getInstance(context);
        final Drawable wallpaperDrawable = wallpaperManager.getBuiltInDrawable();
        bitmap = BitmapUtils.decodeDrawable(wallpaperDrawable);
      }
      // putBitmap ignores a null bitmap, so a failed decode is tried again on the next call.
      memoryCache.putBitmap(path, bitmap);
    }
    imageView.setImageBitmap(bitmap);
  }

  public void displayVideoUrl(@NonNull final String videoUrl, @NonNull final VideoView view,
                              @NonNull final String previewUrl) {
    displayVideo(ImageRequest.createUrlWithColor(videoUrl, previewUrl), view);
  }

  public void displayVideoSource(@NonNull final ThemePack themePackProfile, @NonNull final VideoView view,
                                 @NonNull final String previewUrl) {
    displayVideo(ImageRequest.createVersionedAsset(themePackProfile.getPackageName(),
            themePackProfile.getThumbnail(), themePackProfile.getVersionName(), previewUrl), view);
  }

  /**
   * Builds the same kind of request as displayUrl, with no size, name or blur, to derive the disk
   * cache key for the URL.
   */
  public void removeDiskCache(@NonNull final String key) {
    diskCache.remove(ImageRequest.createUrl(key, null, null, false).cacheKey());
  }

  /**
   * Renders the activity's decor view into an ARGB_8888 bitmap of its current size and writes it
   * as a quality-100 JPEG into the cache directory, named by the bitmap's hashCode. Returns the
   * path, or null for a null activity or any failure. One such failure is a view not yet laid out,
   * whose zero width makes createBitmap throw.
   */
  @Nullable
  public String saveScreenshot(@Nullable final Activity activity) {
    String filePath = null;

    final View view = activity == null ? null : activity.getWindow().getDecorView();

    if (view != null) {
      OutputStream output = null;
      try {
        final Bitmap bitmap = Bitmap.createBitmap(
                view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);

        final File file = new File(activity.getCacheDir(), String.valueOf(bitmap.hashCode()));
        output = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, output);
        output.flush();

        filePath = file.getAbsolutePath();
      } catch (final Exception e) {
        e.printStackTrace();
      } finally {
        // Runs after both success and failure, so the stream is closed either way.
        FileUtils.closeQuietly(output);
      }
    }

    return filePath;
  }
}
