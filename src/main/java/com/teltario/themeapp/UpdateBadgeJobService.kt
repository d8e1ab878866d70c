/*
 * Runs as a scheduled background job that refreshes theme data, counts new themes, may post a
 * reminder notification and schedules the next run. onStartJob launches a coroutine on
 * serviceScope that gets the count from checkBadgeCount on the IO dispatcher and passes it to
 * runJob on the main thread. runJob branches on the job id, may call maybeNotifyNewThemes, queues
 * delayed rescheduling through startDelayedAction, then calls jobFinished. The companion functions
 * pick a random time within hour 23 and register a job with NOTIFICATION_JOB_ID that targets this
 * same service.
 */
package com.teltario.themeapp

import android.app.ActivityManager
import android.app.ActivityManager.RunningAppProcessInfo
import android.app.AlarmManager
import android.app.job.JobInfo
import android.app.job.JobParameters
import android.content.ComponentName
import android.content.Context
import app.catalog.Product
import app.product.data.ProductRepository
import app.product.data.RemoteThemeData
import app.support.AppLog
import app.support.JobHelper
import app.support.MiscPreferences
import com.teltario.themeapp.limitedtimeoffer.LimitedTimeOfferManager
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import notification.NotificationHelper
import kotlin.random.Random

class UpdateBadgeJobService : JobHelper() {

    /**
     * Resolved lazily, so applicationContext is read on first use, after the service is attached.
     */
    private val appContext: Context by lazy { applicationContext }

    /**
     * Parent job of serviceScope; cancelling it in onDestroy cancels the coroutine launched from
     * onStartJob.
     */
    private val job: CompletableJob by lazy { Job() }

    private val serviceScope: CoroutineScope by lazy {
        CoroutineScope(Dispatchers.IO + job)
    }

    override fun onDestroy() {
        super.onDestroy()

        // The scope is built on this job; delayed actions run outside it and are not stopped here.
        job.cancel()
    }

    /**
     * Returns true because the work continues in the launched coroutine; the job ends when runJob
     * calls jobFinished.
     */
    override fun onStartJob(params: JobParameters): Boolean {
        AppLog.info(AppLog.LogTag.JobService, "Start update badge job ${params.jobId}")

        serviceScope.launch {
            val badgeCount = checkBadgeCount()
            runJob(params, badgeCount)
        }

        return true
    }

    /**
     * When the system stops the job early, the next run is scheduled directly, and returning false
     * asks the system not to retry this one.
     */
    override fun onStopJob(params: JobParameters): Boolean {
        AppLog.info(AppLog.LogTag.JobService, "Job ${params.jobId} is killed by system")

        refreshAndSchedule(appContext)

        return false
    }

    /**
     * Yields -1 when the app is in the foreground or the network is down; otherwise it refreshes
     * all products and returns the repository's new-theme count. runJob treats 0 or below as no
     * new themes.
     */
    private suspend fun checkBadgeCount(): Int = withContext(Dispatchers.IO) {
        // Check if app is in foreground, skip if it does
        if (isAppInForeground()) {
            AppLog.info(AppLog.LogTag.JobService, "Themes App is in foreground, skip checking badge count")
            return@withContext -1
        }

        if (RemoteThemeData.isNetworkConnected(appContext)) {
            val repository = ProductRepository
            repository.refreshAll(appContext)
            repository.getNewCount(appContext, Product.ProductType.Theme)
        } else {
            -1
        }
    }

    /**
     * Both job-id branches fall through to the offer rescheduling and jobFinished, passed false so
     * the system does not reschedule this job.
     */
    private suspend fun runJob(parameters: JobParameters, badgeCount: Int) =
        withContext(Dispatchers.Main) {
            AppLog.info(AppLog.LogTag.JobService, "Badge count $badgeCount")
            when (parameters.jobId) {
                UPDATE_BADGE_JOB_ID -> startDelayedAction(DELAYED_REFRESH_BADGE)
                // A positive count shows the main notification. Otherwise the featured
                // notification is tried only if theme data is already stored, the check time is
                // recorded, and the next run is scheduled after a delay.
                NOTIFICATION_JOB_ID -> {
                    if (badgeCount > 0) {
                        maybeNotifyNewThemes(NOTIFY_TYPE_MAIN)
                    } else {
                        val hasOldData = ProductRepository
                            .hasData(Product.ProductType.Theme)
                        if (hasOldData) {
                            maybeNotifyNewThemes(NOTIFY_TYPE_FEATURED)
                        }
                        MiscPreferences(appContext)
                            .setReminderNotificationCheckTime(System.currentTimeMillis())
                        startDelayedAction(DELAYED_SCHEDULE_NOTIFICATION)
                    }
                }
            }

            LimitedTimeOfferManager.rescheduleAllThemes(appContext)

            jobFinished(parameters, false)
        }

    private fun startDelayedAction(action: Int) {
        // NonCancellable takes the place of the scope's job, so this delayed scheduling still runs
        // 2 s later even after jobFinished has been called.
        serviceScope.launch(Dispatchers.Default + NonCancellable) {
            delay(DELAY_TIME_MS)

            // Both known actions schedule the next reminder run; only the notification action also
            // writes the skip-schedule log line.
            withContext(Dispatchers.Main) {
                when (action) {
                    DELAYED_REFRESH_BADGE -> {
                        scheduleAlarms(appContext)
                    }
                    DELAYED_SCHEDULE_NOTIFICATION -> {
                        scheduleAlarms(appContext)
                        logSkipSchedule(appContext)
                    }
                    else -> {
                        refreshAndSchedule(appContext)
                    }
                }
            }
        }
    }

