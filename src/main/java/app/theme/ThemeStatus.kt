package app.theme

import android.content.Context

/**
 * Whether a pack is the applied theme, read from ThemeApplyState: either the one package applied
 * to all, or (when parts count) a package applied to some parts.
 */
class ThemeStatus(context: Context?) {

    private val state = ThemeApplyState(context)

    /** With partial, a pack applied to some parts only also counts. */
    fun isApplied(packageName: String?, partial: Boolean): Boolean {
        if (packageName == null) return false
        val all = state.allPackage
        if (all != null) return all == packageName
        return partial && state.packageMap.values.contains(packageName)
    }

    fun isApplied(packageName: String?): Boolean = isApplied(packageName, true)

    fun wasApplied(packageName: String?): Boolean = isApplied(packageName, true)
}

/**
 * Decides whether an upgraded pack is applied again: only the pack applied to all is, and only
 * when it passes ThemePackManager.isAvailable.
 */
class ThemeResolver(private val context: Context) {

    fun isThemeAvailable(packageName: String?): Boolean =
        ThemeStatus(context).isApplied(packageName, false) && ThemePackManager.isAvailable(context, packageName)
}
