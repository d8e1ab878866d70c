/*
 * Lets the user pick an audio file for six sound slots (ringtone, alarm, notification, charging,
 * lock, unlock) and passes the chosen stream to SoundSetter. The constructor registers one
 * activity-result launcher per SOUNDS key, and onViewCreated wires each button to launchPicker
 * with the matching index. launchPicker starts a GET_CONTENT picker over external audio. When a
 * result returns, onSoundPicked opens the URI, and saveSound looks the index up in SOUNDS again to
 * get the sound type and file name prefix. Indices 0 to 5 link buttons, launchers and SOUNDS
 * entries, so all three must stay in step.
 */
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

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import kotlin.Pair;
import kotlin.TuplesKt;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.io.CloseableKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.ranges.RangesKt;


import com.teltario.themeapp.R;

import java.io.InputStream;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;


public final class RingtoneToolFragment extends Fragment {
    public static final Companion companion = new Companion(null);
    // Button index -> (sound type, file name prefix)
    private static final HashMap SOUNDS = MapsKt.hashMapOf(
            TuplesKt.to(Integer.valueOf(0), TuplesKt.to(Integer.valueOf(1), "test_ringtone_")),
            TuplesKt.to(Integer.valueOf(1), TuplesKt.to(Integer.valueOf(4), "test_alarm_")),
            TuplesKt.to(Integer.valueOf(2), TuplesKt.to(Integer.valueOf(2), "test_notification_")),
            TuplesKt.to(Integer.valueOf(3), TuplesKt.to(Integer.valueOf(9), "test_charging_")),
            TuplesKt.to(Integer.valueOf(4), TuplesKt.to(Integer.valueOf(3), "test_lock_")),
            TuplesKt.to(Integer.valueOf(5), TuplesKt.to(Integer.valueOf(5), "test_unlock_"))
    );

    /**
     * Maps each button index to the ActivityResultLauncher registered for it; it is filled once in
     * the constructor and afterwards only read by launchPicker.
     */
    private final Map pickerLaunchers;

    public static final class Companion {
        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        private Companion() {
        }
    }

    /**
     * Looks the ringtone button up in the current view each time it is invoked; the five providers
     * below do the same for their own button ids.
     */
    private final class RingtoneButtonProvider extends Lambda implements Function0 {
        RingtoneButtonProvider() {
            super(0);
        }

        @Override
        public final Button invoke() {
            View view = RingtoneToolFragment.this.getView();
            return view != null ? (Button) view.findViewById(R.id.button_ringtone) : null;
        }
    }

    private final class AlarmButtonProvider extends Lambda implements Function0 {
        AlarmButtonProvider() {
            super(0);
        }

        @Override
        public final Button invoke() {
            View view = RingtoneToolFragment.this.getView();
            return view != null ? (Button) view.findViewById(R.id.button_alarm) : null;
        }
    }

    private final class NotificationButtonProvider extends Lambda implements Function0 {
        NotificationButtonProvider() {
            super(0);
        }

        @Override
        public final Button invoke() {
            View view = RingtoneToolFragment.this.getView();
            return view != null ? (Button) view.findViewById(R.id.button_notification) : null;
        }
    }

    private final class ChargingButtonProvider extends Lambda implements Function0 {
        ChargingButtonProvider() {
            super(0);
        }

        @Override
        public final Button invoke() {
            View view = RingtoneToolFragment.this.getView();
            return view != null ? (Button) view.findViewById(R.id.button_charging) : null;
        }
    }

    private final class LockButtonProvider extends Lambda implements Function0 {
        LockButtonProvider() {
            super(0);
        }

        @Override
        public final Button invoke() {
            View view = RingtoneToolFragment.this.getView();
            return view != null ? (Button) view.findViewById(R.id.button_lock) : null;
        }
    }

    private final class UnlockButtonProvider extends Lambda implements Function0 {
        UnlockButtonProvider() {
            super(0);
        }

        @Override
        public final Button invoke() {
            View view = RingtoneToolFragment.this.getView();
            return view != null ? (Button) view.findViewById(R.id.button_unlock) : null;
        }
    }

