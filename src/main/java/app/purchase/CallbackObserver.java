/*
 * Adapts a Kotlin one-argument function into a LiveData Observer by passing each onChanged value
 * straight to that function. Equality and hashing both use the wrapped function, so two wrappers
 * around the same function instance count as the same observer.
 */
package app.purchase;

import androidx.lifecycle.Observer;

import kotlin.Function;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.FunctionAdapter;
import kotlin.jvm.internal.Intrinsics;

final class CallbackObserver implements Observer, FunctionAdapter {

    private final Function1 function;

    CallbackObserver(Function1 function1) {
        Intrinsics.checkNotNullParameter(function1, "function");
        this.function = function1;
    }

    @Override
    public final Function getFunctionDelegate() {
        return this.function;
    }

    @Override
    public final void onChanged(Object obj) {
        this.function.invoke(obj);
    }

    @Override
    public final boolean equals(Object obj) {
        boolean z5;
        // An object that is both an Observer and a FunctionAdapter matches when its delegate
        // equals this one's. Anything else, including null, is unequal.
        if ((obj instanceof Observer) && (obj instanceof FunctionAdapter)) {
            z5 = Intrinsics.areEqual(getFunctionDelegate(), ((FunctionAdapter) obj).getFunctionDelegate());
        } else {
            z5 = false;
        }
        return z5;
    }

    @Override
    public final int hashCode() {
        return getFunctionDelegate().hashCode();
    }
}
