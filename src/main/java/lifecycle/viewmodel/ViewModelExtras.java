/*
 * Base for keyed extras held in an insertion-ordered map; each subclass decides how get reads it.
 * EmptyExtras answers null for any key.
 */
package lifecycle.viewmodel;

import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.jvm.internal.Intrinsics;

public abstract class ViewModelExtras {
    private final Map values = new LinkedHashMap();

    /**
     * A marker with no members; any object that implements it can serve as a key.
     */
    public interface ExtrasKey {
    }

    public static final class EmptyExtras extends ViewModelExtras {
        public static final EmptyExtras INSTANCE = new EmptyExtras();

        private EmptyExtras() {
        }

        @Override // lifecycle.viewmodel.ViewModelExtras
        public Object get(ExtrasKey key) {
            Intrinsics.checkNotNullParameter(key, "key");
            return null;
        }
    }

    public abstract Object get(ExtrasKey key);

    public final Map getValues() {
        return this.values;
    }
}
