/*
 * Adapts a boolean expand-state callback to a one-argument function: invoke unboxes its argument,
 * passes it on to the wrapped listener unless that listener is null, and returns Unit.
 */
package com.teltario.themeapp.ui.detailpage;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

import app.function.Transform1;

final class ExpandStateListener extends Lambda implements Function1, Transform1 {

    final Function1 listener;

    ExpandStateListener(final Function1 listener) {
        super(1);
        this.listener = listener;
    }

    public final void onExpandChanged(final boolean expanded) {
        final Function1 listener;
        // A null listener makes every expand change a no-op, so callers may pass none.
        if ((listener = this.listener) != null) {
            listener.invoke(expanded);
        }
    }

    @Override
    public Object invoke(final Object expanded) {
        onExpandChanged((Boolean) expanded);
        return Unit.INSTANCE;
    }
}
