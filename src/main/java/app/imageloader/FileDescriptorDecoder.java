/*
 * Adapts BitmapUtils.decodeResourceDescriptor to the DiskImageCache.Decoder callback, binding a
 * context, a key and an optional target size so the disk cache can turn an open file descriptor
 * into a Bitmap.
 */
package app.imageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Size;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.FileDescriptor;

import app.support.BitmapUtils;

class FileDescriptorDecoder implements DiskImageCache.Decoder {

  @NonNull private final String key;
  @NonNull private final Context context;

  /**
   * Passed through to BitmapUtils as is, including null.
   */
  @Nullable
  private final Size size;

  FileDescriptorDecoder(@NonNull final Context context,
                        @NonNull final String key, @Nullable final Size size) {
    this.context = context;
    this.key = key;
    this.size = size;
  }

  @Nullable
  @Override
  public Bitmap decode(@NonNull final FileDescriptor source) {
    return BitmapUtils.decodeResourceDescriptor(this.context, key, source, size);
  }
}
