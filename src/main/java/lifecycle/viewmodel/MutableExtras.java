/*
 * Extras whose entries can be both read and written. get and set work on the inherited values map,
 * and the constructors copy another extras object's entries in.
 */
package lifecycle.viewmodel;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class MutableExtras extends ViewModelExtras {
    public MutableExtras() {
        this(null, 1, null);
    }

    public MutableExtras(ViewModelExtras initialExtras) {
        Intrinsics.checkNotNullParameter(initialExtras, "initialExtras");
        // putAll copies the entries, so later puts into either map don't reach the other.
        getValues().putAll(initialExtras.getValues());
    }

    @Override // lifecycle.viewmodel.ViewModelExtras
    public Object get(ViewModelExtras.ExtrasKey key) {
        Intrinsics.checkNotNullParameter(key, "key");
        // Returns null for a key that was never set, the same as for a key set to null.
        return getValues().get(key);
    }

    public final void set(ViewModelExtras.ExtrasKey key, Object value) {
        Intrinsics.checkNotNullParameter(key, "key");
        getValues().put(key, value);
    }

    public MutableExtras(ViewModelExtras initialExtras, int mask, DefaultConstructorMarker marker) {
        // When bit 1 of mask is set, EmptyExtras.INSTANCE replaces the given extras. The marker is
        // not used.
        this((mask & 1) != 0 ? ViewModelExtras.EmptyExtras.INSTANCE : initialExtras);
    }
}
