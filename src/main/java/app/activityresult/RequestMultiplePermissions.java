/*
 * Builds the permission-request Intent for an array of permission names and maps the reply to a
 * name-to-granted map. createIntent and getSynchronousResult cast the generic input to String[]
 * and forward to buildIntent and checkPermissions, while the companion's createIntent holds the
 * action and extra keys. checkPermissions can answer without launching when every permission is
 * already held. parseResult decodes the reply using the same permissions extra key plus a
 * grant-results extra.
 */
package app.activityresult;

import android.content.Context;
import android.content.Intent;

import androidx.core.content.ContextCompat;

import kotlin.Pair;
import kotlin.TuplesKt;
import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import kotlin.ranges.RangesKt;

public final class RequestMultiplePermissions extends ActivityResultContract {
    public static final Companion Companion = new Companion(null);

    public static final class Companion {
        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        private Companion() {
        }

        public final Intent createIntent(String[] input) {
            Intrinsics.checkNotNullParameter(input, "input");
            Intent putExtra = new Intent("androidx.activity.result.contract.action.REQUEST_PERMISSIONS").putExtra("androidx.activity.result.contract.extra.PERMISSIONS", input);
            Intrinsics.checkNotNullExpressionValue(putExtra, "Intent(ACTION_REQUEST_PE\u2026EXTRA_PERMISSIONS, input)");
            return putExtra;
        }
    }

    @Override
    public Intent createIntent(Context context, Object permissions) {
        // An input that is not a String[] fails here with a ClassCastException.
        return buildIntent(context, (String[]) permissions);
    }

    @Override
    public ActivityResultContract.SynchronousResult getSynchronousResult(Context context, Object permissions) {
        return checkPermissions(context, (String[]) permissions);
    }

    public Intent buildIntent(Context context, String[] input) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(input, "input");
        return Companion.createIntent(input);
    }

    public ActivityResultContract.SynchronousResult checkPermissions(Context context, String[] input) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(input, "input");
        // An empty request is answered at once with an empty map, so nothing is launched.
        if (input.length == 0) {
            return new ActivityResultContract.SynchronousResult(MapsKt.emptyMap());
        }
        for (String str : input) {
            // Zero is PERMISSION_GRANTED; a single missing permission returns null, which makes
            // the caller launch the full request.
            if (ContextCompat.checkSelfPermission(context, str) != 0) {
                return null;
            }
        }
        // Capacity is sized from the input count but never below 16; duplicate names collapse to
        // one key, and LinkedHashMap keeps request order.
        int capacity = RangesKt.coerceAtLeast(MapsKt.mapCapacity(input.length), 16);
        LinkedHashMap linkedHashMap = new LinkedHashMap(capacity);
        for (String str2 : input) {
            Pair pair = TuplesKt.to(str2, true);
            linkedHashMap.put(pair.getFirst(), pair.getSecond());
        }
        return new ActivityResultContract.SynchronousResult(linkedHashMap);
    }

    @Override
    public Map parseResult(int resultCode, Intent intent) {
        // -1 is Activity.RESULT_OK; any other code, such as a cancel, yields an empty map, as does
        // a missing Intent or either missing extra.
        if (resultCode != -1) {
            return MapsKt.emptyMap();
        }
        if (intent == null) {
            return MapsKt.emptyMap();
        }
        String[] stringArrayExtra = intent.getStringArrayExtra("androidx.activity.result.contract.extra.PERMISSIONS");
        int[] intArrayExtra = intent.getIntArrayExtra("androidx.activity.result.contract.extra.PERMISSION_GRANT_RESULTS");
        if (intArrayExtra != null && stringArrayExtra != null) {
            ArrayList arrayList = new ArrayList(intArrayExtra.length);
            for (int grantResult : intArrayExtra) {
                arrayList.add(Boolean.valueOf(grantResult == 0));
            }
            // zip pairs names and results by index and stops at the shorter list, and dropping
            // null names shifts later pairings; for example [CAMERA, RECORD_AUDIO] with [0, -1]
            // gives {CAMERA=true, RECORD_AUDIO=false}, and a repeated name keeps its last result.
            return MapsKt.toMap(CollectionsKt.zip(ArraysKt.filterNotNull(stringArrayExtra), arrayList));
        }
        return MapsKt.emptyMap();
    }
}
