/*
 * Reads and writes individual keys in the platform's Global, Secure and System settings tables for
 * sounds, recording types, display and clock options, and a few one-time flags. Public methods
 * turn a Context into a ContentResolver, return a neutral value or do nothing when that is not
 * possible, and delegate to private get and put wrappers. Those wrappers catch every exception,
 * log it with the key, and fall back to the caller's default or skip the write, so a settings
 * failure never reaches callers. The class holds no state and is reached through the single
 * INSTANCE.
 */
package app.support;

import android.content.ContentResolver;
import android.content.Context;
import android.provider.Settings;

/**
 * System settings tool.
 */
public final class SystemSettings {

    public static final SystemSettings INSTANCE = new SystemSettings();

    /**
     * Static, so it can be called without INSTANCE; it writes 1 for enabled and 0 for disabled
     * into the same secure key that isBigClockEnabled reads.
     */
    public static final void setBigClockEnabled(Context context, boolean enabled) {
        ContentResolver contentResolver = context != null ? context.getContentResolver() : null;
        if (contentResolver == null) return;

        INSTANCE.putSecureInt(contentResolver, "asus_big_clock_enable", enabled ? 1 : 0);
    }

    private SystemSettings() {
    }

    /**
     * Maps sound type codes to Global setting keys. Only the four listed codes have keys; any
     * other code yields null, which makes getSound return null and setSound do nothing.
     */
    public final String getSoundKey(int type) {
        switch (type) {
            case 9:
                return "charging_started_sound";
            case 7:
                return "wireless_charging_started_sound";
            case 5:
                return "unlock_sound";
            case 3:
                return "lock_sound";
            default:
                return null;
        }
    }

    private final String getGlobalString(ContentResolver contentResolver, String key) {
        String shouldBe = null;

        // Any failure is logged and null is returned, the same result as an absent key.
        try {
            shouldBe = Settings.Global.getString(contentResolver, key);
        } catch (Exception e) {
            AppLog.errorWithThrowable(AppLog.LogTag.SettingsUtils, "Fail to get Settings.Global " + key + ". " + e.getMessage(), e);
        }

        return shouldBe;
    }

    private final int getSecureInt(ContentResolver contentResolver, String key, int defaultValue) {
        int value = defaultValue;

        try {
            // With a default supplied, getInt returns that default when the key is absent or not a
            // number; other failures are logged and also give the default.
            value = Settings.Secure.getInt(contentResolver, key, defaultValue);
        } catch (Exception e) {
            AppLog.errorWithThrowable(AppLog.LogTag.SettingsUtils, "Fail to get Settings.Secure " + key + ". " + e.getMessage(), e);
        }

        return value;
    }

    private final int getSystemInt(ContentResolver contentResolver, String key, int defaultValue) {
        int value = defaultValue;

        try {
            value = Settings.System.getInt(contentResolver, key, defaultValue);
        } catch (Exception e) {
            AppLog.errorWithThrowable(AppLog.LogTag.SettingsUtils, "Fail to get Settings.System " + key + ". " + e.getMessage(), e);
        }

        return value;
    }

    private final void putGlobalString(ContentResolver contentResolver, String key, String value) {
        try {
            Settings.Global.putString(contentResolver, key, value);
        } catch (Exception e) {
            AppLog.errorWithThrowable(AppLog.LogTag.SettingsUtils, "Fail to set Settings.Global " + key + " to " + value + ". " + e.getMessage(), e);
        }
    }

    private final void putSecureInt(ContentResolver contentResolver, String key, int value) {
        try {
            // If the write throws, for example for lack of the permission to write secure
            // settings, the exception is logged and the value is not stored.
            Settings.Secure.putInt(contentResolver, key, value);
        } catch (Exception e) {
            AppLog.errorWithThrowable(AppLog.LogTag.SettingsUtils, "Fail to set Settings.Secure " + key + " to " + value + ". " + e.getMessage(), e);
        }
    }

    private final void putSystemInt(ContentResolver contentResolver, String key, int value) {
        try {
            Settings.System.putInt(contentResolver, key, value);
        } catch (Exception e) {
            AppLog.errorWithThrowable(AppLog.LogTag.SettingsUtils, "Fail to set Settings.System " + key + ". " + e.getMessage(), e);
        }
    }

    public final String getSound(Context context, int type) {
        String key = getSoundKey(type);
        if (key == null) return null;

        ContentResolver contentResolver = context != null ? context.getContentResolver() : null;

        // A null context or resolver gives null, the same result as an unset key.
        return contentResolver != null ? getGlobalString(contentResolver, key) : null;
    }

    public final String getRecordType(Context context, int type) {
        // The key is built from the type number, so any int is accepted; for example, type 2 reads
        // the key ending in 2.
        String key = "asus_record_type_" + type;
        ContentResolver contentResolver = context != null ? context.getContentResolver() : null;

        return contentResolver != null ? getGlobalString(contentResolver, key) : null;
    }

