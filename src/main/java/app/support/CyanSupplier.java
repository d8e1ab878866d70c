/*
 * Builds a new HsvColor from Android's Color.CYAN on each call; the shared INSTANCE is the
 * initializer for ColorUtil's lazy cyan field.
 */
package app.support;

import android.graphics.Color;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class CyanSupplier extends Lambda implements Function0 {
    public static final CyanSupplier INSTANCE = new CyanSupplier();

    CyanSupplier() {
        super(0);
    }

    @Override
    public final ColorUtil.HsvColor invoke() {
        return new ColorUtil.HsvColor(Color.CYAN);
    }
}
