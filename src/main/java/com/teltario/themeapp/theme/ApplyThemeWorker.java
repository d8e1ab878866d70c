/*
 * Applies a theme pack in the background through WorkManager: Companion.enqueueApply packs the
 * theme package, night mode and first-boot flag into the work input, and doWork reads them back
 * under the same keys. On first boot the pack is applied together with the passed night mode,
 * otherwise through the plain apply path.
 */
package com.teltario.themeapp.theme;

import android.content.Context;

import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import app.support.AppLog;

import app.theme.ThemePackManager;

public final class ApplyThemeWorker extends Worker {
    public static final Companion Companion = new Companion();

    public ApplyThemeWorker(Context appContext, WorkerParameters params) {
        super(appContext, params);
    }

    @Override
    public Result doWork() {
        boolean firstBoot = getInputData().getBoolean("first_boot", false);
        String theme_package = getInputData().getString("theme_package");
        // An empty package name is treated like a missing one, so nothing is applied.
        if (theme_package != null && theme_package.length() <= 0) {
            theme_package = null;
        }

        if (theme_package != null) {
            AppLog.debug(AppLog.LogTag.Apply, "Apply "+theme_package+" by worker. First boot = "+firstBoot);
            if (firstBoot) {
                // -1 is used when the input carries no night mode.
                int nightModel = getInputData().getInt("night_mode", -1);
                ThemePackManager.applyPackWithNightMode(getApplicationContext(), theme_package, nightModel);
            } else {
                ThemePackManager.applyPack(getApplicationContext(), theme_package);
            }
        }

        // Success is reported even when nothing was applied, so WorkManager does not retry this
        // work.
        Result result = Result.success();
        return result;
    }

    public static final class Companion {
        private Companion() { }

        // Fills in the defaults for the arguments flagged in mask.
        public static void enqueueApply$default(Companion companion, Context context, String theme_package, int night_mode, boolean first_boot, int mask, Object marker) {
            // The 4 flag in mask replaces night_mode with -1 and the 8 flag replaces first_boot
            // with false; for example mask 12 enqueues night mode -1 and first_boot false whatever
            // was passed.
            companion.enqueueApply(context, theme_package, (mask & 4) != 0 ? -1 : night_mode, (mask & 8) != 0 ? false : first_boot);
        }

        public void enqueueApply(Context context, String theme_package, int night_mode, boolean first_boot) {
            if (context == null) return;

            // Failures to get WorkManager or to enqueue are logged, not thrown, so callers cannot
            // tell whether the work was queued.
            try {
                WorkManager workManager = WorkManager.getInstance(context);
                OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(ApplyThemeWorker.class).setInputData(new Data.Builder().putString("theme_package", theme_package).putInt("night_mode", night_mode).putBoolean("first_boot", first_boot).build()).build();
                workManager.enqueue(request);
            } catch (Exception e) {
                AppLog.error(AppLog.LogTag.Apply, "Fail to start apply theme worker. "+e.getMessage());
            }
        }
    }
}
