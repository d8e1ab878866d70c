/*
 * Adapts the request action handed to SearchFragment's results callback into a Kotlin Function0
 * whose invoke runs that action and returns Unit, for use as the tips view's action button
 * handler.
 */
package com.teltario.themeapp.ui.search;

import kotlin.Unit;

import kotlin.jvm.functions.Function0;

import kotlin.jvm.internal.Lambda;

final class RequestCallback extends Lambda implements Function0 {

    public final void invokeRequest() {
        this.request.invoke();
    }

    @Override
    public Object invoke() {
        invokeRequest();
        return Unit.INSTANCE;
    }


    RequestCallback(Function0 request) {
        super(0);
        this.request = request;
    }

    private final Function0 request;
}
