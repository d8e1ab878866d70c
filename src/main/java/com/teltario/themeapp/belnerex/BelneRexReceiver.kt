/*
 * Handles broadcasts for the BelneRex wallpaper feature by dispatching on the intent action in
 * onReceive. Locale-change and package-replaced broadcasts refresh BelneRex data through
 * ProductRepository, but only when CtaManager allows network use. The two setting actions schedule
 * a forced BelneRexJobService run. The notification actions start a foreground wallpaper download,
 * record a version to skip, or cancel a running update. Each async helper launches its own
 * MainScope coroutine on Dispatchers.Default and calls fetchBelneRex first, so later steps only
 * run after that fetch returns.
 */
package com.teltario.themeapp.belnerex

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import analytics.tracking.EventTracker
import app.cta.CtaManager
import app.product.data.DeviceInfoCache
import app.product.data.ProductRepository
import app.support.AppLog
import app.support.MiscPreferences
import com.teltario.themeapp.belnerex.online.DownloadWallpapersService
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import notification.NotificationHelper

class BelneRexReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        AppLog.debug(AppLog.LogTag.BelneRexPage,
            "BelneRexReceiver receives ${intent.action}")
        // Actions not listed here fall through with no effect; the first two constants alias
        // platform action strings, so those platform broadcasts are routed here too.
        when (intent.action) {
            ACTION_LOCALE_CHANGED -> {
                if (CtaManager.canUseNetwork(context)) {
                    onLocaleChanged(context)
                }
            }
            ACTION_PACKAGE_REPLACED -> {
                if (CtaManager.canUseNetwork(context)) {
                    onPackageReplaced(context)
                }
            }
            ACTION_SETUP_AUTO_UPDATE -> {
                BelneRexJobService.scheduleChannelJob(context, forceRun = true,
                    notify = true, silentDownload = false)
            }
            // Schedules the same forced job as the setup action, then also logs a
            // channel-notification analytics event.
            ACTION_LAUNCH_SETTING -> {
                BelneRexJobService.scheduleChannelJob(context, forceRun = true,
                    notify = true, silentDownload = false)
                EventTracker.INSTANCE.logChannelNotification(context)
            }
            ACTION_AUTO_UPDATE_DOWNLOAD -> {
                // The notification is cancelled as soon as the coroutine is launched, before its
                // fetch finishes.
                downloadAutoUpdate(context)
                // dismiss the auto-update notification
                NotificationHelper(context).cancelNotification(-7)
            }
            ACTION_SKIP_AUTO_UPDATE_ONCE -> {
                skipAutoUpdateOnce(context)
                // dismiss the auto-update notification
                NotificationHelper(context).cancelNotification(-7)
            }
            ACTION_CANCEL_RUNNING_AUTO_UPDATE -> {
                DownloadWallpapersService.cancelAutoUpdate()
            }
        }
    }

    private fun onPackageReplaced(context: Context) {
        // The coroutine keeps running after onReceive returns; nothing here waits for it or
        // cancels it.
        MainScope().launch(Dispatchers.Default) {
            ProductRepository.fetchBelneRex(context)
        }
    }

    private fun onLocaleChanged(context: Context) {
        MainScope().launch(Dispatchers.Default) {
            // The cache is cleared before the fetch, so the fetch cannot read device info cached
            // before the locale change.
            DeviceInfoCache.clear()
            ProductRepository.fetchBelneRex(context)
            withContext(Dispatchers.Main) {
                // The store is notified only when both downloaded wallpapers and subscribed
                // channels are non-empty; if either is empty, nothing is notified. This step runs
                // on the main thread.
                BelneRexStore(context).takeIf {
                    it.downloadedWallpapers.isNotEmpty()
                            && it.subscribedChannels.isNotEmpty()
                }?.notifyChanged()
            }
        }
    }

    private fun downloadAutoUpdate(context: Context) {
        MainScope().launch(Dispatchers.Default) {
            ProductRepository.fetchBelneRex(context)
            withContext(Dispatchers.Main) {
                // updateInfo is read only after fetchBelneRex has returned.
                val updateInfo = BelneRexStore(context).updateInfo
                // A download starts only when none is running and hasUpdate is true; if a download
                // is already in progress, the else branch runs instead.
                if (!DownloadWallpapersService.isDownloading() && updateInfo.hasUpdate()) {
                    AppLog.debug(AppLog.LogTag.BelneRexPage,
                        "Start download subscribed wallpapers through the notification.")
                    // Starts the service in the foreground, passing the update info just read and
                    // maxConcurrent = 1.
                    context.startForegroundService(DownloadWallpapersService.createDownloadIntent(
                        context,
                        updateInfo,
                        maxConcurrent = 1))
                } else {
                    // With nothing to download, the check time is stamped and the job is scheduled
                    // unforced, so it waits out the full window.
                    val prefs = MiscPreferences(context)
                    prefs.autoUpdateCheckTime = System.currentTimeMillis()
                    BelneRexJobService.scheduleChannelJob(context, forceRun = false,
                        notify = true, silentDownload = false)
                }
            }
        }
    }

    private fun skipAutoUpdateOnce(context: Context) {
        MainScope().launch(Dispatchers.Default) {
            val repo = ProductRepository
            // A forced load skips the usual cache checks before currentLabel is stored as the
            // version to skip.
            repo.fetchBelneRex(context, true)
            val prefs = MiscPreferences(context)
            // The label is read only after the forced fetch returns, and is stored without
            // switching to the main thread, unlike the other helpers.
            prefs.autoUpdateSkipVersion = repo.currentLabel
        }
    }

    companion object {
        const val ACTION_LOCALE_CHANGED = Intent.ACTION_LOCALE_CHANGED
        const val ACTION_PACKAGE_REPLACED = Intent.ACTION_MY_PACKAGE_REPLACED

        // lockscreen wallpaper
        const val ACTION_SETUP_AUTO_UPDATE = "asus_lockscreen_wallpaper_option_setting"
        /**
         * These are custom app actions; when received, the download and skip actions also cancel
         * notification -7.
         */
        const val ACTION_AUTO_UPDATE_DOWNLOAD = "com.teltario.themeapp.action.AUTO_UPDATE_DOWNLOAD"
        const val ACTION_SKIP_AUTO_UPDATE_ONCE = "com.teltario.themeapp.action.SKIP_AUTO_UPDATE_ONCE"
        const val ACTION_CANCEL_RUNNING_AUTO_UPDATE = "com.teltario.themeapp.action.CANCEL_RUNNING_AUTO_UPDATE"
        const val ACTION_LAUNCH_SETTING = "asus_lockscreen_wallpaper_store_auto_update_option"
    }
}
