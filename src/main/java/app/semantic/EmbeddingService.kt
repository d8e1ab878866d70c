package app.semantic

import android.content.Context
import android.content.Intent
import android.os.IBinder
import android.os.IInterface
import app.semantic.ipc.SemanticQueryService
import app.support.AppLog
import app.support.AppLog.LogTag
import com.teltario.themeapp.ServiceConnector

/**
 * Connection to the encoder of the semantic service app (com.teltario.semanticservice). When
 * that app is not installed, getService returns null at once and semantic search finds nothing,
 * so search falls back to the text match.
 */
class EmbeddingService(private val context: Context) : ServiceConnector(context) {

    override fun getServiceName() = "semantic service"

    override fun getErrorLogger() = LogTag.Semantic

    override fun getDebugLogger() = LogTag.SemanticDebug

    override fun getServiceIntent(): Intent =
        Intent("com.teltario.semanticservice.ISemanticServiceInterface").setPackage("com.teltario.semanticservice")

    override fun toInterface(binder: IBinder?): IInterface? = SemanticQueryService.Stub.asInterface(binder)

    /**
     * Binds on first use and waits up to five seconds; call it off the main thread, where the
     * connection arrives.
     */
    fun getService(): SemanticQueryService? {
        if (context.packageManager.resolveService(serviceIntent, 0) == null) {
            AppLog.debug(LogTag.Semantic, "Semantic service isn't installed.")
            return null
        }
        return getInterfaceBlocking() as? SemanticQueryService
    }

    fun release() = unbindService()
}
