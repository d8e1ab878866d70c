/*
 * A BaseAdapter for a checkable list. Row i shows the title of options[i] and is checked when
 * checkedStates[i] is true, so checkedStates must be at least as long as options.
 */
package app.wallpaper.dialog

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.CheckedTextView
import app.theme.ThemeInstaller.ApplyOption

/**
 * Rows of the mixed theme dialog: one checkable row per theme part, checked as checkedStates says.
 */
class ThemeOptionAdapter(
  private val context: Context?,
  private val options: List<ApplyOption>,
  private val checkedStates: List<Boolean>
) : BaseAdapter() {

  override fun getCount(): Int = options.size

  override fun getItem(position: Int): ApplyOption = options[position]

  /**
   * The position doubles as the row id.
   */
  override fun getItemId(position: Int): Long = position.toLong()

  override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
    // A recycled row is reused as it is. Otherwise the platform multiple-choice row, whose root is
    // a CheckedTextView, is inflated, using the parent's context when none was given.
    val view = (convertView ?: LayoutInflater.from(context ?: parent.context)
      .inflate(android.R.layout.simple_list_item_multiple_choice, parent, false)) as CheckedTextView
    view.setText(options[position].title)
    view.isChecked = checkedStates[position]
    return view
  }
}
