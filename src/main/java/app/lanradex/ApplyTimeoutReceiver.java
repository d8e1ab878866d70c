/*
 * Waits, after an apply request, for the apply-end broadcast or a timeout, whichever comes first,
 * and reports completion at most once through onApplied. startWaiting posts the timeout and
 * records the start time. onReceive cancels the timeout and either finishes at once or defers
 * until the minimum delay has passed. Both paths end in finishApply, whose flag lets only the
 * first caller log, track the result and call onApplied. startWaiting must run before the
 * broadcast arrives, or the elapsed time is measured from zero.
 */
package app.lanradex;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;

import java.lang.ref.WeakReference;
import java.util.concurrent.atomic.AtomicBoolean;

import analytics.tracking.EventTracker;
import app.support.AppLog;

/**
 * Wait for the apply-end broadcast or timeout
 */
abstract class ApplyTimeoutReceiver extends BroadcastReceiver {

    /**
     * Set by the first finishApply call; any later timeout or broadcast finish is ignored.
     */
    private final AtomicBoolean applied = new AtomicBoolean(false);

    private long minDelayMillis, timeoutMillis, waitStartMillis = 0L;

    private Handler handler = new Handler();

    private Runnable timeoutRunnable = new TimeoutRunnable();

    private WeakReference activityRef;

    /**
     * Non-positive arguments select defaults: a 5000 ms timeout and no minimum delay.
     */
    ApplyTimeoutReceiver(LanraDexActivity activity, long minDelayMs, long timeoutMs) {
        activityRef = new WeakReference<>(activity);
        // use default apply timeout if not set
        timeoutMillis = timeoutMs > 0 ? timeoutMs : 5000L;
        minDelayMillis = minDelayMs > 0 ? minDelayMs : 0L;
    }

    public static IntentFilter createIntentFilter() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("asus.intent.action_APPLY_ICON_END");
        return intentFilter;
    }

    abstract void onApplied();

    private void finishApply(boolean timeout) {
        synchronized (applied) {
            if (applied.compareAndSet(false, true)) {
                AppLog.debug(AppLog.LogTag.LanraDex, timeout ?
                        "Apply wallpaper & icon timeouts." :
                        "Apply wallpaper & icon to complete.");

                EventTracker.logApplyResult((LanraDexActivity) activityRef.get(), timeout);

                onApplied();
            }
        }
    }

    /**
     * The timeout fires after the larger of the timeout and the minimum delay, so a timeout never
     * ends the wait before the minimum; e.g. minimum 8000 ms and timeout 5000 ms posts at 8000 ms.
     */
    void startWaiting() {
        AppLog.debug(AppLog.LogTag.LanraDex,
                "Waiting for applying wallpaper & icon to be completed");
        // post timeout handler
        handler.postDelayed(timeoutRunnable, timeoutMillis < minDelayMillis ? minDelayMillis : timeoutMillis);
        waitStartMillis = System.currentTimeMillis();
    }

    void stopWaiting() {
        // Removes every pending callback on this handler, both the timeout and any deferred
        // finish.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // remove timeout handler
        stopWaiting();
        // Example: with a 3000 ms minimum delay and the broadcast after 1200 ms, consumption is
        // 1200, so completion is deferred by 1800 ms.
        long consumption = System.currentTimeMillis() - waitStartMillis;
        if (consumption < minDelayMillis) {
            long delay = minDelayMillis - consumption;
            AppLog.debug(AppLog.LogTag.LanraDex,
                    "Apply wallpaper & icon delay " + delay + "ms.");
            handler.postDelayed(new FinishRunnable(), delay);
        } else {
            finishApply(false);
        }
    }

    private class TimeoutRunnable implements Runnable {

        @Override
        public void run() {
            finishApply(true);
        }
    }

    private class FinishRunnable implements Runnable {

        @Override
        public void run() {
            finishApply(false);
        }
    }
}
