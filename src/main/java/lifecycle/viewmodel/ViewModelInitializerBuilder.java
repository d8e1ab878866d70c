package lifecycle.viewmodel;

import androidx.lifecycle.ViewModelProvider;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.function.l_2;

public final class ViewModelInitializerBuilder {
    private final List initializers = new ArrayList();

    /**
     * Duplicates are kept in call order; the factory uses the last one registered for a class.
     */
    public final void addInitializer(u6.b_2 clazz, l_2 initializer) {
        o6.l_2.e(clazz, "clazz");
        o6.l_2.e(initializer, "initializer");
        this.initializers.add(new Initializer(m6.a_2.a(clazz), initializer));
    }

    public final ViewModelProvider.Factory build() {
        List list = this.initializers;
        // Copied out of the list, so initializers added after build do not reach factories already
        // built.
        Initializer[] initializerArr = (Initializer[]) list.toArray(new Initializer[list.size()]);
        return new ViewModelFactory(Arrays.copyOf(initializerArr, initializerArr.length));
    }
}
