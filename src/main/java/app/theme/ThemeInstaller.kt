package app.theme

import android.content.Context
import analytics.tracking.EventTracker
import androidx.annotation.StringRes
import app.support.AppLog
import app.support.SoundSetter
import app.support.ThemeIntents
import com.teltario.themeapp.R

/**
 * Sends a theme to the apps that draw it, whole or in parts (mixed theme). The parts are the
 * modules of the theme zip; each ApplyOption names the modules it covers, and its flag is the bit
 * used by the AIDL partial apply and by the APPLY_SCOPE extra.
 */
class ThemeInstaller(context: Context) {

    private val context: Context = context.applicationContext ?: context

    enum class ApplyOption(val flag: Long, @StringRes val title: Int, val key: String, vararg val modules: String) {
        Wallpaper(1L, R.string.theme_option_wallpaper, "wallpaper", "com.teltario.wallpaper"),
        LockscreenWallpaper(2L, R.string.theme_option_lockscreen_wallpaper, "lockscreen_wallpaper", "com.android.systemui.lockscreen"),
        Icon(4L, R.string.theme_option_icon, "icon", "com.teltario.launcher"),
        IconWithoutShape(8L, R.string.theme_option_icon, "icon_without_shape", "com.teltario.launcher"),
        SystemUi(16L, R.string.theme_option_system_ui, "systemui", "com.android.systemui", "com.android.systemui.quicksettings"),
        Charging(32L, R.string.theme_option_charging, "charging", "com.android.systemui.charging"),
        Dialer(64L, R.string.theme_option_dialer, "dialer", "com.teltario.dialer", "com.teltario.asusincallui"),
        SystemColor(128L, R.string.theme_option_system_color, "system_color", "com.android.settings"),
        Sound(256L, R.string.theme_option_sound, "sound", "com.teltario.sound");
    }

    /** Theme sounds shown on the detail page; the type is the one SoundSetter uses. */
    enum class SoundType(private val type: Int, val title: String) {
        Ringtone(1, "Ringtone"),
        Alarm(4, "Alarm"),
        Notification(2, "Notification"),
        ChargingSound(9, "Charging"),
        LockSound(3, "Lock"),
        UnlockSound(5, "Unlock");

        /** The current sound of this type, or null when none is known. */
        fun getFilePath(context: Context?): String? {
            if (context == null) return null
            return SoundSetter.getSoundPathOrDefault(context, type) ?: SoundSetter.getSoundUri(context, type)?.toString()
        }
    }

    /** The parts of the pack that can be applied on their own; empty when the pack is unknown. */
    fun getOptions(packageName: String?): Iterable<ApplyOption> {
        val modules = ThemePacks.loadThemeInfo(context, packageName)?.modules ?: return emptyList()
        return ApplyOption.values().filter { option -> option.modules.any { it in modules } }
    }

    /** The parts offered in the mixed theme dialog. */
    fun loadItems(packageName: String?): List<ApplyOption> =
        getOptions(packageName).filter { it != ApplyOption.IconWithoutShape }

    /** Applies the named parts (ApplyOption names), as picked in the mixed theme dialog. */
    fun installThemes(packageName: String?, options: List<String>?) {
        apply(packageName, options.orEmpty().mapNotNull { name -> ApplyOption.values().firstOrNull { it.name == name } })
    }

    /**
     * Partial apply: the apps get THEME_CHANGE with only the modules of the given parts, and each
     * part is recorded as applied from this pack.
     */
    fun apply(packageName: String?, options: List<ApplyOption>?) {
        if (packageName == null || options.isNullOrEmpty()) return
        if (!ThemePackManager.isAvailable(context, packageName)) {
            AppLog.warn(AppLog.LogTag.Apply, "$packageName isn't available for partial apply.")
            return
        }
        val key = ThemePacks.getInstalledVersion(context, packageName)
        val scope = options.fold(0L) { flags, option -> flags or option.flag }
        val modules = ArrayList(options.flatMap { it.modules.toList() }.distinct())
        val intent = ThemeIntents.INSTANCE.createThemeChangeIntent(packageName, key, scope.toInt(), modules)
        ThemeIntents.INSTANCE.broadcastThemeChange(context, intent, null)
        if (options.contains(ApplyOption.Sound)) {
            Thread { ThemeUtils.applySounds(context, packageName, key) }.start()
        }
        val state = ThemeApplyState(context)
        options.forEach { option ->
            ThemeItem.of(option)?.let { state.setPackage(it, packageName) }
            EventTracker.INSTANCE.logApplyOption(packageName, option)
        }
        AppLog.debug(AppLog.LogTag.Apply, "Partial apply $packageName: $options")
    }

