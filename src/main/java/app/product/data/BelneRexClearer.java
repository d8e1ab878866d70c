package app.product.data;

import android.content.Context;

import app.support.FileUtils;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

/**
 * Clearer for CacheType.BelneRex. invoke casts its argument to Context and returns Unit
 * because Function1 must return an object.
 */
final class BelneRexClearer extends Lambda implements Function1 {
    public static final BelneRexClearer INSTANCE = new BelneRexClearer();

    BelneRexClearer() {
        super(1);
    }

    public final void clear(Context it) {
        FileUtils.INSTANCE.clearBelneRexCache(it);
    }

    @Override
    public Object invoke(Object p1) {
        clear((Context) p1);
        return Unit.INSTANCE;
    }
}
