/*
 * Builds a new HsvColor from Android's Color.YELLOW on each call; the shared INSTANCE is the
 * initializer for ColorUtil's lazy yellow field.
 */
package app.support;

import android.graphics.Color;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class YellowSupplier extends Lambda implements Function0 {

    public static final YellowSupplier INSTANCE = new YellowSupplier();

    YellowSupplier() {
        super(0);
    }

    @Override
    public final ColorUtil.HsvColor invoke() {
        return new ColorUtil.HsvColor(Color.YELLOW);
    }
}
