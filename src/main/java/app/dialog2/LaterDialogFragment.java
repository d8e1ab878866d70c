/*
 * Tells the user where to apply the theme later. The message fills the later-message format with
 * two settings path strings. Its single OK button closes the dialog and finishes the host's task
 * affinity. Touch outside is ignored, and back goes through BackKeyListener.
 */
package app.dialog2;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.store.fragment.SafeDialogFragment;

import com.teltario.themeapp.R;

public class LaterDialogFragment extends SafeDialogFragment {
   public static String TAG = "LaterDialogFragment";

   public LaterDialogFragment() {
   }

   public static LaterDialogFragment newInstance(String packageName) {
      LaterDialogFragment fragment = new LaterDialogFragment();
      Bundle arguments = fragment.getArguments();
      if (arguments == null) {
         arguments = new Bundle();
         fragment.setArguments(arguments);
      }

      arguments.putString("package_name", packageName);
      return fragment;
   }

   @NonNull
   @Override
   public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
      // String.format fills the format's placeholders in order, first with the theme-and-wallpaper
      // path and then with the themes path.
      String message = String.format(this.getString(R.string.ip_cover_later_message), this.getString(R.string.ip_cover_settings_path_theme_and_wallpaper), this.getString(R.string.ip_cover_settings_path_themes));
      String ok = this.getString(android.R.string.ok);
      Dialog dialog = (new AlertDialog.Builder(this.getContext())).setMessage(message).setPositiveButton(ok, new LaterDialogFragment.FinishAffinityListener()).setOnKeyListener(new BackKeyListener(this)).setCancelable(false).create();
      dialog.setCanceledOnTouchOutside(false);
      return dialog;
   }

   private class FinishAffinityListener implements DialogInterface.OnClickListener {
      FinishAffinityListener() {
      }

      public void onClick(DialogInterface dialog, int which) {
         // The host is read before dismiss runs. When the fragment is detached it is null, and nothing
         // is finished.
         Activity activity = LaterDialogFragment.this.getActivity();
         LaterDialogFragment.this.dismiss();
         if (activity != null) {
            // finishAffinity closes this activity and the activities below it in the task that
            // share its affinity.
            activity.finishAffinity();
         }

      }
   }
}
