/*
 * Hands a downloaded temporary image file to the disk cache under a key, on a background thread.
 * If the task is cancelled, the temporary file is deleted instead, so it is not left in the cache
 * directory.
 */
package app.imageloader;

import android.os.AsyncTask;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.File;

import app.support.AppLog;

class DiskCacheTask extends AsyncTask<Void, Void, Void> {

  @NonNull
  private final String key;
  @NonNull private final DiskImageCache diskCache;

  @Nullable
  private final File tempFile;

  DiskCacheTask(@NonNull final DiskImageCache diskCache,
                @NonNull final String key, @NonNull final String tempPath) {
    this.diskCache = diskCache;
    this.key = key;
    // An empty path leaves tempFile null, which turns both saving and deleting into no-ops.
    tempFile = TextUtils.isEmpty(tempPath) ? null : new File(tempPath);
  }

  private void deleteTempFile() {
    if (tempFile != null) {
      if (!tempFile.delete()) {
        AppLog.error(AppLog.LogTag.ImageManager, "Fail to delete " + tempFile.getAbsolutePath());
      }
    }
  }

  protected Void saveToDisk(final Void... params) {
    if (tempFile != null && tempFile.exists()) {
      // A cancel that arrives after the existence check but before the put is handled here rather
      // than in onCancelled.
      if (isCancelled()) {
        deleteTempFile();
      } else {
        diskCache.put(key, tempFile);
      }
    }

    return null;
  }

  @Override
  protected Void doInBackground(final Void... params) {
    return saveToDisk(params);
  }

  @Override
  protected void onCancelled() {
    deleteTempFile();
    super.onCancelled();
  }
}
