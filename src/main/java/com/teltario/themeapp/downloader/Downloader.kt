/*
 * Wraps Android's DownloadManager for catalog downloads and keeps a DownloadStore of DownloadInfo
 * records, keyed by url and id, next to the system's own rows. Starting a download goes through
 * download or enqueueInBackground into enqueue, which creates the DownloadManager request and
 * saves the record. Removal goes through removeDownload, which drops both the record and the
 * system row and parks the record in the deleted map. Status reads fill a DownloadInfo from a
 * DownloadManager cursor through the Cursor column helpers. Live progress uses one
 * DownloadObserver per url; its changes pass through a main-looper Handler into dispatchStatus,
 * which reports to listeners on the main dispatcher and unregisters the observer once the download
 * ends or its row is gone.
 */
package com.teltario.themeapp.downloader

import android.app.DownloadManager
import android.content.Context
import android.database.ContentObserver
import android.database.Cursor
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.os.Message
import app.catalog.Product
import app.download.DownloadInfo
import app.download.DownloadStore
import app.support.AppLog
import app.support.ToastUtils
import com.teltario.themeapp.BroadcastHelper
import com.teltario.themeapp.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import notification.NotificationHelper
import notification.AppInstallHelper
import notification.NotificationStore
import java.util.concurrent.atomic.AtomicBoolean

object Downloader {

    /**
     * Callback for one download. status and error carry the DownloadManager STATUS_ and reason
     * codes read from its cursor, and onResult signals a terminal status.
     */
    interface DownloadListener {
        fun onProgress(sizeSoFar: Int, size: Int, status: Int)
        fun onResult(successful: Boolean, error: Int)
    }

    // ---- Queries / lookup ------------------------------------------------

    private fun getDownloadInfoByUrl(context: Context?, url: String?): DownloadInfo? {
        if (url.isNullOrEmpty()) return null
        // The stored record is looked up first, then overlaid with the live DownloadManager row
        // for its id.
        return fillDownloadInfo(context, DownloadStore(context).findByUrl(url))
    }

    fun getDownloadInfoById(context: Context?, id: Long): DownloadInfo? {
        // -1 is the id this object uses for a record without a DownloadManager download, so it can
        // never match a row.
        if (id == -1L) return null
        return fillDownloadInfo(context, DownloadStore(context).findById(id))
    }

    private fun fillDownloadInfo(context: Context?, info: DownloadInfo?): DownloadInfo? {
        // When there is no DownloadManager row for the id, or the context is null, the record is
        // returned with its stored values. Otherwise the cursor, already on its first row,
        // overwrites status, local uri, byte counts and reason. A missing local uri becomes an
        // empty string, which observe treats as nothing to watch.
        info?.let { downloadInfo ->
            queryDownload(context, downloadInfo.id)?.use { cursor ->
                downloadInfo.status = cursor.getStatus()
                downloadInfo.uri = cursor.localUri().orEmpty()
                downloadInfo.sizeSoFar = cursor.bytesSoFar()
                downloadInfo.size = cursor.totalSize()
                downloadInfo.status = cursor.getStatus()
                downloadInfo.error = cursor.reason()
            }
        }
        return info
    }

    // ---- Removal ---------------------------------------------------------

    private fun downloadManager(context: Context) =
        context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager?

    /**
     * Removed entries by download id, so a completion that arrives after the removal can still
     * name its url (getDeletedDownloadInfo).
     */
    private val deleted = HashMap<Long, DownloadInfo>()

    /**
     * The entry is removed as it is read, so a given id yields its record only once.
     */
    fun getDeletedDownloadInfo(context: Context?, id: Long): DownloadInfo? = synchronized(deleted) { deleted.remove(id) }

