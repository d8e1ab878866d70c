package app.support;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.util.Size;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.concurrent.atomic.AtomicReference;

import kotlin.Unit;

/**
 * Bitmap utils.
 */
public final class BitmapUtils {

    /**
     * Singleton instance.
     */
    public static final BitmapUtils INSTANCE = new BitmapUtils();

    /**
     * 25 is the largest radius the blur intrinsic accepts. Blurring a downscaled copy widens the
     * effect relative to the original, so at scale 0.25 it spans about 100 original pixels.
     */
    private static final float BLUR_RADIUS = 25.0f;

    private BitmapUtils() {}

    /**
     * Blurs an optionally downscaled copy of the bitmap. The result keeps the scaled size, and any
     * failure is logged and returns null.
     */
    public static final Bitmap blurBitmap(final Context context, final Bitmap bitmap, final float scale) {
        Bitmap out;
        // Both branches do the same work, and this one also times it and logs the result. The same
        // split appears in every method below, so a change to one branch must be made in the
        // other.
        if (AppLog.LogTag.BitmapUtils.isEnabled()) {
            AtomicReference<Bitmap> bitmapRef = new AtomicReference<>();
            long t1 = System.currentTimeMillis();
            // Scaling is skipped for 1.0 and for zero or negative scales, which blur at the
            // original size.
            boolean doScale = (1.0f != scale) && (0 < scale);
            Bitmap result;
            try {
                // Sides are truncated: 1080x1920 at scale 0.25 gives 270x480. A scale small enough
                // to make a side 0 makes createScaledBitmap throw, and the catch below then
                // returns null.
                Bitmap scaledBitmap = (null != bitmap) && doScale ? Bitmap.createScaledBitmap(bitmap, (int) (bitmap.getWidth() * scale), (int) (bitmap.getHeight() * scale), true) : null;
                // Without scaling the original bitmap is blurred as it is
                Bitmap source = (null != scaledBitmap) ? scaledBitmap : bitmap;
                if (null != source) {
                    // The output has the source's size and config, with ARGB_8888 used when the
                    // source reports no config.
                    result = Bitmap.createBitmap(source.getWidth(), source.getHeight(), source.getConfig() == null ? Bitmap.Config.ARGB_8888 : source.getConfig());
                    if (null != result) {
                        RenderScript renderScript = RenderScript.create(context);
                        Allocation output = Allocation.createFromBitmap(renderScript, result);
                        Allocation input = Allocation.createFromBitmap(renderScript, source);
                        // The blur works on four 8-bit channels per pixel, matching ARGB_8888
                        // allocations.
                        ScriptIntrinsicBlur scriptBlur = ScriptIntrinsicBlur.create(renderScript, Element.U8_4(renderScript));
                        scriptBlur.setInput(input);
                        scriptBlur.setRadius(BLUR_RADIUS);
                        scriptBlur.forEach(output);
                        output.copyTo(result);
                        scriptBlur.destroy();
                        input.destroy();
                        output.destroy();
                        renderScript.destroy();
                        // Frees only the intermediate scaled copy once its pixels have been
                        // blurred into result.
                        if (doScale) {
                            source.recycle();
                        }
                    }
                } else {
                    result = null;
                }
            } catch (Exception e) {
                AppLog.errorWithThrowable(AppLog.LogTag.BitmapUtils, "Fail to get blur bitmap. " + e.getMessage(), e);
                result = null;
            }
            bitmapRef.set(result);
            long t2 = System.currentTimeMillis();
            AppLog.debug(AppLog.LogTag.BitmapUtils, "Create blur bitmap" + ": " + (t2 - t1) + " ms" + ((null != bitmapRef.get()) ? "; return = " + bitmapRef.get() : ""));
            out = bitmapRef.get();
        } else {
            boolean doScale = (1.0f != scale) && (0 < scale);
            try {
                Bitmap scaledBitmap = (null != bitmap) && doScale ? Bitmap.createScaledBitmap(bitmap, (int) (bitmap.getWidth() * scale), (int) (bitmap.getHeight() * scale), true) : null;
                // Without scaling the original bitmap is blurred as it is
                Bitmap source = (null != scaledBitmap) ? scaledBitmap : bitmap;
                if (null != source) {
                    Bitmap result = Bitmap.createBitmap(source.getWidth(), source.getHeight(), source.getConfig() == null ? Bitmap.Config.ARGB_8888 : source.getConfig());
                    if (null != result) {
                        RenderScript renderScript = RenderScript.create(context);
                        Allocation output = Allocation.createFromBitmap(renderScript, result);
                        Allocation input = Allocation.createFromBitmap(renderScript, source);
                        ScriptIntrinsicBlur scriptBlur = ScriptIntrinsicBlur.create(renderScript, Element.U8_4(renderScript));
                        scriptBlur.setInput(input);
                        scriptBlur.setRadius(BLUR_RADIUS);
                        scriptBlur.forEach(output);
                        output.copyTo(result);
                        scriptBlur.destroy();
                        input.destroy();
                        output.destroy();
                        renderScript.destroy();
                        if (doScale) {
                            source.recycle();
                        }
                        out = result;
                    } else {
                        out = null;
                    }
                } else {
                    out = null;
                }
            } catch (Exception e) {
                AppLog.errorWithThrowable(AppLog.LogTag.BitmapUtils, "Fail to get blur bitmap. " + e.getMessage(), e);
                out = null;
            }
        }
        return out;
    }

