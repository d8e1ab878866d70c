/*
 * Adapts the reject action handed to SearchFragment's results callback into a Kotlin Function0
 * whose invoke runs that action and returns Unit, for use as the tips view's close handler.
 */
package com.teltario.themeapp.ui.search;

import kotlin.Unit;

import kotlin.jvm.functions.Function0;

import kotlin.jvm.internal.Lambda;

final class RejectCallback extends Lambda implements Function0 {

    public final void invokeReject() {
        this.reject.invoke();
    }

    @Override
    public Object invoke() {
        invokeReject();
        return Unit.INSTANCE;
    }


    RejectCallback(Function0 reject) {
        super(0);
        this.reject = reject;
    }

    private final Function0 reject;

}