    /**
     * The record is parked in deleted before the store and DownloadManager drop it, so
     * getDeletedDownloadInfo can resolve the id as soon as removal begins. A failure from
     * DownloadManager.remove is only logged, and the store entry is gone either way. Returns the
     * same record, or null when none was given.
     */
    private fun removeDownload(context: Context?, store: DownloadStore, info: DownloadInfo?): DownloadInfo? {
        info?.let {
            AppLog.debug(AppLog.LogTag.ContentDownload, "Remove download ${it.id} : ${it.url}")
            synchronized(deleted) { deleted[it.id] = it }
            store.removeByUrl(it.url)
            if (context != null) {
                downloadManager(context)?.let { manager ->
                    runCatching { manager.remove(it.id) }.exceptionOrNull()?.let { e ->
                        AppLog.debug(
                            AppLog.LogTag.ContentDownload,
                            "Fail to remove download ${it.id} : ${it.url}. ${e.message}"
                        )
                    }
                }
            }
        }
        return info
    }

    /**
     * -1 short-circuits to null; otherwise the store record for the id, if any, is removed through
     * removeDownload.
     */
    fun removeById(context: Context?, id: Long): DownloadInfo? =
        if (id == -1L) null
        else DownloadStore(context).let { store -> removeDownload(context, store, store.getById(id)) }

    fun removeByUrl(context: Context?, url: String?): DownloadInfo? =
        if (url.isNullOrEmpty()) null
        else DownloadStore(context).let { store -> removeDownload(context, store, store.getByUrl(url)) }

    /**
     * Removes the download of the url and returns its download id, or -1 when there was none.
     */
    fun removeRecord(context: Context?, url: String?): Long = removeByUrl(context, url)?.id ?: -1L

    // ---- Sync / queue ----------------------------------------------------

