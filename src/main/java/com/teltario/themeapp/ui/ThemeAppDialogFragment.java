/*
 * Builds one of four alert dialogs from arguments packed by newInstance: the license text, a
 * delete confirmation, a deleted-pack-missing notice, and a verification failure. The type is
 * stored by its ordinal and read back through values(), so the enum order must stay fixed. The OK
 * button on the delete and verification dialogs deletes the pack through ThemePackManager, while
 * the missing-pack dialog's OK removes the downloaded-list record. The host activity must
 * implement DialogEventListener and is told when the dialog is dismissed.
 */
package com.teltario.themeapp.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.teltario.themeapp.R;
import com.teltario.themeapp.util.ThemeDialogFragment.DialogEventListener;

import app.database.DownloadedListDao;
import app.theme.ThemePackManager;

import java.lang.reflect.Field;

public class ThemeAppDialogFragment extends DialogFragment {
	DialogEventListener listener;

	public static ThemeAppDialogFragment newInstance(
			DIALOG_TYPE type, String title, int msgResId, String packageName) {
		ThemeAppDialogFragment frag = new ThemeAppDialogFragment();
		Bundle args = new Bundle();
		args.putInt(DIALOG_TYPE.class.getSimpleName(), type.ordinal());
		// The title and package name are stored only as a pair. If either is empty, both read back
		// as null.
		if (!TextUtils.isEmpty(title) && !TextUtils.isEmpty(packageName)) {
			args.putString("title", title);
			args.putString("package_name", packageName);
		}
		// An id of 0 is not stored, and reading it back still yields 0.
		if (msgResId != 0) {
			args.putInt("msg_res_id", msgResId);
		}
		frag.setArguments(args);
		return frag;
	}

	public static int getDialogHeight(Context context) {
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics displaymetrics = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(displaymetrics);
		// The dialog takes 60% of the screen height. For example, 2000 px gives 1200.
		Double dialogHeight = displaymetrics.heightPixels * 0.6;
		return dialogHeight.intValue();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		try {
			// The host activity must implement DialogEventListener, or attaching throws.
			listener = (DialogEventListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement DialogEventListener");
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// The type is stored under the enum's simple name, "DIALOG_TYPE".
		int typeOrdinal = getArguments().getInt(DIALOG_TYPE.class.getSimpleName());
		String title = getArguments().getString("title");
		String packageName = getArguments().getString("package_name");
		int msgResId = getArguments().getInt("msg_res_id");
		DIALOG_TYPE type = DIALOG_TYPE.values()[typeOrdinal];
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		switch (type) {
			case EULA:
				String eulaTitle = getString(R.string.asus_theme_chooser_menu_about_use_license_agreement);
				String eulaHtml = getString(R.string.asus_theme_chooser_menu_about_legal_eula);
				// The dialog sets its own title, so the first <h3>…</h3> block in the text is
				// removed. The lazy match stops at the first closing tag, and because "." doesn't
				// match line breaks the heading must sit on one line.
				eulaHtml = eulaHtml.replaceFirst("(<h3>)(.)*?(</h3>)", "");

				TextView content = new TextView(getActivity());
				// Converts 12 dp to pixels using the system density. For example, a density of 2.0
				// gives 24 px.
				int paddingDp = (int) (12 * Resources.getSystem().getDisplayMetrics().density);
				content.setPadding(paddingDp, paddingDp, paddingDp, paddingDp);
				content.setText(Html.fromHtml(eulaHtml));
				content.setMovementMethod(LinkMovementMethod.getInstance());
				content.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);

				LinearLayout layout = new LinearLayout(getActivity());
				ScrollView scrollView = new ScrollView(getActivity());
				scrollView.addView(content);
				layout.addView(scrollView);
				int height = getDialogHeight(getActivity());
				// The TextView's layout params exist only after addView, so its height is set
				// after adding it to the ScrollView.
				content.getLayoutParams().height = height;

				builder.setTitle(eulaTitle)
						.setPositiveButton(android.R.string.ok, null)
						.setView(layout);
				break;

			case DELETE_THEME:
				builder.setTitle(title);
				builder.setMessage(R.string.asus_theme_delete_dialog_decription);
				// OK deletes the pack named in the arguments.
				builder.setPositiveButton(android.R.string.ok, new DeleteConfirmListener(this, packageName));
				builder.setNegativeButton(android.R.string.cancel, new DeleteCancelListener(this));
				break;

			case DELETE_THEME_FAIL:
				builder.setTitle(R.string.asus_theme_chooser_theme_not_found);
				builder.setMessage(R.string.asus_theme_delete_dialog_not_found_description);

				builder.setPositiveButton(android.R.string.ok, new DeleteFailListener(this, packageName));
				break;

			case VERIFY_THEME_FAIL:
				builder.setTitle(title);
				// msgResId is 0 when newInstance was given no message.
				builder.setMessage(msgResId);
				builder.setPositiveButton(android.R.string.ok, new VerifyFailListener(this, packageName));
				break;

		}
		return builder.create();
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		if (listener != null) {
			listener.onDialogDismissed();
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		try {
			// The flag is looked up by reflection and cleared only where the platform defines it.
			// A missing field is ignored.
			Field field = WindowManager.LayoutParams.class.getField("FLAG_NEEDS_MENU_KEY");
			int flag = field.getInt(null);
			if (getDialog() != null) getDialog().getWindow().clearFlags(flag);
		} catch (NoSuchFieldException e) {
			// Flag not available; nothing to clear
		} catch (IllegalAccessException e) {

		}
	}

	/** Deletes the pack the user confirmed. */
	private static class DeleteConfirmListener implements DialogInterface.OnClickListener {
		private final DialogFragment fragment;
		private final String packageName;

		DeleteConfirmListener(DialogFragment fragment, String packageName) {
			this.fragment = fragment;
			this.packageName = packageName;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			ThemePackManager.deletePack(fragment.getActivity(), packageName);
		}
	}

	private static class DeleteCancelListener implements DialogInterface.OnClickListener {
		private final DialogFragment fragment;

		DeleteCancelListener(DialogFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Dismissing goes through onDismiss, which notifies the host listener.
			fragment.dismiss();
		}
	}

	/** The pack was already gone: its download record is dropped too. */
	private static class DeleteFailListener implements DialogInterface.OnClickListener {
		private final DialogFragment fragment;
		private final String packageName;

		DeleteFailListener(DialogFragment fragment, String packageName) {
			this.fragment = fragment;
			this.packageName = packageName;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Only the downloaded-list record for the package is removed.
			new DownloadedListDao(fragment.getActivity()).deleteByPackageName(packageName);
		}
	}

	/** A pack that failed verification is not kept: deleted as a confirmed delete is. */
	private static class VerifyFailListener extends DeleteConfirmListener {
		/**
		 * Inherits the delete-on-click behaviour unchanged.
		 */
		VerifyFailListener(DialogFragment fragment, String packageName) {
			super(fragment, packageName);
		}
	}

	public enum DIALOG_TYPE {EULA, DELETE_THEME, DELETE_THEME_FAIL, VERIFY_THEME_FAIL}

}
