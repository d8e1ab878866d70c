package app.semantic

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder
import app.semantic.ipc.SemanticQueryService
import app.support.AppLog
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicReference

/**
 * Connection to the encoder of the semantic service app (com.teltario.semanticservice). When
 * that app is not installed, getService returns null at once and semantic search finds nothing,
 * so search falls back to the text match.
 */
class EmbeddingService(private val context: Context) : ServiceConnection {

    private val serviceRef = AtomicReference<SemanticQueryService?>()
    private var latch: CountDownLatch? = null
    private var bound = false

    private val serviceIntent: Intent
        get() = Intent("com.teltario.semanticservice.ISemanticServiceInterface").setPackage("com.teltario.semanticservice")

    /**
     * Binds on first use and waits up to five seconds; call it off the main thread, where the
     * connection arrives.
     */
    @Synchronized
    fun getService(): SemanticQueryService? {
        serviceRef.get()?.let { return it }
        if (context.packageManager.resolveService(serviceIntent, 0) == null) {
            AppLog.debug(AppLog.LogTag.Semantic, "Semantic service isn't installed.")
            return null
        }
        val wait = CountDownLatch(1).also { latch = it }
        bound = try {
            context.bindService(serviceIntent, this, Context.BIND_AUTO_CREATE)
        } catch (e: Exception) {
            AppLog.error(AppLog.LogTag.Semantic, "Fail to bind semantic service. ${e.message}")
            false
        }
        if (bound) {
            wait.await(5000L, TimeUnit.MILLISECONDS)
        }
        return serviceRef.get()
    }

    @Synchronized
    fun release() {
        serviceRef.set(null)
        if (bound) {
            bound = false
            runCatching { context.unbindService(this) }
        }
    }

    override fun onServiceConnected(name: ComponentName?, binder: IBinder?) {
        serviceRef.set(SemanticQueryService.Stub.asInterface(binder))
        latch?.countDown()
    }

    override fun onServiceDisconnected(name: ComponentName?) {
        serviceRef.set(null)
    }
}
