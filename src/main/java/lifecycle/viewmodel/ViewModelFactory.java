/*
 * Creates view models from a fixed array of Initializer entries. create scans every entry for a
 * class that equals the requested class exactly, and invokes that entry's function with the
 * creation extras.
 */
package lifecycle.viewmodel;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.viewmodel.CreationExtras;

import kotlin.jvm.internal.Intrinsics;

public final class ViewModelFactory implements ViewModelProvider.Factory {
    private final Initializer[] initializers;

    public ViewModelFactory(Initializer... initializers) {
        Intrinsics.checkNotNullParameter(initializers, "initializers");
        this.initializers = initializers;
    }

    @Override // androidx.lifecycle.ViewModelProvider.Factory
    public ViewModel create(Class modelClass, CreationExtras extras) {
        Intrinsics.checkNotNullParameter(modelClass, "modelClass");
        Intrinsics.checkNotNullParameter(extras, "extras");
        ViewModel viewModel = null;
        // The last initializer registered for the class wins.
        for (Initializer initializer : this.initializers) {
            if (Intrinsics.areEqual(initializer.getClazz(), modelClass)) {
                Object obj = initializer.getInitializer().invoke(extras);
                // A result that is not a ViewModel resets the outcome to null, even if an earlier
                // match had succeeded.
                viewModel = obj instanceof ViewModel ? (ViewModel) obj : null;
            }
        }
        // Reached with no match, or when the last match returned something other than a ViewModel.
        // A subclass of a registered class does not match.
        if (viewModel == null) {
            throw new IllegalArgumentException("No initializer set for given class " + modelClass.getName());
        }
        return viewModel;
    }
}
