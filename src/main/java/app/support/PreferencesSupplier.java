/*
 * Kotlin Lazy initializer for MiscPreferences that opens the private "preferences_misc"
 * SharedPreferences file, returning null instead of failing when its Context is null.
 */
package app.support;

import android.content.Context;
import android.content.SharedPreferences;

import kotlin.jvm.functions.Function0;

import kotlin.jvm.internal.Lambda;

final class PreferencesSupplier extends Lambda implements Function0 {
    final Context context;

    PreferencesSupplier(Context context) {
        super(0);
        this.context = context;
    }

    @Override
    public final SharedPreferences invoke() {
        Context context = this.context;

        return context != null ?
            context.getSharedPreferences("preferences_misc", Context.MODE_PRIVATE) : null;
    }
}
