package com.teltario.themeapp.testing;

import android.os.Looper;

import java.util.concurrent.atomic.AtomicReference;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScope;

import org.robolectric.Shadows;

/**
 * Runs a suspend call the way the app does, off the main thread, while the test's main looper keeps
 * turning: the repository hands some of its work to the main thread, which a blocked test thread never runs.
 */
public final class Coroutines {
    private Coroutines() {
    }

    @SuppressWarnings("unchecked")
    public static <T> T call(Function2<CoroutineScope, Continuation<? super T>, Object> block) {
        final AtomicReference<Object> result = new AtomicReference<>();
        final AtomicReference<Throwable> error = new AtomicReference<>();
        final Thread thread = new Thread(() -> {
            try {
                result.set(BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, block));
            } catch (Throwable t) {
                error.set(t);
            }
        });
        thread.start();
        try {
            for (int i = 0; i < 3000 && thread.isAlive(); i++) {
                Shadows.shadowOf(Looper.getMainLooper()).idle();
                thread.join(10);
            }
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        if (thread.isAlive()) {
            throw new AssertionError("suspend call did not finish");
        }
        if (error.get() != null) {
            throw new AssertionError(error.get());
        }
        return (T) result.get();
    }
}
