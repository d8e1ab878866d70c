/*
 * Supplies a prefixed log tag and two helpers that complete a pending worker future, one with a
 * failure result and the other with a retry result.
 */
package app.work.constraints;

import androidx.work.ListenableWorker;
import androidx.work.Logger;
import androidx.work.impl.utils.futures.SettableFuture;

import kotlin.jvm.internal.Intrinsics;

public abstract class ConstraintTrackingKt {
    private static final String TAG;

    static {
        // The tag is built once at class load and shared by every getTag call.
        String tag = Logger.tagWithPrefix("ConstraintTrkngWrkr");
        Intrinsics.checkNotNullExpressionValue(tag, "tagWithPrefix(\"ConstraintTrkngWrkr\")");
        TAG = tag;
    }

    public static final String getTag() {
        return TAG;
    }

    /**
     * Both public checks pass the same future to private helpers that differ only in the value
     * they pass to set.
     */
    public static final boolean isNotRoamingRequired(SettableFuture matchesNotRoaming) {
        return matchesNotRoaming(matchesNotRoaming);
    }

    public static final boolean isUnmeteredRequired(SettableFuture matchesUnmetered) {
        return matchesUnmetered(matchesUnmetered);
    }

    private static final boolean matchesNotRoaming(SettableFuture future) {
        // set returns true only if this call completed the future; a future that is already done
        // keeps its first value and returns false.
        return future.set(ListenableWorker.Result.failure());
    }

    private static final boolean matchesUnmetered(SettableFuture future) {
        return future.set(ListenableWorker.Result.retry());
    }
}
