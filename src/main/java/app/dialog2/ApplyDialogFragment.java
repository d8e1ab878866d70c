/*
 * Asks whether to apply a theme now or later; the sku, package name and name travel in the
 * arguments bundle. Apply now shows the completion dialog when the host is IpCoverActivity, then
 * applies the theme by package through ThemeApplier. Later replaces this dialog with
 * LaterDialogFragment. Touch outside cannot cancel the dialog, and the back key goes to
 * BackKeyListener.
 */
package app.dialog2;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import app.store.fragment.SafeDialogFragment;
import app.support.ThemeApplier;

import com.teltario.themeapp.R;
import com.teltario.themeapp.ipcover.IpCoverActivity;

public class ApplyDialogFragment extends SafeDialogFragment {
   public static String TAG = "ApplyDialogFragment";

   /**
    * A null value stored here is read back as "" in onCreateDialog, because Bundle.getString with
    * a default also returns the default for null values.
    */
   public static ApplyDialogFragment newInstance(String sku, String packageName, String name) {
      ApplyDialogFragment fragment = new ApplyDialogFragment();
      Bundle arguments = fragment.getArguments();
      // An existing bundle is reused; a new one is created and passed to setArguments only when none comes
      // back.
      if (arguments == null) {
         arguments = new Bundle();
         fragment.setArguments(arguments);
      }

      arguments.putString("sku", sku);
      arguments.putString("package_name", packageName);
      arguments.putString("name", name);
      return fragment;
   }

   @NonNull
   @Override
   public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
      Bundle arguments = this.getArguments();
      String sku = arguments == null ? "" : arguments.getString("sku", "");
      String packageName = arguments == null ? "" : arguments.getString("package_name", "");
      String name = arguments != null ? arguments.getString("name", "") : "";
      String message = this.getString(R.string.ip_cover_apply_message2);
      String cancel = this.getString(R.string.ip_cover_apply_later);
      String ok = this.getString(R.string.ip_cover_apply_now);
      // setCancelable(false) and the key listener keep the dialog open until a button is tapped;
      // the key listener sees the back key first.
      Dialog dialog = (new AlertDialog.Builder(this.getContext())).setMessage(message).setPositiveButton(ok, new ApplyDialogFragment.ApplyConfirmListener(sku, packageName, name)).setNegativeButton(cancel, new ApplyDialogFragment.ShowLaterListener(packageName)).setOnKeyListener(new BackKeyListener(this)).setCancelable(false).create();
      // Set on the built dialog to cover touches outside it.
      dialog.setCanceledOnTouchOutside(false);
      return dialog;
   }

   private class ShowLaterListener implements DialogInterface.OnClickListener {
      private final String packageName;

      ShowLaterListener(String packageName) {
         this.packageName = packageName;
      }

      public void onClick(DialogInterface dialog, int which) {
         // The later dialog is shown on the parent fragment manager before dismiss is called on this fragment.
         LaterDialogFragment.newInstance(this.packageName).show(ApplyDialogFragment.this.getParentFragmentManager(), LaterDialogFragment.TAG);
         ApplyDialogFragment.this.dismiss();
      }
   }

   private class ApplyConfirmListener implements DialogInterface.OnClickListener {
      private String sku;
      private String packageName;
      private String name;

      ApplyConfirmListener(String sku, String packageName, String name) {
         this.sku = sku;
         this.packageName = packageName;
         this.name = name;
      }

      public void onClick(DialogInterface dialog, int which) {
         // Only an IpCoverActivity host gets the completion dialog, but the theme is applied for
         // any host.
         FragmentActivity activity = ApplyDialogFragment.this.getActivity();
         if (activity instanceof IpCoverActivity) {
            ((IpCoverActivity)activity).showCompletionDialog();
         }

         ThemeApplier applier = new ThemeApplier(ApplyDialogFragment.this.getActivity());
         applier.disableProgress();
         applier.applyThemeByPackage(this.packageName, this.name, 1);
      }
   }
}
