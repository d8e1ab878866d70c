package com.teltario.themeapp.beiji;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import ui.CrossFireDialogFragment;
import util.Logger;
import util.Logger.LogCategory;

/**
 * Hosts only the Cross Fire dialog fragment.
 */
public class CrossFireActivity extends FragmentActivity {

	/**
	 * A null context is logged and ignored, and launch failures are logged rather than thrown. The
	 * NEW_TASK flag lets this start from a non-activity context.
	 */
	public static void startFromContext(Context context) {
		Logger.info(LogCategory.IpCover, "Starting Cross Fire dialog activity.");

		if (null == context) {
			Logger.warn(LogCategory.IpCover,
					"Fail to start Cross Fire dialog activity because context is null.");
		} else {
			try {
				final Intent intent = new Intent(context, CrossFireActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				// FLAG_CANCEL_CURRENT cancels any earlier pending intent with request code 0 for
				// this activity before sending.
				final PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
				pendingIntent.send();
			} catch (Exception e) {
				Logger.error(LogCategory.IpCover,
						"Fail to start Cross Fire dialog activity. " + e.getMessage(), e);
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Logger.info(LogCategory.IpCover, "Start Cross Fire dialog.");

		CrossFireDialogFragment dialog = new CrossFireDialogFragment();
		dialog.show(this.getSupportFragmentManager(), "CrossFireDialogFragment");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Logger.info(LogCategory.IpCover, "Destroy Cross Fire dialog activity.");
	}
}
