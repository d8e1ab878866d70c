/*
 * Schedules and runs a background job that refreshes wallpaper channel data. Depending on a flag
 * stored in the job extras, the job either shows an update notification or starts a download
 * without asking. scheduleChannelJob works out the delay from the last check time kept in
 * MiscPreferences and picks the network requirement. onStartJob sends the work to an IO coroutine.
 * When that work ends, the callback marks the job finished and, 2 seconds later through the
 * handler, schedules the next run. onStopJob schedules again at once, and onDestroy cancels the
 * coroutines.
 */
package com.teltario.themeapp.belnerex

import android.app.job.JobInfo
import android.app.job.JobParameters
import android.content.ComponentName
import android.content.Context
import android.os.Handler
import android.os.Message
import android.os.PersistableBundle
import com.teltario.themeapp.slideshow.WallpaperOptionUtils
import com.teltario.themeapp.belnerex.online.DownloadWallpapersService
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import notification.NotificationHelper
import app.product.data.ProductRepository
import app.support.AppLog
import app.support.JobHelper
import app.support.MiscPreferences

class BelneRexJobService : JobHelper() {
    companion object {
        @JvmStatic
        fun scheduleChannelJob(context: Context?, forceRun: Boolean, notify: Boolean, silentDownload: Boolean) {
            // A silent download is only requested when WallpaperOptionUtils reports the lockscreen
            // as installed. Otherwise the flag is forced to false.
            var silentDownload = silentDownload
            silentDownload = WallpaperOptionUtils.isLockscreenInstalled(context) && silentDownload
            if (context != null) {
                if (!WallpaperOptionUtils.isAutoUpdateEnabled(context) && !notify) {
                    // When auto-update is off and no notification is wanted, the job with id 2 is
                    // cancelled instead of scheduled.
                    JobHelper.cancelJob(context, 2)
                } else {
                    // we schedule a job to check for wallpaper channel update
                    val jobService = ComponentName(context.packageName, BelneRexJobService::class.java.name)
                    val preference = MiscPreferences(context)
                    val currentTime = System.currentTimeMillis()
                    val nextCheckTimestamp = preference.autoUpdateCheckTime
                    var latency: Long
                    // A forced run or a first launch resets the stored time and runs with no
                    // delay. Otherwise the delay is two days minus the time since the stored
                    // check. For example, with 12 hours elapsed, the delay is 36 hours. A missing
                    // time (0 or less), or one in the future, is reset to now and the full two
                    // days is used.
                    if (!forceRun && !preference.isBelneRexFirstLaunch) {
                        // two days
                        latency = 172800000L
                        if (nextCheckTimestamp > 0) {
                            val elapsed = currentTime - nextCheckTimestamp
                            if (elapsed >= 0) {
                                latency = 172800000L - elapsed
                            } else {
                                preference.setAutoUpdateCheckTime(currentTime)
                            }
                        } else {
                            preference.setAutoUpdateCheckTime(currentTime)
                        }
                    } else {
                        preference.setAutoUpdateCheckTime(currentTime)
                        latency = 0
                    }

                    var networkType = JobInfo.NETWORK_TYPE_ANY
                    // An unmetered network is required only when no notification is wanted, the
                    // setting is not "always", and the lockscreen is installed.
                    if (!notify && "always" != WallpaperOptionUtils.getAutoUpdateSetting(context) && WallpaperOptionUtils.isLockscreenInstalled(context)) {
                        networkType = JobInfo.NETWORK_TYPE_UNMETERED
                    }

                    val extra = PersistableBundle()
                    // Stored as a string because onStartJob compares it with "true".
                    extra.putString("is_silent_download", if (silentDownload) "true" else "false")
                    JobHelper.scheduleJob(context, jobService,
                            2,
                            latency,
                            (-1).toLong(),
                            networkType,
                            false,
                            extra)
                }
            }
        }
    }

    /**
     * The scope runs on Dispatchers.IO under a SupervisorJob, and onDestroy cancels it.
     */
    private val job by lazy { SupervisorJob() }
    private val scope by lazy { CoroutineScope(Dispatchers.IO + job) }
    private val handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                // The handler reschedules as a non-forced run with no notification and silent
                // download requested.
                0 -> scheduleChannelJob(this@BelneRexJobService, false, false, true)
            }
        }
    }

    private fun sendDelayedMessage(what: Int) {
        handler.sendEmptyMessageDelayed(what, 2000L)
    }

    /**
     * Fetches on IO, then switches to the main thread to decide on the notification. The check
     * time is saved and the callback runs whether or not a notification is shown.
     */
    private fun checkForUpdates(context: Context, onJobFinishCallback: () -> Unit) {
        scope.launch(Dispatchers.IO) {
            // fetch the wallpaper channel data
            ProductRepository.fetchBelneRex(context)

            withContext(Dispatchers.Main) {
                // check for updates and notify in UI thread
                val alarm = MiscPreferences(context)

                // The notification needs three things: an update is available, the current label
                // is not the one the user chose to skip, and no download is already running.
                BelneRexStore(context).getUpdateInfo().takeIf { updateInfo ->
                    updateInfo.isAvailable
                }?.takeIf { _ ->
                    alarm.autoUpdateSkipVersion != ProductRepository.currentLabel
                }?.takeIf { _ ->
                    !DownloadWallpapersService.isDownloading()
                }?.let { updateInfo ->
                    AppLog.debug(AppLog.LogTag.BelneRexPage, "Show the new update notification.")
                    NotificationHelper(context).showDownloadConfirm(updateInfo.count, updateInfo.size)
                }

                alarm.autoUpdateCheckTime = System.currentTimeMillis()
                onJobFinishCallback()
            }
        }
    }

    private fun downloadSilently(context: Context, onJobFinishCallback: () -> Unit) {
        // trigger silent download silently
        scope.launch(Dispatchers.IO) {
            // When a download is already running, the job ends without fetching.
            if (DownloadWallpapersService.isDownloading()) {
                onJobFinishCallback()
                return@launch
            }

            // Any pending notification with this id is cancelled before the download decision.
            NotificationHelper(context).cancelNotification(-7)

            ProductRepository.fetchBelneRex(context)

            // A download starts only when the update info reports at least one wallpaper.
            BelneRexStore(context).getUpdateInfo()
                    .takeIf { it.count > 0 }
                    ?.let { updateInfo ->
                        DownloadWallpapersService.startDownload(context, updateInfo, null)
                    }
            onJobFinishCallback()
        }
    }

    override fun onDestroy() {
        job.cancel()
        super.onDestroy()
    }

    /**
     * Returns true because the work continues in a coroutine after this method returns. The
     * callback calls jobFinished with no retry and reschedules through a message sent 2 seconds
     * later.
     */
    override fun onStartJob(params: JobParameters): Boolean {
        val onJobFinishCallback = {
            sendDelayedMessage(0)
            jobFinished(params, false) // we done the task!
        }
        if ("true" == params.getExtras().getString("is_silent_download")) {
            downloadSilently(this, onJobFinishCallback)
        } else {
            checkForUpdates(this, onJobFinishCallback)
        }
        // The check time is set as soon as the job starts. In the notify path it is set again when
        // the check finishes.
        MiscPreferences(this).setAutoUpdateCheckTime(System.currentTimeMillis())
        return true
    }

    /**
     * The system is told not to retry (false). Instead, message 0 schedules the next run straight
     * away.
     */
    override fun onStopJob(params: JobParameters?): Boolean {
        // reschedule the job
        handler.sendEmptyMessage(0)

        return false
    }
}
