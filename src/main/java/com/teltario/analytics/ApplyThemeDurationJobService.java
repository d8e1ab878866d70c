/*
 * Schedules and runs a job that calls DurationReporter.report. schedule always passes the full
 * 30-day period to JobHelper.scheduleJob. scheduleRemaining passes that period minus the time
 * since the last stored apply, so a restarted schedule keeps its original deadline.
 */
package com.teltario.analytics;

import android.app.job.JobParameters;
import android.content.ComponentName;
import android.content.Context;

import app.support.JobHelper;

public class ApplyThemeDurationJobService extends JobHelper {

    /**
     * Names this service inside the app's own package. Any exception gives null, and null is
     * passed straight on to scheduleJob.
     */
    private static ComponentName getJobComponent(Context context) {
        try {
            return new ComponentName(context.getPackageName(),
                    ApplyThemeDurationJobService.class.getName());
        } catch (Exception e) {
            return null;
        }
    }

    public static void scheduleRemaining(Context context) {
        long lastApplied = DurationStore.get(context).getLastApplied();
        // A stored time of zero or less schedules nothing. For example, an apply 10 days ago
        // passes the 30-day value minus 10 days, which is 20 days in ms. After more than 30 days
        // the value is negative.
        if (lastApplied > 0) {
            long elapsed = System.currentTimeMillis() - lastApplied;
            // 2592000000 ms is 30 days.
            scheduleJob(context, getJobComponent(context), 5,
                    2592000000L - elapsed, -1L, 1, true, null);
        }
    }

    public static int schedule(Context context) {
        return scheduleJob(context, getJobComponent(context), 5,
                2592000000L, -1L, 1, true, null);
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        return false;
    }

    @Override
    public boolean onStartJob(JobParameters params) {
        DurationReporter.report(getApplicationContext());
        // Returning false tells the job framework that the report finished within this call.
        return false;
    }
}
