/*
 * Builds one of two dialogs from the update info in BelneRexStore: a download confirmation when an
 * update exists, or an up-to-date notice otherwise. Confirming starts DownloadWallpapersService as
 * a foreground service unless a download is already running. Both confirm and cancel are reported
 * to EventTracker.
 */
package app.belnerex.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import analytics.tracking.EventTracker;

import app.store.fragment.SafeDialogFragment;
import app.support.AppLog;
import app.support.FileUtils;
import app.support.ToastUtils;

import com.teltario.themeapp.R;
import com.teltario.themeapp.belnerex.BelneRexStore;
import com.teltario.themeapp.belnerex.local.UpdateInfo;
import com.teltario.themeapp.belnerex.online.DownloadWallpapersService;

public class DownloadDialogFragment extends SafeDialogFragment {
   public static String TAG = "MyBelneRexDownloadDialogFragment";

   public DownloadDialogFragment() {
   }

   public static DownloadDialogFragment newInstance() {
      DownloadDialogFragment fragment = new DownloadDialogFragment();
      return fragment;
   }

   @NonNull
   @Override
   public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
      AlertDialog.Builder builder = this.createBuilder();
      final BelneRexStore store = new BelneRexStore(this.getActivity());
      // Read once when the dialog is built. The same object is passed to the service if the user
      // confirms later.
      final UpdateInfo updateInfo = store.getUpdateInfo();
      if (updateInfo.hasUpdate()) {
         String title = this.getString(R.string.wallpaper_channel_confirm_download_dialog_title);
         String content;
         // The message variant depends on whether a previous update date exists. Both variants
         // show the item count and the size converted from bytes to megabytes.
         if (TextUtils.isEmpty(store.getLastUpdateDate())) {
            content = this.getString(R.string.wallpaper_channel_confirm_download_dialog_msg_without_last_update, updateInfo.getCount(), FileUtils.bytesToMegabytes(updateInfo.getSize()));
         } else {
            content = this.getString(R.string.wallpaper_channel_confirm_download_dialog_msg, store.getLastUpdateDate(), updateInfo.getCount(), FileUtils.bytesToMegabytes(updateInfo.getSize()));
         }

         String downloadStr = this.getString(R.string.asus_theme_chooser_download);
         String cancelStr = this.getString(android.R.string.cancel);
         builder.setTitle(title).setMessage(content).setPositiveButton(downloadStr, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
               // Checked again at tap time, because a download may have started while the dialog
               // was open.
               if (!DownloadWallpapersService.isDownloading()) {
                  Intent intent = DownloadWallpapersService.createIntent(DownloadDialogFragment.this.getActivity(), updateInfo, 0);

                  Context context = DownloadDialogFragment.this.getContext();
                  // A detached fragment has no context, so the service is not started, though the
                  // log line and the event still run.
                  if (context != null) {
                     context.startForegroundService(intent);
                  }

                  AppLog.debug(AppLog.LogTag.BelneRexPage, "Start manually download subscribed wallpapers");
               } else {
                  ToastUtils.show(DownloadDialogFragment.this.getActivity(), R.string.wallpaper_channel_downloading);
               }

               // Logged as accepted even when the download was refused because one was already
               // running.
               EventTracker.logChannelDialog(true);
            }
         }).setNegativeButton(cancelStr, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
               dialog.dismiss();

               EventTracker.logChannelDialog(false);
            }
         });
      } else {
         String title = this.getString(R.string.wallpaper_channel_confirm_download_dialog_title);
         String message = this.getString(R.string.wallpaper_channel_up_to_date_dialog_msg, store.getLastUpdateDate());
         String ok = this.getString(android.R.string.ok);
         builder.setTitle(title).setMessage(message).setPositiveButton(ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
               dialog.dismiss();
            }
         });
      }

      return builder.create();
   }
}
