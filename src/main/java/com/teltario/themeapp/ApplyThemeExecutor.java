package com.teltario.themeapp;

import app.support.ThemeIntents;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.teltario.analytics.AsusGoogleTracker;
import com.teltario.themeapp.util.ThemeDialogFragment;
import com.teltario.themeapp.util.ThemeUtils;

import java.lang.ref.WeakReference;

/**
 * ApplyThemeExecutor shows a non-cancelable progress dialog and apply theme.
 * <p>
 * <B>Execute process:</B>
 * <ol>
 * <li>applyTheme(String pkgName, String name, int type, int flag);
 * <li>mHandler.sendMessageDelayed(msg, APPLY_THEME_DELAY_TIMEOUT);
 * <li>mHandler.handleMessage(msg);
 * <li>dismiss progress dialog and sendBroadcast
 * </ol>
 */
public class ApplyThemeExecutor {
    private static final int MSG_APPLY_THEME = 0;
    /**
     * In milliseconds: the apply runs 1.5 s after the request, while the progress dialog is
     * showing.
     */
    private static final int APPLY_THEME_DELAY_TIMEOUT = 1500;
    private final MyHandler mHandler;
    private ProgressDialog mProgressDialog;
    private Activity mActivity;

    public static final int FLAG_BACK_TO_LAUNCHER = 0;
    public static final int FLAG_NOT_BACK_TO_LAUNCHER = 1;

    public ApplyThemeExecutor(Activity activity) {
        mActivity = activity;
        mProgressDialog = new ProgressDialog(activity);
        mProgressDialog.setMessage(
                activity.getResources().getString(R.string.asus_theme_chooser_apply_process));
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setCancelable(false);
        mProgressDialog.setOnCancelListener(null);
        mHandler = new MyHandler(this);
    }

    /**
     * Dismisses the dialog and drops a queued apply, so nothing runs against an activity that is
     * going away.
     */
    protected void cancelPendingJobs() {
        if (mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
        mHandler.removeMessages(MSG_APPLY_THEME);
    }

    protected void applyTheme(String packageName, String displayName) {
        // The content type is derived from the package; the flag defaults to
        // FLAG_BACK_TO_LAUNCHER.
        applyTheme(packageName, displayName, ThemeUtils.getThemePackContentType(packageName));
    }

    protected void applyTheme(String packageName, String displayName, int type) {
        applyTheme(packageName, displayName, type, FLAG_BACK_TO_LAUNCHER);
    }

    protected void applyTheme(String packageName, String displayName, int type, int flag) {
        // Empty names are ignored, as are requests while the dialog shows. With
        // FLAG_NOT_BACK_TO_LAUNCHER no dialog is shown, so repeated requests are not blocked.
        if (!TextUtils.isEmpty(packageName) && !mProgressDialog.isShowing()) {
            if (flag == FLAG_BACK_TO_LAUNCHER) {
                mProgressDialog.setTitle(displayName);
                mProgressDialog.show();
            }
            // arg1 carries the content type, arg2 the flag, and obj the package name.
            Message msg = mHandler.obtainMessage(MSG_APPLY_THEME, type, flag, packageName);
            mHandler.sendMessageDelayed(msg, APPLY_THEME_DELAY_TIMEOUT);
        }
    }

    /**
     * Static with a weak reference, so a queued message does not keep the executor or its activity
     * alive.
     */
    private static class MyHandler extends Handler {
        private final WeakReference<ApplyThemeExecutor> mExecutorReference;

        public MyHandler(ApplyThemeExecutor executor) {
            mExecutorReference = new WeakReference<ApplyThemeExecutor>(executor);
        }

        @Override
        public void handleMessage(android.os.Message msg) {
            ApplyThemeExecutor executor = mExecutorReference.get();
            if (executor == null || executor.mActivity == null || executor.mProgressDialog == null) {
                return;
            }
            switch (msg.what) {
                case MSG_APPLY_THEME:
                    // Skips dismissing when the activity is destroyed, since its window is gone.
                    if (executor.mProgressDialog.isShowing()
                            && !executor.mActivity.isDestroyed()) {
                        executor.mProgressDialog.dismiss();
                    }
                    if (msg.obj instanceof String && executor.mActivity != null) {
                        boolean success = false;
                        ThemeStorageManager tsm = ThemeStorageManager.getInstance(null);

                        final String packageName = (String) msg.obj;
                        AsusGoogleTracker.applyThemePack(executor.mActivity, packageName);
                        // Type 0 applies through ThemeManager and clears the stored applied theme.
                        // Type 1 is a downloaded pack that must pass verification first. Other
                        // types do nothing, but still broadcast.
                        switch (msg.arg1) {
                            case 0:
                                ThemeManager.getInstance(null).requestThemeChange(packageName);
                                ThemeUtils.showToast(executor.mActivity, R.string.asus_theme_chooser_apply_finish);
                                tsm.clearAppliedTheme();
                                success = true;
                                break;
                            case 1:
                                // Any exception during verification counts as a failure.
                                try {
                                    PackageInfo packageInfo = executor.mActivity.getPackageManager()
                                            .getPackageArchiveInfo(ThemeStorageManager.getThemePackPath(packageName),
                                                    PackageManager.GET_SIGNATURES);
                                    // The pack needs a valid signature and must not be modified
                                    // since download.
                                    success = (ThemeUtils.isValidSignature(packageInfo)
                                            && !tsm.isModified(packageName));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    success = false;
                                }
                                if (success) {
                                    if (tsm != null && tsm.requestThemeChange(packageName)) {
                                        ThemeUtils.showToast(executor.mActivity,
                                                R.string.asus_theme_chooser_apply_finish);
                                    } else {
                                        ThemeUtils.showToast(executor.mActivity,
                                                R.string.asus_theme_chooser_apply_fail);
                                    }
                                } else {
                                    // Delete invalid theme
                                    if (tsm != null) {
                                        tsm.deleteThemePackFromDownloadedList(packageName);
                                    }
                                    ThemeDialogFragment.newDialog(
                                            ThemeDialogFragment.DIALOG_TYPE.VERIFY_THEME_FAIL,
                                            executor.mActivity.getResources()
                                                    .getString(R.string.asus_theme_verify_fail_dialog_title),
                                            packageName).
                                            show(executor.mActivity.getFragmentManager(),
                                                    ThemeDialogFragment.DIALOG_TYPE.DELETE_THEME.name());
                                }
                                break;
                            default:
                                break;
                        }
                        // Sent after every apply attempt, whether it succeeded or failed.
                        Intent broadcast = new Intent("com.teltario.themeapp.UPDATE_UI");
                        LocalBroadcastManager.getInstance(null).sendBroadcast(broadcast);

                        // Only a successful apply requested with FLAG_BACK_TO_LAUNCHER returns to
                        // the launcher.
                        if (success && msg.arg2 == FLAG_BACK_TO_LAUNCHER) {
                            ThemeIntents.goBackToLauncher(executor.mActivity);
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

}
