package com.teltario.themeapp.belnerex.online

import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.IBinder
import app.support.AppLog
import app.product.data.RemoteThemeData
import app.support.FileUtils
import com.teltario.themeapp.R
import com.teltario.themeapp.belnerex.BelneRexStore
import com.teltario.themeapp.belnerex.local.UpdateInfo
import com.teltario.themeapp.belnerex.local.Wallpaper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.sync.withPermit
import kotlinx.coroutines.withContext
import notification.NotificationHelper
import java.io.File
import java.util.concurrent.atomic.AtomicInteger

/**
 * Foreground service that downloads the wallpapers of the subscribed channels named in an
 * [UpdateInfo], one zip per sku into the wallpaper channel folder, and records each finished one
 * in [BelneRexStore]. Only one download runs at a time.
 */
class DownloadWallpapersService : Service() {
    companion object {
        private const val EXTRA_UPDATE_INFO = "update_info"
        private const val EXTRA_MAX_CONCURRENT = "max_concurrent"
        /** Parallel downloads when the caller gives no positive limit. */
        private const val DEFAULT_CONCURRENT = 2
        /** NotificationHelper ids: the progress notification and the result types. */
        private const val ID_DOWNLOAD_PROGRESS = -8
        private const val TYPE_DOWNLOAD_COMPLETE = 9
        private const val TYPE_DOWNLOAD_FAIL = 10

        @Volatile
        private var running: DownloadWallpapersService? = null

        @JvmStatic
        fun isDownloading(): Boolean = running != null

        /** A maxConcurrent of 0 or less means the default number of parallel downloads. */
        @JvmStatic
        fun createIntent(context: Context, updateInfo: UpdateInfo, maxConcurrent: Int): Intent =
            Intent(context, DownloadWallpapersService::class.java)
                .putExtra(EXTRA_UPDATE_INFO, updateInfo)
                .putExtra(EXTRA_MAX_CONCURRENT, maxConcurrent)

        @JvmStatic
        fun createDownloadIntent(context: Context, updateInfo: UpdateInfo, maxConcurrent: Int): Intent =
            createIntent(context, updateInfo, maxConcurrent)

        @JvmStatic
        fun startDownload(context: Context, updateInfo: UpdateInfo, maxConcurrent: Int?) {
            context.startForegroundService(createIntent(context, updateInfo, maxConcurrent ?: 0))
        }

        /** Stops the running download, if any; wallpapers already finished are kept. */
        @JvmStatic
        fun cancelAutoUpdate() {
            running?.cancelled = true
        }
    }

    private val scope = CoroutineScope(Dispatchers.IO + SupervisorJob())

    @Volatile
    private var cancelled = false

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        val updateInfo = intent?.getSerializableExtra(EXTRA_UPDATE_INFO) as? UpdateInfo
        val notifications = NotificationHelper(this)
        if (running == null) {
            // Every start through startForegroundService must reach startForeground.
            notifications.showDownloadProgress(getString(R.string.wallpaper_channel_notify_downloading_text), 0,
                updateInfo?.count ?: 0)?.let { startForeground(ID_DOWNLOAD_PROGRESS, it) }
        }
        if (running != null || updateInfo == null || !updateInfo.hasUpdate()) {
            // A download is already running, or there is nothing to download.
            if (running == null) {
                stopForeground(STOP_FOREGROUND_REMOVE)
                stopSelf(startId)
            }
            return START_NOT_STICKY
        }
        running = this
        cancelled = false
        val maxConcurrent = intent!!.getIntExtra(EXTRA_MAX_CONCURRENT, 0).takeIf { it > 0 } ?: DEFAULT_CONCURRENT
        scope.launch {
            val store = BelneRexStore(this@DownloadWallpapersService)
            val wallpapers = updateInfo.channels.toWallpaperList().values.toList()
            val failed = download(store, wallpapers, maxConcurrent)
            AppLog.debug(AppLog.LogTag.BelneRexManager,
                "Wallpaper download ended: ${wallpapers.size - failed} of ${wallpapers.size}, cancelled: $cancelled")
            withContext(Dispatchers.Main) {
                if (failed < wallpapers.size) {
                    store.shuffleWallpapers()
                    store.notifyChanged()
                }
                notifications.cancelNotification(ID_DOWNLOAD_PROGRESS)
                if (!cancelled) {
                    notifications.showNotificationOfType(if (failed == 0) TYPE_DOWNLOAD_COMPLETE else TYPE_DOWNLOAD_FAIL)
                }
                running = null
                stopForeground(STOP_FOREGROUND_REMOVE)
                stopSelf()
            }
        }
        return START_NOT_STICKY
    }

    /** Returns the number of wallpapers that were not downloaded. */
    private suspend fun download(store: BelneRexStore, wallpapers: List<Wallpaper>, maxConcurrent: Int): Int {
        val notifications = NotificationHelper(this)
        val message = getString(R.string.wallpaper_channel_notify_downloading_text)
        val done = AtomicInteger(0)
        val failed = AtomicInteger(0)
        val semaphore = Semaphore(maxConcurrent)
        coroutineScope {
            wallpapers.forEach { wallpaper ->
                launch {
                    semaphore.withPermit {
                        if (!cancelled && downloadFile(wallpaper)) {
                            store.addWallpaper(wallpaper)
                        } else {
                            failed.incrementAndGet()
                        }
                        notifications.showDownloadProgress(message, done.incrementAndGet(), wallpapers.size)
                    }
                }
            }
        }
        return failed.get()
    }

    /** Downloads into a part file and renames it to the sku's zip only when complete. */
    private fun downloadFile(wallpaper: Wallpaper): Boolean {
        val target = FileUtils.getBelneRexZip(this, wallpaper.sku) ?: return false
        val part = File(target.parentFile, target.name + ".part")
        // A failed download leaves no part file behind: RemoteThemeData deletes it.
        if (RemoteThemeData.downloadFileCancellable(wallpaper.downloadUrl, part, null) == null) return false
        return if (cancelled) {
            part.delete()
            false
        } else {
            target.delete()
            part.renameTo(target)
        }
    }

    override fun onDestroy() {
        scope.cancel()
        if (running === this) running = null
        super.onDestroy()
    }
}
