/*
 * Applies theme sounds to the device and restores earlier ones. setSound is the entry point:
 * ringtone, notification and alarm go to setSoundWithFallback, which writes into the MediaStore
 * audio collection and sets RingtoneManager defaults, while every other type goes to
 * setSoundFromStream, which writes into Downloads and stores the path through SystemSettings. Both
 * read the current sound first, delete this app's earlier copies, then write the new stream. On
 * success they record the previous non-theme sound with setRecordType; on failure they restore the
 * recorded one. getSoundPreviews separately resolves preview files, downloading and decrypting
 * missing ones in parallel, and the two lazy collection URIs are shared by the insert and delete
 * helpers.
 */
package app.support

import android.content.ContentResolver
import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.media.MediaScannerConnection
import android.media.RingtoneManager
import android.net.Uri
import android.provider.MediaStore
import app.product.data.RemoteThemeData
import app.support.AppLog.LogTag
import java.io.File
import java.io.InputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

object SoundSetter {
    /**
     * Audio collection on the primary external volume, used to insert and delete sounds of the
     * ringtone, notification and alarm types.
     */
    private val audioUri: Uri by lazy {
        MediaStore.Audio.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY)
    }
    /**
     * Downloads collection on the primary external volume, used for all other sound types.
     */
    private val downloadsUri: Uri by lazy {
        MediaStore.Downloads.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY)
    }

    /**
     * Matches only names made of one of six fixed prefixes, then at least one ASCII letter or
     * digit, then ".ogg". A prefix followed by "01.ogg" matches, but the bare prefix followed by
     * ".ogg" fails because "+" needs one character. Callers use it to tell whether the current
     * sound came from a theme.
     */
    fun String.isSoundFileName(): Boolean = matches("^(asus_sound_ringtone|asus_sound_alarm|asus_sound_notification|asus_sound_lock|asus_sound_unlock|asus_sound_charging)[0-9a-zA-Z]+\\.ogg$".toRegex())

    /**
     * Maps each key of sounds to the local path of its preview. Cached files are used directly,
     * and missing ones are fetched by IO coroutines launched as children of runBlocking, so the
     * caller's thread blocks until every download ends. Keys whose file could not be obtained are
     * left out of the result, and map writes are synchronized because the children run on several
     * threads.
     */
    fun getSoundPreviews(context: Context?, theme: String?, product: String?, sounds: Map<String, String>): HashMap<String, String> = runBlocking {
        val sp = HashMap<String, String>()
        sounds.forEach {
            val soundUrl = it.value
            // The cache location derived from theme, product and URL; it may be null or not yet
            // exist, and then the download branch runs.
            val soldaNia = FileUtils.INSTANCE.getSoundFile(context, theme, product, soundUrl)
            if (soldaNia != null && soldaNia.exists()) {
                AppLog.debug(LogTag.SoundUtils, "Use cached $soundUrl to be sound preview")
                synchronized(sp) { sp[it.key] = soldaNia.absolutePath }
            } else {
                // Download the previews concurrently; runBlocking waits for all of them
                launch(Dispatchers.IO) {
                    AppLog.debug(LogTag.SoundUtils, "Download sound preview $soundUrl")
                    // A negative result from parseVersionNumber means the URL carries no version;
                    // it becomes null so only the plain download below is tried.
                    val version: Int? = CryptoUtils.parseVersionNumber(soundUrl).let { if (it < 0) null else it }
                    var file: File? = null
                    // Versioned case: the encrypted file is downloaded to a separate location
                    // keyed by the URL with the version appended (version 2 gives "<url>2"), then
                    // decrypted into the preview file. A null at any step leaves file null.
                    if (version != null) {
                        // Download the encrypted sound and decrypt it into the preview file
                        file = FileUtils.INSTANCE.getSoundFile(context, theme, product, "$soundUrl$version")?.let { soundFile ->
                            RemoteThemeData.downloadFile(soundUrl, soundFile)
                        }?.let { encryptedFile ->
                            if (CryptoUtils.INSTANCE.decryptFile(context, encryptedFile, soldaNia, version)) soldaNia else null
                        }
                    }
                    // Fallback when there is no version or the encrypted route failed: the raw
                    // file is downloaded straight into the preview location.
                    if (file == null && soldaNia != null) {
                        file = RemoteThemeData.downloadFile(soundUrl, soldaNia)
                    }
                    file?.let { f -> synchronized(sp) { sp[it.key] = f.absolutePath } }
                }
            }
        }
        // Reached only after all launched children have finished, because runBlocking waits for
        // them.
        return@runBlocking sp
    }

    /**
     * For types 3, 5, 7 and 9, returns the recorded pre-theme sound if one is stored and
     * non-empty, otherwise the current sound. For example, type 5 with a recorded "" gives
     * getSound(context, 5). Any other type gives null.
     */
    fun getSoundPathOrDefault(context: Context, type: Int): String? {
        return when (type) {
            // lock, unlock, wireless charging and charging sounds
            3,
            5,
            7,
            9 -> {
                SystemSettings.INSTANCE.getRecordType(context, type).let { if (it.isNullOrEmpty()) null else it } ?: SystemSettings.INSTANCE.getSound(context, type)
            }
            else -> null
        }
    }

    /**
     * Null for types without a preset default name, or when no ringtone title matches that name.
     */
    fun getSoundUri(context: Context, type: Int): Uri? = getDefaultFileName(type)?.let { fileName -> findRingtoneUri(context, type, fileName) }

    /**
     * Exceptions from either path are logged and swallowed, so a caller cannot tell failure from
     * success.
     */
    @JvmStatic
    fun setSound(context: Context?, setToDefault: Boolean, inputStream: InputStream?, type: Int, theme: String?, product: String?) {
        if (context == null) {
            AppLog.error(LogTag.SoundUtils, "Fail to set sound since context is null.")
            return
        }

        try {
            if (type.isRingtoneType) {
                setSoundWithFallback(context, setToDefault, inputStream, type, theme, product)
            } else {
                setSoundFromStream(context, setToDefault, inputStream, type, theme, product)
            }
        } catch (e: Exception) {
            AppLog.error(LogTag.SoundUtils, "Fail to set sound $theme/$product. ${e.message}")
        }
    }

    /**
     * Set the sound of type by given inputStream
     * @param context Context
     * @param setToDefault If set the sound to default
     * @param inputStream Input stream of the sound ogg file
     * @param type Type of the sound
     * @param theme Theme name
     * @param product Product name
     */
    private fun setSoundFromStream(context: Context, setToDefault: Boolean, inputStream: InputStream?, type: Int, theme: String?, product: String?) {
        // Get current sound before set sound
        val oldSound = SystemSettings.INSTANCE.getSound(context, type)
        // Only the file name is kept, so it can be checked against the theme name pattern.
        val oldFileName = getDisplayPath(oldSound)
        // True only when the current sound lies in the audio directory and its file name matches
        // the theme pattern; a null old sound gives false.
        val belongsToTheme = oldSound?.let { FileUtils.INSTANCE.isInAudioDir(it) && oldFileName?.isSoundFileName() == true } == true

        val contentResolver = context.contentResolver
        // Removes this app's earlier ogg files for this type before the new one is written.
        deleteOldSounds(contentResolver, type)

        val newSound = when {
            setToDefault -> {
                // The default request yields no new sound here, so control falls into the restore
                // branch below.
                AppLog.error(LogTag.SoundUtils, "Fail to get device default of ${type.typeName}")
                null
            }
            // A null stream, or one reporting no available bytes, also yields no new sound.
            inputStream != null && inputStream.available() > 0 -> {
                copySoundToFile(contentResolver, inputStream, type, FileUtils.INSTANCE.prefixedOggName(theme, product))
            }
            else -> null
        }

        // Without a new sound, a theme-owned sound is replaced by the recorded pre-theme sound and
        // the record is cleared. A user-chosen sound is left in place and only the record is
        // cleared.
        if (newSound.isNullOrEmpty()) {
            if (belongsToTheme) {
                val sp = SystemSettings.INSTANCE.getRecordType(context, type)
                if (sp != null) {
                    SystemSettings.INSTANCE.setSound(context, type, sp)
                    SystemSettings.INSTANCE.setRecordType(context, type, "")
                    AppLog.debug(LogTag.SoundUtils, "Restore to default sound : $sp")
                } else {
                    AppLog.warn(LogTag.SoundUtils, "Restore to default sound error. Path is empty.")
                }
            } else {
                SystemSettings.INSTANCE.setRecordType(context, type, "")
                AppLog.debug(LogTag.SoundUtils, "No need to overwrite $oldFileName")
            }
        } else {
            // The old sound is recorded only when it was not a theme sound. After applying theme A
            // and then theme B, the record still holds the user's original sound rather than A's
            // file.
            SystemSettings.INSTANCE.setSound(context, type, newSound)
            AppLog.debug(LogTag.SoundUtils, "Set ${type.typeName} to $newSound")
            if (!belongsToTheme) {
                SystemSettings.INSTANCE.setRecordType(context, type, oldSound)
                AppLog.debug(LogTag.SoundUtils, "Keep default sound : $oldSound")
            }
        }
    }

    /**
     * Set the ringtone/notification/alarm of type by given inputStream
     * @param context Context
     * @param setToDefault If set the sound to default
     * @param inputStream Input stream of the ringtone/notification/alarm ogg file
     * @param type Type of the ringtone/notification/alarm
     * @param theme Theme name
     * @param product Product name
     */
    private fun setSoundWithFallback(context: Context, setToDefault: Boolean, inputStream: InputStream?, type: Int, theme: String?, product: String?) {
        // Get grouped types if type is TYPE_RINGTONE (256 is the second ringtone)
        val types = if (type == RingtoneManager.TYPE_RINGTONE) {
            // The two slots are handled together; the lists built below are indexed in the same
            // order as this array.
            intArrayOf(RingtoneManager.TYPE_RINGTONE, 256)
        } else {
            intArrayOf(type)
        }

        // Get current default sounds before setting
        val defaultSounds = types.map { getActualDefaultUri(context, it) }
        // A null default URI or an empty query gives a null title, which counts as not a theme
        // sound.
        val defaultTitles = defaultSounds.map { getTitleFromUri(context, it) }
        val isSoundOfTheme = defaultTitles.map { it?.isSoundFileName() ?: false }

        val contentResolver = context.contentResolver
        // Delete old same sounds
        deleteOldSounds(contentResolver, type)

        // Find the preset default, registers it, set the ringtone to the default
        val setDefault = {
            val defaultUri = findRingtoneUri(context, type, getDefaultFileName(type))
            if (defaultUri != null) {
                // The preset default is applied to every slot, so a restore for one ringtone slot
                // also resets the other.
                types.forEach { t -> RingtoneManager.setActualDefaultRingtoneUri(context, t, defaultUri) }
                // types.first() is the requested type itself, so the 256 slot never sets an
                // initialization flag.
                initDefaultIfNeeded(context, types.first())
                AppLog.debug(LogTag.SoundUtils, "Set ${FileUtils.INSTANCE.getAudioPathForType(type)}/default ($defaultUri)")
                true
            } else {
                AppLog.error(LogTag.SoundUtils, "Fail to get device default of ${type.typeName}")
                false
            }
        }

        /* If the device detault flag is true, set the sound to device default */
        var newSuccess = when {
            // True only when the preset default was found and applied.
            setToDefault -> setDefault()
            else -> {
                /* Set the sound from stream */
                if (inputStream != null && inputStream.available() > 0) {
                    // True once the bytes are written and a scan is requested; the default URI is
                    // set later by the scan callback, so success here does not mean the default is
                    // already applied.
                    copySoundToMediaStore(context, inputStream, type, FileUtils.INSTANCE.prefixedOggName(theme, product))
                } else {
                    false
                }
            }
        }

        // On success, each slot whose previous default was not a theme sound records that URI, or
        // "" when it was null, for a later restore.
        if (newSuccess) {
            types.forEachIndexed { i, t ->
                if (!isSoundOfTheme[i]) {
                    val oldSound = defaultSounds[i]?.toString() ?: ""
                    SystemSettings.INSTANCE.setRecordType(context, t, oldSound)
                    AppLog.debug(LogTag.SoundUtils, "Keep default ${t.typeName} : $oldSound")
                }
            }
        } else {
            // On failure, slots held by a theme sound go back to the recorded URI, or to the
            // preset default when nothing is recorded. Other slots keep their sound and only have
            // their record cleared.
            types.forEachIndexed { i, t ->
                if (isSoundOfTheme[i]) {
                    val defaultUri = SystemSettings.INSTANCE.getRecordType(context, t)?.let {
                        if (it.isNotEmpty()) Uri.parse(it) else null
                    }
                    if (defaultUri != null) {
                        RingtoneManager.setActualDefaultRingtoneUri(context, t, defaultUri)
                        SystemSettings.INSTANCE.setRecordType(context, t, "")
                        AppLog.debug(LogTag.SoundUtils, "Restore to default ${t.typeName} : $defaultUri")
                    } else {
                        AppLog.warn(LogTag.SoundUtils, "Restore to default ${t.typeName} error. URI is null.")
                        // setDefault applies to all slots, not only t.
                        setDefault()
                    }
                } else {
                    SystemSettings.INSTANCE.setRecordType(context, t, "")
                    AppLog.debug(LogTag.SoundUtils, "No need to overwrite ${t.typeName}: ${defaultTitles[i]}")
                }
            }
        }
    }

    /**
     * The 256 slot is not included, so it is only reached through TYPE_RINGTONE.
     */
    private val Int.isRingtoneType: Boolean get() = (this == RingtoneManager.TYPE_RINGTONE) || (this == RingtoneManager.TYPE_NOTIFICATION) || (this == RingtoneManager.TYPE_ALARM)

    private fun getStringColumn(cursor: Cursor, column: String): String? {
        val colIndex = cursor.getColumnIndex(column)
        // getColumnIndex returns -1 for an unknown column, which gives null here instead of an
        // exception.
        return if (colIndex < 0) null else cursor.getString(colIndex)
    }

    private fun getDisplayName(cursor: Cursor): String {
        return getStringColumn(cursor, MediaStore.MediaColumns.DISPLAY_NAME) ?: ""
    }

    private fun getTitle(cursor: Cursor): String {
        return getStringColumn(cursor, MediaStore.MediaColumns.TITLE) ?: ""
    }

    private fun getTitleFromUri(context: Context?, uri: Uri?): String? {
        // Reads the display name from the first row of the URI's query and closes the cursor. It
        // gives null for a null context or URI, a failed query or an empty result.
        return uri?.let { contentUri -> context?.contentResolver?.query(contentUri, null, null, null, null)?.use { moveToFirstOrNull(it)?.run { getDisplayName(it) } } }
    }

    /**
     * If this cursor is empty, return null, otherwise move it to the first record and return
     */
    private fun moveToFirstOrNull(cursor: Cursor): Cursor? = if (cursor.moveToFirst()) cursor else null

    /**
     * Gets the preset default file name
     */
    private fun getDefaultFileName(type: Int): String? {
        // Preset file names come from DeviceInfo; every other type has none.
        return when (type) {
            RingtoneManager.TYPE_RINGTONE -> DeviceInfo.ringtone
            RingtoneManager.TYPE_NOTIFICATION -> DeviceInfo.notificationSound
            RingtoneManager.TYPE_ALARM -> DeviceInfo.alarmAlert
            else -> null
        }
    }

    private fun getDisplayPath(path: String?): String? {
        return path?.let(FileUtils.INSTANCE::getFileName)
    }

    /**
     * Writes the stream into a new Downloads entry under the type's audio path. It returns the
     * absolute path computed by getPublicDirFile, not one read back from MediaStore. It gives null
     * if any step yields null or throws, and it leaves the input stream open.
     */
    fun copySoundToFile(resolver: ContentResolver, inputStream: InputStream, type: Int, soundName: String?): String? {
        return try {
            val dstFile = FileUtils.INSTANCE.getPublicDirFile(type, soundName) ?: return null
            val outputPath = FileUtils.INSTANCE.getAudioPathForType(type)
            val outputUri = insertDownloadUri(resolver, outputPath, soundName) ?: return null
            val outputStream = resolver.openOutputStream(outputUri) ?: return null
            // use closes the output stream even if the copy throws, and returns the path as the
            // block result.
            outputStream.use { out ->
                FileUtils.INSTANCE.copyStream(inputStream, out)
                dstFile.absolutePath
            }
        } catch (e: Exception) {
            AppLog.error(LogTag.SoundUtils, "Fail to copy $soundName to ${FileUtils.INSTANCE.getAudioPathForType(type)}. ${e.message}")
            null
        }
    }

    /**
     * Inserts an audio/ogg entry with the given name and relative path into Downloads; the result
     * is null for a null resolver or a rejected insert.
     */
    private fun insertDownloadUri(resolver: ContentResolver?, path: String?, soundName: String?): Uri? {
        return if (resolver == null) {
            null
        } else {
            resolver.insert(downloadsUri, ContentValues().also {
                it.put(MediaStore.MediaColumns.DISPLAY_NAME, soundName)
                it.put(MediaStore.MediaColumns.MIME_TYPE, "audio/ogg")
                it.put(MediaStore.MediaColumns.RELATIVE_PATH, path)
            })
        }
    }

    /**
     * Same as insertDownloadUri, but into the audio collection, so the entry can appear in
     * ringtone lists.
     */
    private fun insertAudioUri(resolver: ContentResolver?, path: String?, soundName: String?): Uri? {
        return if (resolver == null) {
            null
        } else {
            resolver.insert(audioUri, ContentValues().also {
                it.put(MediaStore.MediaColumns.DISPLAY_NAME, soundName)
                it.put(MediaStore.MediaColumns.MIME_TYPE, "audio/ogg")
                it.put(MediaStore.MediaColumns.RELATIVE_PATH, path)
            })
        }
    }

    /**
     * Returns false for a null context, a failed insert, a missing output stream or any exception.
     */
    private fun copySoundToMediaStore(context: Context?, inputStream: InputStream, type: Int, soundName: String?): Boolean {
        if (context == null) return false
        try {
            val resolver = context.contentResolver ?: return false
            val outputPath = FileUtils.INSTANCE.getAudioPathForType(type)
            val outputUri = insertAudioUri(resolver, outputPath, soundName)
            val outputStream = if (outputUri == null) null else resolver.openOutputStream(outputUri)
            // Checking outputUri again lets the compiler treat both values as non-null below.
            if (outputUri == null || outputStream == null) return false
            outputStream.use { out ->
                FileUtils.INSTANCE.copyStream(inputStream, out)
            }

            // Scanning runs asynchronously; its callback sets the new default.
            scanAndRegister(context, type, soundName)

            return true
        } catch (e: Exception) {
            AppLog.error(LogTag.SoundUtils, "Fail to copy $soundName to ${FileUtils.INSTANCE.getAudioPathForType(type)}. ${e.message}")
            return false
        }
    }

    /**
     * Runs in the scan callback, possibly on another thread after copySoundToMediaStore has
     * returned. A null URI from the scan is logged and nothing is set.
     */
    private fun applyDefaultUri(type: Int, soundName: String?, context: Context, path: String?, uri: Uri?) {
        val info = "${FileUtils.INSTANCE.getAudioPathForType(type)}/$soundName ($uri)"
        if (uri == null) {
            AppLog.error(LogTag.SoundUtils, "Fail to set $info. Scan returned no URI.")
            return
        }
        try {
            RingtoneManager.setActualDefaultRingtoneUri(context, type, uri)

            // Add updating the ringtone2 settings when update ringtone
            if (RingtoneManager.TYPE_RINGTONE == type) {
                // Keeps the 256 slot in step with the main ringtone.
                RingtoneManager.setActualDefaultRingtoneUri(context, 256, uri)
            }

            initDefaultIfNeeded(context, type)
            AppLog.debug(LogTag.SoundUtils, "Set $info")
        } catch (e: Exception) {
            AppLog.error(LogTag.SoundUtils, "Fail to set $info. ${e.message}")
        }
    }

    private fun deleteOldSounds(resolver: ContentResolver, type: Int) {
        // Limits deletion to ogg rows owned by this app's package. Ringtone types filter on the
        // MediaStore flag columns in the audio collection, and other types match relative paths
        // starting with the type's audio path in Downloads. For example, the alarm type gives a
        // selection ending in "is_alarm=1".
        var sql = "owner_package_name='com.teltario.themeapp' AND mime_type='audio/ogg' AND "
        sql += when (type) {
            RingtoneManager.TYPE_ALARM -> "is_alarm=1"
            RingtoneManager.TYPE_NOTIFICATION -> "is_notification=1"
            RingtoneManager.TYPE_RINGTONE -> "is_ringtone=1"
            else -> "relative_path LIKE '${FileUtils.INSTANCE.getAudioPathForType(type)}%'"
        }
        // Uses the same collection split as the insert helpers, so the delete reaches where this
        // type was written.
        val deleted = resolver.delete(if (type.isRingtoneType) audioUri else downloadsUri, sql, null)
        AppLog.debug(LogTag.SoundUtils, "Delete $deleted ringtone in ${FileUtils.INSTANCE.getAudioPathForType(type)}.")
    }

    /**
     * Walks the RingtoneManager cursor for the type, comparing each title with the file name
     * stripped of its extension. index counts rows before the match, so getRingtoneUri(index)
     * returns that row's URI. A null fileName never matches, because getTitle returns "" rather
     * than null.
     */
    private fun findRingtoneUri(context: Context, type: Int, fileName: String?): Uri? {
        val ringtoneManager = RingtoneManager(context)
        ringtoneManager.setType(type)
        return ringtoneManager.getCursor()?.use { cursor ->
            val title = fileName?.let { FileUtils.INSTANCE.stripExtension(it) }
            if (cursor.moveToFirst()) {
                var hasMatch = false
                var index = 0
                do {
                    if (title == getTitle(cursor)) {
                        hasMatch = true
                        break
                    }
                    index++
                } while (cursor.moveToNext())

                if (hasMatch) {
                    ringtoneManager.getRingtoneUri(index)
                } else {
                    null
                }
            } else {
                null
            }
        }
    }

    private fun getActualDefaultUri(context: Context, type: Int): Uri? {
        return RingtoneManager.getActualDefaultRingtoneUri(context, type)
    }

    /**
     * Sets a per-type "has been set" flag the first time a default is applied; any other type,
     * including 256, is ignored.
     */
    private fun initDefaultIfNeeded(context: Context, type: Int) {
        when (type) {
            RingtoneManager.TYPE_RINGTONE -> {
                if (!SystemSettings.INSTANCE.isRingtoneSet(context)) {
                    SystemSettings.INSTANCE.setRingtoneSet(context)
                    AppLog.debug(LogTag.SoundUtils, "Set ringtone has been initialized.")
                }
            }
            RingtoneManager.TYPE_ALARM -> {
                if (!SystemSettings.INSTANCE.isAlarmAlertSet(context)) {
                    SystemSettings.INSTANCE.setAlarmAlertSet(context)
                    AppLog.debug(LogTag.SoundUtils, "Set alarm has been initialized.")
                }
            }
            RingtoneManager.TYPE_NOTIFICATION -> {
                if (!SystemSettings.INSTANCE.isNotificationSoundSet(context)) {
                    SystemSettings.INSTANCE.setNotificationSoundSet(context)
                    AppLog.debug(LogTag.SoundUtils, "Set notification has been initialized.")
                }
            }
        }
    }

    /**
     * Scans the public file for the type and name so MediaStore returns a content URI, which
     * applyDefaultUri then sets as the default.
     */
    private fun scanAndRegister(context: Context, type: Int, soundName: String?) {
        val file = FileUtils.INSTANCE.getPublicDirFile(type, soundName)
        MediaScannerConnection.scanFile(context, arrayOf(file?.absolutePath), arrayOf("audio/ogg")) { path, uri ->
            applyDefaultUri(type, soundName, context, path, uri)
        }
    }

    /**
     * Readable names used only in log messages.
     */
    private val Int.typeName: String
        get() = when (this) {
            RingtoneManager.TYPE_ALARM -> "alarm"
            RingtoneManager.TYPE_NOTIFICATION -> "notification"
            RingtoneManager.TYPE_RINGTONE -> "ringtone"
            256 -> "ringtone 2"
            3 -> "lock"
            5 -> "unlock"
            9 -> "charging"
            7 -> "wireless charging"
            else -> "unknown"
        }
}
