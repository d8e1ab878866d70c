/*
 * Client for a bound semantic service that identifies the language of a text, translates it and
 * checks or starts downloads of language packs. Each blocking request arms a ResultHolder, calls
 * the service, and waits until LanguageCallback completes that holder from a service callback.
 * bindService arms the language-state holders before binding, and onInterfaceConnected registers
 * the callback that fills them. The public methods end by calling unbindService, which unregisters
 * the callback first.
 */
package app.semantic

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.IBinder
import android.os.IInterface
import app.semantic.ipc.SemanticCallback
import app.semantic.ipc.SemanticService
import app.support.AppLog
import app.support.AppLog.LogTag
import com.teltario.themeapp.ServiceConnector
import java.util.Locale
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicReference

class MlKitServiceClient(context: Context) : ServiceConnector(context) {

    companion object {
        /**
         * Maps a few language codes to the form the service uses: "in" becomes "id", and any code
         * not listed passes through unchanged.
         */
        private val languageCodeMap = mapOf(
            "in" to "id",
            "nb" to "no",
            "iw" to "he"
        )
    }

    override fun getServiceName() = "ML Kit manage service"

    override fun getErrorLogger() = LogTag.Semantic
    override fun getDebugLogger() = LogTag.SemanticDebug

    /**
     * A single callback instance, so that unbindService unregisters the same object that
     * onInterfaceConnected registered.
     */
    private val languageCallback = LanguageCallback()

    /**
     * Each holder is completed by exactly one kind of callback in LanguageCallback; downloadResult
     * is completed by both onTagsUpdated and onStatus.
     */
    private val identifyResult = ResultHolder<String?>()
    private val translateResult = ResultHolder<String?>()
    private val currentLanguage = ResultHolder<Pair<String, Boolean>>()
    private val availableLanguages = ResultHolder<List<String>>()
    private val downloadResult = ResultHolder<Boolean>()
    private val downloadedLanguages = ResultHolder<List<String>?>()

    override fun getServiceIntent(): Intent =
        Intent("com.teltario.semanticservice.MLKIT_MANAGE_SERVICE").apply {
            setPackage("com.teltario.semanticservice")
        }

    /**
     * Without this registration no holder is ever completed, and every wait runs into the 1.5 s
     * timeout.
     */
    override fun onInterfaceConnected(service: IInterface?) {
        (service as? SemanticService)?.registerCallback(languageCallback)
    }

    /**
     * A failure to unregister is only logged, so the unbind still goes ahead.
     */
    override fun unbindService() {
        (serviceRef.get() as? SemanticService)?.also { service ->
            service.runCatching {
                unregisterCallback(languageCallback)
            }.exceptionOrNull()?.also { error ->
                AppLog.error(LogTag.Semantic, "Fail to unregister ML Kit manage service callback. ${error.message}")
            }
        }
        super.unbindService()
    }

    /**
     * These holders are armed before binding so that callbacks arriving right after connection
     * fulfil a pending request, and readers wait for them instead of reading an old value.
     */
    override fun bindService() {
        currentLanguage.startRequest()
        availableLanguages.startRequest()
        downloadedLanguages.startRequest()
        super.bindService()
    }

    override fun toInterface(binder: IBinder?): IInterface? {
        return SemanticService.Stub.asInterface(binder)
    }

    private fun getService(): SemanticService? = getInterfaceBlocking() as? SemanticService

