/*
 * Base screen that shows a cached background image and a theme cover, then waits for an external
 * apply-end signal. onCreate reads the background path and package name from the launching intent.
 * Subclasses then call loadBackground, loadTheme and startApplyWait, and the results come back
 * through getBackgroundView, onThemeLoaded and onWallpaperApplied. The apply receiver is created
 * and registered at most once per instance and is unregistered in onDestroy. The cached background
 * file is deleted there too, but only when the activity is finishing.
 */
package app.lanradex;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageView;

import java.io.File;

import com.teltario.themeapp.ThemedActivity;

import app.imageloader.ImageLoader;
import app.support.AppLog;
import app.support.FileUtils;
import app.support.ViewUtils;
import app.theme.ThemePack;
import app.theme.ThemePacks;
import app.theme.ThemeUtils;

public abstract class LanraDexActivity extends ThemedActivity {

    protected String backgroundPath = null;

    protected String packageName = null;

    private ApplyTimeoutReceiver receiver;

    @Override
    public boolean isDynamicColor() {
        return true;
    }

    @Override
    public boolean isMaterialTheme() {
        return true;
    }

    @Override
    public boolean isBackHandled() {
        return true;
    }

    @Override
    protected void onCreate(Bundle state) {
        super.onCreate(state);
        Intent intent = getIntent();
        // When an extra is missing its field stays null, and the matching loadBackground or
        // loadTheme call then does nothing.
        if (intent != null) {
            backgroundPath = intent.getStringExtra("background_path");
            packageName = intent.getStringExtra("package_name");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops any pending timeout or deferred finish before unregistering, so onWallpaperApplied
        // cannot be called on a destroyed activity.
        unregisterApplyReceiver();
        // background is cached for showing, delete after finishing
        if (isFinishing()) deleteCachedBackground();
    }

    private void deleteCachedBackground() {
        if (!TextUtils.isEmpty(backgroundPath)) {
            File bg = new File(backgroundPath);
            // A missing file also takes the error branch, since exists() fails before delete() is
            // tried.
            if (bg.exists() && bg.delete()) {
                AppLog.debug(AppLog.LogTag.LanraDex, "Cache " + bg.getName() + " is deleted.");
            } else {
                AppLog.error(AppLog.LogTag.LanraDex, "Fail to delete cache " + bg.getName() + ".");
            }
        }
    }

    private void unregisterApplyReceiver() {
        if (receiver != null) {
            try {
                receiver.stopWaiting();
                unregisterReceiver(receiver);
            } catch (Exception e) {
                AppLog.error(AppLog.LogTag.LanraDex, e.getMessage());
            }
        }
    }

    /**
     * Get ImageView to show background, so it can be used to blur background.
     *
     * @return the view showing customized background.
     */
    protected abstract ImageView getBackgroundView();

    /**
     * Start loading background onto background view.
     */
    protected void loadBackground() {
        if (!TextUtils.isEmpty(backgroundPath)) {
            new BackgroundLoadTask(backgroundPath, getBackgroundView()).execute(new Void[0]);
        }
    }

    /**
     * Start loading theme by package name.
     */
    protected void loadTheme() {
        if (!TextUtils.isEmpty(packageName)) {
            new ThemeLoadTask(this, packageName, new ThemeLoadedListener()).execute(new Void[0]);
        }
    }

    /**
     * Called once applying wallpaper & icon has completed or timed out.
     */
    protected abstract void onWallpaperApplied();

    protected void onThemeLoaded(ThemePack theme) {
        // subclass can override this method
    }


    /**
     * Passing -1 for both values makes the receiver use no minimum delay and a 5000 ms timeout.
     */
    protected void startApplyWait() {
        // Set duration with default values.
        registerApplyReceiver(-1, -1);
    }

    protected void registerApplyReceiver(long minDuration, long timeout) {
        // A call made while a receiver already exists is ignored, so the durations from the first
        // call stay in force and the wait is not restarted.
        if (receiver == null) {
            receiver = new ApplyTimeoutReceiver(this, minDuration, timeout) {

                @Override
                void onApplied() {
                    onWallpaperApplied();
                }
            };

            // the apply-end broadcast comes from another app
            registerReceiver(receiver, ApplyTimeoutReceiver.createIntentFilter(),
                    Context.RECEIVER_EXPORTED);
            // Started after registration so the timeout and start time cover the whole window in
            // which the broadcast can arrive.
            receiver.startWaiting();
        }
    }

    private class ThemeLoadedListener implements ThemeLoadTask.ThemeLoadCallback {

        @Override
        public void onLoaded(ThemePack theme) {
            ImageView bg = getBackgroundView();
            // onThemeLoaded runs only when both the theme and the background view are present; a
            // missing second cover skips just the image display.
            if (theme != null && bg != null) {
                LanraDexActivity activity = LanraDexActivity.this;
                File themeFile = FileUtils.findThemeFile(activity, theme.getPackageName());
                String secondCover = ThemePacks.getSecondCover(themeFile);
                if (!TextUtils.isEmpty(secondCover)) {
                    theme.setThumbnail(secondCover);
                    // The color from ThemeUtils.backgroundColor is passed as eight hex digits
                    // including alpha; e.g. 0xFF1A1A1A becomes "#FF1A1A1A".
                    ImageLoader.getInstance(getApplication())
                            .displaySourceNamed(theme, bg,
                                    ViewUtils.getDisplayMetricsSize(activity),
                                    String.format("#%08X", ThemeUtils.backgroundColor(activity)));
                }
                onThemeLoaded(theme);
            }
        }
    }
}
