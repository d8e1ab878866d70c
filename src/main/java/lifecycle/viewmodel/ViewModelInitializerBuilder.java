/*
 * Collects class-and-function pairs and turns them into a ViewModelFactory. addInitializer
 * converts each Kotlin class to its Java Class, and build copies the current list into an array.
 */
package lifecycle.viewmodel;

import androidx.lifecycle.ViewModelProvider;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kotlin.jvm.JvmClassMappingKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.reflect.KClass;

public final class ViewModelInitializerBuilder {
    /**
     * Duplicates are kept in order, and the factory uses the later one.
     */
    private final List initializers = new ArrayList();

    public final void addInitializer(KClass clazz, Function1 initializer) {
        Intrinsics.checkNotNullParameter(clazz, "clazz");
        Intrinsics.checkNotNullParameter(initializer, "initializer");
        this.initializers.add(new Initializer(JvmClassMappingKt.getJavaClass(clazz), initializer));
    }

    public final ViewModelProvider.Factory build() {
        List list = this.initializers;
        Initializer[] initializerArr = (Initializer[]) list.toArray(new Initializer[list.size()]);
        // A factory that is already built doesn't see initializers added afterwards.
        return new ViewModelFactory(Arrays.copyOf(initializerArr, initializerArr.length));
    }
}
