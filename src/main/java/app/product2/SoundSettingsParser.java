/*
 * Reads one JSON object of sound names into a SoundSettings holder, which can then be flattened
 * into a string map. readItem walks the object's keys, hands each of the six known keys to
 * readString, stores the value through the matching setter and skips any other value. toMap later
 * turns the six fields into fixed, prefixed map keys and leaves out null and empty values.
 */
package app.product2;

import android.util.JsonReader;

import app.support.AppLog;

import java.util.HashMap;

import kotlin.Pair;
import kotlin.TuplesKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class SoundSettingsParser extends BaseJsonParser<SoundSettingsParser.SoundSettings> {
    @Override
    public SoundSettings readItem(JsonReader reader) {

        // A null reader yields null; this is the only case where the caller gets no SoundSettings
        // back.
        if (reader == null) {
            return null;
        }

        // Mask 63 is binary 111111, so all six bits are set and every field starts as null; keys
        // missing from the JSON therefore stay null.
        SoundSettings result = new SoundSettings(null, null, null, null, null, null, 63, null);

        // Any exception is logged and swallowed, and the partly filled result is still returned:
        // fields read before the failure keep their values and the rest stay null.
        try {
            reader.beginObject();
            // 開始 parse Object
            while (reader.hasNext()) {
                String name = BaseJsonParser.accessReadName(this, reader);
                if (name != null) {
                    // A key that appears twice is stored twice, so the later value wins.
                    switch (name) {
                        case "ringtone": {
                            result.setRingtone(readString(reader, name));
                            break;
                        }
                        case "alarm": {
                            result.setAlarm(readString(reader, name));
                            break;
                        }
                        case "notification": {
                            result.setNotification(readString(reader, name));
                            break;
                        }
                        case "charging": {
                            result.setCharging(readString(reader, name));
                            break;
                        }
                        case "lock": {
                            result.setLock(readString(reader, name));
                            break;
                        }
                        case "unlock": {
                            result.setUnlock(readString(reader, name));
                            break;
                        }
                        // The value of an unknown key has to be consumed here, otherwise the next
                        // loop step would meet a value where it expects a name.
                        default:
                            skipValue(reader);
                            break;
                    }
                }
            }
            reader.endObject();
            // 結束 parse Object
        } catch (final Exception e) {
            // 僅標記錯誤，不向外傳遞
            AppLog.errorWithThrowable(AppLog.LogTag.OnlineDataParser, e.getMessage(), e);
        }

        return result;
    }

    /**
     * Mutable holder of six optional sound names; equals and hashCode cover all six fields and
     * treat two nulls as equal.
     */
    public static final class SoundSettings {

        private String ringtone, alarm, notification, charging, lock, unlock;

        // Each set bit of mask replaces the matching argument with its default (null)
        public SoundSettings(String ringtone, String alarm, String notification, String charging, String lock, String unlock,
                             int mask, DefaultConstructorMarker marker) {
            // Worked example: mask 5 (binary 101) sets bits 1 and 4, so ringtone and notification
            // become null while the other four arguments pass through unchanged.
            this((mask & 1) != 0 ? null : ringtone, (mask & 2) != 0 ? null : alarm, (mask & 4) != 0 ? null : notification,
                    (mask & 8) != 0 ? null : charging, (mask & 0x10) != 0 ? null : lock, (mask & 0x20) != 0 ? null : unlock);
        }

        public SoundSettings(String ringtone, String alarm, String notification, String charging, String lock, String unlock) {
            this.ringtone = ringtone;
            this.alarm = alarm;
            this.notification = notification;
            this.charging = charging;
            this.lock = lock;
            this.unlock = unlock;
        }

        public void setAlarm(String alarm) {
            this.alarm = alarm;
        }

        public void setCharging(String charging) {
            this.charging = charging;
        }

        public void setLock(String lock) {
            this.lock = lock;
        }

        public void setNotification(String notification) {
            this.notification = notification;
        }

        public void setRingtone(String ringtone) {
            this.ringtone = ringtone;
        }

        public void setUnlock(String unlock) {
            this.unlock = unlock;
        }

        /**
         * Builds a new raw HashMap on each call, keyed by fixed prefixed names, with only the
         * fields that hold text.
         */
        public HashMap toMap() {
            HashMap<String, String> map = new HashMap<>();
            for (Pair pair : new Pair[]{
                    TuplesKt.to("asus_sound_ringtone", ringtone),
                    TuplesKt.to("asus_sound_alarm", alarm),
                    TuplesKt.to("asus_sound_notification", notification),
                    TuplesKt.to("asus_sound_charging", charging),
                    TuplesKt.to("asus_sound_lock", lock),
                    TuplesKt.to("asus_sound_unlock", unlock)
            }) {
                String key = (String) pair.component1();
                String value = (String) pair.component2();
                // Null and empty strings are both dropped: with ringtone "" and alarm "x" the map
                // holds only the alarm key, so callers never see an empty value.
                if (value != null) {
                    if (value.length() <= 0) value = null;
                    if (value != null) {
                        map.put(key, value);
                    }
                }
            }
            return map;
        }

        @Override
        public boolean equals(Object result) {
            if (this == result) return true;
            if (!(result instanceof SoundSettings)) return false;

            SoundSettings other = (SoundSettings) result;
            if (!Intrinsics.areEqual(ringtone, other.ringtone)) return false;
            if (!Intrinsics.areEqual(alarm, other.alarm)) return false;
            if (!Intrinsics.areEqual(notification, other.notification)) return false;
            if (!Intrinsics.areEqual(charging, other.charging)) return false;
            if (!Intrinsics.areEqual(lock, other.lock)) return false;
            if (!Intrinsics.areEqual(unlock, other.unlock)) return false;

            return true;
        }

        @Override
        public int hashCode() {
            // Combines the fields in declaration order with factor 31; null fields add 0, which
            // keeps it consistent with the null-tolerant equals.
            int result = ringtone == null ? 0 : ringtone.hashCode();
            result = result * 31 + (alarm == null ? 0 : alarm.hashCode());
            result = result * 31 + (notification == null ? 0 : notification.hashCode());
            result = result * 31 + (charging == null ? 0 : charging.hashCode());
            result = result * 31 + (lock == null ? 0 : lock.hashCode());
            result = result * 31 + (unlock == null ? 0 : unlock.hashCode());
            return result;
        }

        @Override
        public String toString() {
            // Prints every field, nulls included, under the label Result.
            return "Result("
                    + "ringtone=" + this.ringtone + ", "
                    + "alarm=" + this.alarm + ", "
                    + "notification=" + this.notification + ", "
                    + "charging=" + this.charging + ", "
                    + "lock=" + this.lock + ", "
                    + "unlock=" + this.unlock
                    + ")";
        }
    }
}
