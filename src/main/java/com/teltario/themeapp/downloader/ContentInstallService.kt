/*
 * Installs downloaded content packs one at a time. Callers put a download id into a process-wide
 * queue and bind this service. Once connected, the binder claims one id, installs it on an IO
 * coroutine, and repeats until nothing is left, then the connection unbinds. The companion's queue
 * and currentDownloadId are the shared state, with 0 meaning idle, and both are checked under the
 * queue's monitor. Each install reads the download info, runs ThemePackManager.installPack, posts
 * notifications, broadcasts a result code, and clears or removes the download records.
 */
package com.teltario.themeapp.downloader

import android.app.DownloadManager
import android.app.Service
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.net.Uri
import android.os.Binder
import android.os.IBinder
import app.download.DownloadStore
import app.support.ApkUtils
import app.support.AppLog
import app.support.AppLog.LogTag
import app.support.AppLog.hashHex
import app.theme.ThemePackManager
import app.theme.ThemeResolver
import com.teltario.themeapp.BroadcastHelper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import notification.AppInstallHelper
import notification.NotificationHelper
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.atomic.AtomicLong

class ContentInstallService : Service() {

    /**
     * One binder per service instance, returned for every bind, so all connections drive the same
     * installNext loop.
     */
    private val binder : InstallBinder by lazy { InstallBinder() }

    /**
     * Built by InstallJobFactory as a SupervisorJob, so a failing install coroutine does not
     * cancel the scope for later ones.
     */
    private val job: Job by lazy(InstallJobFactory)
    private val scope: CoroutineScope by lazy {
        CoroutineScope(Dispatchers.IO + job)
    }

    override fun onBind(intent: Intent?): IBinder {
        return binder
    }

    override fun onDestroy() {
        AppLog.debug(LogTag.ContentInstallDebug, "Content install service ${binder.hashHex()} destroyed.")
        // Cancels the coroutines that installNext launched in this instance's scope.
        job.cancel()
    }

    /**
     * The actual worker which performs the download install
     *
     */
    inner class InstallBinder : Binder() {
        /**
         * There are three outcomes. A successful download with a uri is installed and reports
         * success or install failure. Any other download state is reported as a download failure.
         * A missing download info is reported as removed, using the deleted record's url.
         */
        private fun installDownload(context: Context?, downloadId: Long) {
            AppLog.debug(LogTag.ContentInstall, "Get download info of $downloadId and prepare to install $downloadId")
            val downloadInfo = Downloader.getDownloadInfoById(context, downloadId)
            if (downloadInfo != null) {
                // Set once an install was attempted, so the download failure path is skipped
                var handled = false
                // A download that is not successful, or one whose uri is empty, leaves handled
                // false and falls through to the failure branch below.
                if (downloadInfo.status == DownloadManager.STATUS_SUCCESSFUL) {
                    val downloadRecord = if (downloadInfo.uri.isNotEmpty()) downloadInfo else null
                    if (downloadRecord != null) {
                        handled = true
                        AppLog.debug(LogTag.ContentInstall, "Start to install $downloadId ${downloadRecord.packageName}")
                        val notificationHelper = context?.let { NotificationHelper(it) }
                        val appInstallHelper = AppInstallHelper(context)
                        // The resolver is created only if the upgrade branch needs it, and it is
                        // null when context is null.
                        val lazyInstaller = lazy { context?.let { ThemeResolver(it) } }
                        notificationHelper?.showDownloadRunning(downloadRecord.name, downloadRecord.packageName)
                        // This is read before installing, and the upgrade flag is cleared only
                        // after a successful install. A failed upgrade therefore keeps its flag
                        // and still passes isUpgrade to the failure notification.
                        val isUpgrade = appInstallHelper.isUpgrade(downloadRecord.url)
                        val extractedDir = ThemePackManager.installPack(
                            context, Uri.parse(downloadRecord.uri), downloadRecord
                        )
                        // Both a null and an empty directory from installPack count as a failed
                        // install.
                        if (extractedDir != null && extractedDir.isNotEmpty()) {
                            AppLog.debug(LogTag.ContentInstall, "$downloadId ${downloadRecord.packageName} is successfully installed")
                            if (isUpgrade) {
                                appInstallHelper.clearUpgrade(downloadRecord.url)
                                // The package name is taken from the extracted pack, not from the
                                // download record.
                                val packageName = ApkUtils.instance.getArchivePackageName(context, extractedDir)
                                val installer = lazyInstaller.value
                                // Re-apply the upgraded pack only if the resolver accepts it
                                val applyTarget = if (installer != null && installer.isThemeAvailable(packageName)) packageName else null
                                if (applyTarget != null) {
                                    ThemePackManager.applyPack(context, applyTarget)
                                }
                                notificationHelper?.showUpdatedNotification(downloadRecord.name, downloadRecord.packageName)
                            } else {
                                notificationHelper?.showInstallComplete(downloadRecord.name, downloadRecord.packageName, downloadRecord.type, extractedDir)
                            }
                            // On success the whole record is cleared by url. This differs from
                            // removeDownload, which deletes the store entry by the id that
                            // removeRecord returns.
                            clearDownloadRecord(context, downloadRecord.url)
                            BroadcastHelper.getInstance(context).notifyInstallSucceeded(downloadRecord.url, -5001)
                        } else {
                            AppLog.debug(LogTag.ContentInstall, "Installation of $downloadId ${downloadRecord.packageName} failed")
                            // On failure the download is dropped before the failure notification
                            // and broadcast go out.
                            removeDownload(context, downloadRecord.url)
                            notificationHelper?.showInstallationFailed(
                                downloadRecord.name, downloadRecord.packageName, downloadRecord.type, isUpgrade,
                                -5002)
                            BroadcastHelper.getInstance(context).notifyInstallFailed(downloadRecord.url, -5002)
                        }
                    }
                }
                // The value passed on here is the download's url, even though the variable is
                // named pkgName.
                if (!handled) {
                    val pkgName = downloadInfo.url
                    AppLog.debug(LogTag.ContentInstall, "The download of $downloadId failed")
                    removeDownload(context, pkgName)
                    BroadcastHelper.getInstance(context).notifyInstallFailed(pkgName, 1006)
                }
            } else {
                AppLog.debug(LogTag.ContentInstall, "The download of $downloadId is removed")
                val broadcastHelper = BroadcastHelper.getInstance(context)
                // The live info is gone, so the deleted record is looked up to recover the url.
                // That url may be null if no deleted record exists.
                val deletedRecord = Downloader.getDeletedDownloadInfo(context, downloadId)
                val url = deletedRecord?.url
                broadcastHelper.notifyDownloadStatusChanged(url, -5003)
            }
        }

        private fun removeDownload(context: Context?, url: String) {
            // removeRecord returns the id used to delete the matching DownloadStore entry.
            val downloadStore = DownloadStore(context)
            val downloadId = Downloader.removeRecord(context, url)
            downloadStore.delete(downloadId)
        }

        /**
         * Remove the full record of the download
         */
        private fun clearDownloadRecord(context: Context?, url: String) {
            Downloader.removeRecord(context, url)
            DownloadStore(context).clear(url)
        }

        /**
         * Pick the next download to install
         * @param context Context
         * @param onFinish callback when the install is finished
         */
        fun installNext(context: Context?, onFinish: () -> Unit) {
            // The claim is made under the same lock as enqueueInstall. An id is taken only when
            // the service is idle, and it is stored before the lock is released. For example, with
            // a queue of [7, 9] and current 0, this call claims 7 and sets current to 7. A
            // concurrent call then sees 7, gets null and goes to onFinish.
            val downloadId = synchronized(queue) {
                if (currentDownloadId.get() == 0L) {
                    val id = queue.poll()
                    if (id != null) {
                        currentDownloadId.set(id)
                        id
                    } else null
                } else null
            }
            downloadId?.let {
                scope.launch {
                    installDownload(context, it)
                    // Resetting to idle before recursing lets the next call claim the following
                    // id. The same onFinish is passed along, so the unbind happens only once,
                    // after the queue is drained.
                    currentDownloadId.set(0L)
                    installNext(context, onFinish)
                }
            } ?: run {
                // This runs when the queue is empty or another install already holds the slot.
                // Either way this connection's part is done.
                onFinish()
                AppLog.debug(LogTag.ContentInstallDebug, "Current = ${currentDownloadId.get()}; Queue = $queue")
            }
        }
    }