    public static final void saveBitmap(final Bitmap bitmap, final File out) {
        // A null file passes a null path, which makes opening the stream fail. The error is logged
        // and nothing reaches the caller.
        BitmapUtils.saveBitmap(bitmap, (null != out) ? out.getAbsolutePath() : null);
    }

    /**
     * Writes the bitmap as PNG and never throws; failures are only logged.
     */
    public static final void saveBitmap(final Bitmap bitmap, final String out) {
        if (AppLog.LogTag.BitmapUtils.isEnabled()) {
            AtomicReference<Object> returnRef = new AtomicReference<>();
            long t1 = System.currentTimeMillis();
            try (
                BufferedOutputStream outStream = new BufferedOutputStream(new FileOutputStream(out));
            ) {
                // PNG is lossless, so the quality 100 is ignored. A null bitmap still truncates or
                // creates an empty file, because the stream is opened first. returnRef then stays
                // null and the log shows no return value.
                returnRef.set((null != bitmap) ? bitmap.compress(Bitmap.CompressFormat.PNG, 100, outStream) : null);
            } catch (Exception e) {
                AppLog.errorWithThrowable(AppLog.LogTag.BitmapUtils, "Fail to save bitmap to " + out + ". " + e.getMessage(), e);
                // Unit marks a failed save, which is logged without a return value
                returnRef.set(Unit.INSTANCE);
            }
            long t2 = System.currentTimeMillis();
            Object result = returnRef.get();
            AppLog.debug(AppLog.LogTag.BitmapUtils, "Save bitmap to " + out + ": " + (t2 - t1) + " ms" + (((null != result) && (Unit.INSTANCE != result)) ? "; return = " + result : ""));
        } else {
            try (
                BufferedOutputStream outStream = new BufferedOutputStream(new FileOutputStream(out));
            ) {
                if (null != bitmap) {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, outStream);
                }
            } catch (Exception e) {
                AppLog.errorWithThrowable(AppLog.LogTag.BitmapUtils, "Fail to save bitmap to " + out + ". " + e.getMessage(), e);
            }
        }
    }

    /**
     * Renders a drawable at its intrinsic size into a new bitmap, or returns null.
     */
    public static final Bitmap decodeDrawable(final Drawable drawable) {
        Bitmap out;
        if (AppLog.LogTag.BitmapUtils.isEnabled()) {
            AtomicReference<Bitmap> bitmapRef = new AtomicReference<>();
            long t1 = System.currentTimeMillis();
            Bitmap bitmap;
            try {
                // Opaque drawables use RGB_565, half the memory of ARGB_8888. Drawables without an
                // intrinsic size report -1, which makes createBitmap throw and the method return
                // null.
                bitmap = (null != drawable) ? Bitmap.createBitmap(
                    drawable.getIntrinsicWidth(),
                    drawable.getIntrinsicHeight(),
                    (PixelFormat.OPAQUE == drawable.getOpacity()) ? Bitmap.Config.RGB_565 : Bitmap.Config.ARGB_8888) : null;
                if (null != drawable) {
                    // draw() paints into the drawable's bounds, so they are set to the bitmap's
                    // full size first. This overwrites the bounds of the caller's drawable.
                    drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                }
                if (null != bitmap) {
                    drawable.draw(new Canvas(bitmap));
                }
            } catch (Exception e) {
                AppLog.errorWithThrowable(AppLog.LogTag.BitmapUtils, "Fail to decode bitmap drawable. " + e.getMessage(), e);
                bitmap = null;
            }
            bitmapRef.set(bitmap);
            long t2 = System.currentTimeMillis();
            AppLog.debug(AppLog.LogTag.BitmapUtils, "Decode bitmap drawable" + ": " + (t2 - t1) + " ms" + ((null != bitmapRef.get()) ? "; return = " + bitmapRef.get() : ""));
            out = bitmapRef.get();
        } else {
            Bitmap bitmap = null;
            try {
                bitmap = (null != drawable) ? Bitmap.createBitmap(
                    drawable.getIntrinsicWidth(),
                    drawable.getIntrinsicHeight(),
                    (PixelFormat.OPAQUE == drawable.getOpacity()) ? Bitmap.Config.RGB_565 : Bitmap.Config.ARGB_8888) : null;
                if (null != drawable) {
                    drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                }
                if (null != bitmap) {
                    drawable.draw(new Canvas(bitmap));
                }
            } catch (Exception e) {
                AppLog.errorWithThrowable(AppLog.LogTag.BitmapUtils, "Fail to decode bitmap drawable. " + e.getMessage(), e);
                bitmap = null;
            }
            out = bitmap;
        }
        return out;
    }

    public static final Bitmap decodeFile(final File f, final Size size) {
        return BitmapUtils.decodePath((null != f) ? f.getAbsolutePath() : null, size);
    }

    /**
     * Decodes from a descriptor, downscaled when size has a positive side. Returns null on
     * failure.
     */
    private Bitmap decodeFileDescriptor(final FileDescriptor fd, final Size size) {
        Bitmap out;
        if (AppLog.LogTag.BitmapUtils.isEnabled()) {
            AtomicReference<Bitmap> bitmapRef = new AtomicReference<>();
            long t1 = System.currentTimeMillis();
            Bitmap bitmap;
            try {
                BitmapFactory.Options options = new BitmapFactory.Options();
                // A bounds pass runs only when at least one requested side is positive; otherwise
                // the image decodes at full size.
                if ((null != size) && ((0 < size.getWidth()) || (0 < size.getHeight()))) {
                    options.inJustDecodeBounds = true;
                    BitmapFactory.decodeFileDescriptor(fd, null, options);
                    BitmapUtils.INSTANCE.calculateInSampleSize(options, size);
                }
                options.inJustDecodeBounds = false;
                bitmap = BitmapFactory.decodeFileDescriptor(fd, null, options);
            } catch (Exception e) {
                AppLog.errorWithThrowable(AppLog.LogTag.BitmapUtils, "Fail to decode bitmap file descriptor. " + e.getMessage(), e);
                bitmap = null;
            }
            bitmapRef.set(bitmap);
            long t2 = System.currentTimeMillis();
            AppLog.debug(AppLog.LogTag.BitmapUtils, "Decode bitmap file descriptor" + ": " + (t2 - t1) + " ms" + ((null != bitmapRef.get()) ? "; return = " + bitmapRef.get() : ""));
            out = bitmapRef.get();
        } else {
            Bitmap bitmap = null;
            try {
                BitmapFactory.Options options = new BitmapFactory.Options();
                if ((null != size) && ((0 < size.getWidth()) || (0 < size.getHeight()))) {
                    options.inJustDecodeBounds = true;
                    BitmapFactory.decodeFileDescriptor(fd, null, options);
                    BitmapUtils.INSTANCE.calculateInSampleSize(options, size);
                }
                options.inJustDecodeBounds = false;
                bitmap = BitmapFactory.decodeFileDescriptor(fd, null, options);
            } catch (Exception e) {
                AppLog.errorWithThrowable(AppLog.LogTag.BitmapUtils, "Fail to decode bitmap file descriptor. " + e.getMessage(), e);
            }
            out = bitmap;
        }
        return out;
    }

    /**
     * Decodes a stream, downscaled when size has a positive side and the stream supports mark.
     * Returns null on failure.
     */
    private Bitmap decodeStream(final InputStream in, final Size size) {
        Bitmap out;
        if (AppLog.LogTag.BitmapUtils.isEnabled()) {
            AtomicReference<Bitmap> bitmapRef = new AtomicReference<>();
            long t1 = System.currentTimeMillis();
            Bitmap bitmap;
            try {
                BitmapFactory.Options options = new BitmapFactory.Options();
                if ((null != in) && in.markSupported() && (null != size) && ((0 < size.getWidth()) || (0 < size.getHeight()))) {
                    // The mark limit is unbounded so reset() still works however many bytes the
                    // bounds pass reads. Streams without mark support skip the bounds pass and
                    // decode at full size, since a second read would start mid-stream.
                    in.mark(Integer.MAX_VALUE);
                    options.inJustDecodeBounds = true;
                    // With inJustDecodeBounds set, this returns no bitmap and only fills outWidth
                    // and outHeight for the sample size.
                    BitmapFactory.decodeStream(in, null, options);
                    BitmapUtils.INSTANCE.calculateInSampleSize(options, size);
                    in.reset();
                }
                // Must be cleared before the real decode, or after a bounds pass this call would
                // also return no bitmap.
                options.inJustDecodeBounds = false;
                bitmap = BitmapFactory.decodeStream(in, null, options);
            } catch (Exception e) {
                AppLog.errorWithThrowable(AppLog.LogTag.BitmapUtils, "Fail to decode bitmap stream. " + e.getMessage(), e);
                bitmap = null;
            }
            bitmapRef.set(bitmap);
            long t2 = System.currentTimeMillis();
            AppLog.debug(AppLog.LogTag.BitmapUtils, "Decode bitmap stream" + ": " + (t2 - t1) + " ms" + ((null != bitmapRef.get()) ? "; return = " + bitmapRef.get() : ""));
            out = bitmapRef.get();
        } else {
            Bitmap bitmap = null;
            try {
                BitmapFactory.Options options = new BitmapFactory.Options();
                if ((null != in) && in.markSupported() && (null != size) && ((0 < size.getWidth()) || (0 < size.getHeight()))) {
                    in.mark(Integer.MAX_VALUE);
                    options.inJustDecodeBounds = true;
                    BitmapFactory.decodeStream(in, null, options);
                    BitmapUtils.INSTANCE.calculateInSampleSize(options, size);
                    in.reset();
                }
                options.inJustDecodeBounds = false;
                bitmap = BitmapFactory.decodeStream(in, null, options);
            } catch (Exception e) {
                AppLog.errorWithThrowable(AppLog.LogTag.BitmapUtils, "Fail to decode bitmap stream. " + e.getMessage(), e);
            }
            out = bitmap;
        }
        return out;
    }

    /**
     * Decodes a file path, with the same two-pass downscaling as the other decoders.
     */
    public static final Bitmap decodePath(final String path, final Size size) {
        Bitmap out;
        if (AppLog.LogTag.BitmapUtils.isEnabled()) {
            AtomicReference<Bitmap> bitmapRef = new AtomicReference<>();
            long t1 = System.currentTimeMillis();
            Bitmap bitmap;
            try {
                BitmapFactory.Options options = new BitmapFactory.Options();
                if ((null != size) && ((0 < size.getWidth()) || (0 < size.getHeight()))) {
                    options.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(path, options);
                    BitmapUtils.INSTANCE.calculateInSampleSize(options, size);
                }
                // Cleared so the second decode returns pixels rather than only bounds.
                options.inJustDecodeBounds = false;
                bitmap = BitmapFactory.decodeFile(path, options);
            } catch (Exception e) {
                AppLog.errorWithThrowable(AppLog.LogTag.BitmapUtils, "Fail to decode " + path + ". " + e.getMessage(), e);
                bitmap = null;
            }
            bitmapRef.set(bitmap);
            long t2 = System.currentTimeMillis();
            AppLog.debug(AppLog.LogTag.BitmapUtils, "Decode bitmap " + path + ": " + (t2 - t1) + " ms" + ((null != bitmapRef.get()) ? "; return = " + bitmapRef.get() : ""));
            out = bitmapRef.get();
        } else {
            Bitmap bitmap = null;
            try {
                BitmapFactory.Options options = new BitmapFactory.Options();
                if ((null != size) && ((0 < size.getWidth()) || (0 < size.getHeight()))) {
                    options.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(path, options);
                    BitmapUtils.INSTANCE.calculateInSampleSize(options, size);
                }
                options.inJustDecodeBounds = false;
                bitmap = BitmapFactory.decodeFile(path, options);
            } catch (Exception e) {
                AppLog.errorWithThrowable(AppLog.LogTag.BitmapUtils, "Fail to decode " + path + ". " + e.getMessage(), e);
            }
            out = bitmap;
        }
        return out;
    }

    /**
     * Decodes an image stored under assets/ in the theme file found for packageName.
     */
    public static final Bitmap decodeAsset(final Context context, final String packageName, final String path, final Size size) {
        Bitmap out;
        if (AppLog.LogTag.BitmapUtils.isEnabled()) {
            AtomicReference<Bitmap> bitmapRef = new AtomicReference<>();
            long t1 = System.currentTimeMillis();
            Bitmap bitmap;
            // Paths not starting with "assets/" are joined under "assets/", so callers may pass
            // either form.
            try (
                InputStream entryStream = ApkUtils.instance.openEntry(context, FileUtils.findThemeFile(context, packageName), ((null != path) && path.startsWith("assets/")) ? path : ApkUtils.instance.join("assets/", path));
            ) {
                bitmap = BitmapUtils.INSTANCE.decodeStream(entryStream, size);
            } catch (Exception e) {
                AppLog.errorWithThrowable(AppLog.LogTag.BitmapUtils, "Fail to decode " + packageName + ":" + path + ". " + e.getMessage(), e);
                bitmap = null;
            }
            bitmapRef.set(bitmap);
            long t2 = System.currentTimeMillis();
            AppLog.debug(AppLog.LogTag.BitmapUtils, "Decode bitmap " + packageName + ":" + path + ": " + (t2 - t1) + " ms" + ((null != bitmapRef.get()) ? "; return = " + bitmapRef.get() : ""));
            out = bitmapRef.get();
        } else {
            Bitmap bitmap = null;
            try (
                InputStream entryStream = ApkUtils.instance.openEntry(context, FileUtils.findThemeFile(context, packageName), ((null != path) && path.startsWith("assets/")) ? path : ApkUtils.instance.join("assets/", path));
            ) {
                bitmap = BitmapUtils.INSTANCE.decodeStream(entryStream, size);
            } catch (Exception e) {
                AppLog.errorWithThrowable(AppLog.LogTag.BitmapUtils, "Fail to decode " + packageName + ":" + path + ". " + e.getMessage(), e);
                bitmap = null;
            }
            out = bitmap;
        }
        return out;
    }

    public static /* synthetic */ Bitmap decodeAsset$default(Context context, String packageName, String path, Size size, int mask, Object handler) {
        // Bit 8 marks the fourth argument, size, as omitted. It then defaults to null and the
        // asset decodes at full size.
        if ((mask & 8) != 0) {
            size = null;
        }
        return decodeAsset(context, packageName, path, size);
    }

    /**
     * Decodes a content URI through the context's content resolver. Returns null on any failure.
     */
    public static final Bitmap decodeUri(final Context context, final String uri, final Size size) {
        Bitmap out;
        if (AppLog.LogTag.BitmapUtils.isEnabled()) {
            AtomicReference<Bitmap> bitmapRef = new AtomicReference<>();
            long t1 = System.currentTimeMillis();
            Bitmap bitmap;
            // The buffered wrapper gives the content stream mark support, so decodeStream can run
            // its bounds pass and downscale.
            try (
                InputStream uriStream = new BufferedInputStream(((null != context) && (null != context.getContentResolver())) ? context.getContentResolver().openInputStream(Uri.parse(uri)) : null);
            ) {
                bitmap = BitmapUtils.INSTANCE.decodeStream(uriStream, size);
            } catch (Exception e) {
                AppLog.errorWithThrowable(AppLog.LogTag.BitmapUtils, "Fail to decode bitmap " + uri + ". " + e.getMessage(), e);
                bitmap = null;
            }
            bitmapRef.set(bitmap);
            long t2 = System.currentTimeMillis();
            AppLog.debug(AppLog.LogTag.BitmapUtils, "Decode bitmap " + uri + ": " + (t2 - t1) + " ms" + ((null != bitmapRef.get()) ? "; return = " + bitmapRef.get() : ""));
            out = bitmapRef.get();
        } else {
            Bitmap bitmap = null;
            try (
                InputStream uriStream = new BufferedInputStream(((null != context) && (null != context.getContentResolver())) ? context.getContentResolver().openInputStream(Uri.parse(uri)) : null);
            ) {
                bitmap = BitmapUtils.INSTANCE.decodeStream(uriStream, size);
            } catch (Exception e) {
                AppLog.errorWithThrowable(AppLog.LogTag.BitmapUtils, "Fail to decode bitmap " + uri + ". " + e.getMessage(), e);
                bitmap = null;
            }
            out = bitmap;
        }
        return out;
    }

    /**
     * Decodes a resource from a descriptor, decrypting it first when its name carries a positive
     * version.
     */
    public static final Bitmap decodeResourceDescriptor(final Context context, final String resourceName, final FileDescriptor fd, final Size size) {
        Bitmap out;
        if (AppLog.LogTag.BitmapUtils.isEnabled()) {
            AtomicReference<Bitmap> bitmapRef = new AtomicReference<>();
            long t1 = System.currentTimeMillis();
            Bitmap bitmap;
            try {
                Number version = CryptoUtils.parseVersionNumber(resourceName);
                // A non-positive version means the resource is read directly from the descriptor,
                // without decryption.
                if (0 >= version.intValue()) {
                    version = null;
                }
                Bitmap decoded = null;
                if (null != version) {
                    // The decrypted stream is closed as soon as decoding ends, before any fallback
                    // read of the same descriptor.
                    try (
                        InputStream resourceStream = CryptoUtils.INSTANCE.openDecryptedDescriptor(context, fd, version.intValue());
                    ) {
                        decoded = BitmapUtils.INSTANCE.decodeStream(resourceStream, size);
                    }
                }
                // Falls back to the plain descriptor when there is no version or nothing was decoded
                bitmap = (null != decoded) ? decoded : BitmapUtils.INSTANCE.decodeFileDescriptor(fd, size);
            } catch (Exception e) {
                AppLog.errorWithThrowable(AppLog.LogTag.BitmapUtils, "Fail to decode bitmap " + resourceName + ". " + e.getMessage(), e);
                bitmap = null;
            }
            bitmapRef.set(bitmap);
            long t2 = System.currentTimeMillis();
            AppLog.debug(AppLog.LogTag.BitmapUtils, "Decode bitmap " + resourceName + ": " + (t2 - t1) + " ms" + ((null != bitmapRef.get()) ? "; return = " + bitmapRef.get() : ""));
            out = bitmapRef.get();
        } else {
            try {
                Number version = CryptoUtils.parseVersionNumber(resourceName);
                if (0 >= version.intValue()) {
                    version = null;
                }
                Bitmap decoded = null;
                if (null != version) {
                    try (
                        InputStream resourceStream = CryptoUtils.INSTANCE.openDecryptedDescriptor(context, fd, version.intValue());
                    ) {
                        decoded = BitmapUtils.INSTANCE.decodeStream(resourceStream, size);
                    }
                }
                // Falls back to the plain descriptor when there is no version or nothing was decoded
                out = (null != decoded) ? decoded : BitmapUtils.INSTANCE.decodeFileDescriptor(fd, size);
            } catch (Exception e) {
                AppLog.errorWithThrowable(AppLog.LogTag.BitmapUtils, "Fail to decode bitmap " + resourceName + ". " + e.getMessage(), e);
                out = null;
            }
        }
        return out;
    }

    /**
     * Decodes a resource file, decrypting it first when its name carries a positive version.
     */
    public static final Bitmap decodeResource(final Context context, final String resourceName, final String path, final Size size) {
        Bitmap out;
        if (AppLog.LogTag.BitmapUtils.isEnabled()) {
            AtomicReference<Bitmap> bitmapRef = new AtomicReference<>();
            long t1 = System.currentTimeMillis();
            Bitmap bitmap;
            try {
                Number version = CryptoUtils.parseVersionNumber(resourceName);
                // A non-positive version means the file is decoded as it is, without decryption.
                if (0 >= version.intValue()) {
                    version = null;
                }
                Bitmap decoded = null;
                if (null != version) {
                    // The decrypted stream is closed as soon as decoding ends, before any fallback
                    // read of the same path.
                    try (
                        InputStream resourceStream = CryptoUtils.INSTANCE.openDecryptedPath(context, path, version.intValue());
                    ) {
                        decoded = BitmapUtils.INSTANCE.decodeStream(resourceStream, size);
                    }
                }
                // Falls back to the plain file when there is no version or nothing was decoded
                bitmap = (null != decoded) ? decoded : BitmapUtils.decodePath(path, size);
            } catch (Exception e) {
                AppLog.errorWithThrowable(AppLog.LogTag.BitmapUtils, "Fail to decode " + path + ". " + e.getMessage(), e);
                bitmap = null;
            }
            bitmapRef.set(bitmap);
            long t2 = System.currentTimeMillis();
            AppLog.debug(AppLog.LogTag.BitmapUtils, "Decode bitmap " + resourceName + ": " + (t2 - t1) + " ms" + ((null != bitmapRef.get()) ? "; return = " + bitmapRef.get() : ""));
            out = bitmapRef.get();
        } else {
            try {
                Number version = CryptoUtils.parseVersionNumber(resourceName);
                if (0 >= version.intValue()) {
                    version = null;
                }
                Bitmap decoded = null;
                if (null != version) {
                    try (
                        InputStream resourceStream = CryptoUtils.INSTANCE.openDecryptedPath(context, path, version.intValue());
                    ) {
                        decoded = BitmapUtils.INSTANCE.decodeStream(resourceStream, size);
                    }
                }
                // Falls back to the plain file when there is no version or nothing was decoded
                out = (null != decoded) ? decoded : BitmapUtils.decodePath(path, size);
            } catch (Exception e) {
                AppLog.errorWithThrowable(AppLog.LogTag.BitmapUtils, "Fail to decode " + path + ". " + e.getMessage(), e);
                out = null;
            }
        }
        return out;
    }

    /**
     * Doubles the sample size until the decoded image is smaller than the requested size.
     */
    private void calculateInSampleSize(final BitmapFactory.Options options, final Size size) {
        // Runs only after a bounds pass has filled outWidth and outHeight. If that pass read
        // nothing, they stay non-positive, inSampleSize is left as it was, and the image decodes
        // at full size.
        if ((null != options) && ((0 < options.outWidth) && (0 < options.outHeight))) {
            // A non-positive requested side means no limit on that side, so either side alone can
            // drive the sampling.
            int maxWidth = ((null != size) && (0 < size.getWidth())) ? size.getWidth() : Integer.MAX_VALUE;
            int maxHeight = ((null != size) && (0 < size.getHeight())) ? size.getHeight() : Integer.MAX_VALUE;
            options.inSampleSize = 1;
            // Uses >= so each decoded side ends strictly below its limit, and doubling keeps the
            // factor a power of two. Example: 4000x3000 with a 1000x1000 limit goes 1, 2, 4, 8 and
            // stops at 8, because 4000/8 = 500 and 3000/8 = 375 are both under 1000.
            while ((options.outWidth / options.inSampleSize >= maxWidth) || (options.outHeight / options.inSampleSize >= maxHeight)) {
                options.inSampleSize *= 2;
            }
        }
    }
}
