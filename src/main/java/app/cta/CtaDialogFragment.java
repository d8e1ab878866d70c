/*
 * Builds a confirmation dialog with a title, a themed content view, and OK and Cancel buttons that
 * both report to one listener held by the fragment. The listener is read only when onCreateDialog
 * builds the dialog, so setClickListener has to run before the dialog is created. The content view
 * is inflated again on each build and colored from the current theme.
 */
package app.cta;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.teltario.themeapp.R;

import java.util.Locale;

import app.store.fragment.SafeDialogFragment;
import app.theme.ThemeUtils;

public class CtaDialogFragment extends SafeDialogFragment {
	public static final String TAG = "a";
	/**
	 * This field is not saved in the fragment's arguments or state. After the fragment is
	 * recreated it is null until the owning activity sets it again; until then both buttons only
	 * dismiss the dialog.
	 */
	private DialogInterface.OnClickListener clickListener;

	/**
	 * Sets no arguments and no listener; the caller attaches the listener afterwards with
	 * setClickListener.
	 */
	public static CtaDialogFragment newInstance() {
		CtaDialogFragment fragment = new CtaDialogFragment();
		return fragment;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Both buttons share one listener, which tells them apart by the which argument
		// (BUTTON_POSITIVE or BUTTON_NEGATIVE).
		Dialog dialog = createBuilder().setTitle(getResources().getString(R.string.cta_title))
				.setView(createContentView(getContext()))
				.setPositiveButton(android.R.string.ok, clickListener)
				.setNegativeButton(android.R.string.cancel, clickListener).create();
		// A touch outside the dialog does not close it.
		dialog.setCanceledOnTouchOutside(false);
		return dialog;
	}

	private View createContentView(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);
		// Inflated with a null parent because the dialog builder places the view, so root layout
		// parameters from the XML are not applied.
		View dialogView = inflater.inflate(R.layout.asus_cta_dialog, null);
		int mainTextColor = ThemeUtils.primaryTextColor(context);
		int discreetTextColor = ThemeUtils.secondaryTextColor(context);

		// Every lookup is null-checked, so a layout variant without one of these ids still works
		// and that view is skipped.
		TextView itemOne = (TextView) dialogView.findViewById(R.id.cta_item_one);
		if (null != itemOne) {
			// Formats with the default locale, so 1 becomes "1." in English and uses that locale's
			// digits where they differ.
			itemOne.setText(String.format(Locale.getDefault(), "%d.", 1));
			itemOne.setTextColor(mainTextColor);
		}

		TextView itemTwo = (TextView) dialogView.findViewById(R.id.cta_item_two);
		if (null != itemTwo) {
			itemTwo.setText(String.format(Locale.getDefault(), "%d.", 2));
			itemTwo.setTextColor(mainTextColor);
		}

		TextView messageOne = (TextView) dialogView.findViewById(R.id.cta_message_one);
		if (null != messageOne) {
			messageOne.setTextColor(mainTextColor);
		}

		TextView messageTwo = (TextView) dialogView.findViewById(R.id.cta_message_two);
		if (null != messageTwo) {
			messageTwo.setTextColor(mainTextColor);
		}

		TextView messageHint = (TextView) dialogView.findViewById(R.id.cta_message_hint);
		if (null != messageHint) {
			// The hint gets the secondary color so it reads as less prominent than the two
			// messages.
			messageHint.setTextColor(discreetTextColor);
		}

		return dialogView;
	}

	/**
	 * Only affects dialogs built after this call, since onCreateDialog copies the reference into
	 * the buttons.
	 */
	public void setClickListener(DialogInterface.OnClickListener listener) {
		clickListener = listener;
	}

}
