/*
 * Builds a new HsvColor from Android's Color.RED on each call; the shared INSTANCE is the
 * initializer for ColorUtil's lazy red field.
 */
package app.support;

import android.graphics.Color;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class RedSupplier extends Lambda implements Function0 {

    public static final RedSupplier INSTANCE = new RedSupplier();

    RedSupplier() {
        super(0);
    }

    @Override
    public final ColorUtil.HsvColor invoke() {
        return new ColorUtil.HsvColor(Color.RED);
    }
}
