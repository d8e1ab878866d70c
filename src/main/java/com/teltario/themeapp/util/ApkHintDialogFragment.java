/*
 * Shows a one-button hint dialog whose message is an HTML string resource, with a checkbox below
 * it. Pressing OK while the box is ticked stores apk_hint_shown as true in the preferences
 * returned by ContentPreferences.getApkHintPref, so callers can skip the hint later.
 */
package com.teltario.themeapp.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import androidx.fragment.app.DialogFragment;
import android.text.Html;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.teltario.themeapp.R;
import com.teltario.themeapp.downloader.ContentPreferences;

public class ApkHintDialogFragment extends DialogFragment {

    public static ApkHintDialogFragment newDialog() {
        ApkHintDialogFragment f = new ApkHintDialogFragment();
        return f;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final LinearLayout view = new LinearLayout(getActivity());
        view.setOrientation(LinearLayout.VERTICAL);
        // setPadding takes raw pixels, not density-scaled values, so the checkbox inset looks
        // different across screen densities.
        view.setPadding(50,30,0,0);
        final CheckBox checkBox = new CheckBox(getActivity());
        checkBox.setText(getResources().getString(R.string
                .asus_theme_dialog_do_not_show_next_time));
        view.addView(checkBox);

        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.asus_theme_chooser_my_theme_previous_downloads);
        builder.setMessage(Html.fromHtml(getActivity().getString(R.string
                .asus_theme_chooser_apk_hint)));
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, int which) {
                // An unticked box, or leaving the dialog without pressing OK, writes nothing, so
                // the hint can appear again.
                if(checkBox.isChecked()) {
                    ContentPreferences.getApkHintPref(getActivity()).edit()
                            .putBoolean("apk_hint_shown",true).apply();
                }
                dialog.dismiss();
            }
        });

        builder.setView(view);
        final AlertDialog dialog = builder.create();
        // Only touches outside the dialog are blocked; cancelling by other means is not disabled
        // here.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }
}
