package app.ringtone;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.activity.result.ActivityResult;
import androidx.fragment.app.Fragment;

import app.support.AppLog;
import app.support.SoundSetter;

import app.activityresult.c_2;

import b6.g_2;
import b6.h_2;
import b6.l_2;
import b6.q_2;
import b6.u_2;

import app.arrays.f0_2;
import app.arrays.n_2;

import com.teltario.themeapp.R;

import java.io.InputStream;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import l6.b_2;

import o6.m_2;

/**
 * Six buttons each open an audio picker and store the chosen file through SoundSetter, using the
 * sound type and prefix that SOUNDS gives for that button's index.
 */
public final class RingtoneToolFragment extends Fragment {
    public static final Companion companion = new Companion(null);
    // Button index -> (sound type, file name prefix)
    private static final HashMap SOUNDS = f0_2.i(
            q_2.a(Integer.valueOf(0), q_2.a(Integer.valueOf(1), "test_ringtone_")),
            q_2.a(Integer.valueOf(1), q_2.a(Integer.valueOf(4), "test_alarm_")),
            q_2.a(Integer.valueOf(2), q_2.a(Integer.valueOf(2), "test_notification_")),
            q_2.a(Integer.valueOf(3), q_2.a(Integer.valueOf(9), "test_charging_")),
            q_2.a(Integer.valueOf(4), q_2.a(Integer.valueOf(3), "test_lock_")),
            q_2.a(Integer.valueOf(5), q_2.a(Integer.valueOf(5), "test_unlock_"))
    );

    /**
     * Each provider looks its button up in the fragment's view and yields null while v0() returns
     * no view, so every caller checks for null.
     */
    private final g_2 ringtoneButton = h_2.a(new RingtoneButtonProvider());

    private final g_2 alarmButton = h_2.a(new AlarmButtonProvider());

    private final g_2 notificationButton = h_2.a(new NotificationButtonProvider());

    private final g_2 chargingButton = h_2.a(new ChargingButtonProvider());

    private final g_2 lockButton = h_2.a(new LockButtonProvider());

    private final g_2 unlockButton = h_2.a(new UnlockButtonProvider());

    /**
     * Keys match the SOUNDS keys 0..5. A button index with no entry here gets no launcher, and its
     * click does nothing.
     */
    private final Map pickerLaunchers;

    public static final class Companion {
        public Companion(o6.g_2 marker) {
            this();
        }

        private Companion() {
        }
    }

    private final class RingtoneButtonProvider extends m_2 implements n6.a_2 {
        RingtoneButtonProvider() {
            super(0);
        }

        @Override
        public final Button b() {
            View view = RingtoneToolFragment.this.v0();
            return view != null ? (Button) view.findViewById(R.id.button_ringtone) : null;
        }
    }

    private final class AlarmButtonProvider extends m_2 implements n6.a_2 {
        AlarmButtonProvider() {
            super(0);
        }

        @Override
        public final Button b() {
            View view = RingtoneToolFragment.this.v0();
            return view != null ? (Button) view.findViewById(R.id.button_alarm) : null;
        }
    }

    private final class NotificationButtonProvider extends m_2 implements n6.a_2 {
        NotificationButtonProvider() {
            super(0);
        }

        @Override
        public final Button b() {
            View view = RingtoneToolFragment.this.v0();
            return view != null ? (Button) view.findViewById(R.id.button_notification) : null;
        }
    }

    private final class ChargingButtonProvider extends m_2 implements n6.a_2 {
        ChargingButtonProvider() {
            super(0);
        }

        @Override
        public final Button b() {
            View view = RingtoneToolFragment.this.v0();
            return view != null ? (Button) view.findViewById(R.id.button_charging) : null;
        }
    }

    private final class LockButtonProvider extends m_2 implements n6.a_2 {
        LockButtonProvider() {
            super(0);
        }

        @Override
        public final Button b() {
            View view = RingtoneToolFragment.this.v0();
            return view != null ? (Button) view.findViewById(R.id.button_lock) : null;
        }
    }

    private final class UnlockButtonProvider extends m_2 implements n6.a_2 {
        UnlockButtonProvider() {
            super(0);
        }

        @Override
        public final Button b() {
            View view = RingtoneToolFragment.this.v0();
            return view != null ? (Button) view.findViewById(R.id.button_unlock) : null;
        }
    }

