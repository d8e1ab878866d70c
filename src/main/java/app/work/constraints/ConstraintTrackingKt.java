package app.work.constraints;

import o6.Intrinsics;

import t0.i_2;

public abstract class ConstraintTrackingKt {
    private static final String TAG;

    static {
        // The prefixed tag is built once, when the class loads, and shared by every caller of
        // getTag.
        String tag = i_2.i("ConstraintTrkngWrkr");
        Intrinsics.d(tag, "tagWithPrefix(\"ConstraintTrkngWrkr\")");
        TAG = tag;
    }

    public static final String getTag() {
        return TAG;
    }

    /**
     * Both public checks pass the same future to private helpers that differ only in the value
     * they pass to p.
     */
    public static final boolean isNotRoamingRequired(androidx.work.impl.utils.futures.c_2 matchesNotRoaming) {
        return matchesNotRoaming(matchesNotRoaming);
    }

    public static final boolean isUnmeteredRequired(androidx.work.impl.utils.futures.c_2 matchesUnmetered) {
        return matchesUnmetered(matchesUnmetered);
    }

    private static final boolean matchesNotRoaming(androidx.work.impl.utils.futures.c_2 future) {
        return future.p(androidx.work.c_2.a_2.a());
    }

    private static final boolean matchesUnmetered(androidx.work.impl.utils.futures.c_2 future) {
        return future.p(androidx.work.c_2.a_2.b());
    }
}
