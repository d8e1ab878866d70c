/*
 * Builds a Task from a Context, a name and an int, each read from its own provider on every get()
 * call, so each call makes a new Task from the current provider values.
 */
package app.storage;

import android.content.Context;

import a6.a_2;

import w2.b_2;

public final class TaskFactory implements b_2 {
    private final a_2 contextProvider;
    private final a_2 nameProvider;
    private final a_2 intProvider;

    public TaskFactory(a_2 contextProvider, a_2 nameProvider, a_2 intProvider) {
        this.contextProvider = contextProvider;
        this.nameProvider = nameProvider;
        this.intProvider = intProvider;
    }

    public static TaskFactory create(a_2 contextProvider, a_2 nameProvider, a_2 intProvider) {
        return new TaskFactory(contextProvider, nameProvider, intProvider);
    }

    public static Task newInstance(Context context, String name, int value) {
        return new Task(context, name, value);
    }

    @Override
    public Task get() {
        // The Integer from intProvider is unboxed to int for newInstance, which throws
        // NullPointerException if that provider returns null.
        return newInstance((Context) this.contextProvider.get(), (String) this.nameProvider.get(), (Integer) this.intProvider.get());
    }
}
