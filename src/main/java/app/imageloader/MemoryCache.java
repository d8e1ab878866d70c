/*
 * Keeps decoded bitmaps in an LruCache whose budget is a quarter of the heap limit, counted in
 * kilobytes; ImageLoader and its tasks share one instance.
 */
package app.imageloader;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.LruCache;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * LRU cache for Bitmap.
 */
public class MemoryCache {

  private LruCache cache;

  MemoryCache() {
    createCache();
  }

  private void createCache() {
    // For example, a 256 MB heap limit is 262144 KB, which gives a 65536 KB cache.
    final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024L);

    // use quarter memory for memory cache
    cache = new LruCache(maxMemory / 4) {
      protected int sizeOfBitmap(@NonNull final String key, @Nullable final Bitmap value) {
        int size = 0;
        if (value != null) {
          size = value.getByteCount() / 1024;
          // Rounds tiny bitmaps up to 1 KB, so each entry counts against the budget.
          if (size == 0) {
            size = 1;
          }
        }
        return size;
      }

      @Override
      protected int sizeOf(final Object key, final Object value) {
        return sizeOfBitmap((String) key, (Bitmap) value);
      }
    };
  }

  public void clearCache() {
    cache.evictAll();
  }

  @Nullable
  public synchronized Bitmap getBitmap(@NonNull final String key) {
    // An empty cache is replaced by a new one sized from the current heap limit, and the lookup
    // reports a miss.
    if (cache.snapshot().isEmpty()) {
      createCache();
      return null;
    }

    if (TextUtils.isEmpty(key)) {
      return null;
    }

    return (Bitmap) cache.get(key);
  }

  public synchronized void putBitmap(@NonNull final String key, @NonNull final Bitmap bitmap) {
    // Empty keys and null bitmaps are ignored.
    if (!TextUtils.isEmpty(key) && bitmap != null) {
      if (cache.snapshot().isEmpty()) {
        createCache();
      }
      cache.put(key, bitmap);
    }
  }
}
