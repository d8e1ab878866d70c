/*
 * Consumes every back key event for the dialogs that use it, so back never dismisses them. When
 * the host is IpCoverActivity, the whole activity is finished instead. Other keys return false and
 * get the dialog's normal handling.
 */
package app.dialog2;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.KeyEvent;

import androidx.fragment.app.DialogFragment;

import com.teltario.themeapp.ipcover.IpCoverActivity;

public class BackKeyListener implements DialogInterface.OnKeyListener {
   private DialogFragment fragment;

   BackKeyListener(DialogFragment fragment) {
      this.fragment = fragment;
   }

   public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
      if (KeyEvent.KEYCODE_BACK != keyCode) {
         return false;
      } else {
         Activity activity = this.fragment == null ? null : this.fragment.getActivity();
         if (activity instanceof IpCoverActivity) {
            activity.finish();
         }

         return true;
      }
   }
}
