package com.teltario.themeapp.testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import kotlin.Lazy;
import kotlin.sequences.SequencesKt;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.Job;

import com.teltario.themeapp.downloader.Downloader;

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

    /** Runs the main looper while background work goes on, until the condition holds or 10 s pass. */
    public static void until(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /**
     * The app's start syncs the download store on a background thread, emptying it first; a download
     * saved before that pass ends would be wiped, and its completion then finds no record. Lets the
     * pass end, as it has long before a user starts a download.
     */
    public static void awaitStartupSync() throws Exception {
        final Field delegate = Downloader.class.getDeclaredField("scope$delegate");
        delegate.setAccessible(true);
        final CoroutineScope scope = (CoroutineScope) ((Lazy<?>) delegate.get(null)).getValue();
        final Job job = (Job) scope.getCoroutineContext().get(Job.Key);
        until(() -> SequencesKt.none(job.getChildren(), Job::isActive));
    }
}
