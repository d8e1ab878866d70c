/*
 * Builds a new HsvColor from Android's Color.BLUE on each call; the shared INSTANCE is the
 * initializer for ColorUtil's lazy blue field.
 */
package app.support;

import android.graphics.Color;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class BlueSupplier extends Lambda implements Function0 {
    public static final BlueSupplier INSTANCE = new BlueSupplier();

    BlueSupplier() {
        super(0);
    }

    @Override
    public final ColorUtil.HsvColor invoke() {
        return new ColorUtil.HsvColor(Color.BLUE);
    }
}
