/*
 * Starts DeveloperActivity with a chosen referrer and developer_mode extra and checks whether it
 * shows the ringtone tool or finishes. Only the calculator package as referrer together with
 * developer_mode 1 keeps the activity open with RingtoneToolFragment in fragment_container. Any
 * other referrer, a null referrer, referrer extras put on the intent, mode 2, and a missing mode
 * all finish it.
 */
package com.teltario.themeapp.dev;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import androidx.fragment.app.Fragment;

import com.teltario.themeapp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import app.ringtone.RingtoneToolFragment;

/** The ringtone tool opens only for the calculator referrer with developer_mode=1. */
@RunWith(RobolectricTestRunner.class)
public class DeveloperActivityTest {
    /**
     * A negative mode leaves the extra off the intent, so the "missing extra" case can be tested.
     */
    private static DeveloperActivity launch(String referrer, int mode, Intent intent) {
        intent.setClass(org.robolectric.RuntimeEnvironment.getApplication(), DeveloperActivity.class);
        if (mode >= 0) {
            intent.putExtra("developer_mode", mode);
        }
        // The referrer field is set on the built but not yet created activity, so the check made
        // during setup reads it.
        ActivityController<DeveloperActivity> controller = Robolectric.buildActivity(DeveloperActivity.class, intent);
        // The system records the calling app as the activity's referrer.
        ReflectionHelpers.setField(android.app.Activity.class, controller.get(), "mReferrer", referrer);
        // setup drives the activity through create, start and resume, so any finish() called in
        // onCreate is already visible.
        return controller.setup().get();
    }

    @Test
    public void calculatorReferrerOpensRingtoneTool() {
        DeveloperActivity activity = launch("com.teltario.calculator", 1, new Intent());
        Fragment fragment = activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        assertTrue(fragment instanceof RingtoneToolFragment);
        assertFalse(activity.isFinishing());
    }

    @Test
    public void otherCallersAndModesFinish() {
        assertTrue(launch("com.example.other", 1, new Intent()).isFinishing());
        assertTrue(launch(null, 1, new Intent()).isFinishing());
        // A caller cannot pose as the calculator through the referrer extras.
        Intent spoofed = new Intent().putExtra(Intent.EXTRA_REFERRER, Uri.parse("android-app://com.teltario.calculator"))
                .putExtra(Intent.EXTRA_REFERRER_NAME, "android-app://com.teltario.calculator");
        // The real referrer is null, so only the extras claim to be the calculator, and the
        // activity still finishes.
        assertTrue(launch(null, 1, spoofed).isFinishing());
        assertTrue(launch("com.teltario.calculator", 2, new Intent()).isFinishing());
        // -1 means the extra is absent, as launch leaves it out for negative modes.
        assertTrue(launch("com.teltario.calculator", -1, new Intent()).isFinishing());
    }
}
