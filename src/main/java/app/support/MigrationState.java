/*
 * Keeps flags in the private shared preferences "storage_migration": a boolean for the promotion
 * page and one int under STATE. The migration setters all write that same key, so each one
 * overwrites the previous state. Writes go through apply, which stores asynchronously.
 */
package app.support;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Progress of the move from the legacy shared folder into app storage, and whether the
 * promotion page was shown.
 */
public final class MigrationState {
    private static final String STATE = "state";
    /**
     * A state that was never written reads as 0, which is none of these values.
     */
    private static final int PROGRESSING = 1, DONE = 2, FAILED = 3;

    private MigrationState() {
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("storage_migration", Context.MODE_PRIVATE);
    }

    public static boolean isPromotionShown(Context context) {
        return prefs(context).getBoolean("promotion_shown", false);
    }

    public static void setPromotionShown(Context context) {
        // Only ever set to true here; no method resets it.
        prefs(context).edit().putBoolean("promotion_shown", true).apply();
    }

    public static boolean isMigrationDone(Context context) {
        // A FAILED or unwritten state counts as not done.
        return prefs(context).getInt(STATE, 0) == DONE;
    }

    public static void setMigrationDone(Context context) {
        prefs(context).edit().putInt(STATE, DONE).apply();
    }

    public static boolean isMigrationProgressing(Context context) {
        // Also false after setMigrationDone or setMigrationFailed has replaced the state.
        return prefs(context).getInt(STATE, 0) == PROGRESSING;
    }

    public static void setMigrationProgressing(Context context) {
        prefs(context).edit().putInt(STATE, PROGRESSING).apply();
    }

    public static void setMigrationFailed(Context context) {
        prefs(context).edit().putInt(STATE, FAILED).apply();
    }
}
