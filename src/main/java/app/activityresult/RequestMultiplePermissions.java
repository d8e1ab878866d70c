package app.activityresult;

import android.content.Context;
import android.content.Intent;

import b6.l_2;
import b6.q_2;

import app.arrays.f0_2;
import app.arrays.h_2;
import app.arrays.n_2;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import o6.DefaultConstructorMarker;
import o6.Intrinsics;

import t6.j_2;

public final class RequestMultiplePermissions extends ActivityResultContract {
    public static final Companion Companion = new Companion(null);

    public static final class Companion {
        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        private Companion() {
        }

        public final Intent createIntent(String[] input) {
            Intrinsics.e(input, "input");
            // The action and extra names must match the keys read back in parseResult.
            Intent putExtra = new Intent("androidx.activity.result.contract.action.REQUEST_PERMISSIONS").putExtra("androidx.activity.result.contract.extra.PERMISSIONS", input);
            Intrinsics.d(putExtra, "Intent(ACTION_REQUEST_PE\u2026EXTRA_PERMISSIONS, input)");
            return putExtra;
        }
    }

    @Override
    public Intent createIntent(Context context, Object permissions) {
        return buildIntent(context, (String[]) permissions);
    }

    @Override
    public ActivityResultContract.SynchronousResult getSynchronousResult(Context context, Object permissions) {
        return checkPermissions(context, (String[]) permissions);
    }

    public Intent buildIntent(Context context, String[] input) {
        Intrinsics.e(context, "context");
        Intrinsics.e(input, "input");
        return Companion.createIntent(input);
    }

    public ActivityResultContract.SynchronousResult checkPermissions(Context context, String[] input) {
        Intrinsics.e(context, "context");
        Intrinsics.e(input, "input");
        // An empty request is answered at once, without checking any permission.
        if (input.length == 0) {
            return new ActivityResultContract.SynchronousResult(f0_2.g());
        }
        for (String str : input) {
            // A single permission that does not return 0 makes the whole result null. Partial
            // grants are never answered synchronously.
            if (androidx.core.content.a_2.a(context, str) != 0) {
                return null;
            }
        }
        int capacity = j_2.d(f0_2.d(input.length), 16);
        LinkedHashMap linkedHashMap = new LinkedHashMap(capacity);
        // Every permission reaching this loop passed the check above, so each is paired with true.
        // LinkedHashMap keeps request order.
        for (String str2 : input) {
            l_2 pair = q_2.a(str2, true);
            linkedHashMap.put(pair.c(), pair.d());
        }
        return new ActivityResultContract.SynchronousResult(linkedHashMap);
    }

    @Override
    public Map parseResult(int resultCode, Intent intent) {
        // -1 is Activity.RESULT_OK. Any other code, including a cancelled request, gives no
        // per-permission answers.
        if (resultCode != -1) {
            return f0_2.g();
        }
        if (intent == null) {
            return f0_2.g();
        }
        String[] stringArrayExtra = intent.getStringArrayExtra("androidx.activity.result.contract.extra.PERMISSIONS");
        int[] intArrayExtra = intent.getIntArrayExtra("androidx.activity.result.contract.extra.PERMISSION_GRANT_RESULTS");
        // Both extras are needed to pair names with results. If either is missing, no answers are
        // reported.
        if (intArrayExtra != null && stringArrayExtra != null) {
            ArrayList arrayList = new ArrayList(intArrayExtra.length);
            for (int grantResult : intArrayExtra) {
                // 0 is PackageManager.PERMISSION_GRANTED, so every other code is reported as
                // denied.
                arrayList.add(Boolean.valueOf(grantResult == 0));
            }
            return f0_2.o(n_2.a0(h_2.q(stringArrayExtra), arrayList));
        }
        return f0_2.g();
    }
}
