/*
 * Null-tolerant equality and hashing helpers, plus a ToStringHelper that collects name=value
 * entries and renders them after the instance's simple class name.
 */
package app.gms;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import com.google.android.gms.common.internal.Preconditions;

public abstract class Objects {
    public static boolean equal(Object a, Object b) {
        // True for two nulls or the same reference; a null first argument against a non-null
        // second gives false.
        return a == b || (a != null && a.equals(b));
    }

    public static int hash(Object... objects) {
        // Same result as Arrays.hashCode over the arguments, so changing their order changes the
        // hash.
        return Arrays.hashCode(objects);
    }

    public static Objects.ToStringHelper toStringHelper(Object instance) {
        return new ToStringHelper(instance);
    }

    public static final class ToStringHelper {
        private final List entries;
        private final Object object;

        ToStringHelper(Object instance) {
            Preconditions.checkNotNull(instance);
            this.object = instance;
            this.entries = new ArrayList();
        }

        public Objects.ToStringHelper add(String name, Object value) {
            Preconditions.checkNotNull(name);
            List list = this.entries;
            String entry = name + "=" + value;
            list.add(entry);
            return this;
        }

        @Override
        public String toString() {
            // For an instance of class Foo with entries a=1 and b=null, this renders Foo{a=1,
            // b=null}; with no entries it renders Foo{}.
            StringBuilder sb = (new StringBuilder(100)).append(this.object.getClass().getSimpleName()).append('{');
            int i = 0;

            for (int size = this.entries.size(); i < size; ++i) {
                sb.append((String)this.entries.get(i));
                if (i < size - 1) {
                    sb.append(", ");
                }
            }

            return sb.append('}').toString();
        }
    }
}
