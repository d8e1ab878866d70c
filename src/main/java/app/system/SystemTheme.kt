package app.system

import android.content.Context
import app.support.FileUtils
import app.theme.ThemePack
import app.theme.ThemePackManager
import app.theme.ThemePacks

/**
 * Themes that ship on the system image (FileUtils.getSystemThemesDir): `<package>.zip` files, a
 * `default` file naming the device's default theme package and a `hidden` file listing packages
 * (one per line) that are not offered. IP cover ("bumper") themes also ship there, but only the one
 * set by the last detected cover counts as activated.
 */
class SystemTheme private constructor() {

    private var appContext: Context? = null

    fun init(context: Context) {
        appContext = context.applicationContext
    }

    /** The app's own default theme and every system theme zip count as built in. */
    fun isBuiltIn(context: Context?, packageName: String?): Boolean {
        return DEFAULT_RES_THEME == packageName || isSystemTheme(packageName)
    }

    /**
     * A system theme is available when it is activated; any other pack goes through
     * ThemePackManager.isAvailable (signature and outdated checks).
     */
    fun isAvailable(context: Context?, packageName: String?): Boolean {
        if (packageName == null) return false
        if (isSystemTheme(packageName)) {
            return context != null && BuiltInThemes.isAvailable(context, packageName)
        }
        return ThemePackManager.isAvailable(context, packageName)
    }

    /** The activated system themes, in file-name order. */
    fun getThemePacks(context: Context): Array<ThemePack> {
        return BuiltInThemes.getActivated(context).mapNotNull { ThemePacks.loadThemeInfo(context, it) }.toTypedArray()
    }

    /** Clears the IP cover theme if it is the one given, so it is no longer activated. */
    fun removeTheme(context: Context, packageName: String?) {
        if (packageName != null && packageName == getIpCoverTheme(context)) {
            setIpCoverTheme(context, null)
        }
    }

    object BuiltInThemes {
        @JvmStatic
        fun getActivated(context: Context): Collection<String> {
            val dir = FileUtils.INSTANCE.systemThemesDir ?: return emptyList()
            val hidden = readLines(FileUtils.INSTANCE.systemHiddenThemeFile).toSet()
            val ipCover = getIpCoverTheme(context)
            return (dir.listFiles() ?: emptyArray())
                .filter { it.isFile && it.name.endsWith(".zip") }
                .map { it.name.removeSuffix(".zip") }
                .filter { it !in hidden }
                .filter { !isBumper(it) || it == ipCover }
                .sorted()
        }

        @JvmStatic
        fun isAvailable(context: Context, packageName: String?): Boolean {
            return packageName != null && getActivated(context).contains(packageName)
        }
    }

    companion object {
        private const val DEFAULT_RES_THEME = "com.teltario.res.defaulttheme"
        private const val PREFS = "system_theme"
        private const val KEY_IP_COVER = "ip_cover_theme"

        @JvmField
        val instance = SystemTheme()

        @Volatile
        private var defaultPackage: String? = null

        private fun readLines(file: java.io.File?): List<String> {
            if (file == null) return emptyList()
            return try {
                file.readLines().map { it.trim() }.filter { it.isNotEmpty() }
            } catch (e: java.io.IOException) {
                emptyList()
            }
        }

        /** The system image's default theme package, "" if none. */
        @JvmStatic
        fun getDefaultPackage(): String {
            return defaultPackage ?: (readLines(FileUtils.INSTANCE.systemDefaultThemeFile).firstOrNull() ?: "").also { defaultPackage = it }
        }

        @JvmStatic
        fun getDefault(): String = getDefaultPackage()

        @JvmStatic
        fun getDefaultThemePackage(): String = getDefaultPackage()

        @JvmStatic
        fun getName(): String = getDefaultPackage()

        /** Drops what was read from the system image, so it is read again. */
        @JvmStatic
        fun reset(context: Context?) {
            defaultPackage = null
        }

        @JvmStatic
        fun isUnset(packageName: String?): Boolean = packageName.isNullOrEmpty()

        @JvmStatic
        fun isSystemTheme(packageName: String?): Boolean = FileUtils.INSTANCE.getSystemThemeFile(packageName) != null

        /** On the system image, or downloaded (once init has given the app context). */
        @JvmStatic
        fun isThemeInstalled(packageName: String?): Boolean =
            isSystemTheme(packageName) || instance.appContext?.let { FileUtils.findThemeFile(it, packageName) } != null

        @JvmStatic
        fun isBuiltInTheme(packageName: String?): Boolean = instance.isBuiltIn(null, packageName)

        @JvmStatic
        fun isBumper(packageName: String?): Boolean = ThemePacks.instance.isBumperPackage(packageName)

        /** The app's own default theme, or the system image's default theme. */
        @JvmStatic
        fun isDefault(packageName: String?): Boolean {
            return packageName != null && (DEFAULT_RES_THEME == packageName || packageName == getDefaultPackage())
        }

        /** The system image's default theme (not the app's own one). */
        @JvmStatic
        fun isDefaultThemePackage(packageName: String?): Boolean {
            return !packageName.isNullOrEmpty() && packageName == getDefaultPackage()
        }

        /** When the system image names its own default theme, that one carries the default tag. */
        @JvmStatic
        fun hidesDefaultTag(): Boolean = getDefaultPackage().isNotEmpty()

        @JvmStatic
        fun listThemes(context: Context): Array<ThemePack> = instance.getThemePacks(context)

        @JvmStatic
        fun getIpCoverTheme(context: Context): String? {
            return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY_IP_COVER, null)
        }

        @JvmStatic
        fun setIpCoverTheme(context: Context, packageName: String?) {
            context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(KEY_IP_COVER, packageName).apply()
        }
    }
}
