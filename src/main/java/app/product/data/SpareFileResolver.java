/*
 * Adapts FileUtils.getSpareFile to the resolver slot of CacheType.Spare, which OnlineData calls
 * with the endpoint name alone.
 */
package app.product.data;

import android.content.Context;

import java.io.File;

import app.support.FileUtils;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Lambda;

final class SpareFileResolver extends Lambda implements Function2 {
    public static final SpareFileResolver INSTANCE = new SpareFileResolver();

    SpareFileResolver() {
        super(2);
    }

    public final File resolve(Context context, String name) {
        return FileUtils.INSTANCE.getSpareFile(context, name);
    }

    @Override
    public Object invoke(Object p1, Object p2) {
        // The casts throw ClassCastException unless given a Context and a String name.
        return resolve((Context) p1, (String) p2);
    }
}