    /**
     * All launchers are built during construction, so the map is complete before any click can
     * reach launchPicker.
     */
    public RingtoneToolFragment() {
        Iterable allEntries = SOUNDS.entrySet();
        o6.l_2.d(allEntries, "SOUNDS.entries");
        LinkedHashMap launchers = new LinkedHashMap(t6.j_2.d(f0_2.d(n_2.o(allEntries, 10)), 16));
        for (Map.Entry entry : (Iterable<Map.Entry>) allEntries) {
            o6.l_2.d(entry, "(key, value)");
            Integer key = (Integer) entry.getKey();
            l_2 value = (l_2) entry.getValue();
            // Each button gets its own picker whose result is saved as that button's sound type
            l_2 pair = q_2.a(key, T1(new c_2(), result -> onSoundPicked(value, this, key, (ActivityResult) result)));
            launchers.put(pair.c(), pair.d());
        }
        this.pickerLaunchers = launchers;
    }

    @Override // androidx.fragment.app.Fragment
    public void onViewCreated(View view, Bundle bundle) {
        o6.l_2.e(view, "view");
        super.onViewCreated(view, bundle);
        Button ringtoneButton = getRingtoneButton();
        if (ringtoneButton != null) {
            ringtoneButton.setOnClickListener(new View.OnClickListener() {
                @Override // android.view.View.OnClickListener
                public final void onClick(View view) {
                    RingtoneToolFragment.onRingtoneClick(RingtoneToolFragment.this, view);
                }
            });
        }
        Button alarmButton = getAlarmButton();
        if (alarmButton != null) {
            alarmButton.setOnClickListener(new View.OnClickListener() {
                @Override // android.view.View.OnClickListener
                public final void onClick(View view) {
                    RingtoneToolFragment.onAlarmClick(RingtoneToolFragment.this, view);
                }
            });
        }
        Button notificationButton = getNotificationButton();
        if (notificationButton != null) {
            notificationButton.setOnClickListener(new View.OnClickListener() {
                @Override // android.view.View.OnClickListener
                public final void onClick(View view) {
                    RingtoneToolFragment.onNotificationClick(RingtoneToolFragment.this, view);
                }
            });
        }
        Button chargingButton = getChargingButton();
        if (chargingButton != null) {
            chargingButton.setOnClickListener(new View.OnClickListener() {
                @Override // android.view.View.OnClickListener
                public final void onClick(View view) {
                    RingtoneToolFragment.onChargingClick(RingtoneToolFragment.this, view);
                }
            });
        }
        Button lockButton = getLockButton();
        if (lockButton != null) {
            lockButton.setOnClickListener(new View.OnClickListener() {
                @Override // android.view.View.OnClickListener
                public final void onClick(View view) {
                    RingtoneToolFragment.onLockClick(RingtoneToolFragment.this, view);
                }
            });
        }
        Button unlockButton = getUnlockButton();
        if (unlockButton != null) {
            unlockButton.setOnClickListener(new View.OnClickListener() {
                @Override // android.view.View.OnClickListener
                public final void onClick(View view) {
                    RingtoneToolFragment.onUnlockClick(RingtoneToolFragment.this, view);
                }
            });
        }
    }

