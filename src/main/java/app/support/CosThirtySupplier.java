/*
 * Returns the cosine of a fixed radian angle, times 100, as a Double; ColorUtil's cosThirty caches
 * it as the cone's height scale.
 */
package app.support;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class CosThirtySupplier extends Lambda implements Function0 {
    public static final CosThirtySupplier INSTANCE = new CosThirtySupplier();

    CosThirtySupplier() {
        super(0);
    }

    @Override
    public final Double invoke() {
        return Double.valueOf(Math.cos(0.5235987755982988d) * 100.0d);
    }
}
