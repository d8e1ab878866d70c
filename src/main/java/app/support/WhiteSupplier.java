/*
 * Builds a new HsvColor from Android's Color.WHITE on each call; the shared INSTANCE is the
 * initializer for ColorUtil's lazy white field.
 */
package app.support;

import android.graphics.Color;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class WhiteSupplier extends Lambda implements Function0 {
    public static final WhiteSupplier INSTANCE = new WhiteSupplier();

    WhiteSupplier() {
        super(0);
    }

    @Override
    public final ColorUtil.HsvColor invoke() {
        return new ColorUtil.HsvColor(Color.WHITE);
    }
}