    /** Full apply of every module except the wallpapers (a living theme sets those itself). */
    fun broadcastApply(packageName: String?) {
        broadcastWithout(packageName, ApplyOption.Wallpaper.modules.toSet() + ApplyOption.LockscreenWallpaper.modules)
    }

    /** Full apply except the lock screen wallpaper, so the lock screen slideshow keeps running. */
    fun broadcastApplyWithoutLockWallpaper(packageName: String?) {
        broadcastWithout(packageName, ApplyOption.LockscreenWallpaper.modules.toSet())
    }

    private fun broadcastWithout(packageName: String?, excluded: Set<String>) {
        if (packageName == null) return
        val modules = ArrayList(ThemePacks.loadThemeInfo(context, packageName)?.modules.orEmpty().filter { it !in excluded })
        val key = ThemePacks.getInstalledVersion(context, packageName)
        val intent = ThemeIntents.INSTANCE.createThemeChangeIntent(packageName, key, null, modules)
        ThemeIntents.INSTANCE.broadcastThemeChange(context, intent, null)
    }

    /**
     * After an app's data is cleared or restored it has lost its theme: the applied theme (or each
     * applied part) is sent to that app again.
     */
    fun clearPackageData(targetPackage: String?) {
        if (targetPackage == null) return
        val state = ThemeApplyState(context)
        val all = state.allPackage
        if (all != null) {
            val intent = ThemeIntents.INSTANCE.createThemeChangeIntent(all, ThemePacks.getInstalledVersion(context, all), null, null)
            ThemeIntents.INSTANCE.sendThemeBroadcast(context, intent, targetPackage, true)
            return
        }
        @Suppress("UNCHECKED_CAST")
        (state.packageMap as Map<ThemeItem, String>).entries.groupBy({ it.value }, { it.key }).forEach { (pkg, items) ->
            val options = items.map { it.option }
            val intent = ThemeIntents.INSTANCE.createThemeChangeIntent(pkg, ThemePacks.getInstalledVersion(context, pkg),
                options.fold(0L) { flags, option -> flags or option.flag }.toInt(),
                ArrayList(options.flatMap { it.modules.toList() }.distinct()))
            ThemeIntents.INSTANCE.sendThemeBroadcast(context, intent, targetPackage, true)
        }
    }
}

/** Per-part keys of ThemeApplyState, one for each ApplyOption that is recorded. */
enum class ThemeItem(val option: ThemeInstaller.ApplyOption) {
    Wallpaper(ThemeInstaller.ApplyOption.Wallpaper),
    LockscreenWallpaper(ThemeInstaller.ApplyOption.LockscreenWallpaper),
    Icon(ThemeInstaller.ApplyOption.Icon),
    SystemUi(ThemeInstaller.ApplyOption.SystemUi),
    Charging(ThemeInstaller.ApplyOption.Charging),
    Dialer(ThemeInstaller.ApplyOption.Dialer),
    SystemColor(ThemeInstaller.ApplyOption.SystemColor),
    Sound(ThemeInstaller.ApplyOption.Sound);

    val key: String get() = option.key

    companion object {
        @JvmStatic
        fun of(option: ThemeInstaller.ApplyOption): ThemeItem? = when (option) {
            ThemeInstaller.ApplyOption.IconWithoutShape -> Icon
            else -> values().firstOrNull { it.option == option }
        }
    }
}

/** Groups of mixed-theme parts that clash with a wallpaper slideshow option. */
object MixedTheme {
    object Groups {
        /** Parts that replace the wallpapers the option-1 slideshow sets. */
        @JvmField
        val firstGroup: Set<ThemeInstaller.ApplyOption> =
            setOf(ThemeInstaller.ApplyOption.Wallpaper, ThemeInstaller.ApplyOption.LockscreenWallpaper)

        /** Parts that replace the lock screen wallpaper the option-2 slideshow sets. */
        @JvmField
        val secondGroup: Set<ThemeInstaller.ApplyOption> = setOf(ThemeInstaller.ApplyOption.LockscreenWallpaper)
    }
}
