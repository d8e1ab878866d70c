/*
 * Decodes theme preview images into Bitmaps, mainly from assets that belong either to an installed
 * package or to a theme pack in storage. calculateInSampleSize turns measured bounds into a
 * power-of-two scale factor. The asset decoders first read only the bounds, then reopen the asset
 * and decode it with that factor or with one the caller gives. Any exception leaves them returning
 * null. Bitmap2InputStream re-encodes a Bitmap into an in-memory stream.
 */
package com.teltario.themeapp;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.teltario.themeapp.util.ThemeUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class BitmapManager {
    /**
     * Expects options already filled by a bounds-only decode. The factor keeps doubling while both
     * scaled sides still exceed the request, so one side can end up below it: a 4000x3000 image
     * asked for 1000x1000 tries 1, 2 and 4, and returns 4, giving 1000x750.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        // An image already within the request on both sides keeps factor 1, so it is never
        // enlarged.
        if (height > reqHeight || width > reqWidth) {
            while ((height / inSampleSize) > reqHeight && (width / inSampleSize) > reqWidth) {
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }


    public static Bitmap decodeSampledBitmapFromResource(Resources res, int resId, int reqWidth, int reqHeight) {
        InputStream is = null;
        try {
            final BitmapFactory.Options options = new BitmapFactory.Options();

            // RGB_565 uses 2 bytes per pixel with no alpha, half of ARGB_8888.
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            options.inPurgeable = true;
            options.inInputShareable = true;

            // Open resource
            is = res.openRawResource(resId);

            BitmapFactory.decodeStream(is, null, options);
            is.close();

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            ThemeUtils.closeClosableObject(is);
            // Any failure is swallowed; this method always yields null
            return null;
        }
    }

    public static Bitmap decodeSampledBitmapFromAsset(final String packageName, final String assetKey, final Context context,
                                                      final int reqWidth, final int reqHeight, int themePackContentType) {
        InputStream is = null;
        AssetManager am = null;
        Bitmap bitmap = null;
        try {
            // Type 0 reads the assets of an installed package through PackageManager. Type 1
            // builds an AssetManager over the theme pack path. Any other type leaves am null, so
            // the method returns null.
            switch (themePackContentType) {
                case 0:
                    PackageManager pm = context.getPackageManager();
                    // An unknown package throws NameNotFoundException here, which the generic
                    // catch below turns into a null result.
                    Resources r = pm.getResourcesForApplication(packageName);
                    if (r != null) {
                        am = r.getAssets();
                    }
                    break;
                case 1:
                    String path = ThemeStorageManager.getThemePackPath(packageName);
                    am = ThemeStorageManager.createThemePackAssets(path);
                    break;
                default:
                    break;
            }
            if (am != null) {
                is = am.open(assetKey);
                // First decode with inJustDecodeBounds=true to check dimensions
                final BitmapFactory.Options options = new BitmapFactory.Options();
                // With inJustDecodeBounds set, only outWidth and outHeight are filled and no
                // pixels are allocated.
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeStream(is, null, options);
                options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
                // The bounds pass has consumed the stream, so the asset is opened again for the
                // real decode.
                is.close();
                is = am.open(assetKey);

                options.inJustDecodeBounds = false;
                bitmap = BitmapFactory.decodeStream(is, null, options);
            }

        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            ThemeUtils.closeClosableObject(is);

            // Only a type 1 AssetManager comes from createThemePackAssets, so only that one is
            // closed here. A type 0 manager belongs to the other package's Resources and stays
            // open.
            if (1 == themePackContentType && am != null) {
                am.close();
            }
        }
        return bitmap;
    }


    public static Bitmap decodeSampledBitmapFromAsset(final String packageName, final String assetKey,
                                                      final Context context, final int inSampleSize, int themePackContentType) {
        InputStream is = null;
        AssetManager am = null;
        Bitmap bitmap = null;
        try {
            switch (themePackContentType) {
                case 0:
                    PackageManager pm = context.getPackageManager();
                    Resources r = pm.getResourcesForApplication(packageName);
                    if (r != null) {
                        am = r.getAssets();
                    }
                    break;
                case 1:
                    String path = ThemeStorageManager.getThemePackPath(packageName);
                    am = ThemeStorageManager.createThemePackAssets(path);
                    break;
                default:
                    break;
            }

            if (am != null) {
                is = am.open(assetKey);
                // First decode with inJustDecodeBounds=true to check dimensions
                final BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeStream(is, null, options);

                // The caller's factor is used as given, and the measured bounds play no part in
                // choosing it.
                options.inSampleSize = inSampleSize;
                is.close();
                is = am.open(assetKey);

                options.inJustDecodeBounds = false;
                bitmap = BitmapFactory.decodeStream(is, null, options);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            ThemeUtils.closeClosableObject(is);
            if (1 == themePackContentType && am != null) {
                am.close();
            }
        }

        return bitmap;
    }

    public static InputStream Bitmap2InputStream(Bitmap bm) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Quality 100 with WEBP keeps the most detail, and the whole encoded image is held in
        // memory as a byte array.
        bm.compress(Bitmap.CompressFormat.WEBP, 100, baos);
        InputStream is = new ByteArrayInputStream(baos.toByteArray());
        return is;
    }

}
