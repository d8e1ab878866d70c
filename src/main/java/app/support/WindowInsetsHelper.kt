package app.support

import android.app.Activity
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import res.drawable.InsetsHelper

/**
 * Centralized utility for handling window insets (status bar, navigation bar, display cutout).
 */
object WindowInsetsHelper {

    /**
     * Clears the padding of the chosen edges when window insets are applied.
     *
     * @param view The view to apply padding to
     * @param start Apply to start (left) edge
     * @param top Apply to top edge
     * @param end Apply to end (right) edge
     * @param bottom Apply to bottom edge
     */
    fun applyPadding(
        view: View?,
        start: Boolean = false,
        top: Boolean = false,
        end: Boolean = false,
        bottom: Boolean = false,
    ) {
        view?.let {
            // The inset values are ignored; the chosen edges are zeroed on every dispatch.
            // Returning CONSUMED stops insets from reaching child views.
            ViewCompat.setOnApplyWindowInsetsListener(it) { v: View, _: WindowInsetsCompat ->
                if (start) {
                    // Each call rereads the other three paddings, so several flags combine. These
                    // are left/right values, so "start" is always the left edge, even in RTL.
                    v.setPadding(0, v.paddingTop, v.paddingRight, v.paddingBottom)
                }
                if (top) {
                    v.setPadding(v.paddingLeft, 0, v.paddingRight, v.paddingBottom)
                }
                if (end) {
                    v.setPadding(v.paddingLeft, v.paddingTop, 0, v.paddingBottom)
                }
                if (bottom) {
                    v.setPadding(v.paddingLeft, v.paddingTop, v.paddingRight, 0)
                }
                WindowInsetsCompat.CONSUMED
            }
        }
    }

    /**
     * Applies window insets to a view (padding or margins).
     *
     * @param view The view to apply insets to
     * @param cutout Include display cutout insets
     * @param margin Use margins instead of padding
     * @param start Apply to start (left) edge
     * @param top Apply to top edge
     * @param end Apply to end (right) edge
     * @param bottom Apply to bottom edge
     */
    fun applyInsetsToView(
        view: View?,
        cutout: Boolean = true,
        margin: Boolean = false,
        start: Boolean = false,
        top: Boolean = false,
        end: Boolean = false,
        bottom: Boolean = false,
    ) {
        view?.let {
            // Replaces any listener already set on this view; a view holds only one.
            ViewCompat.setOnApplyWindowInsetsListener(it) { v: View, insets: WindowInsetsCompat ->
                val types = WindowInsetsCompat.Type.systemBars() or
                    if (cutout) {
                        WindowInsetsCompat.Type.displayCutout()
                    } else {
                        0
                    }
                val moreInsets = insets.getInsets(types)
                if (margin) {
                    // Use margins
                    val params = v.layoutParams as ViewGroup.MarginLayoutParams
                    if (start) {
                        params.leftMargin = moreInsets.left
                    }
                    if (top) {
                        params.topMargin = moreInsets.top
                    }
                    if (end) {
                        params.rightMargin = moreInsets.right
                    }
                    if (bottom) {
                        params.bottomMargin = moreInsets.bottom
                    }
                    // Reassigning the params requests a new layout; changing the fields alone
                    // would not.
                    v.layoutParams = params
                } else {
                    // Use padding
                    if (start) {
                        // The inset replaces the edge's padding instead of adding to it, so
                        // repeated dispatches never accumulate but any XML padding on that edge is
                        // lost.
                        v.setPadding(moreInsets.left, v.paddingTop, v.paddingRight, v.paddingBottom)
                    }
                    if (top) {
                        v.setPadding(v.paddingLeft, moreInsets.top, v.paddingRight, v.paddingBottom)
                    }
                    if (end) {
                        v.setPadding(v.paddingLeft, v.paddingTop, moreInsets.right, v.paddingBottom)
                    }
                    if (bottom) {
                        v.setPadding(v.paddingLeft, v.paddingTop, v.paddingRight, moreInsets.bottom)
                    }
                }
                // return CONSUMED if you don't want the window insets to keep being
                // passed down to descendant views.
                WindowInsetsCompat.CONSUMED
            }
        }
    }

