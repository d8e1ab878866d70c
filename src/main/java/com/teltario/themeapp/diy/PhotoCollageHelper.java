package com.teltario.themeapp.diy;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

/**
 * The photo collage app, which makes a collage from the DIY picture and returns the result's
 * path in the "ImagePath" extra.
 */
public final class PhotoCollageHelper {

    public enum Template {
        MAGAZINE;

        public static String getPackageName() {
            return "com.teltario.collage";
        }
    }

    private PhotoCollageHelper() {
    }

    /** True when the collage app is installed and takes an image to edit. */
    public static boolean isAvailable(Context context) {
        Intent intent = new Intent(Intent.ACTION_EDIT).setPackage(Template.getPackageName()).setType("image/*");
        return !context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).isEmpty();
    }

    public static Intent createIntent(Context context, Uri image, Template template) {
        return new Intent(Intent.ACTION_EDIT)
                .setPackage(Template.getPackageName())
                .setDataAndType(image, "image/*")
                .putExtra("template", template.name())
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
    }
}