    /**
     * All launchers are registered while the fragment is being constructed, which meets the
     * AndroidX rule that registerForActivityResult be called before the fragment is created;
     * registering later, such as inside a click handler, throws.
     */
    public RingtoneToolFragment() {
        Iterable allEntries = SOUNDS.entrySet();
        Intrinsics.checkNotNullExpressionValue(allEntries, "SOUNDS.entries");
        // Sizes the map from the entry count: SOUNDS has six entries, the capacity derived for six
        // is below 16, and coerceAtLeast raises it to 16. Iteration follows the HashMap's order,
        // but launchers are only fetched by key, so order does not matter.
        LinkedHashMap launchers = new LinkedHashMap(RangesKt.coerceAtLeast(MapsKt.mapCapacity(CollectionsKt.collectionSizeOrDefault(allEntries, 10)), 16));
        for (Map.Entry entry : (Iterable<Map.Entry>) allEntries) {
            Intrinsics.checkNotNullExpressionValue(entry, "(key, value)");
            // key is the button index and value is its (sound type, prefix) pair; the result
            // lambda captures both so the handler knows which slot it saves, e.g. key 1 carries
            // (4, "test_alarm_").
            Integer key = (Integer) entry.getKey();
            Pair value = (Pair) entry.getValue();
            // Each button gets its own picker whose result is saved as that button's sound type
            Pair pair = TuplesKt.to(key, registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> onSoundPicked(value, this, key, (ActivityResult) result)));
            launchers.put(pair.getFirst(), pair.getSecond());
        }
        this.pickerLaunchers = launchers;
    }

    @Override // androidx.fragment.app.Fragment
    public void onViewCreated(View view, Bundle bundle) {
        Intrinsics.checkNotNullParameter(view, "view");
        // getView() already returns the inflated view at this point, so the provider lookups below
        // find the buttons; a layout lacking one of the ids leaves that button without a listener.
        super.onViewCreated(view, bundle);
        Button ringtoneButton = getRingtoneButton();
        if (ringtoneButton != null) {
            // The ringtone button passes index 0, and the listeners below pass 1 to 5 in the same
            // order as the SOUNDS keys.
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
        Intrinsics.checkNotNullParameter(layoutInflater, "inflater");
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return layoutInflater.inflate(R.layout.ringtone_tool_layout, viewGroup, false);
    }

    /**
     * Each provider looks its button up in the fragment's view and yields null while getView() returns
     * no view, so every caller checks for null.
     */
    private final Button getRingtoneButton() {
        return new RingtoneButtonProvider().invoke();
    }

    private final Button getAlarmButton() {
        return new AlarmButtonProvider().invoke();
    }

    private final Button getNotificationButton() {
        return new NotificationButtonProvider().invoke();
    }

    private final Button getChargingButton() {
        return new ChargingButtonProvider().invoke();
    }

    private final Button getLockButton() {
        return new LockButtonProvider().invoke();
    }

    private final Button getUnlockButton() {
        return new UnlockButtonProvider().invoke();
    }

    /**
     * Each click handler forwards a fixed index to launchPicker; the index must equal the SOUNDS
     * key whose sound type that button should set.
     */
    private static final void onRingtoneClick(RingtoneToolFragment ringtoneToolFragment, View view) {
        Intrinsics.checkNotNullParameter(ringtoneToolFragment, "this$0");
        ringtoneToolFragment.launchPicker(0);
    }

    private static final void onAlarmClick(RingtoneToolFragment ringtoneToolFragment, View view) {
        Intrinsics.checkNotNullParameter(ringtoneToolFragment, "this$0");
        ringtoneToolFragment.launchPicker(1);
    }

    private static final void onNotificationClick(RingtoneToolFragment ringtoneToolFragment, View view) {
        Intrinsics.checkNotNullParameter(ringtoneToolFragment, "this$0");
        ringtoneToolFragment.launchPicker(2);
    }

    private static final void onChargingClick(RingtoneToolFragment ringtoneToolFragment, View view) {
        Intrinsics.checkNotNullParameter(ringtoneToolFragment, "this$0");
        ringtoneToolFragment.launchPicker(3);
    }

    private static final void onLockClick(RingtoneToolFragment ringtoneToolFragment, View view) {
        Intrinsics.checkNotNullParameter(ringtoneToolFragment, "this$0");
        ringtoneToolFragment.launchPicker(4);
    }

    private static final void onUnlockClick(RingtoneToolFragment ringtoneToolFragment, View view) {
        Intrinsics.checkNotNullParameter(ringtoneToolFragment, "this$0");
        ringtoneToolFragment.launchPicker(5);
    }

    /**
     * Handles a picker result for one slot. A result without data gives a null URI, which is still
     * logged (e.g. "Select null for test_ringtone_") but saves nothing. A detached fragment with
     * no context skips the save as well. Otherwise the stream opened from the content resolver
     * goes to saveSound under the captured key, whose Integer unboxes to the int index.
     */
    private static final void onSoundPicked(Pair sound, RingtoneToolFragment ringtoneToolFragment, Integer key, ActivityResult result) {
        try {
            Intrinsics.checkNotNullParameter(sound, "$value");
            Intrinsics.checkNotNullParameter(ringtoneToolFragment, "this$0");
            Intrinsics.checkNotNullParameter(key, "$key");
            Intent intent = result.getData();
            Uri uri;
            if (intent != null) {
                uri = intent.getData();
            } else {
                uri = null;
            }
            AppLog.debug(AppLog.LogTag.SoundUtils, "Select " + uri + " for " + ((String) sound.getSecond()));
            if (uri != null) {
                Context context = ringtoneToolFragment.getContext();
                ContentResolver contentResolver;
                InputStream inputStream;
                if (context != null && (contentResolver = context.getContentResolver()) != null) {
                    // openInputStream can throw a checked exception for a URI it cannot open; the
                    // outer catch passes that on through rethrow.
                    inputStream = contentResolver.openInputStream(uri);
                } else {
                    inputStream = null;
                }
                if (inputStream != null) {
                    // The stream goes to CloseableKt.closeFinally on both paths. On failure the original throwable is
                    // passed along and rethrown; on success null is passed.
                    try {
                        ringtoneToolFragment.saveSound(key, inputStream);
                    } catch (Throwable th) {
                        try {
                            throw th;
                        } finally {
                            CloseableKt.closeFinally(inputStream, th);
                        }
                    }
                    // Reached only when saveSound returned normally; an exception thrown while
                    // closing here propagates to the outer catch.
                    CloseableKt.closeFinally(inputStream, null);
                }
            }
        } catch (Throwable th) {
            // rethrow never returns, so the throw keyword only tells the compiler this path ends;
            // the caught throwable leaves with its original type even though the method declares
            // no checked exceptions.
            throw rethrow(th);
        }
    }

    private final void launchPicker(int i) {
        // Only indices 0 to 5 have launchers; any other index finds null and the click does
        // nothing.
        ActivityResultLauncher launcher = (ActivityResultLauncher) this.pickerLaunchers.get(Integer.valueOf(i));
        if (launcher != null) {
            // GET_CONTENT with the external audio collection as data asks for an audio item; the
            // picked URI comes back to the onSoundPicked handler registered for this index.
            launcher.launch(new Intent("android.intent.action.GET_CONTENT", MediaStore.Audio.Media.EXTERNAL_CONTENT_URI));
        }
    }

    private final void saveSound(int i, InputStream inputStream) {
        // The int index is boxed to Integer so it matches the map's Integer keys. An unknown index
        // skips the save and leaves the stream to the caller, which closes it.
        Pair sound = (Pair) SOUNDS.get(i);
        if (sound != null) {
            int soundType = ((Number) sound.getFirst()).intValue();
            String prefix = (String) sound.getSecond();
            Context context = getContext();
            // The file name is the current time in milliseconds written in base 16; for example,
            // 4096 ms gives "1000".
            String fileName = Long.toString(System.currentTimeMillis(), 16);
            SoundSetter.setSound(context, false, inputStream, soundType, fileName, prefix);
        }
    }

    // Rethrows a checked exception without declaring it
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to the type parameter T is unchecked and erased, so no cast happens at run time
        // and the throwable is thrown unchanged. The RuntimeException return type lets callers
        // write throw rethrow(th).
        throw (T) thrown;
    }
}
