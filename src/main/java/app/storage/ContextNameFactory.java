/*
 * Supplies a name string built from a Context: get() reads the Context from contextProvider on
 * each call and hands it to provideName, which takes the name from BaseParser.getName.
 */
package app.storage;

import android.content.Context;

import a6.a_2;

import w2.b_2;
import w2.d_2;

public final class ContextNameFactory implements b_2 {
    private final a_2 contextProvider;

    public ContextNameFactory(a_2 context) {
        this.contextProvider = context;
    }

    public static ContextNameFactory create(a_2 context) {
        return new ContextNameFactory(context);
    }

    public static String provideName(Context context) {
        // The result of d_2.c, given the name and an error message, is cast to String.
        return (String) d_2.c(BaseParser.getName(context), "Cannot return null from a non-@Nullable @Provides method");
    }

    @Override
    public String get() {
        return provideName((Context) this.contextProvider.get());
    }
}
