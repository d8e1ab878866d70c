/*
 * start() saves a screenshot of the calling activity and launches this screen with the
 * screenshot's name as an extra. onCreate locks the current orientation family, inflates the cover
 * layout, then calls the superclass's loadBackground and startApplyWait. When the superclass calls
 * onWallpaperApplied, the screen sends the user to the launcher and closes the task's activities.
 */
package com.teltario.themeapp.lanradex;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.widget.ImageView;

import com.teltario.themeapp.R;

import app.imageloader.ImageLoader;
import app.lanradex.LanraDexActivity;
import app.support.AppLog;
import app.support.AppLog.LogTag;
import app.support.ThemeIntents;
import app.support.ViewUtils;
import app.support.WindowInsetsHelper;

/**
 * 呼叫 {@link #start(Context)} 來啟動 {@link ApplyLanraDexActivity}.
 */
public class ApplyLanraDexActivity extends LanraDexActivity {

	public static void start(Context context) {
		if (context == null) {
			AppLog.error(LogTag.LanraDex, "Fail to start screen cover because context is null.");
			return;
		}

		try {
			String bgName = null;
			// Only an Activity can be captured, so a service or application context launches the
			// screen with a null background_path extra.
			if (context instanceof Activity) {
				bgName = ImageLoader.getInstance(((Activity)context).getApplication()).saveScreenshot((Activity)context);
			}

			// NEW_TASK is set because the context may not be an Activity, and Android requires
			// this flag to start an activity from any other context.
			context.startActivity(new Intent(context, ApplyLanraDexActivity.class)
					.putExtra("background_path", bgName)
					.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		} catch (Exception e) {
			AppLog.error(LogTag.LanraDex, "Fail to start screen cover. " + e.getMessage());
		}
	}

	@Override
	protected ImageView getBackgroundView() {
		// The view is looked up in the layout set in onCreate, so this returns null until
		// setContentView has run.
		return (ImageView)findViewById(R.id.screen_cover_background);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);

		super.onCreate(savedInstanceState);

		WindowInsetsHelper.updateStatusBarIcons(this);

		// Portrait: SCREEN_ORIENTATION_SENSOR_PORTRAIT
		// Landscape: SCREEN_ORIENTATION_SENSOR_LANDSCAPE
		setRequestedOrientation(ViewUtils.isPortrait(this) ?
				ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT :
				ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);

		AppLog.debug(LogTag.LanraDex, "Apply screen cover is started.");
		// getBackgroundView finds its image view in this layout, so this call has to come before
		// anything that needs that view.
		setContentView(R.layout.asus_screen_cover_activity);

		loadBackground();
		startApplyWait();
	}

	@Override
	protected void onWallpaperApplied() {
		ThemeIntents.goBackToLauncher(this);
		// finishAffinity closes this activity and those beneath it in the task that share its
		// affinity, so the user does not land back on the screen that started it.
		finishAffinity();
	}
}
