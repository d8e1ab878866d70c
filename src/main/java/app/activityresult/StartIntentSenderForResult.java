/*
 * Wraps an IntentSenderRequest in a launch Intent under a fixed action and extra key, and returns
 * the raw result code and data Intent as an ActivityResult. createIntent casts its generic input
 * and forwards to buildIntent.
 */
package app.activityresult;

import android.content.Context;
import android.content.Intent;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.IntentSenderRequest;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class StartIntentSenderForResult extends ActivityResultContract {
    public static final Companion Companion = new Companion(null);

    public static final class Companion {
        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        private Companion() {
        }
    }

    @Override
    public Intent createIntent(Context context, Object input) {
        return buildIntent(context, (IntentSenderRequest) input);
    }

    public Intent buildIntent(Context context, IntentSenderRequest input) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(input, "input");
        // The request travels as a Parcelable extra, so whatever handles this action must read it
        // back under the same extra key.
        Intent putExtra = new Intent("androidx.activity.result.contract.action.INTENT_SENDER_REQUEST").putExtra("androidx.activity.result.contract.extra.INTENT_SENDER_REQUEST", input);
        Intrinsics.checkNotNullExpressionValue(putExtra, "Intent(ACTION_INTENT_SEN\u2026NT_SENDER_REQUEST, input)");
        return putExtra;
    }

    @Override
    public ActivityResult parseResult(int resultCode, Intent intent) {
        // No result decoding happens here; the result code and the possibly null Intent pass
        // through unchanged.
        return new ActivityResult(resultCode, intent);
    }
}
