/*
 * Decides at launch whether to show a promotion page, run the storage migration check, or close at
 * once. onCreate picks one path from device flags, and each check returns true when the activity
 * should finish immediately. On Android 11 the migration check either starts
 * StorageMigrationService or shows a permission dialog, whose result starts the service or marks
 * the migration failed before finishing. Showing the page sets promotionShown, which onDestroy
 * saves to both BuiltinThemeManager and MigrationState.
 */
package com.teltario.themeapp;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import app.catalog.Product.ProductType;
import app.database.DownloadedListDao;
import app.support.AppLog;
import app.support.AppLog.LogTag;
import app.support.DeviceInfo;
import app.support.FileUtils;
import app.support.MigrationState;
import app.support.UiHelper;
import com.teltario.themeapp.builtin.BuiltinThemeManager;
import com.teltario.themeapp.theme.ThemeUtils;
import permission.PermissionDialogFragment;
import permission.PermissionManager;

import java.io.File;

public class Rog5PromotionActivity extends FragmentActivity implements View.OnClickListener {

    /**
     * Set only by showPromotionPage and read by onDestroy. It makes a shown page count for both
     * promotion stores.
     */
    private boolean promotionShown = false;

    /**
     * Returns false after showing the page so the activity stays open. Otherwise it returns true
     * and onCreate finishes it.
     */
    private boolean checkBuiltinPromotion() {
        if (!DeviceInfo.isPromotionDisabled() && BuiltinThemeManager.getInstance(this).shouldShowPromotion()) {
            showPromotionPage();
            return false;
        }
        return true;
    }

    /**
     * The promotion is offered only when the migration check itself allows finishing. A pending
     * permission dialog therefore suppresses the page, and the activity never shows both at once.
     */
    private boolean checkStorageMigrationPromotion() {
        boolean finish = runStorageMigrationCheck();
        if (finish && !DeviceInfo.isPromotionDisabled() && !MigrationState.isPromotionShown(this)) {
            showPromotionPage();
            finish = false;
        }
        return finish;
    }