    /**
     * A new connection is made for every enqueue. It binds with BIND_AUTO_CREATE and unbinds
     * itself once installNext reports that it has finished.
     */
    private class InstallServiceConnection(private val context: Context?):
        ServiceConnection {
        fun bind() {
            context?.let {
                // A failed bind is only logged. The queued id then waits until a later
                // enqueueInstall binds again.
                runCatching {
                    val bindIntent = Intent().apply {
                        component = ComponentName(it, ContentInstallService::class.java)
                    }
                    it.bindService(bindIntent, this, Context.BIND_AUTO_CREATE)
                }.onFailure { error ->
                    AppLog.error(LogTag.ContentInstall, "Fail to bind content install service. ${error.message}")
                }
            }
        }

        private fun unbind() {
            context?.let {
                runCatching {
                    it.unbindService(this)
                    AppLog.debug(LogTag.ContentInstallDebug, "Content install service unbound.")
                }.onFailure { err ->
                    AppLog.error(LogTag.ContentInstall, "Fail to unbind theme service. ${err.message}")
                }
            }
        }

        override fun onServiceConnected(p0: ComponentName?, p1: IBinder?) {
            AppLog.debug(LogTag.ContentInstallDebug, "Content install service ${p1?.hashHex()} connected.")
            // installNext is driven only when the IBinder is this service's own InstallBinder. Any
            // other binder is unbound straight away.
            if (p1 is InstallBinder) {
                p1.installNext(context) {
                    unbind()
                }
            } else {
                AppLog.error(LogTag.ContentInstall, "Service is not content install service.")
                unbind()
            }

        }

        override fun onServiceDisconnected(p0: ComponentName?) {
            // Nothing is retried here. Queued ids wait for the next bind.
            AppLog.debug(LogTag.ContentInstallDebug, "Content install service disconnected.")
        }

    }

    companion object {
        /**
         * These are shared by every service instance and connection in the process. Because 0
         * marks idle, a download id of 0 cannot be told apart from no install.
         */
        private val queue = LinkedBlockingQueue<Long>()
        private val currentDownloadId = AtomicLong(0)

        /**
         * Enqueue a download for install and bind the install service.
         *
         * @param context Context
         * @param downloadId The downloaded install id
         */
        fun enqueueInstall(context: Context?, downloadId: Long) {
            synchronized(queue) {
                // Duplicates are skipped. For example, enqueueing 7 while 7 is queued or
                // installing adds nothing, but the service is still bound below.
                if (!queue.contains(downloadId)) {
                    val current = currentDownloadId.get()
                    if (current != downloadId) {
                        queue.put(downloadId)
                        AppLog.debug(LogTag.ContentInstall, "Add $downloadId to install queue : $queue")
                    }
                }
            }
            // Bind the install service
            InstallServiceConnection(context?.applicationContext).bind()
        }

    }

    /**
     * Supplies the SupervisorJob that the lazy job property creates once per service instance.
     */
    private object InstallJobFactory : () -> Job {
        override fun invoke(): Job = SupervisorJob()
    }
}