    @Override // androidx.fragment.app.Fragment
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        o6.l_2.e(layoutInflater, "inflater");
        return layoutInflater.inflate(R.layout.ringtone_tool_layout, viewGroup, false);
    }

    private final Button getRingtoneButton() {
        return (Button) this.ringtoneButton.getValue();
    }

    private final Button getAlarmButton() {
        return (Button) this.alarmButton.getValue();
    }

    private final Button getNotificationButton() {
        return (Button) this.notificationButton.getValue();
    }

    private final Button getChargingButton() {
        return (Button) this.chargingButton.getValue();
    }

    private final Button getLockButton() {
        return (Button) this.lockButton.getValue();
    }

    private final Button getUnlockButton() {
        return (Button) this.unlockButton.getValue();
    }

    /**
     * Each click handler passes the SOUNDS key for its button: 0 ringtone, 1 alarm, 2
     * notification, 3 charging, 4 lock, 5 unlock.
     */
    private static final void onRingtoneClick(RingtoneToolFragment ringtoneToolFragment, View view) {
        o6.l_2.e(ringtoneToolFragment, "this$0");
        ringtoneToolFragment.launchPicker(0);
    }

    private static final void onAlarmClick(RingtoneToolFragment ringtoneToolFragment, View view) {
        o6.l_2.e(ringtoneToolFragment, "this$0");
        ringtoneToolFragment.launchPicker(1);
    }

    private static final void onNotificationClick(RingtoneToolFragment ringtoneToolFragment, View view) {
        o6.l_2.e(ringtoneToolFragment, "this$0");
        ringtoneToolFragment.launchPicker(2);
    }

    private static final void onChargingClick(RingtoneToolFragment ringtoneToolFragment, View view) {
        o6.l_2.e(ringtoneToolFragment, "this$0");
        ringtoneToolFragment.launchPicker(3);
    }

    private static final void onLockClick(RingtoneToolFragment ringtoneToolFragment, View view) {
        o6.l_2.e(ringtoneToolFragment, "this$0");
        ringtoneToolFragment.launchPicker(4);
    }

    private static final void onUnlockClick(RingtoneToolFragment ringtoneToolFragment, View view) {
        o6.l_2.e(ringtoneToolFragment, "this$0");
        ringtoneToolFragment.launchPicker(5);
    }

    /**
     * A cancelled pick gives no intent or no data, so uri stays null and the pick is only logged.
     * Nothing is saved when the fragment has no context.
     */
    private static final void onSoundPicked(l_2 sound, RingtoneToolFragment ringtoneToolFragment, Integer key, ActivityResult result) {
        try {
            o6.l_2.e(sound, "$value");
            o6.l_2.e(ringtoneToolFragment, "this$0");
            o6.l_2.e(key, "$key");
            Intent intent = result.a();
            Uri uri;
            if (intent != null) {
                uri = intent.getData();
            } else {
                uri = null;
            }
            // Logged before the null check, so cancelled picks also appear, as "Select null for
            // ...".
            AppLog.debug(AppLog.LogTag.SoundUtils, "Select " + uri + " for " + ((String) sound.d()));
            if (uri != null) {
                Context context = ringtoneToolFragment.Q();
                ContentResolver contentResolver;
                InputStream inputStream;
                if (context != null && (contentResolver = context.getContentResolver()) != null) {
                    // openInputStream can throw the checked FileNotFoundException. The outer catch
                    // lets it leave the lambda undeclared.
                    inputStream = contentResolver.openInputStream(uri);
                } else {
                    inputStream = null;
                }
                if (inputStream != null) {
                    // The stream goes to b_2.a on both paths. On failure the original throwable is
                    // passed along and rethrown; on success null is passed.
                    try {
                        // Passes the button index, not the sound type; saveSound looks the type up
                        // again in SOUNDS.
                        ringtoneToolFragment.saveSound(key, inputStream);
                        u_2 unit = u_2.a;
                    } catch (Throwable th) {
                        try {
                            throw th;
                        } finally {
                            b_2.a(inputStream, th);
                        }
                    }
                    b_2.a(inputStream, null);
                }
            }
        } catch (Throwable th) {
            throw rethrow(th);
        }
    }

    /**
     * An index with no launcher is ignored. The intent asks for content from external audio media.
     */
    private final void launchPicker(int i) {
        androidx.activity.result.b_2 launcher = (androidx.activity.result.b_2) this.pickerLaunchers.get(Integer.valueOf(i));
        if (launcher != null) {
            launcher.a(new Intent("android.intent.action.GET_CONTENT", MediaStore.Audio.Media.EXTERNAL_CONTENT_URI));
        }
    }

    /**
     * An index missing from SOUNDS saves nothing.
     */
    private final void saveSound(int i, InputStream inputStream) {
        l_2 sound = (l_2) SOUNDS.get(i);
        if (sound != null) {
            int soundType = ((Number) sound.a()).intValue();
            String prefix = (String) sound.b();
            Context context = Q();
            // The name is the current epoch milliseconds in base 16, for example 1700000000000
            // gives "18bcfe56800". Two picks in the same millisecond get the same name.
            String fileName = Long.toString(System.currentTimeMillis(), w6.a_2.a(16));
            o6.l_2.d(fileName, "toString(this, checkRadix(radix))");
            SoundSetter.setSound(context, false, inputStream, soundType, fileName, prefix);
        }
    }

    // Rethrows a checked exception without declaring it
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast is unchecked, so the original throwable is thrown unchanged. The method never
        // returns; its return type only lets callers write "throw rethrow(th)".
        throw (T) thrown;
    }
}
