/*
 * Sends tagged messages to logcat, gated by each tag's level. In debug builds it also appends them
 * to a log file in the background. Every public logging method checks `LogTag.isEnabled` first,
 * writes to `android.util.Log`, then goes through `writeLogFile`. That step launches a coroutine
 * on the shared `scope` and appends under a lock on `logFileRef`. No file output happens until
 * `initLogFile` has stored a non-null file, so call it early.
 */
package app.support

import android.content.Context
import android.util.Log
import androidx.fragment.app.Fragment
import com.teltario.themeapp.BuildConfig
import java.io.File
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.concurrent.atomic.AtomicReference
import java.util.regex.Pattern
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

object AppLog {

    /**
     * Several entries share a label but differ in level. For example, `Apply` and `ApplyDebug`
     * both log as "ThemeAppApply", but only `Apply` is enabled in release builds.
     */
    enum class LogTag(label: String, level: LogLevel) {
        Show(label = "Show", level = LogLevel.Show),
        Hide(label = "Hide", level = LogLevel.Hide),
        Test(label = "Test", level = LogLevel.Debug),

        AccountUtils(label = "AccountUtils", level = LogLevel.Debug),
        ApkUtils(label = "ApkUtils", level = LogLevel.Debug),
        AssetsUtils(label = "AssetsUtils", level = LogLevel.Show),
        BitmapUtils(label = "BitmapUtils", level = LogLevel.Debug),
        CipherUtils(label = "CipherUtils", level = LogLevel.Debug),
        FileUtils(label = "FileUtils", level = LogLevel.Debug),
        HttpUtils(label = "HttpUtils", level = LogLevel.Debug),
        IntentUtils(label = "IntentUtils", level = LogLevel.Debug),
        SettingsUtils(label = "SettingsUtils", level = LogLevel.Debug),
        SystemUtils(label = "SystemUtils", level = LogLevel.Debug),
        TestMode(label = "TestMode", level = LogLevel.Show),

        Apply(label = "Apply", level = LogLevel.Show),
        ApplyDebug(label = "Apply", level = LogLevel.Debug),
        BuiltInThemeService(label = "BuiltInThemeService", level = LogLevel.Show),
        ContentDownload(label = "ContentDownload", level = LogLevel.Show),
        ContentDownloadDebug(label = "ContentDownload", level = LogLevel.Debug),
        ContentInstall(label = "ContentInstall", level = LogLevel.Show),
        ContentInstallDebug(label = "ContentInstall", level = LogLevel.Debug),
        Database(label = "Database", level = LogLevel.Debug),
        DetailPage(label = "DetailPage", level = LogLevel.Debug),
        Dialog(label = "Dialog", level = LogLevel.Show),
        Downloaded(label = "Downloaded", level = LogLevel.Debug),
        Purchased(label = "Purchased", level = LogLevel.Debug),
        DynamicQuery(label = "DynamicQuery", level = LogLevel.Debug),
        Firebase(label = "Firebase", level = LogLevel.Debug),
        FirstBoot(label = "FirstBoot", level = LogLevel.Show),
        Icon(label = "Icon", level = LogLevel.Show),
        ImageManager(label = "ImageManager", level = LogLevel.Debug),
        IpCover(label = "IpCover", level = LogLevel.Show),
        JobService(label = "JobService", level = LogLevel.Show),
        LimitedTimeOffer(label = "LimitedTimeOffer", level = LogLevel.Show),
        OnlineDataDownload(label = "OnlineDataDownload", level = LogLevel.Show),
        OnlineDataParser(label = "OnlineDataParser", level = LogLevel.Debug),
        PurchaseManager(label = "PurchaseManager", level = LogLevel.Show),
        Recommendation(label = "Recommendation", level = LogLevel.Debug),
        LanraDex(label = "LanraDex", level = LogLevel.Show),
        Semantic(label = "Semantic", level = LogLevel.Show),
        SemanticDebug(label = "Semantic", level = LogLevel.Debug),
        SoundUtils(label = "Sound", level = LogLevel.Show),
        StoreFragment(label = "StoreFragment", level = LogLevel.Debug),
        ThemeActivity(label = "ThemeActivity", level = LogLevel.Debug),
        ThemePack(label = "ThemePack", level = LogLevel.Debug),
        ThemePackManager(label = "ThemePackManager", level = LogLevel.Show),
        ThemeService(label = "ThemeService", level = LogLevel.Show),
        Tile(label = "Tile", level = LogLevel.Show),
        VideoView(label = "VideoView", level = LogLevel.Debug),
        Wallpaper(label = "Wallpaper", level = LogLevel.Debug),
        BelneRexManager(label = "BelneRexManager", level = LogLevel.Show),
        BelneRexPage(label = "BelneRexPage", level = LogLevel.Show),
        WallpaperSlideshow(label = "WallpaperSlideshow", level = LogLevel.Show),

        ;

        /**
         * Prefixes every label. For example, `SoundUtils` logs under "ThemeAppSound", not under
         * its entry name.
         */
        val tagName: String = "ThemeApp$label"

        /**
         * Evaluated once, when the enum is first loaded, so BuildConfig.DEBUG is read a single time.
         */
        val isEnabled: Boolean = when (level) {
            LogLevel.Show -> true
            LogLevel.Debug -> BuildConfig.DEBUG
            // `Hide` suppresses both logcat and file output, even in debug builds.
            LogLevel.Hide -> false
        }
    }

    private enum class LogLevel {
        Show, Debug, Hide
    }

    /**
     * Created on first file write and never cancelled. Writes run on the multi-threaded Default
     * dispatcher, so lines from separate calls may land in the file out of call order.
     */
    private val scope: CoroutineScope by lazy {
        CoroutineScope(Dispatchers.Default + Job())
    }

