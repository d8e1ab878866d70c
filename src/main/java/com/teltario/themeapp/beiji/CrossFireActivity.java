/*
 * Opens a dialog-only screen. The static starter launches this activity in a new task by sending
 * an immutable pending intent, and each onCreate shows a new dialog fragment through the support
 * fragment manager.
 */
package com.teltario.themeapp.beiji;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import ui.CrossFireDialogFragment;
import app.support.AppLog;
import app.support.AppLog.LogTag;

public class CrossFireActivity extends FragmentActivity {

	/**
	 * A null context only logs a warning. Any exception raised while building or sending the
	 * pending intent is caught and logged, not passed to the caller.
	 */
	public static void startFromContext(Context context) {
		AppLog.info(LogTag.IpCover, "Starting Cross Fire dialog activity.");

		if (null == context) {
			AppLog.warn(LogTag.IpCover,
					"Fail to start Cross Fire dialog activity because context is null.");
		} else {
			try {
				// FLAG_ACTIVITY_NEW_TASK lets a context that is not an activity, such as the
				// application context, start this screen.
				final Intent intent = new Intent(context, CrossFireActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				// FLAG_CANCEL_CURRENT cancels any earlier pending intent with request code 0 for
				// this activity before sending; the platform requires a mutability flag.
				final PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
				pendingIntent.send();
			} catch (Exception e) {
				AppLog.errorWithThrowable(LogTag.IpCover,
						"Fail to start Cross Fire dialog activity. " + e.getMessage(), e);
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppLog.info(LogTag.IpCover, "Start Cross Fire dialog.");

		CrossFireDialogFragment dialog = new CrossFireDialogFragment();
		// The tag string is the name the fragment manager keeps this dialog under.
		dialog.show(this.getSupportFragmentManager(), "CrossFireDialogFragment");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		AppLog.info(LogTag.IpCover, "Destroy Cross Fire dialog activity.");
	}
}
