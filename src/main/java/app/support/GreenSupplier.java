/*
 * Builds a new HsvColor from Android's Color.GREEN on each call; the shared INSTANCE is the
 * initializer for ColorUtil's lazy green field.
 */
package app.support;

import android.graphics.Color;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class GreenSupplier extends Lambda implements Function0 {
    public static final GreenSupplier INSTANCE = new GreenSupplier();

    GreenSupplier() {
        super(0);
    }

    @Override
    public final ColorUtil.HsvColor invoke() {
        return new ColorUtil.HsvColor(Color.GREEN);
    }
}