    /**
     * Sets appropriate system bar appearance based on orientation and mode.
     *
     * @param activity The activity to configure
     */
    @JvmStatic
    fun setSystemBarsAppearance(activity: Activity?) {
        // With decor fitting off, content draws behind the bars and the inset listeners above
        // become responsible for spacing.
        activity?.let {
            // Edge-to-edge support
            WindowCompat.setDecorFitsSystemWindows(activity.window, false)

            // Get the windowInsetsController and set the SystemBarsBehavior
            val windowInsetsController = WindowCompat.getInsetsController(activity.window, activity.window.decorView)
            windowInsetsController?.let        {
                // Bars hidden below come back briefly on a swipe, then hide again.
                it.systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
                // In full-screen landscape only the navigation bar is hidden; the status bar is
                // not changed here.
                if (ViewUtils.isPortrait(activity) || ViewUtils.instance.isInMultiWindowMode(activity)) {
                    it.show(WindowInsetsCompat.Type.systemBars())
                } else {
                    it.hide(WindowInsetsCompat.Type.navigationBars())
                }
            }
        }
    }

    /**
     * Light status bars get dark icons, and dark ones light icons.
     */
    fun setSystemBarsAppearance(activity: Activity?, isLight: Boolean) {
        activity?.let {
            WindowCompat.getInsetsController(it.window, it.window.decorView).isAppearanceLightStatusBars = isLight
        }
    }

    /**
     * Hides the system bars.
     *
     * @param activity The activity to configure
     */
    fun hideSystemBars(activity: Activity?) {
        activity?.let {
            val windowInsetsController = WindowCompat.getInsetsController(activity.window, activity.window.decorView)
            windowInsetsController?.let {
                it.systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
                it.hide(WindowInsetsCompat.Type.systemBars())
            }
        }
    }

    /**
     * Sets the navigation bar color.
     *
     * @param activity The activity to configure
     * @param portraitColor Color for portrait orientation
     * @param landscapeColor Color for landscape orientation (optional)
     */
    fun setNavigationBarColor(
        activity: Activity?,
        portraitColor: Int,
        landscapeColor: Int? = null,
    ) {
        activity?.let {
            // The landscape color applies only when one is given and the activity is not in
            // portrait. With null, portraitColor is used in both orientations.
            val navigationBarColor = landscapeColor?.takeIf { !ViewUtils.isPortrait(activity) } ?: portraitColor
            InsetsHelper.setNavigationBarColor(activity, navigationBarColor)
        }
    }

    /**
     * Clears display cutout mode to use default behavior.
     *
     * @param activity The activity to configure
     */
    fun clearCutoutMode(activity: Activity?) {
        activity?.let {
            InsetsHelper.clearCutoutMode(activity)
        }
    }

    /**
     * Enables display cutout mode for edge-to-edge support.
     *
     * @param activity The activity to configure
     */
    fun setCutoutEnabled(activity: Activity?) {
        activity?.let {
            InsetsHelper.setCutoutEnabled(activity)
        }
    }

    /**
     * Sets system bars to overlay mode.
     *
     * @param activity The activity to configure
     * @param overlay True to enable overlay mode
     */
    fun setOverlayMode(activity: Activity?, overlay: Boolean) {
        activity?.let {
            InsetsHelper.setOverlayMode(activity, overlay)
        }
    }

    /**
     * Makes the app edge-to-edge.
     *
     * @param activity The activity to configure
     */
    fun makeEdgeToEdge(activity: Activity?) {
        activity?.let {
            activity.window?.let { window ->
                // Clear translucent flags
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
                // Without this flag the window ignores statusBarColor and navigationBarColor.
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)

                // Set bar colors to transparent
                window.statusBarColor = Color.TRANSPARENT
                window.navigationBarColor = Color.TRANSPARENT

                // Lay out the content behind the system bars
                @Suppress("DEPRECATION")
                window.decorView.systemUiVisibility =
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                        // LAYOUT_STABLE keeps the reported insets constant when bars hide or show,
                        // so content does not jump.
                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            }
        }
    }

    /**
     * Shows the system bars in portrait orientation, otherwise the status bars.
     *
     * @param activity The activity to configure
     */
    @JvmStatic
    fun updateStatusBarIcons(activity: Activity?) {
        activity?.let {
            val windowInsetsController = WindowCompat.getInsetsController(activity.window, activity.window.decorView)
            windowInsetsController?.let {
                it.systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
                // In landscape only the status bars are shown; the navigation bars keep their
                // current visibility.
                it.show(
                    if (ViewUtils.isPortrait(activity)) {
                        WindowInsetsCompat.Type.systemBars()
                    } else {
                        WindowInsetsCompat.Type.statusBars()
                    },
                )
            }
        }
    }
}