    @Synchronized
    private fun enqueue(context: Context?, info: DownloadInfo, clearNotification: Boolean) {
        // @Synchronized locks the Downloader object. Whole enqueue calls are therefore serialized,
        // and the isDownloading check and later save of two calls can't interleave.
        val store = DownloadStore(context)
        when {
            store.isDownloading(info.url) ->
                AppLog.debug(AppLog.LogTag.ContentDownload, "${info.sku} is downloading")

            info.name.isNullOrEmpty() || info.url.isNullOrEmpty() ->
                AppLog.debug(AppLog.LogTag.ContentDownload, "Download information error : $info")

            else -> {
                // The id is reset to -1 first, so it stays -1 whenever no request is made (no
                // context or no DownloadManager) or enqueue throws. The check below then skips
                // saving and broadcasting.
                info.apply { id = -1 }
                val downloadManager = if (context != null) downloadManager(context) else null
                downloadManager?.let { manager ->
                    runCatching {
                        val request = DownloadManager.Request(Uri.parse(info.url)).apply {
                            setTitle(info.name)
                            setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE)
                        }
                        info.id = manager.enqueue(request)
                        AppLog.debug(AppLog.LogTag.ContentDownload, "Request to download ${info.sku} (${info.id})")
                    }.exceptionOrNull()?.let { e ->
                        AppLog.debug(AppLog.LogTag.ContentDownload, "Fail to download ${info.sku}. ${e.message}")
                        // The toast is posted to the main dispatcher because enqueue runs on the
                        // IO dispatcher through enqueueInBackground.
                        scope.launch(Dispatchers.Main) {
                            ToastUtils.show(context, R.string.asus_theme_chooser_error_downloadmanager_dead)
                        }
                    }
                }
                // Only a request that DownloadManager accepted is saved. With clearNotification,
                // any notification keyed by the url is cancelled first, and BroadcastHelper
                // announces the change on the main dispatcher.
                if (-1L != info.id) {
                    if (clearNotification) {
                        NotificationStore(context).cancelByKey(info.url)
                    }
                    store.save(info)
                    scope.launch(Dispatchers.Main) {
                        BroadcastHelper.getInstance(context)
                            .notifyDownloadStatusChanged(info.url, -1)
                    }
                }
            }
        }
    }

    /**
     * Reconciles on the IO dispatcher and returns at once. Each record's DownloadManager row is
     * checked. Successful ids are collected, and failed ones are removed from both DownloadManager
     * and the store. A record whose query yields no cursor (no row, id -1 or null context) is
     * dropped from the store. Pending, running and paused rows are left alone.
     */
    @JvmStatic
    fun syncDownloads(context: Context?, clearAll: Boolean = false) {
        scope.launch(Dispatchers.IO) {
            val downloadStore = DownloadStore(context)
            if (clearAll) {
                downloadStore.clearAll()
            }
            val needConfirmIds = arrayListOf<Long>()
            val successfulQueue = downloadStore.getAll()
            successfulQueue.forEach {
                queryDownload(context, it.id)?.use { cursor ->
                    do {
                        val id = cursor.getId()
                        when (cursor.getStatus()) {
                            DownloadManager.STATUS_SUCCESSFUL -> {
                                needConfirmIds.add(id)
                            }

                            DownloadManager.STATUS_FAILED -> {
                                if (context != null) {
                                    downloadManager(context)?.remove(id)
                                }
                                downloadStore.removeByUrl(it.url)
                            }

                            else -> {
                                // Do nothing
                            }
                        }
                    } while (cursor.moveToNext())

                } ?: downloadStore.removeByUrl(it.url)
            }
            // Only successful ids whose entries are still in the store after this pass are passed
            // to ContentInstallService.enqueueInstall, which installs the ones whose completion was missed.
            if (needConfirmIds.isNotEmpty()) {
                // The store is re-read after the pass. For example, collected ids [5, 7] checked
                // against store ids [5, 9] leave only 5 to install.
                val downloadIds = downloadStore.getAll().map { it.id }
                needConfirmIds.removeIf { downloadIds.contains(it).not() }
                needConfirmIds.forEach {
                    ContentInstallService.enqueueInstall(context, it)
                }
            }
        }
    }

    // ---- Observation -----------------------------------------------------

    @JvmStatic
    fun observe(context: Context?, url: String?, listener: DownloadListener?) {
        // Reports the current state once, then keeps watching only a download still in progress. A
        // failed or successful download gets onResult right away and no observer. Any other status
        // gets onProgress, plus a content observer under the application context when the download
        // has a local uri. If the listener throws, runCatching yields null and nothing is
        // registered.
        val info = getDownloadInfoByUrl(context, url)
        if (info == null || listener == null) {
            return
        }
        runCatching {
            when (info.status) {
                DownloadManager.STATUS_FAILED -> {
                    listener.onResult(false, info.error)
                    false
                }

                DownloadManager.STATUS_SUCCESSFUL -> {
                    listener.onResult(true, info.error)
                    false
                }

                else -> {
                    listener.onProgress(info.sizeSoFar, info.size, info.status)
                    true
                }
            }
        }.getOrNull()?.let {
            if (it && info.uri.isNotEmpty()) {
                val context = context?.applicationContext
                registerListener(context, info.id, info.url, Uri.parse(info.uri), listener)
            }
        }
    }

    /**
     * Starts the download of a catalog item. An upgrade of an installed pack is marked first, so the
     * install re-applies it and its notifications say "updated"; its old notification is cleared.
     */
    suspend fun download(context: Context?, info: DownloadInfo?, isUpgrade: Boolean) {
        // The upgrade mark is set before the request is queued, so it is already in place when the
        // download can finish. A null info is not marked.
        if (isUpgrade && info != null) {
            AppInstallHelper(context).markUpgrade(info.url)
        }
        // isUpgrade also serves as clearNotification, so only upgrades cancel the url's old
        // notification.
        enqueueInBackground(context, info, isUpgrade)
    }

    suspend fun enqueueInBackground(context: Context?, info: DownloadInfo?, clearNotification: Boolean) {
        // Suspends the caller until enqueue finishes on the IO dispatcher; a null info does
        // nothing.
        withContext(Dispatchers.IO) {
            if (info != null) {
                enqueue(context, info, clearNotification)
            }
        }
    }

    // ---- Listener registration -------------------------------------------

    private val observers = HashMap<String, DownloadObserver>()

    private fun registerListener(
        context: Context?,
        id: Long,
        url: String,
        uri: Uri,
        listener: DownloadListener?
    ) {
        // There is one observer per url. A later caller only adds its listener to the existing
        // observer, which keeps the id and uri of the first registration. The observer is
        // registered without descendants, so only changes notified on exactly that uri reach it.
        synchronized(observers) {
            AppLog.debug(AppLog.LogTag.ContentDownloadDebug, "Register download listener of $url ($id)")
            if (observers.containsKey(url)) {
                observers[url]?.addListener(listener)
            } else {
                val observer = DownloadObserver(context, id, url, listener)
                AppLog.debug(AppLog.LogTag.ContentDownloadDebug, "Register content observer of $url ($id)")
                context?.contentResolver?.registerContentObserver(uri, false, observer)
                observers[url] = observer
            }
        }
    }

    /**
     * Removes only the listener. The observer stays registered on the content resolver until
     * unregisterObserver runs, and dispatchStatus triggers that once the download ends.
     */
    @JvmStatic
    fun unregisterListener(url: String?, listener: DownloadListener?) {
        if (url.isNullOrEmpty() || listener == null) {
            return
        }
        synchronized(observers) {
            AppLog.debug(AppLog.LogTag.ContentDownloadDebug, "Unregister download listener of $url")
            observers[url]?.removeListener(listener)
        }
    }

    fun unregisterById(context: Context?, id: Long) {
        // Resolves the url for the id from the store. An unknown id gives a null url, and
        // unregisterObserver then does nothing.
        val downloadInfo = DownloadStore(context).findById(id)
        unregisterObserver(context, downloadInfo?.url)
    }

    fun unregisterObserver(context: Context?, url: String?) {
        if (url.isNullOrEmpty()) {
            return
        }
        // Both the resolver registration and the map entry are dropped inside the observers lock,
        // so a concurrent registerListener can't see the url halfway removed.
        synchronized(observers) {
            observers[url]?.let {
                AppLog.debug(AppLog.LogTag.ContentDownloadDebug, "Unregister content observer of $url")
                context?.contentResolver?.unregisterContentObserver(it)
                observers.remove(url)
            }
        }
    }

    // ---- Query façade ----------------------------------------------------

    fun getDownloadsByType(context: Context?, type: Product.ProductType?): ArrayList<DownloadInfo> {
        val results = arrayListOf<DownloadInfo>()

        // The store is refreshed first. Each record of the type is kept only if DownloadManager
        // still has its row; records without one are removed through removeByUrl, which also parks
        // them in deleted. Records from getMissing are reported as failed with id -1. A null type
        // matches only records whose type is null.
        val store = DownloadStore(context)
        store.refresh()

        store.getAll().filter { type == it.type }.forEach {
            if (exists(context, it.id)) {
                results.add(it)
            } else {
                removeByUrl(context, it.url)
            }
        }
        store.getMissing().filter { type == it.type }.forEach {
            it.status = DownloadManager.STATUS_FAILED
            it.id = -1L
            results.add(it)
        }
        return results
    }

    fun isDownloading(context: Context?, url: String?): Boolean =
        DownloadStore(context).isDownloading(url)

    /**
     * Returns a cursor positioned on the download's row, or null for a null context, id -1, no
     * DownloadManager, no matching row, or an exception while moving. An empty cursor is closed
     * here, so callers close only non-null results.
     */
    private fun queryDownload(context: Context?, id: Long) =
        if (context == null || id == -1L) null
        else downloadManager(context)?.query(DownloadManager.Query().apply { setFilterById(id) })?.let {
            runCatching {
                if (it.moveToFirst()) it else {
                    it.close()
                    null
                }
            }.getOrNull()
        }

    /**
     * Opens and closes the cursor only to test that a row exists.
     */
    private fun exists(context: Context?, id: Long) =
        queryDownload(context, id)?.use { true } ?: false

    // ---- Observer implementation ----------------------------------------

    private class ObserverHandler : Handler(Looper.getMainLooper()) {
        /**
         * Acts only on MSG_UPDATE messages that carry a DownloadObserver, on the main looper.
         */
        override fun handleMessage(msg: Message) {
            val observer = msg.obj
            if (observer != null && observer is DownloadObserver && MSG_UPDATE == msg.what) {
                observer.dispatchStatus()
            }
        }
    }

    /**
     * Built with a null handler, so onChange may run on any thread. It only posts work to the
     * main-looper handler, where dispatchStatus reads the row and notifies listeners.
     */
    private class DownloadObserver(
        private val context: Context?,
        private val id: Long,
        private val url: String,
        listener: DownloadListener?
    ) : ContentObserver(null) {

        /**
         * Guards finishOnce, so its cleanup and broadcast happen at most once per observer, even
         * if several status checks find no row.
         */
        private val finished = AtomicBoolean(false)

        private fun finishOnce() {
            if (!finished.getAndSet(true)) {
                unregisterObserver(context, url)
                removeByUrl(context, url)
                BroadcastHelper.getInstance(context).notifyDownloadStatusChanged(url, -1)
            }
        }

        /**
         * Seeded with the constructor's listener. Every read and write holds the listeners lock,
         * because listeners can be added or removed from other threads while notifications iterate
         * on the main dispatcher.
         */
        private val listeners = arrayListOf<DownloadListener>().apply {
            if (listener != null) {
                add(listener)
            }
        }

        /**
         * Duplicates are ignored, so a listener registered twice through observe gets each event
         * once.
         */
        fun addListener(listener: DownloadListener?) {
            listener?.let {
                synchronized(listeners) {
                    if (!listeners.contains(it)) {
                        listeners.add(it)
                    }
                }
            }
        }

        fun removeListener(listener: DownloadListener?) {
            listener?.let {
                synchronized(listeners) {
                    listeners.remove(it)
                }
            }
        }

        /**
         * Runs on the main looper through ObserverHandler. A missing row or null context leads to
         * finishOnce. Terminal statuses go to notifyResult, which also unregisters this observer,
         * and unrecognized statuses are only logged.
         */
        fun dispatchStatus() {
            queryDownload(context, id)?.use {
                when (val status = it.getStatus()) {
                    DownloadManager.STATUS_FAILED -> {
                        notifyResult(false, it.title(), it.reason())
                    }

                    DownloadManager.STATUS_SUCCESSFUL -> {
                        notifyResult(true)
                    }

                    DownloadManager.STATUS_PAUSED,
                    DownloadManager.STATUS_PENDING,
                    DownloadManager.STATUS_RUNNING -> {
                        notifyProgress(it.bytesSoFar(), it.totalSize(), status)
                    }

                    else -> {
                        AppLog.error(AppLog.LogTag.ContentDownload, "Unknown download status of $url : $status")
                    }
                }
            } ?: finishOnce()
        }

        /**
         * Listeners are always called on the main dispatcher while the listeners lock is held.
         */
        fun notifyProgress(sizeSoFar: Int, size: Int, status: Int) {
            scope.launch(Dispatchers.Main) {
                AppLog.debug(
                    AppLog.LogTag.ContentDownloadDebug,
                    "Notify download progress of $url : ${sizeSoFar}/${size} ($status)"
                )
                synchronized(listeners) {
                    listeners.forEach { it.onProgress(sizeSoFar, size, status) }
                }
            }
        }

        /**
         * The defaults apply on success, so onResult(true, ...) receives ERROR_UNKNOWN as its
         * error argument.
         */
        fun notifyResult(successful: Boolean, title: String? = null, error: Int = DownloadManager.ERROR_UNKNOWN) {
            AppLog.debug(
                AppLog.LogTag.ContentDownload,
                "Notify download result of $url : successful = $successful; error = $error"
            )
            if (successful) {
                scope.launch(Dispatchers.Main) {
                    synchronized(listeners) {
                        listeners.forEach { it.onResult(true, error) }
                    }
                }
            } else {
                val store = DownloadStore(context)
                // On failure the download is removed from DownloadManager and the store before
                // anyone is notified. removeByUrl returns the removed entry, or null, which the
                // error notification below reads.
                val removed = removeByUrl(context, url)
                store.remove(removed)
                scope.launch(Dispatchers.Main) {
                    // When listeners are registered, they receive the failure. Only when none is
                    // registered does a system error notification appear, flagged as pending if
                    // the notification store had the url pending; that pending flag is then
                    // cleared.
                    val isWaitingForStore = synchronized(listeners) {
                        if (listeners.isNotEmpty()) {
                            listeners.forEach { it.onResult(false, error) }
                            true
                        } else {
                            false
                        }
                    }
                    if (isWaitingForStore.not() && context != null) {
                        val notificationStore = NotificationStore(context)
                        val isPendingDownload = notificationStore.isPending(url)
                        if (isPendingDownload) {
                            notificationStore.clearPending(url)
                        }
                        // The notification needs the removed record's package name and type, so
                        // nothing is shown when no record was removed.
                        val info = removed
                        if (info != null) {
                            NotificationHelper(context).showErrorNotification(
                                title, info.packageName, info.type, isPendingDownload, error
                            )
                        }
                    }
                }
            }
            // Runs on both paths right after the callbacks are scheduled, so this observer stops
            // receiving changes once a terminal status is seen.
            unregisterObserver(context, url)
        }

        /**
         * Coalesces bursts: while an update for this observer is still queued, further changes are
         * dropped, because the queued dispatchStatus reads the latest row anyway.
         */
        override fun onChange(selfChange: Boolean) {
            if (handler.hasMessages(MSG_UPDATE, this)) {
                AppLog.debug(AppLog.LogTag.ContentDownloadDebug, "${AppLog.describe(this)} drops download status change")
            } else {
                handler.obtainMessage(MSG_UPDATE, this).sendToTarget()
            }
        }
    }

    // ---- DownloadManager.Query column helpers ----------------------------

    private fun Cursor.bytesSoFar() = intColumn(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR)
    private fun Cursor.getId() = longColumn(DownloadManager.COLUMN_ID)
    private fun Cursor.getStatus() = intColumn(DownloadManager.COLUMN_STATUS)
    /**
     * A column missing from the cursor reads as -1 (or null for strings) instead of throwing. For
     * example, a cursor without COLUMN_LOCAL_URI gives null, which fillDownloadInfo turns into an
     * empty string.
     */
    private fun Cursor.intColumn(name: String): Int =
        getColumnIndex(name).let { if (it < 0) -1 else getInt(it) }

    private fun Cursor.localUri() = stringColumn(DownloadManager.COLUMN_LOCAL_URI)
    private fun Cursor.longColumn(name: String): Long =
        getColumnIndex(name).let { if (it < 0) -1L else getLong(it) }

    private fun Cursor.reason() = intColumn(DownloadManager.COLUMN_REASON)
    private fun Cursor.stringColumn(name: String): String? =
        getColumnIndex(name).let { if (it < 0) null else getString(it) }

    private fun Cursor.title() = stringColumn(DownloadManager.COLUMN_TITLE)
    private fun Cursor.totalSize() = intColumn(DownloadManager.COLUMN_TOTAL_SIZE_BYTES)

    // ---- Coordinator -----------------------------------------------------

    private val scope: CoroutineScope by lazy { MainScope() }

    // ---- Internal message constants --------------------------------------

    private const val MSG_UPDATE = 1

    // ---- Handler ---------------------------------------------------------

    private val handler: Handler = ObserverHandler()
}