    private val logFileRef: AtomicReference<File?> = AtomicReference()
    /**
     * `SimpleDateFormat` is not thread-safe. It is only used inside the `synchronized(logFileRef)`
     * block in `writeLogFile`.
     */
    private val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US)

    @JvmStatic
    fun debug(tag: LogTag, message: String?) {
        // A null message reaches logcat as "". The file line interpolates it as the text "null".
        if (tag.isEnabled) {
            Log.d(tag.tagName, message.orEmpty())
            writeLog(tag, message)
        }
    }

    /**
     * Checking `isEnabled` here skips the RSA work in `sanitize` when the tag is off. `debug`
     * checks again before logging.
     */
    fun debugSanitized(tag: LogTag, message: String?) {
        if (tag.isEnabled) {
            debug(tag, sanitize(message))
        }
    }

    /**
     * Builds a short identity string: the simple class name plus the unsigned hex hash code. For a
     * Fragment whose arguments hold "arg_product_type", that value and a "|" come before the hash,
     * giving "ClassName(value|1a2b3c)".
     */
    @JvmStatic
    fun describe(obj: Any?): String {
        return when (obj) {
            null -> "null"
            is Fragment -> "${obj.javaClass.simpleName}(${obj.arguments?.getSerializable("arg_product_type")?.let { "$it|" } ?: ""}${obj.hashHex()})"
            else -> "${obj.javaClass.simpleName}(${obj.hashHex()})"
        }
    }

    @JvmStatic
    fun error(tag: LogTag, message: String?) {
        if (tag.isEnabled) {
            Log.e(tag.tagName, message.orEmpty())
            writeLog(tag, message)
        }
    }

    @JvmStatic
    fun errorWithThrowable(tag: LogTag, message: String?, throwable: Throwable?) {
        if (tag.isEnabled) {
            Log.e(tag.tagName, message.orEmpty(), throwable)
            writeLogFile(tag, message, throwable)
        }
    }

    @JvmStatic
    fun info(tag: LogTag, message: String?) {
        if (tag.isEnabled) {
            Log.i(tag.tagName, message.orEmpty())
            writeLog(tag, message)
        }
    }

    fun infoSanitized(tag: LogTag, message: String?) {
        if (tag.isEnabled) {
            info(tag, sanitize(message))
        }
    }

    @JvmStatic
    fun warn(tag: LogTag, message: String?) {
        if (tag.isEnabled) {
            Log.w(tag.tagName, message.orEmpty())
            writeLog(tag, message)
        }
    }

    @JvmStatic
    fun warnWithThrowable(tag: LogTag, message: String?, throwable: Throwable?) {
        if (tag.isEnabled) {
            Log.w(tag.tagName, message.orEmpty(), throwable)
            writeLogFile(tag, message, throwable)
        }
    }

    private fun writeLog(tag: LogTag, message: String?) {
        writeLogFile(tag, message, null)
    }

    /**
     * Only debug builds touch the file. The tag's level has already been checked by the caller.
     */
    private fun writeLogFile(
        tag: LogTag,
        message: String?,
        throwable: Throwable?,
    ) {
        if (BuildConfig.DEBUG) {
            scope.launch {
                try {
                    // Shares its monitor with `initLogFile`. A write therefore sees either the old
                    // file or the new one, and appends from concurrent coroutines do not
                    // interleave.
                    synchronized(logFileRef) {
                        val logFile = logFileRef.get()
                        if (logFile != null) {
                            val log = StringBuffer().apply {
                                // The timestamp is taken when the coroutine runs, not when the
                                // logging method was called.
                                append("${dateFormat.format(System.currentTimeMillis())} ${tag.tagName}: $message\n")
                                if (throwable != null) {
                                    throwable.stackTrace?.forEach {
                                        append("${dateFormat.format(System.currentTimeMillis())} ")
                                        append("${tag.tagName}: $it\n")
                                    }
                                }
                            }
                            FileUtils.INSTANCE.appendTextToFile(log.toString(), logFile)
                        }
                    }
                } catch (e: Exception) {
                    // Any exception from building or appending the entry ends here. It is reported
                    // to logcat only and never reaches the caller.
                    Log.e(tag.tagName, "Fail to write log.", e)
                }
            }
        }
    }

    /**
     * Replaces the text between the first "/*" and the last "*/" with its encrypted form,
     * or with "***" when it cannot be encrypted.
     */
    fun sanitize(message: String?): String {
        return if (message != null) {
            val pattern = Pattern.compile("/\\*(.+)\\*/")
            val matcher = pattern.matcher(message)
            val sb = StringBuffer()
            if (matcher.find()) {
                val encrypted = CryptoUtils.INSTANCE.rsaEncrypt(matcher.group(1))
                matcher.appendReplacement(sb, if (encrypted != null) "/*$encrypted*/" else "***")
            }
            matcher.appendTail(sb)
            sb.toString().orEmpty()
        } else {
            ""
        }
    }

    /**
     * Unsigned conversion keeps the result free of a minus sign. A hash code of -1 gives
     * "ffffffff".
     */
    fun Any.hashHex(): String {
        return Integer.toUnsignedString(hashCode(), 16)
    }

    /**
     * Calling this again replaces the target file, and later writes go to the new one. In release
     * builds it does nothing, which matches `writeLogFile` never writing there.
     */
    fun initLogFile(context: Context?) = if (BuildConfig.DEBUG) {
        synchronized(logFileRef) {
            logFileRef.set(FileUtils.INSTANCE.getLogFile(context))
        }
    } else {
        // Do nothing.
    }
}
