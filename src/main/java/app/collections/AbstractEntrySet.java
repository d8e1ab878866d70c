/*
 * Narrows the untyped set operations contains and remove to Map.Entry arguments. Any other object
 * yields false without reaching a subclass, while entries go to the abstract matchesEntry and
 * removeEntry hooks that subclasses implement.
 */
package app.collections;

import java.util.Map;

import kotlin.collections.AbstractMutableSet;
import kotlin.jvm.internal.Intrinsics;

public abstract class AbstractEntrySet extends AbstractMutableSet {

    @Override
    public final boolean contains(Object element) {
        return element instanceof Map.Entry ? containsEntry((Map.Entry) element) : false;
    }

    public final boolean containsEntry(Map.Entry element) {
        Intrinsics.checkNotNullParameter(element, "element");

        return matchesEntry(element);
    }

    public abstract boolean matchesEntry(Map.Entry entry);

    @Override
    public final boolean remove(Object element) {
        return element instanceof Map.Entry ? removeEntry((Map.Entry) element) : false;
    }

    public abstract boolean removeEntry(Map.Entry entry);
}
