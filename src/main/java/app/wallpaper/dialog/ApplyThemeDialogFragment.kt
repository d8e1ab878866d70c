/*
 * Shows the theme's apply options as a checkable list, all checked at first, and applies the
 * checked ones through ThemeApplier when Apply is pressed. checkedStates matches options index by
 * index and is shared by the list adapter, the click listener and applyChanges. Before applying,
 * the current wallpaper option is checked. If it is 2 and a second-group option is checked, or it
 * is 1 and a first-group option is checked, a SlideshowTurnOffDialogFragment decides instead.
 * Arguments must come from newInstance, which stores options as ordinals.
 */
package app.wallpaper.dialog

import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import android.view.View
import android.widget.CheckedTextView
import android.widget.ListView
import app.slideshow.SlideshowTurnOffDialogFragment
import app.store.fragment.SafeDialogFragment
import app.support.AppLog
import app.support.ThemeApplier
import app.theme.MixedTheme.Groups
import app.theme.ThemeInstaller.ApplyOption as Option
import app.theme.ThemePacks
import com.teltario.themeapp.R
import com.teltario.themeapp.slideshow.WallpaperOptionUtils

class ApplyThemeDialogFragment : SafeDialogFragment() {

  private val name by lazy { arguments?.getString("name") }
  private val packageName by lazy { arguments?.getString("package_name") }
  /**
   * Ordinals are turned back into values by index, so [0, 2] gives values()[0] and values()[2].
   * Missing arguments give an empty list.
   */
  private val options by lazy {
    arguments?.getIntArray("options")?.map {
      Option.values()[it]
    } ?: emptyList()
  }
  /**
   * Every option starts checked. Later changes here decide what applyChanges sends.
   */
  private val checkedStates by lazy {
    options.map { true }.toMutableList()
  }
  /**
   * Looked up on first access from the created AlertDialog and kept from then on.
   */
  private val applyButton by lazy {
    (dialog as? AlertDialog)?.getButton(AlertDialog.BUTTON_POSITIVE)
  }
  /**
   * True when at least one checked option belongs to Groups.firstGroup.
   */
  private val hasCheckedFirstGroup: Boolean
    get() = options
      .filterIndexed { index, option ->
        checkedStates[index] && Groups.firstGroup.contains(option)
      }
      .isNotEmpty()
  private val hasCheckedSecondGroup: Boolean
    get() = options
      .filterIndexed { index, option ->
        checkedStates[index] && Groups.secondGroup.contains(option)
      }
      .isNotEmpty()

  /**
   * When createBuilder returns null, the superclass dialog is used, with no list or buttons.
   */
  override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
    createBuilder()?.also { builder ->
      with(builder) {
        setTitle(R.string.asus_mix_theme_tutorial_title)
        setView(createContentView())
        setPositiveButton(R.string.asus_theme_chooser_apply) { _, _ ->
          // Some checked parts conflict with the current wallpaper option, so ask before applying
          when (WallpaperOptionUtils.getWallpaperOption(context)) {
            2 -> {
              if (hasCheckedSecondGroup) {
                showTurnOffDialog(0, 2)
              } else {
                applyChanges(activity)
              }
            }
            1 -> {
              if (hasCheckedFirstGroup) {
                val themeInfo = ThemePacks.loadThemeInfo(context, packageName)
                // Choice 2 when the theme info reports a living module. Choice 1 when it does not,
                // or when no info loads. Only choice 1 applies anything if the user declines.
                val choice = if (themeInfo?.hasLivingModule() == true) 2 else 1
                showTurnOffDialog(choice, 1)
              } else {
                applyChanges(activity)
              }
            }
            else -> {
              applyChanges(activity)
            }
          }
        }
        setNegativeButton(android.R.string.cancel) { dialog, _ ->
          dialog.dismiss()
        }
      }
    }?.create() ?: super.onCreateDialog(savedInstanceState)

  /**
   * Sends the enum names of checked options in list order. For options [A, B, C] with states
   * [true, false, true], it sends ["A", "C"]. It does nothing when activity is null.
   */
  private fun applyChanges(activity: Activity?) {
    activity?.let {
      ThemeApplier(it).applyThemes(
        packageName, name,
        options.filterIndexed { index, _ ->
          checkedStates[index]
        }.map { it.name }
      )
    }
  }

  private fun createContentView() =
    View.inflate(
      context, R.layout.asus_theme_chooser_mixed_theme_popup_window,
      null
    )?.also { view ->
      view.findViewById<ListView>(R.id.mixed_item_list)?.run {
        adapter = ThemeOptionAdapter(context, options, checkedStates)
        // Each click flips the row, copies the new state into checkedStates, and disables Apply
        // once no option is checked.
        setOnItemClickListener { _, it, position, _ ->
          it.let { v ->
            val textView = v as CheckedTextView
            textView.isChecked = !textView.isChecked
            checkedStates[position] = textView.isChecked
            applyButton?.isEnabled = checkedStates.any { checked -> checked }
          }
        }
      }
    }

  private fun showTurnOffDialog(choice: Int, wallpaperOption: Int) {
    SlideshowTurnOffDialogFragment.newInstance(choice).also { dialog ->
      dialog.setOnPositiveListener { ownerDialog, which ->
        if (ownerDialog is Dialog) {
          AppLog.debug(
            AppLog.LogTag.Apply,
            "Ask $choice : Partial apply $packageName and turn off wallpaper option $wallpaperOption"
          )
          // Applies every option still checked, leaving checkedStates unchanged.
          applyChanges(dialog.activity)
        }
      }
      dialog.setOnNegativeListener { ownerDialog, which ->
        when (choice) {
          1 -> {
            if (ownerDialog is Dialog) {
              AppLog.debug(
                AppLog.LogTag.Apply,
                "Ask $choice : Partial apply $packageName and keep wallpaper option $wallpaperOption"
              )
              // Unchecks first-group options before applying. For example, [true, true] becomes
              // [false, true] when the first option is in firstGroup.
              options.forEachIndexed { index, option ->
                if (Groups.firstGroup.contains(option)) {
                  checkedStates[index] = false
                }
              }
              applyChanges(dialog.activity)
            }
          }
          // Only logs. Nothing is applied for these choices.
          0, 2 -> {
            AppLog.debug(
              AppLog.LogTag.Apply,
              "Ask $choice : Not partial apply $packageName and keep wallpaper option $wallpaperOption"
            )
          }
        }
      }
      dialog.show(parentFragmentManager, "SlideshowTurnOffDialogFragment")
    }
  }

  companion object {

    fun newInstance(packageName: String, name: String, options: List<Option>) =
      ApplyThemeDialogFragment().apply {
        // Creates arguments if none exist. The keys written below must match the ones the lazy
        // properties read.
        if (arguments == null) {
          arguments = Bundle()
        }
        arguments?.let {
          it.putString("package_name", packageName)
          it.putString("name", name)
          it.putIntArray("options", options.map { option -> option.ordinal }.toIntArray())
        }
      }
  }
}
