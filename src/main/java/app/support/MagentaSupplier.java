/*
 * Builds a new HsvColor from Android's Color.MAGENTA on each call; the shared INSTANCE is the
 * initializer for ColorUtil's lazy magenta field.
 */
package app.support;

import android.graphics.Color;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class MagentaSupplier extends Lambda implements Function0 {
    public static final MagentaSupplier INSTANCE = new MagentaSupplier();

    MagentaSupplier() {
        super(0);
    }

    @Override
    public final ColorUtil.HsvColor invoke() {
        return new ColorUtil.HsvColor(Color.MAGENTA);
    }
}
