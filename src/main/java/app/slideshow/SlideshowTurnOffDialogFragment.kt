/*
 * Builds a confirmation dialog whose message and negative button text depend on the int "choice"
 * that newInstance stores in the arguments. Callers attach click listeners through the setters,
 * which return the fragment so the calls can be chained, and then show it. Listeners live only in
 * fields, and onCreateDialog reads them when it builds the buttons.
 */
package app.slideshow

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import app.store.fragment.SafeDialogFragment
import com.teltario.themeapp.R

/**
 * Asks whether to turn off the wallpaper slideshow option before a theme (or some of its parts)
 * replaces the wallpapers it sets. Choice 0: lock screen slideshow (option 2); 1: slideshow
 * option 1; 2: slideshow option 1 and the theme brings its own living wallpaper. What the buttons
 * do is up to the listeners.
 */
class SlideshowTurnOffDialogFragment : SafeDialogFragment() {

    private var positiveListener: DialogInterface.OnClickListener? = null
    private var negativeListener: DialogInterface.OnClickListener? = null

    /**
     * Read once, on first use. Missing arguments or a missing key both give 0, so such a dialog
     * shows the lock screen message.
     */
    private val choice by lazy { arguments?.getInt("choice") ?: 0 }

    fun setOnPositiveListener(listener: (DialogInterface, Int) -> Unit): SlideshowTurnOffDialogFragment {
        // Wraps the Kotlin lambda in an OnClickListener, replacing any listener set before.
        positiveListener = DialogInterface.OnClickListener { dialog, which -> listener(dialog, which) }
        return this
    }

    fun setOnNegativeListener(listener: (DialogInterface, Int) -> Unit): SlideshowTurnOffDialogFragment {
        negativeListener = DialogInterface.OnClickListener { dialog, which -> listener(dialog, which) }
        return this
    }

    /**
     * Null clears the listener; the button then only dismisses the dialog.
     */
    fun setPositiveListener(listener: DialogInterface.OnClickListener?): SlideshowTurnOffDialogFragment {
        positiveListener = listener
        return this
    }

    fun setNegativeListener(listener: DialogInterface.OnClickListener?): SlideshowTurnOffDialogFragment {
        negativeListener = listener
        return this
    }

    /**
     * When createBuilder gives no builder, the dialog falls back to super.onCreateDialog without
     * this title, message or buttons.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        createBuilder()?.apply {
            setTitle(R.string.slideshow_turn_off_title)
            setMessage(
                when (choice) {
                    0 -> R.string.slideshow_turn_off_lockscreen_message
                    2 -> R.string.slideshow_turn_off_living_message
                    else -> R.string.slideshow_turn_off_message
                }
            )
            setPositiveButton(R.string.slideshow_turn_off_positive, positiveListener)
            // Only choice 1 labels this button as keeping the slideshow; every other choice shows
            // the platform's cancel text.
            setNegativeButton(
                if (choice == 1) R.string.slideshow_turn_off_keep else android.R.string.cancel,
                negativeListener
            )
        }?.create() ?: super.onCreateDialog(savedInstanceState)

    companion object {
        @JvmStatic
        fun newInstance(choice: Int): SlideshowTurnOffDialogFragment =
            SlideshowTurnOffDialogFragment().apply {
                arguments = Bundle().apply { putInt("choice", choice) }
            }

        // Passes type straight through as the choice.
        @JvmStatic
        fun newDialog(type: Int): SlideshowTurnOffDialogFragment = newInstance(type)
    }
}
