package app.support;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.os.PersistableBundle;

import app.cta.CtaManager;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

/**
 * Helper class for JobScheduler.
 */
public abstract class JobHelper extends JobService {

    /**
     * Cancel the Job with the specified ID.
     *
     * @param context is a context.
     * @param jobId   is the ID.
     */
    public static void cancelJob(Context context, int jobId) {
        // A null context is a silent no-op, the same as a missing scheduler service.
        if (context == null) return;

        JobScheduler jobScheduler = (JobScheduler) context.getSystemService(JOB_SCHEDULER_SERVICE);
        if (jobScheduler == null) return;

        // Cancelling an ID with no pending job does nothing.
        jobScheduler.cancel(jobId);
    }

    /**
     * Get the time slice from now until the specified time of day.
     *
     * @param hour   is a value [0, 23].
     * @param minute is a value [0, 59].
     * @param second is a value [0, 59].
     * @return the time, in milliseconds, from now until the specified time of day. If the specified time is passed,
     * the result will count until the same time on the next day.
     */
    public static long millisUntilTimeOfDay(int hour, int minute, int second) {
        // Only hour, minute and second are overwritten below, so the deadline keeps the
        // milliseconds of now.
        Calendar now = new GregorianCalendar(TimeZone.getDefault());
        Calendar deadline = (Calendar) now.clone();

        deadline.set(Calendar.HOUR_OF_DAY, hour);
        deadline.set(Calendar.MINUTE, minute);
        deadline.set(Calendar.SECOND, second);
        // Example: at 23:00:00 with a target of 01:00:00, today's 01:00:00 has passed, so a day is
        // added and the result is 7200000 ms. If the target equals now exactly, the result is 0.
        if (now.after(deadline)) {
            // 86400000 ms is 24 hours.
            deadline.setTime(new Date(deadline.getTimeInMillis() + 86400000));
        }

        return deadline.getTimeInMillis() - now.getTimeInMillis();
    }

    /**
     * Get the time slice from now until the specified date and time.
     *
     * @param millisUntilTime is the specified date and time in milliseconds.
     * @return the time, in milliseconds, from now until the specified date and time.
     */
    public static long millisUntil(long millisUntilTime) {
        Calendar now = new GregorianCalendar(TimeZone.getDefault());
        Calendar dateTime = (Calendar) now.clone();
        dateTime.setTimeInMillis(millisUntilTime);

        // The result is negative when the given time is already past.
        return dateTime.getTimeInMillis() - now.getTimeInMillis();
    }

    /**
     * Schedule a worker for JobScheduler.
     *
     * @param context                is a context.
     * @param serviceClass           is the component of the worker should be run.
     * @param jobId                  is the given identifier.
     * @param minimumLatencyMillis   is the time to wait (in milliseconds) before starting the Job.
     * @param overrideDeadlineMillis is the maximum delay (in milliseconds) before the Job is run. -1 means no deadline.
     * @param networkType            is the required network type of JobInfo.
     * @param persisted              is true if it schedules the worker even after reboot. (need permission
     *                               RECEIVE_BOOT_COMPLETED)
     * @param extras                 are Bundle for persisted Job.
     * @return the result of JobScheduler.schedule, or 0 if the Job was not scheduled.
     */
    public static int scheduleJob(Context context, ComponentName serviceClass, int jobId, long minimumLatencyMillis,
                                  long overrideDeadlineMillis, int networkType, boolean persisted,
                                  PersistableBundle extras) {
        if (context == null) return 0;
        // The application context is used so the scheduler does not hold a reference to the
        // caller's activity.
        context = context.getApplicationContext();

        // No job is scheduled unless CtaManager allows network use; this returns 0 like any other
        // failure.
        if (!CtaManager.isNetworkPermitted(context)) return 0;

        if (serviceClass == null) return 0;
        JobScheduler jobScheduler = (JobScheduler) context.getSystemService(JOB_SCHEDULER_SERVICE);
        if (jobScheduler == null) return 0;

        try {
            JobInfo.Builder builder = new JobInfo.Builder(jobId, serviceClass);

            builder.setMinimumLatency(minimumLatencyMillis);
            // -1 is the "no deadline" sentinel. Any other value, including 0, is passed on as a
            // deadline.
            if (overrideDeadlineMillis != -1)
                builder.setOverrideDeadline(overrideDeadlineMillis);

            builder.setPersisted(false);
            builder.setRequiredNetworkType(networkType);
            builder.setRequiresCharging(false);
            builder.setRequiresDeviceIdle(false);

            // This call decides persistence. Persisted jobs need the RECEIVE_BOOT_COMPLETED
            // permission, or scheduling throws.
            builder.setPersisted(persisted);
            if (extras != null) builder.setExtras(extras);

            // RESULT_FAILURE is 0, so a failed schedule and the early returns above give callers
            // the same value.
            int result = jobScheduler.schedule(builder.build());

            StringBuilder logMessage = new StringBuilder();
            logMessage.append(result == JobScheduler.RESULT_FAILURE ? "Fail to schedule job with :\n" : "Job scheduled with :\n");
            logMessage.append("Job id ").append(jobId).append("\n");
            logMessage.append("Minimum latency ").append(minimumLatencyMillis).append("ms\n");
            if (overrideDeadlineMillis != -1)
                logMessage.append("Override deadline ").append(overrideDeadlineMillis).append("ms\n");

            AppLog.info(AppLog.LogTag.JobService, logMessage.toString());

            return result;
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Schedule a non-persisted worker without extras for JobScheduler.
     *
     * @param context                is a context.
     * @param serviceClass           is the component of the worker should be run.
     * @param jobId                  is the given identifier.
     * @param minimumLatencyMillis   is the time to wait (in milliseconds) before starting the Job.
     * @param overrideDeadlineMillis is the maximum delay (in milliseconds) before the Job is run. -1 means no deadline.
     * @param networkType            is the required network type of JobInfo.
     */
    public static void scheduleJobSimple(Context context, ComponentName serviceClass, int jobId, long minimumLatencyMillis,
                                         long overrideDeadlineMillis, int networkType) {
        // Any scheduling failure is dropped here, because the result is not returned.
        scheduleJob(context, serviceClass, jobId, minimumLatencyMillis, overrideDeadlineMillis, networkType,
                false, null);
    }
}
