/*
 * Adapts FileUtils.getThemeFile to the resolver slot of CacheType.Theme, so every Theme-typed
 * endpoint finds its cache file here.
 */
package app.product.data;

import android.content.Context;

import java.io.File;

import app.support.FileUtils;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Lambda;

final class ThemeFileResolver extends Lambda implements Function2 {
    public static final ThemeFileResolver INSTANCE = new ThemeFileResolver();

    ThemeFileResolver() {
        super(2);
    }

    public final File resolve(Context context, String name) {
        return FileUtils.INSTANCE.getThemeFile(context, name);
    }

    @Override
    public Object invoke(Object p1, Object p2) {
        // The casts throw ClassCastException unless given a Context and a String name.
        return resolve((Context) p1, (String) p2);
    }
}
