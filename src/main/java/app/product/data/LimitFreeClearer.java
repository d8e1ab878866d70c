/*
 * Adapts FileUtils.clearLimitFreeCache to the Function1 clearer slot of CacheType.LimitFree, so
 * callers run it without knowing the concrete class.
 */
package app.product.data;

import android.content.Context;

import app.support.FileUtils;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

final class LimitFreeClearer extends Lambda implements Function1 {
    public static final LimitFreeClearer INSTANCE = new LimitFreeClearer();

    LimitFreeClearer() {
        super(1);
    }

    public final void clear(Context it) {
        FileUtils.INSTANCE.clearLimitFreeCache(it);
    }

    @Override
    public Object invoke(Object p1) {
        // Throws ClassCastException for a non-Context argument.
        clear((Context) p1);
        return Unit.INSTANCE;
    }
}
