/*
 * Pairs a Class with a function that builds a view model from the extras it receives.
 * ViewModelFactory matches on the class and invokes the function. Both parts must be non-null.
 */
package lifecycle.viewmodel;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public final class Initializer {
    private final Class clazz;
    private final Function1 initializer;

    public Initializer(Class clazz, Function1 initializer) {
        Intrinsics.checkNotNullParameter(clazz, "clazz");
        Intrinsics.checkNotNullParameter(initializer, "initializer");
        this.clazz = clazz;
        this.initializer = initializer;
    }

    public final Class getClazz() {
        return this.clazz;
    }

    public final Function1 getInitializer() {
        return this.initializer;
    }
}
