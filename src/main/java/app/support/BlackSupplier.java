/*
 * Builds a new HsvColor from Android's Color.BLACK on each call; the shared INSTANCE is the
 * initializer for ColorUtil's lazy black field.
 */
package app.support;

import android.graphics.Color;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class BlackSupplier extends Lambda implements Function0 {
    public static final BlackSupplier INSTANCE = new BlackSupplier();

    BlackSupplier() {
        super(0);
    }

    @Override
    public final ColorUtil.HsvColor invoke() {
        return new ColorUtil.HsvColor(Color.BLACK);
    }
}
