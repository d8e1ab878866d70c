/*
 * Runs the two scheduled stages of a limited-time offer for one package, using a job id derived
 * from its name. scheduleRestore queues a warning job set to run a week before expiry. onStartJob
 * posts the running job to a Handler, which warns through LimitedTimeOfferManager and queues the
 * expiry job for the time left. That second job makes the manager expire the theme. Only the
 * EXPIRATION_KEY extra tells the two stages apart.
 */
package com.teltario.themeapp.limitedtimeoffer;

import android.app.job.JobParameters;
import android.content.ComponentName;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.os.PersistableBundle;
import android.text.format.DateUtils;

import app.support.JobHelper;

public class RestoreLimitedTimeOfferJobService extends JobHelper {
    /**
     * Each job posted by onStartJob is finished here with jobFinished and no reschedule, whether
     * or not its extras held a package name.
     */
    private Handler messageHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            JobParameters parameters =
                (msg != null && (msg.obj instanceof JobParameters))
                    ? (JobParameters)msg.obj
                    : null;
            PersistableBundle b = (parameters != null) ? parameters.getExtras() : null;
            if (b != null) {
                String packageName = b.getString(PACKAGE_NAME);
                Context ctx = getBaseContext();

                switch (msg.what) {
                    case Expire:
                        LimitedTimeOfferManager.expireTheme(ctx, packageName);
                        break;

                    case Warn:
                        // The user is warned first, then the second stage is delayed by whatever
                        // time remains until the expiry kept in the extras.
                        LimitedTimeOfferManager.warnAboutToExpire(ctx, packageName);

                        // Schedule the second stage, which expires the theme.
                        // Note that EXPIRATION_KEY isn't set for a second-stage job.
                        scheduleRestoreJob(
                            ctx,
                            b.getString(PACKAGE_NAME),
                            b.getLong(LimitedTimeOfferManager.EXPIRATION_KEY),
                            false);
                        break;
                }
            }
            jobFinished(parameters, false);
            return true;
        }
    });

    public static void cancelRestore(Context ctx, String packageName){
        cancelJob(ctx, jobIdOf(packageName));
    }

    /**
     * If the name ends in eleven digits, those digits, cast to int, become the id. A shorter name
     * or non-digit text throws, and the hash code is kept. cancelRestore and scheduling derive the
     * id the same way, so cancelling reaches the job that was scheduled.
     */
    private static int jobIdOf(String packageName){
        int r = packageName.hashCode();
        try {
            int l = packageName.length();
            long rl = Long.valueOf(packageName.substring(l - 11, l));
            r = (int)rl;
        } catch (Exception e) {}
        return r;
    }

    public static int scheduleRestore(Context ctx, String packageName, long exp){
        return scheduleRestoreJob(ctx, packageName, exp, true);
    }

    private static int scheduleRestoreJob(
        Context ctx,
        String packageName,
        long exp,
        boolean isFirstStage // Is this the first stage of scheduling.
    ){
        PersistableBundle b = new PersistableBundle();
        b.putString(PACKAGE_NAME, packageName);

        ComponentName n = new ComponentName(
                ctx.getPackageName(), RestoreLimitedTimeOfferJobService.class.getName());

        // A past expiry becomes a delay of zero and skips the warning stage, so the job runs at
        // once as Expire. For an expiry 10 days away, the warning runs after 3 days. When less
        // than a week is left, the warning runs at once.
        long destruction = millisUntil(exp);
        if (destruction < 0) {
            destruction = 0;
        }
        if (isFirstStage && 0 < destruction) {
            long warning = destruction - DateUtils.WEEK_IN_MILLIS;
            if (0 > warning) {
                warning = 0;
            }

            b.putLong(LimitedTimeOfferManager.EXPIRATION_KEY, exp);
            destruction = warning;
        }

        // The minimum and maximum delay are both the computed delay. scheduleExpiry treats a
        // return of 1 as success.
        return scheduleJob(
                ctx,
                n,
                jobIdOf(packageName),
                destruction,
                destruction,
                0,
                true,
                b);
    }

    @Override
    public boolean onStartJob(JobParameters p){
        PersistableBundle b = p.getExtras();
        // The EXPIRATION_KEY extra marks a first-stage job, so its presence picks Warn and its
        // absence picks Expire.
        boolean warn = b.containsKey(LimitedTimeOfferManager.EXPIRATION_KEY);
        messageHandler.sendMessage(
            Message.obtain(
                messageHandler,
                (warn)? Warn : Expire,
                p)
        );

        // Returning true keeps the job open until the handler calls jobFinished.
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters p) {
        // Returning false asks the scheduler not to retry a stopped job.
        return false;
    }

    private static final String PACKAGE_NAME = "package_name";

    private static final int Expire = 1;
    private static final int Warn   = 2;
}
