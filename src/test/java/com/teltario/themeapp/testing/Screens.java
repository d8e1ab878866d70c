package com.teltario.themeapp.testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

/** Waits on screen, the way a user would, while the app loads in the background. */
public final class Screens {
    private Screens() {
    }

    /** Lets the catalog load and the pages settle until a shown view has the text, or 10 s pass. */
    public static View waitFor(Activity activity, String text) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            ArrayList<View> found = new ArrayList<>();
            activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
            for (View view : found) {
                if (view.isShown()) {
                    return view;
                }
            }
            Thread.sleep(20);
        }
        return null;
    }

    /** Runs the main looper while background work goes on, until the condition holds or 5 s pass. */
    public static void until(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