    /**
     * Returns true, meaning finish now, on every version other than Android 11. Trace on Android
     * 11: migration not done and not progressing, no storage permission, and hasLegacyProducts
     * returns false (products recorded). The method then shows the dialog and returns false.
     */
    private boolean runStorageMigrationCheck() {
        boolean finish = true;
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.R) {
            boolean isMigrationDone = MigrationState.isMigrationDone(this);
            boolean isMigrationProgressing = MigrationState.isMigrationProgressing(this);
            // A run that is already done or in progress is only logged, and finish stays true.
            if (!isMigrationDone && !isMigrationProgressing) {
                PermissionManager permissionManager = PermissionManager.getInstance(this);
                if (permissionManager.hasStoragePermission()) {
                    AppLog.info(LogTag.FirstBoot, "Starting storage migration service.");
                    startStorageMigrationService();
                    finish = true;
                } else if (!hasLegacyProducts()) {
                    AppLog.info(LogTag.FirstBoot, "Request permission for storage migration.");
                    requestStoragePermission();
                    finish = false;
                } else {
                    AppLog.info(LogTag.FirstBoot, "No data needs storage migration.");
                    finish = true;
                }
            } else if (isMigrationDone) {
                AppLog.info(LogTag.FirstBoot, "Storage migration is done.");
            } else {
                AppLog.info(LogTag.FirstBoot, "Storage migration is progressing.");
            }
        }
        return finish;
    }

    // Returns true when no legacy theme or wallpaper is recorded, or when the check fails.
    private boolean hasLegacyProducts() {
        // Starts true, so an exception in either query leaves the result true.
        boolean emtpy = true;
        Cursor c = null;
        Cursor wallpaperCursor = null;
        try {
            DownloadedListDao database = new DownloadedListDao(getApplicationContext());
            c = database.queryByProductType(ProductType.Theme);
            // Wallpapers are queried only when no theme row exists. Both cursors are closed in
            // finally, including the second one that may still be null.
            if (c.getCount() <= 0) {
                wallpaperCursor = database.queryByProductType(ProductType.Wallpaper);
                emtpy = wallpaperCursor.getCount() == 0;
            } else {
                emtpy = false;
            }
        } catch (Exception e) {
            AppLog.errorWithThrowable(LogTag.FirstBoot, "Fail to check if legacy products exist. " + e.getMessage(), e);
        } finally {
            FileUtils.closeQuietly(c);
            FileUtils.closeQuietly(wallpaperCursor);
        }
        return emtpy;
    }

    private void showPromotionPage() {
        AppLog.debug(LogTag.FirstBoot, "Promotion page showed.");

        // The theme and styles are applied before setContentView, because views inflated earlier
        // would not pick them up.
        int theme = ThemeUtils.getActivityTheme(this, false);
        setTheme(theme);
        getTheme().applyStyle(R.style.NoActionBarStyle, true);
        getTheme().applyStyle(R.style.TransparentStyle, true);
        UiHelper.setStatusBar(this, false);
        UiHelper.setNavigationBar(this, false);
        getWindow().setBackgroundDrawable(new ColorDrawable(getColor(R.color.promotion_view_background)));
        setContentView(R.layout.rog5_promotion_activity_layout);

        ((ImageView) findViewById(R.id.background)).setImageResource(
                DeviceInfo.isRog3() ? R.drawable.rog3_promotion_background : DeviceInfo.hasAlternativeBackground() ? R.drawable.rog5_promotion_background_horsem4n : R.drawable.rog5_promotion_background_akira);
        ((ImageView) findViewById(R.id.message)).setImageResource(DeviceInfo.isRog3() ? R.drawable.rog3_promotion_text : R.drawable.rog5_promotion_text);

        findViewById(R.id.button_cancel_promotion).setOnClickListener(this);
        findViewById(R.id.button_go_to_store).setOnClickListener(this);

        promotionShown = true;
    }

    /**
     * The tag lookup stops a second dialog from being added if one is already attached, for
     * example after the activity is recreated.
     */
    private void requestStoragePermission() {
        int theme = ThemeUtils.getDialogTheme(this);
        setTheme(theme);
        getTheme().applyStyle(R.style.NoActionBarStyle, true);
        getTheme().applyStyle(R.style.TransparentStyle, true);
        UiHelper.setupStatusBar(this);
        UiHelper.setupNavigationBar(this);

        FragmentManager fragmentManager = getSupportFragmentManager();
        if (fragmentManager.findFragmentByTag("StorageMigrationPermissionDialogFragment") == null) {
            new PermissionDialogFragment().show(fragmentManager, "StorageMigrationPermissionDialogFragment");
        }
    }

    private void startStorageMigrationService() {
        File productsFolder = FileUtils.getLegacyProductFolder();
        // A missing folder or a null listing counts as empty. The service starts if at least one
        // legacy product entry exists or the legacy sound folder is present.
        File[] products = productsFolder == null ? null : productsFolder.listFiles();
        if ((products != null && products.length > 0) || FileUtils.getLegacySoundFolder() != null) {
            StorageMigrationService.start(this);
        } else {
            AppLog.info(LogTag.FirstBoot, "No legacy products exist.");
        }
    }

    @Override
    public void onClick(View view) {
        // Cancel closes the page. The store button opens ThemeAppActivity, reusing an existing
        // instance through CLEAR_TOP and SINGLE_TOP, and leaves this activity open.
        if (R.id.button_cancel_promotion == view.getId()) {
            finish();
        } else if (R.id.button_go_to_store == view.getId()) {
            Intent startThemeAppIntent = new Intent().setClass(this, ThemeAppActivity.class)
                    .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP)
                    .putExtra("switchToOnlinetheme", true);
            startActivity(startThemeAppIntent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppLog.debug(LogTag.FirstBoot, "Receive FOTA completed.");
        super.onCreate(savedInstanceState);

        // The first matching flag wins. A device matching none of the three finishes immediately.
        boolean finish = true;
        if (DeviceInfo.hasBuiltinPromotion()) {
            finish = checkBuiltinPromotion();
        } else if (DeviceInfo.needsStorageMigrationOnly()) {
            finish = runStorageMigrationCheck();
        } else if (DeviceInfo.isRog3()) {
            finish = checkStorageMigrationPromotion();
        }

        if (finish) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both stores are marked whichever path showed the page.
        if (promotionShown) {
            BuiltinThemeManager.getInstance(this).setPromotionShown();
            MigrationState.setPromotionShown(this);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty result array, as with a cancelled request, counts as a denial, and only the
        // first result is checked. The activity finishes in every case.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            AppLog.info(LogTag.FirstBoot, "Got permission and starting storage migration service.");
            startStorageMigrationService();
        } else {
            AppLog.warn(LogTag.FirstBoot, "Deny permission of storage migration.");
            MigrationState.setMigrationFailed(this);
        }
        finish();
    }
}
