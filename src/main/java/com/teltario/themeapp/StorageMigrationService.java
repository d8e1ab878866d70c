/*
 * Moves legacy downloaded products and legacy custom sounds into new storage as a foreground
 * service. onStartCommand lists the legacy product files oldest first, marks the migration as
 * progressing, goes foreground with a progress notification, and hands the work to a single-thread
 * executor. runMigration copies each file and records it through DownloadedListDao, then migrates
 * sound settings, stores the combined outcome and posts stopSelf to the main thread. onDestroy
 * turns that outcome into MigrationState done or failed.
 */
package com.teltario.themeapp;

import android.app.Notification;
import android.app.Service;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;

import app.catalog.Product.ProductType;
import app.database.DownloadedListDao;
import app.support.AppLog;
import app.support.AppLog.LogTag;
import app.support.FileUtils;
import app.support.MigrationState;
import app.support.SoundSetter;
import app.support.SystemSettings;
import notification.NotificationHelper;

import java.io.File;
import java.io.FileInputStream;
import java.util.Arrays;
import java.util.Comparator;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class StorageMigrationService extends Service {

    /**
     * Created only in the migration branch of onStartCommand, before the worker starts.
     * migrateFiles reports progress through it.
     */
    private NotificationHelper notifier;
    /**
     * Written by onStartCommand or runMigration before stopSelf, and read by onDestroy. It stays
     * false unless one of them sets it.
     */
    private boolean migrationSucceeded = false;

    /**
     * Returns null for a missing folder, a null listing, or an empty folder, so callers test only
     * for null.
     */
    private File[] getLegacyFiles() {
        File[] allFiles;
        File productFolder = FileUtils.getLegacyProductFolder();
        if (productFolder == null) {
            allFiles = null;
        } else {
            allFiles = productFolder.listFiles();
        }

        // Sort from the oldest product to the newest.
        if (allFiles != null && allFiles.length > 0) {
            Arrays.sort(allFiles, Comparator.comparingLong(File::lastModified));
        } else {
            allFiles = null;
        }
        return allFiles;
    }

    private void runMigration(Context context, File[] allFiles) {
        // The && skips migrateSounds when any product failed, and the whole run then counts as
        // failed.
        boolean result = migrateFiles(context, allFiles)
                && migrateSounds();
        migrationSucceeded = result;

        // stopSelf is posted to the main looper, so onDestroy runs on the main thread after the
        // result has been stored.
        new Handler(Looper.getMainLooper()).post(this::stopSelf);
    }

    private boolean migrateFiles(Context context, File[] allFiles) {
        // No product files means nothing to move, which counts as success.
        if (allFiles == null) {
            return true;
        }

        boolean succeeded = true;
        DownloadedListDao database = new DownloadedListDao(context);

        int numberOfFile = allFiles.length;
        AppLog.info(LogTag.FirstBoot, "Start to migrate " + numberOfFile + " products to new storage.");
        int index = 0;
        // A failed file does not stop the loop. index is 1-based, so three files report 1/3, 2/3
        // and 3/3.
        for (File oldFile : allFiles) {
            index++;
            String productId = ProductStorage.getProductId(oldFile);
            ProductType kind = ProductStorage.getContentKind(productId);
            File newFile = FileUtils.INSTANCE.getThemeZipFile(context, productId);
            // The copy runs only when a target exists, and the copied file must also exist
            // afterward. Otherwise the run is marked failed and nothing is recorded.
            if (newFile == null || !FileUtils.INSTANCE.copyFile(oldFile, newFile)
                    || !newFile.exists()) {
                AppLog.error(LogTag.FirstBoot, "Fail to copy " + oldFile + " to " + newFile);
                succeeded = false;
            } else {
                long insertStatus = saveToDatabase(database, productId, newFile, kind);
                // Only a positive status counts as inserted. A failed insert deletes only the new
                // copy, keeps the old file, and marks the run failed.
                if (insertStatus > 0) {
                    AppLog.info(LogTag.FirstBoot, "Move " + index + "/" + numberOfFile + " " + productId + " to new storage.");
                    // A failed delete of the old file is logged but does not mark the run failed.
                    if (!oldFile.delete()) {
                        AppLog.error(LogTag.FirstBoot, "Fail to delete " + productId + " in old storage.");
                    }
                } else {
                    AppLog.warn(LogTag.FirstBoot, "Fail to move " + index + "/" + numberOfFile + " " + productId + " to new storage.");
                    succeeded = false;
                    if (!newFile.delete()) {
                        AppLog.error(LogTag.FirstBoot, "Fail to delete " + newFile + ".");
                    }
                }
            }
            // Progress advances after every file, whether it succeeded or failed.
            notifier.updateProgress(index, numberOfFile);
        }

        // The cache and temp files are cleared once after the loop, whatever the outcome.
        ProductStorage productStorage = ProductStorage.getInstance(context);
        productStorage.clearCache();
        productStorage.clearTempFiles();

        return succeeded;
    }

    private boolean migrateSounds() {
        // Stays false when there is no resolver or the device is below Android 10, so the run is
        // then recorded as failed. With no sound folder on Android 10 or later it returns true.
        boolean succeeded = false;
        ContentResolver resolver = getContentResolver();
        File soundsFolder = FileUtils.getLegacySoundFolder();
        final String rootPath = soundsFolder == null ? null : soundsFolder.getAbsolutePath();
        if (resolver != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            succeeded = true;
            if (rootPath != null) {
                // Each of these sound types is handled in turn, with its settings key taken from
                // SystemSettings.
                int[] audios = {3, 5, 7, 9};
                for (int audio : audios) {
                    FileInputStream input = null;
                    String key = SystemSettings.INSTANCE.getSoundKey(audio);
                    try {
                        // A null setting makes new File throw NullPointerException. The catch
                        // below logs that without changing succeeded.
                        String path = Settings.Global.getString(resolver, key);
                        File oldSound = new File(path);
                        // A plain string prefix test on the absolute path. Sounds outside the
                        // legacy root are left untouched.
                        if (oldSound.getAbsolutePath().startsWith(rootPath)) {
                            input = new FileInputStream(oldSound);
                            String newURI = SoundSetter.INSTANCE.copySoundToFile(resolver, input, audio, oldSound.getName());
                            AppLog.info(LogTag.FirstBoot, "Move " + key + "(" + audio + ") to new storage.");
                            // The setting is rewritten only when a new URI came back. The branches
                            // below separate a failed copy from a failed settings write.
                            if (!TextUtils.isEmpty(newURI)
                                    && Settings.Global.putString(resolver, key, newURI)) {
                                // The sound of type 7 keeps its old file.
                                if (7 != audio) {
                                    if (!oldSound.delete()) {
                                        AppLog.error(LogTag.FirstBoot, "Fail to delete old sound " + oldSound + ".");
                                    }
                                }
                            } else if (TextUtils.isEmpty(newURI)) {
                                AppLog.error(LogTag.FirstBoot, "Fail to copy sound " + key + "(" + audio + ") " + oldSound + " to new storage.");
                                succeeded = false;
                            } else {
                                AppLog.error(LogTag.FirstBoot, "Fail to move sound " + key + "(" + audio + ") " + oldSound + " to new storage.");
                                succeeded = false;
                            }
                        }
                    } catch (Exception e) {
                        AppLog.errorWithThrowable(LogTag.FirstBoot, "Fail to move sound " + key + "(" + audio + ") to new storage. " + e.getMessage(), e);
                    } finally {
                        FileUtils.closeQuietly(input);
                    }
                }
            }
        }

        return succeeded;
    }

    private long saveToDatabase(DownloadedListDao database, String productId, File newFile,
                                ProductType kind) {
        // Stays -1 when insert throws, which the caller treats as a failed insert.
        long status = -1;
        try {
            status = database.insert(productId, String.valueOf(newFile.length()),
                    newFile.lastModified(), kind, 0);
        } catch (Exception e) {
            AppLog.errorWithThrowable(LogTag.FirstBoot, "Fail to update " + productId
                    + " to database. " + e.getMessage(), e);
        }

        return status;
    }

    public static void start(Context context) {
        try {
            // startForegroundService exists only from Android 8. Below that the call is only
            // logged, and exceptions from starting are caught and logged.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                Intent intent = new Intent(context, StorageMigrationService.class);
                context.startForegroundService(intent);
            } else {
                AppLog.error(LogTag.FirstBoot, "Fail to start storage migration service.");
            }
        } catch (Exception e) {
            AppLog.errorWithThrowable(LogTag.FirstBoot, "Fail to start storage migration service. " + e.getMessage(), e);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Started only, never bound.
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (migrationSucceeded) {
            MigrationState.setMigrationDone(getApplicationContext());
            AppLog.info(LogTag.FirstBoot, "Storage migration is finished.");
        } else {
            MigrationState.setMigrationFailed(getApplicationContext());
            AppLog.info(LogTag.FirstBoot, "Storage migration is finished with error.");
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        final Context applicationContext = getApplicationContext();
        File[] allFiles = getLegacyFiles();
        // Nothing to migrate. The result counts as success unless an earlier run was left marked
        // progressing, which is then recorded as failed.
        if (allFiles == null && FileUtils.getLegacySoundFolder() == null) {
            AppLog.warn(LogTag.FirstBoot, "Storage migration is interrupted.");
            migrationSucceeded = !MigrationState.isMigrationProgressing(getApplicationContext());
            stopSelf();
        } else {
            MigrationState.setMigrationProgressing(getApplicationContext());
            int notificationId = -15;

            notifier = new NotificationHelper(applicationContext);
            // updateProgress with -1 values supplies the first notification. A service started
            // with startForegroundService must call startForeground promptly.
            Notification notification = notifier.updateProgress(-1, -1);
            startForeground(notificationId, notification);
            AppLog.info(LogTag.FirstBoot, "Start storage migration service.");

            ExecutorService executor = Executors.newSingleThreadExecutor();
            executor.execute(() -> runMigration(applicationContext, allFiles));
            // shutdown accepts no new tasks but lets the submitted migration finish, after which
            // the thread ends.
            executor.shutdown();
        }
        return super.onStartCommand(intent, flags, startId);
    }
}