    public final boolean isDisplayCutoutHidden(Context context) {
        ContentResolver contentResolver = null;
        boolean result = false;

        if (context != null) {
            contentResolver = context.getContentResolver();
            // True only when the stored secure value is exactly 1; an unset key defaults to 0 and
            // reads as false.
            result = contentResolver != null && 1 == getSecureInt(contentResolver, "hide_display_cutout", 0);
        }

        return result;
    }

    public final boolean isAlarmAlertSet(Context context) {
        ContentResolver contentResolver = null;
        boolean result = false;

        if (context != null) {
            contentResolver = context.getContentResolver();
            // Holds whether the flag is still 0, either stored as 0 or unset through the default.
            result = contentResolver != null && getSystemInt(contentResolver, "alarm_alert_set", 0) == 0;
        }

        // Inverted on return, so the method gives true for any nonzero value and also when the
        // context or resolver is null, and false only for 0 or an unset key.
        return !result;
    }

    public final boolean isArMissionCompleted(Context context) {
        ContentResolver contentResolver = null;
        boolean result = false;

        if (context != null) {
            contentResolver = context.getContentResolver();
            result = contentResolver != null && 1 == getSystemInt(contentResolver, "ar_mission_completed", 0);
        }

        return result;
    }

    public final boolean isAnalyticsEnabled(Context context) {
        ContentResolver contentResolver = null;
        boolean result = false;

        if (context != null) {
            contentResolver = context.getContentResolver();
            // Unlike the other flags, the default here is 1, so an unset key counts as enabled;
            // only a stored value other than 1 turns it off.
            result = contentResolver != null && 1 == getSecureInt(contentResolver, "asus_analytics_uexperience", 1);
        }

        return result;
    }

    public final boolean isBigClockEnabled(Context context) {
        ContentResolver contentResolver = null;
        boolean result = false;

        if (context != null) {
            contentResolver = context.getContentResolver();
            result = contentResolver != null && 1 == getSecureInt(contentResolver, "asus_big_clock_enable", 0);
        }

        return result;
    }

    public final boolean isBigClockShown(Context context) {
        ContentResolver contentResolver = null;
        boolean result = false;

        if (context != null) {
            contentResolver = context.getContentResolver();
            result = contentResolver != null && 1 == getSecureInt(contentResolver, "asus_big_clock_shown", 0);
        }

        return result;
    }

    public final boolean isNotificationSoundSet(Context context) {
        ContentResolver contentResolver = null;
        boolean result = false;

        if (context != null) {
            contentResolver = context.getContentResolver();
            result = contentResolver != null && getSystemInt(contentResolver, "notification_sound_set", 0) == 0;
        }

        // Same inversion as isAlarmAlertSet: true for any nonzero value or a null context, false
        // for 0 or unset.
        return !result;
    }

    public final boolean isRingtoneSet(Context context) {
        ContentResolver contentResolver = null;
        boolean result = false;

        if (context != null) {
            contentResolver = context.getContentResolver();

            SystemSettings settings = INSTANCE;
            // Both ringtone flags must be nonzero; if either is unset or 0, the result is false.
            // The calls go through INSTANCE, which is this same stateless object.
            result = contentResolver != null && (settings.getSystemInt(contentResolver, "ringtone_set", 0) != 0 && settings.getSystemInt(contentResolver, "ringtone_2_set", 0) != 0);
        }

        return result;
    }

    public final void setAlarmAlertSet(Context context) {
        ContentResolver contentResolver = context != null ? context.getContentResolver() : null;
        if (contentResolver == null) return;

        // Only ever writes 1; no method here sets this flag back to 0.
        putSystemInt(contentResolver, "alarm_alert_set", 1);
    }

    public final void setSound(Context context, int type, String value) {
        String key = getSoundKey(type);
        if (key == null) return;

        ContentResolver contentResolver = context != null ? context.getContentResolver() : null;
        if (contentResolver == null) return;

        // A null value is passed straight through to Settings.Global.putString.
        INSTANCE.putGlobalString(contentResolver, key, value);
    }

    public final void setRecordType(Context context, int type, String value) {
        String key = "asus_record_type_" + type;

        ContentResolver contentResolver = context != null ? context.getContentResolver() : null;
        if (contentResolver == null) return;

        // Uses the same type-numbered key as getRecordType, so a value written here reads back
        // there.
        putGlobalString(contentResolver, key, value);
    }

    public final void setNotificationSoundSet(Context context) {
        ContentResolver contentResolver = context != null ? context.getContentResolver() : null;
        if (contentResolver == null) return;

        putSystemInt(contentResolver, "notification_sound_set", 1);
    }

    public final void setRingtoneSet(Context context) {
        ContentResolver contentResolver = context != null ? context.getContentResolver() : null;
        if (contentResolver == null) return;

        SystemSettings settings = INSTANCE;
        // Sets both flags that isRingtoneSet requires; if the first write fails, it is logged and
        // the second is still attempted.
        settings.putSystemInt(contentResolver, "ringtone_set", 1);
        settings.putSystemInt(contentResolver, "ringtone_2_set", 1);
    }
}
