/*
 * Returns the sine of a fixed radian angle, times 100, as a Double; ColorUtil's sinThirty caches
 * it as the cone's radius scale.
 */
package app.support;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class SinThirtySupplier extends Lambda implements Function0 {
    public static final SinThirtySupplier INSTANCE = new SinThirtySupplier();

    SinThirtySupplier() {
        super(0);
    }

    @Override
    public final Double invoke() {
        return Double.valueOf(Math.sin(0.5235987755982988d) * 100.0d);
    }
}
