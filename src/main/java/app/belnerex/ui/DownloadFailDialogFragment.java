/*
 * Shows a fixed download-failure message with an OK button; it reads no arguments or state, so
 * newInstance only constructs it.
 */
package app.belnerex.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.store.fragment.SafeDialogFragment;

import com.teltario.themeapp.R;

public class DownloadFailDialogFragment extends SafeDialogFragment {
   /**
    * Tag for showing and finding this dialog in a fragment manager.
    */
   public static String TAG = "MyBelneRexDownloadFailDialogFragment";

   public DownloadFailDialogFragment() {
   }

   public static DownloadFailDialogFragment newInstance() {
      DownloadFailDialogFragment fragment = new DownloadFailDialogFragment();
      return fragment;
   }

   @NonNull
   @Override
   public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
      String title = this.getString(R.string.wallpaper_channel_download_fail_dialog_title);
      String msg = this.getString(R.string.wallpaper_channel_download_fail_dialog_msg);
      String text = this.getString(android.R.string.ok);
      // The only button dismisses; no retry is started.
      return this.createBuilder().setTitle(title).setMessage(msg).setPositiveButton(text, new DialogInterface.OnClickListener() {
         public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
         }
      }).create();
   }
}