    private fun maybeNotifyNewThemes(type: Int) {
        val context = appContext ?: return

        // Minimum interval since the last shown notification, and the notification type to show
        val pair = when (type) {
            NOTIFY_TYPE_MAIN ->
                AlarmManager.INTERVAL_DAY * TIME_INTERVAL_MAIN_THEMES_DAY to 11

            NOTIFY_TYPE_FEATURED ->
                AlarmManager.INTERVAL_DAY * TIME_INTERVAL_FEATURED_THEMES_DAY to 6

            else -> null
        } ?: return

        // Example: for the main type the interval is 86,400,000 × 7 = 604,800,000 ms. After a
        // notification at time T, the next is allowed once nowMillis ≥ T + 604,800,000. A stored
        // time of 0 or less allows it at once.
        val (intervalMs, notificationType) = pair
        val miscPreferences = MiscPreferences(context)
        val lastNotificationTime = miscPreferences.reminderNotificationShownTime
        val nowMillis = System.currentTimeMillis()
        // The resource flag must also be true; if it is false nothing is shown and the stored time
        // stays unchanged.
        val showNotification = context.resources.getBoolean(R.bool.show_new_theme_notification) &&
                (nowMillis >= (intervalMs + lastNotificationTime)
                        || lastNotificationTime <= 0L)

        if (showNotification) {
            val notificationHelper = NotificationHelper(context)
            notificationHelper.showNotificationOfType(notificationType)
            // The time is stored only when a notification is posted, so skipped checks do not
            // restart the interval.
            miscPreferences.setReminderNotificationShownTime(nowMillis)
        }
    }

    /**
     * True only when a running process has exactly the package's name and foreground importance. A
     * missing service or an empty process list counts as background.
     */
    private fun isAppInForeground(): Boolean {
        val context = appContext ?: return false
        val manager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager?
            ?: return false
        val processes = manager.runningAppProcesses
        if (processes.isNullOrEmpty()) {
            return false
        }

        for (process in processes) {
            if (appContext.packageName == process.processName
                && RunningAppProcessInfo.IMPORTANCE_FOREGROUND == process.importance
            ) {
                return true
            }
        }

        return false
    }

    companion object {
        private const val UPDATE_BADGE_JOB_ID = 0
        private const val NOTIFICATION_JOB_ID = 1

        private const val NOTIFY_TYPE_MAIN = 0
        private const val NOTIFY_TYPE_FEATURED = 1

        private const val DELAYED_REFRESH_BADGE = 0
        private const val DELAYED_SCHEDULE_NOTIFICATION = 1

        private const val DELAY_TIME_MS = 2000L

        private const val TIME_INTERVAL_MAIN_THEMES_DAY = 7L
        private const val TIME_INTERVAL_FEATURED_THEMES_DAY = 14L

        /**
         * Target hour for scheduling; minute and second are drawn from
         * TIME_MIN_OF_DAY..TIME_MAX_OF_DAY, which is 0..59 inclusive.
         */
        private const val TIME_HOUR_OF_DAY = 23
        private const val TIME_MIN_OF_DAY = 0
        private const val TIME_MAX_OF_DAY = 59

        /**
         * Schedules the next reminder run, then logs the skip-schedule message. It is used by
         * onStopJob and by startDelayedAction's else branch.
         */
        fun refreshAndSchedule(context: Context) {
            scheduleAlarms(context)
            logSkipSchedule(context)
        }

        /**
         * Draws a minute and a second at random and passes them with hour 23 to
         * JobHelper.millisUntilTimeOfDay, for example 23:17:42, so runs spread across that hour.
         */
        private fun scheduleAlarms(context: Context?) {
            val updateBadgeIntervalMinutes =
                (TIME_MIN_OF_DAY..TIME_MAX_OF_DAY).random(Random.Default)
            val updateBadgeIntervalSeconds =
                (TIME_MIN_OF_DAY..TIME_MAX_OF_DAY).random(Random.Default)
            scheduleNotification(
                context,
                JobHelper.millisUntilTimeOfDay(
                    TIME_HOUR_OF_DAY,
                    updateBadgeIntervalMinutes,
                    updateBadgeIntervalSeconds
                )
            )
        }

        /**
         * Schedules the reminder job (NOTIFICATION_JOB_ID) to run once after the given delay.
         */
        fun scheduleNotification(context: Context?, timeMillis: Long) {
            context ?: return
            // The job names this service's class, so when it fires, onStartJob runs here with
            // NOTIFICATION_JOB_ID and runJob takes the reminder branch.
            JobHelper.scheduleJobSimple(context, ComponentName(context.packageName, UpdateBadgeJobService::class.java.name),
                NOTIFICATION_JOB_ID, timeMillis, -1, JobInfo.NETWORK_TYPE_NONE)
        }

        /**
         * Only writes a log entry, and the message depends on whether context is null.
         */
        fun logSkipClear(context: Context?) {
            if (context == null) {
                AppLog.info(
                    AppLog.LogTag.JobService,
                    "Don't clear badge since context is null."
                )
            } else {
                AppLog.info(
                    AppLog.LogTag.JobService,
                    "Don't clear badge since service is not available."
                )
            }
        }

        /**
         * Also only logs and changes no schedule; the message depends on whether context is null.
         */
        fun logSkipSchedule(context: Context?) {
            if (context == null) {
                AppLog.info(
                    AppLog.LogTag.JobService,
                    "Don't schedule notification job since context is null."
                )
            } else {
                AppLog.info(
                    AppLog.LogTag.JobService,
                    "Don't schedule notification job since service is not available."
                )
            }
        }
    }
}
