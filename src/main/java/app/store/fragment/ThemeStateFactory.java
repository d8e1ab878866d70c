package app.store.fragment;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class ThemeStateFactory extends Lambda implements Function0 {

    public static final ThemeStateFactory INSTANCE =
            new ThemeStateFactory();

    ThemeStateFactory() {
        super(0);
    }

    @Override
    public final LoadingIndicator invoke() {
        // lazy calls this once per fragment, and each call yields a new LoadingIndicator.
        return new LoadingIndicator();
    }
}
