/*
 * Shows the inflated applying layout in a dialog that back, touch outside and cancel cannot
 * dismiss. It stays until code dismisses it or BackKeyListener finishes an IpCoverActivity host.
 */
package app.dialog2;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.store.fragment.SafeDialogFragment;

import com.teltario.themeapp.R;

public class ApplyingDialogFragment extends SafeDialogFragment {
   public static String TAG = "ApplyingDialogFragment";

   public ApplyingDialogFragment() {
   }

   @NonNull
   @Override
   public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
      Context context = this.getContext();
      View view = View.inflate(context, R.layout.asus_ip_cover_applying_dialog, null);
      Dialog dialog = (new AlertDialog.Builder(context)).setView(view).setOnKeyListener(new BackKeyListener(this)).setCancelable(false).create();
      dialog.setCanceledOnTouchOutside(false);
      return dialog;
   }
}
