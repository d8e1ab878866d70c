package lifecycle.viewmodel;

import app.function.l_2;

/**
 * Immutable pairing that ViewModelFactory matches against the requested class before calling the
 * initializer.
 */
public final class Initializer {
    private final Class clazz;
    private final l_2 initializer;

    public Initializer(Class clazz, l_2 initializer) {
        o6.l_2.e(clazz, "clazz");
        o6.l_2.e(initializer, "initializer");
        this.clazz = clazz;
        this.initializer = initializer;
    }

    public final Class getClazz() {
        return this.clazz;
    }

    public final l_2 getInitializer() {
        return this.initializer;
    }
}
