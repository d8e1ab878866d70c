/*
 * Holds each WorkSpec back until its next run time, then passes it to the wrapped Scheduler.
 * Pending runnables are kept per work id, so scheduling the same id again replaces the earlier
 * runnable, and cancel can withdraw one before it fires.
 */
package app.scheduler;

import java.util.HashMap;
import java.util.Map;

import androidx.work.Logger;
import androidx.work.RunnableScheduler;
import androidx.work.impl.Scheduler;
import androidx.work.impl.model.WorkSpec;

/**
 * Delays handing work to the scheduler until <code>workSpec.calculateNextRunTime()</code>.
 */
public class DelayedWorkTracker {

    static final String TAG = Logger.tagWithPrefix("DelayedWorkTracker");

    final Scheduler scheduler;

    private final RunnableScheduler runnableScheduler;

    /**
     * Maps a work id to its pending runnable, with at most one entry per id.
     */
    private final Map runnables;

    public DelayedWorkTracker(Scheduler scheduler, RunnableScheduler runnableScheduler) {
        this.scheduler = scheduler;
        this.runnableScheduler = runnableScheduler;
        this.runnables = new HashMap();
    }

    public void schedule(final WorkSpec workSpec) {
        // Cancels any runnable already waiting for this id, so the work is handed over only once,
        // at the newest run time.
        Runnable previous = (Runnable) runnables.remove(workSpec.id);
        if (previous != null) {
            runnableScheduler.cancel(previous);
        }

        Runnable r = new Runnable() {
            @Override
            public void run() {
                Logger.get().debug(TAG, "Scheduling work " + workSpec.id);
                scheduler.schedule(workSpec);
            }
        };
        runnables.put(workSpec.id, r);
        long now = System.currentTimeMillis();
        // E.g. a next run time 90000 ms from now gives a 90000 ms delay; the value is negative
        // when the run time has already passed.
        long delay = workSpec.calculateNextRunTime() - now;
        runnableScheduler.scheduleWithDelay(delay, r);
    }

    public void cancel(String workSpecId) {
        Runnable r = (Runnable) runnables.remove(workSpecId);
        if (r != null) {
            runnableScheduler.cancel(r);
        }
    }
}
