/*
 * Defines a contract that turns an input into a launch Intent and turns a returned result code and
 * Intent back into an output, with an optional shortcut result that skips launching entirely.
 */
package app.activityresult;

import android.content.Context;
import android.content.Intent;

import kotlin.jvm.internal.Intrinsics;

public abstract class ActivityResultContract {
    public abstract Intent createIntent(Context context, Object obj);

    public SynchronousResult getSynchronousResult(Context context, Object input) {
        Intrinsics.checkNotNullParameter(context, "context");
        // Null means no shortcut applies, so the caller goes on to launch the Intent.
        return null;
    }

    public abstract Object parseResult(int resultCode, Intent intent);

    public static final class SynchronousResult {
        private final Object value;

        public SynchronousResult(Object value) {
            this.value = value;
        }

        public final Object getValue() {
            return this.value;
        }
    }
}
