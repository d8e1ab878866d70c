/*
 * Confirms and runs the save of a DIY theme. setData must be called before the positive button is
 * pressed, or the click does nothing. SaveTask writes the home (1) and lock (2) wallpapers as
 * PNGs, saves a theme row through ThemeContentHelper and sets both system wallpapers, all on a
 * background thread. Back on the main thread it asks the theme service to apply the colours and
 * style, and notifyResult broadcasts the outcome with the theme's package name.
 */
package com.teltario.themeapp.diy;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.teltario.themeapp.BroadcastHelper;
import com.teltario.themeapp.R;
import com.teltario.themeapp.ThemeConfig;
import com.teltario.themeapp.contentprovider.ThemeContentHelper;

import java.io.File;

import app.support.AppLog;
import app.support.ThemePreferences;
import app.support.ToastUtils;
import app.theme.ThemeServiceConnection;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Saves the DIY theme (its wallpapers under files/diy/<package>/ and a diy_theme row), sets the
 * wallpapers and applies the colours through the theme service. The outcome goes out as the local
 * THEME_APPLIED or THEME_APPLY_FAILED broadcast, which ends the editor.
 */
public class SaveDialogFragment extends DialogFragment {
    /**
     * Kept only in fields, not in saved state, so a recreated dialog has null data and its save
     * button does nothing until setData is called again.
     */
    private ThemeConfig config;
    private WallpaperProcessor processor;

    public static SaveDialogFragment newInstance() {
        return new SaveDialogFragment();
    }

    public void setData(ThemeConfig config, WallpaperProcessor processor) {
        this.config = config;
        this.processor = processor;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(requireContext())
                .setTitle(R.string.asus_theme_diy_save_title)
                .setMessage(R.string.asus_theme_diy_save_message)
                .setPositiveButton(R.string.asus_theme_diy_save, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (config != null && processor != null) {
                            // The application context outlives this dialog, which is dismissed as
                            // the task starts.
                            new SaveTask(requireContext().getApplicationContext(), config, processor).execute();
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }

    private static class SaveTask extends AsyncTask<Void, Void, Boolean> {
        private final Context context;
        private final ThemeConfig config;
        private final WallpaperProcessor processor;
        private final String packageName;

        SaveTask(Context context, ThemeConfig config, WallpaperProcessor processor) {
            this.context = context;
            this.config = config;
            this.processor = processor;
            // Read once on the main thread; the same name names the directory, the row and the
            // broadcast extra.
            this.packageName = config.getThemePackageName();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                // saveImage creates the parent directories, so files/diy/<package>/ need not exist
                // yet.
                File dir = new File(context.getFilesDir(), "diy/" + packageName);
                File home = new File(dir, "wallpaper.png");
                File lock = new File(dir, "lock_wallpaper.png");
                // getBitmap renders a marked or missing wallpaper here on the worker thread. If
                // the home image fails, the lock image is not tried and no row is written.
                if (!processor.saveImage(1, home) || !processor.saveImage(2, lock)) {
                    return false;
                }
                ContentValues values = new ContentValues();
                values.put("package_name", packageName);
                values.put("name", context.getString(R.string.asus_theme_diy_theme_name, ThemePreferences.nextDiyThemeCount(context)));
                values.put("style", config.styleId);
                values.put("icon_shape", config.getOptionValue());
                values.put("keyboard_color", config.getKeyboardColor());
                values.put("theme_color", config.getThemeColor());
                values.put("theme_secondary_color", config.getThemeSecondaryColor());
                values.put("wallpaper", home.getPath());
                values.put("lock_wallpaper", lock.getPath());
                values.put("created", System.currentTimeMillis());
                // The row is saved before the wallpapers are set. If setBitmap then throws, the
                // row stays but the task still reports failure.
                if (!new ThemeContentHelper(context).saveTheme(values)) {
                    return false;
                }
                WallpaperManager wallpapers = WallpaperManager.getInstance(context);
                // The bitmaps come from the processor's store, which saveImage just filled.
                // FLAG_SYSTEM and FLAG_LOCK set the home and lock screens separately.
                wallpapers.setBitmap(processor.getBitmap(1), null, true, WallpaperManager.FLAG_SYSTEM);
                wallpapers.setBitmap(processor.getBitmap(2), null, true, WallpaperManager.FLAG_LOCK);
                return true;
            } catch (Exception e) {
                AppLog.error(AppLog.LogTag.Apply, "Fail to save DIY theme. " + e.getMessage());
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean saved) {
            // Only a failed save shows a toast; a missing theme service fails with the broadcast
            // alone.
            if (!saved) {
                ToastUtils.show(context, R.string.asus_theme_diy_save_fail);
                notifyResult(false);
            } else if (!ThemeServiceConnection.companion.isThemeServiceAvailable(context)) {
                notifyResult(false);
            } else {
                String[] styles = context.getResources().getStringArray(R.array.asus_theme_diy_style_values);
                // Clamps styleId into the values array: with three values, a styleId of 5 uses
                // index 2 and -1 uses index 0.
                String style = styles[Math.max(0, Math.min(config.styleId, styles.length - 1))];
                new ThemeServiceConnection(context).applyTheme(config.getThemeColor(), style, config.getThemeColor(),
                        config.getThemeSecondaryColor(), 0, false, new Function1<Boolean, Unit>() {
                            @Override
                            public Unit invoke(Boolean applied) {
                                // Boolean.TRUE.equals treats a null result as a failure.
                                notifyResult(Boolean.TRUE.equals(applied));
                                return Unit.INSTANCE;
                            }
                        });
            }
        }

        private void notifyResult(boolean applied) {
            // The action carries the outcome, and the package-name extra tells receivers which
            // theme it concerns.
            Intent intent = new Intent(applied ? "com.teltario.themeapp.THEME_APPLIED" : "com.teltario.themeapp.THEME_APPLY_FAILED");
            intent.putExtra("packageName", packageName);
            BroadcastHelper.getInstance(context).sendBroadcast(intent);
        }
    }
}
