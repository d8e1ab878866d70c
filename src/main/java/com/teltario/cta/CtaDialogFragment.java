/*
 * Builds a permission dialog with a title, the app name followed by two numbered lines, and a "do
 * not show next time" checkbox. Allow and Deny buttons appear only if a listener was set before
 * onCreateDialog runs. Ticking the checkbox disables Deny, so "do not show again" can only be
 * combined with Allow. Callers read the box through getCheckBox when a button is clicked.
 */
package com.teltario.cta;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.teltario.themeapp.R;

// CTA: shows the dialog asking for the network permission.
public class CtaDialogFragment extends DialogFragment {
    /**
     * One listener serves both buttons and tells them apart by the which argument. It must be set
     * before the dialog is created.
     */
    private DialogInterface.OnClickListener mListener;
    private CheckBox mCheckBox;
    /**
     * Stays null until onCreateDialog finishes, which is why the checkbox listener checks it.
     */
    private AlertDialog mDialog;

    public static CtaDialogFragment newInstance() {
        return new CtaDialogFragment();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String app = getResources().getString(R.string.app_name);
        // Produces text such as "\n1. A\n2. B", which comes after the app name and a space on the
        // message line.
        String msg = String.format("\n1. %s\n2. %s",
                getResources().getString(R.string.cta_msg_use_network),
                getResources().getString(R.string.cta_msg_wlan));

        LinearLayout view = new LinearLayout(getActivity());
        view.setOrientation(LinearLayout.VERTICAL);
        // setPadding takes raw pixels, so this spacing does not scale with screen density.
        int padding = 30;
        view.setPadding(padding, 0, padding, padding);
        mCheckBox = new CheckBox(getActivity());
        mCheckBox.setText(getResources().getString(R.string.asus_theme_dialog_do_not_show_next_time));
        mCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (mDialog != null) {
                    Button negBtn = mDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
                    // Deny is disabled while the box is ticked and enabled again when it is
                    // cleared.
                    if (isChecked) {
                        negBtn.setEnabled(false);
                    } else {
                        negBtn.setEnabled(true);
                    }
                }
            }
        });
        view.addView(mCheckBox);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getResources().getString(R.string.cta_act_use_network));
        builder.setMessage(app + " " + msg);
        // Without a listener the dialog has no buttons at all.
        if (mListener != null) {
            builder.setPositiveButton(R.string.cta_btn_allow, mListener);
            builder.setNegativeButton(R.string.cta_btn_deny, mListener);
        }
        builder.setView(view);

        mDialog = builder.create();
        // This blocks only touches outside the dialog. The fragment's default cancelable setting
        // still lets the back key dismiss it.
        mDialog.setCanceledOnTouchOutside(false);

        return mDialog;
    }

    /**
     * Returns null before onCreateDialog has run.
     */
    public CheckBox getCheckBox() {
        return mCheckBox;
    }

    public void setOnClickListener(DialogInterface.OnClickListener listener) {
        mListener = listener;
    }
}