    /**
     * The callback runs only when the current language is known, is not in the downloaded list and
     * is among the service's tags. It gets a download action that waits for downloadResult and
     * then unbinds.
     */
    fun requestLanguagePack(callback: (tag: String, isAvailable: Boolean, download: () -> Unit) -> Unit) {
        val service = getService()
        // A null pair, for example after a timeout, skips everything except the final unbind.
        currentLanguage.getResult()?.let { (tag, isAvailable) ->
            val downloading = downloadedLanguages.getResult()
            AppLog.debug(LogTag.Semantic, "Language pack $tag ${if (isAvailable) "is" else "isn't"} available.")
            if (downloading?.contains(tag) == true) {
                AppLog.debug(LogTag.Semantic, "Language pack $tag is downloading.")
            } else {
                // A null service counts as unsupported, so the callback is never invoked without a
                // service.
                val isSupported = service?.tags?.contains(tag) == true
                if (service == null || !isSupported) {
                    AppLog.debug(LogTag.Semantic, "Language pack $tag isn't supported.")
                } else callback(tag, isAvailable) {
                    // The service is fetched again because the download action may run after the
                    // outer call has already unbound.
                    val serviceDownload = getService()
                    AppLog.debug(LogTag.Semantic, "Download language pack $tag.")
                    // Returns null at once, without calling the service, when a download request
                    // is already pending.
                    downloadResult.execute {
                        serviceDownload?.removeTag(tag)
                    }
                    unbindService()
                }
            }
        }
        unbindService()
    }

    /**
     * For example, a default locale language of "iw" resolves to "he".
     */
    private fun getResolvedLanguage(): String {
        val language = Locale.getDefault().language
        return languageCodeMap[language] ?: language
    }

    /**
     * Returns null when the text is empty, when no language is identified, when isAvailable
     * rejects it, or when its pack is not in the available list. Otherwise it returns the
     * translated text from onEvent.
     */
    fun translate(text: String?, isAvailable: ((language: String) -> Boolean)?): String? {
        AppLog.debug(LogTag.SemanticDebug, "Translate \"$text\"")
        return run {
            if (text.isNullOrEmpty()) null
            else getService()?.let { service ->
                val tagList = availableLanguages.getResult() ?: emptyList()
                // The value is the code chosen by onResult, or null on timeout or when a request
                // is already pending.
                identifyResult.execute {
                    service.addTag(text)
                }.takeUnless { it.isNullOrEmpty() }?.takeIf { isAvailable == null || isAvailable(it) }?.let { language ->
                    if (language in tagList) {
                        translateResult.execute { service.renameTag(language, text) }
                    } else {
                        AppLog.debug(LogTag.Semantic, "Language pack $language isn't available")
                        null
                    }
                }
            }.also {
                // Runs on every path, including empty text and a missing service.
                unbindService()
            }
        }
    }

    private inner class LanguageCallback : SemanticCallback.Stub() {
        override fun onActiveChanged(isActive: Boolean) {
            val locale = getResolvedLanguage()
            AppLog.debug(LogTag.SemanticDebug, "Current language $locale ${if (isActive) "is" else "isn't"} available")
            // The language reported is the device locale, not a value sent by the service.
            currentLanguage.complete(locale to isActive)
        }

        override fun onTagsAdded(tags: List<String>?) {
            AppLog.debug(LogTag.SemanticDebug, "Available language $tags")
            // A null list is stored as empty so that translate can use membership tests.
            availableLanguages.complete(tags ?: emptyList<String>())
        }

        override fun onTagsUpdated(tags: List<String>?) {
            AppLog.debug(LogTag.SemanticDebug, "Download language : $tags")
            downloadedLanguages.complete(tags)
            downloadResult.complete(true)
        }

        override fun onBatch(status: Int, tags: List<String>?) {
            AppLog.debug(LogTag.SemanticDebug, "Remove language : [${statusName(status)}] $tags")
        }

        /**
         * Scores come as a map from language code to Float confidence. A wrong type makes
         * runCatching give null, so no language is chosen.
         */
        override fun onResult(status: Int, bundle: Bundle?, original: String?) {
            val scores = bundle?.runCatching {
                getSerializable("languageList", HashMap::class.java)?.map {
                    it.key as String to it.value as Float
                }
            }?.getOrNull()
            // The top score must exceed 0.5: {"en"=0.8, "fr"=0.2} gives "en", while {"en"=0.4}
            // gives null.
            val code = scores?.maxByOrNull { (_, confidence) -> confidence }?.takeIf { (_, confidence) ->
                confidence > .5f
            }?.first
            AppLog.debug(LogTag.SemanticDebug, "Identify language result of \"$original\" : [${statusName(status)}] $code $scores")
            identifyResult.complete(code)
        }

        override fun onStatus(
            downloadStatus: Int,
            tag: String?
        ) {
            AppLog.debug(LogTag.SemanticDebug, "Download language $tag : [${statusName(downloadStatus)}]")
            downloadResult.complete(true)
        }

        override fun onEvent(status: Int, source: String?, result: String?, original: String?) {
            AppLog.debug(LogTag.SemanticDebug, "Translate result of \"$original\" ($source) : [${statusName(status)}] \"$result\"")
            translateResult.complete(result)
        }
    }

    /**
     * Used only to make status codes readable in log lines.
     */
    private fun statusName(status: Int): String {
        return when (status) {
            0 -> "OK"
            1 -> "FAILED"
            2 -> "UNIDENTIFIED"
            3 -> "IDENTIFY_EXCEPTION"
            4 -> "LANGUAGE_NOT_EXIST"
            5 -> "NO_NETWORK"
            6 -> "NULL_CONTENT"
            else -> "UNKNOWN($status)"
        }
    }

    // Holds a value delivered by a service callback; readers wait up to 1.5 s for a pending request.
    // A request that times out gives null and frees the holder for the next one.
    private class ResultHolder<T> : AtomicReference<CountDownLatch?>() {
        private var result: Any? = null

        /**
         * With no pending request, returns the last completed value, which may be from an earlier
         * call.
         */
        fun getResult(): T? {
            val latch = get()
            if (latch != null && !latch.await(1500L, TimeUnit.MILLISECONDS)) {
                // Clears the latch only if it is still the one waited on, so a newer request is
                // left alone.
                compareAndSet(latch, null)
                return null
            }
            @Suppress("UNCHECKED_CAST")
            return result as? T
        }

        /**
         * Returns false when a request is already pending and leaves its latch in place.
         */
        fun startRequest(): Boolean {
            return (get() == null).also { result ->
                if (result) set(CountDownLatch(1))
            }
        }

        /**
         * If the block throws, the holder is completed with null so later requests are not
         * blocked, and null is returned.
         */
        fun execute(block: () -> Unit): T? {
            return if (startRequest()) block.runCatching { this() }.map {
                getResult()
            }.getOrElse { error ->
                AppLog.error(LogTag.Semantic, "Fail to call ML kit. ${error.message}")
                complete(null)
                @Suppress("UNCHECKED_CAST")
                result as? T
            } else null
        }

        /**
         * Stores the value even when nothing is pending, so the next getResult without a latch
         * returns it.
         */
        fun complete(value: Any?) {
            result = value
            getAndSet(null)?.countDown()
        }
    }
}
