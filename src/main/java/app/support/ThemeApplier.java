/*
 * Applies theme packs, multi-pack sets and pack wallpapers in two steps. Each public entry point
 * first has PackageChecker confirm the pack is installed; if it is not, the pack is deleted and
 * reported, otherwise a message goes to a private Handler. The message carries its arguments in a
 * SparseArray keyed by small integers, and handleMessage dismisses the progress dialog before
 * doing the actual work. The Context, the progress dialog and the progressEnabled flag are shared
 * by both steps.
 */
package app.support;

import android.app.Activity;
import android.app.ProgressDialog;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.SparseArray;

import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentActivity;

import com.teltario.themeapp.BroadcastHelper;
import com.teltario.themeapp.R;
import com.teltario.themeapp.limitedtimeoffer.LimitedTimeOfferManager;
import com.teltario.themeapp.lanradex.ApplyLanraDexActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.store.fragment.ThemeDialogFragment;
import app.theme.PackageHelper;
import app.theme.ThemeInstaller;
import app.theme.ThemePackManager;
import app.theme.ThemePacks;
import kotlin.Unit;

public class ThemeApplier {
    private Context context;
    private ThemeHandler handler;
    /**
     * Kept so handleMessage can dismiss the dialog that showProgressDialog opened; it is cleared
     * only after a successful dismiss.
     */
    private ProgressDialog progressDialog;
    /**
     * Starts true and is only ever set to false, by disableProgress or when the apply activity is
     * started. One applier therefore hides dialogs and toasts for the rest of its life.
     */
    private boolean progressEnabled = true;

    /**
     * Runs the queued apply work: message what 0 applies one theme, 1 installs a list of packs and
     * 2 launches a wallpaper setter. Argument keys are 0 package name, 1 base theme, 2 apply
     * target, 3 wallpaper option, 4 pack list, 5 keep flag, and 7 and 8 custom color.
     */
    private static class ThemeHandler extends Handler {
        private ThemeApplier owner;

        ThemeHandler(ThemeApplier owner) {
            this.owner = owner;
        }

        Message createThemesMessage(String packageName, List<String> exPack) {
            SparseArray<Object> data = new SparseArray<>();
            data.put(0, packageName);
            data.put(4, exPack);

            return obtainMessage(1, data);
        }

        /**
         * Keys 1, 7 and 8 are stored, but the what 0 branch of handleMessage reads only keys 0, 2
         * and 5.
         */
        Message createThemeMessage(String packageName, String baseTheme, int applyTo, boolean wallpaperKeepGlance, int customColor, String customColorString) {
            SparseArray<Object> data = new SparseArray<>();
            data.put(0, packageName);
            data.put(1, baseTheme);
            data.put(2, applyTo);
            data.put(5, wallpaperKeepGlance);
            data.put(7, customColor);
            data.put(8, customColorString);

            return this.obtainMessage(0, data);
        }

        Message createWallpaperMessage(String packageName, int param) {
            SparseArray<Object> data = new SparseArray<>();
            data.put(0, packageName);
            data.put(3, param);

            return this.obtainMessage(2, data);
        }

        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {
            if (owner == null) {
                AppLog.debug(AppLog.LogTag.Apply, "Executor is null. It's illegal.");
                return;
            }
            Context applier = owner.context;
            // A message whose obj is not a SparseArray, or that arrives with no context, is
            // dropped without dismissing the dialog.
            if (applier != null && msg.obj instanceof SparseArray<?>) {
                // Dismissing first means the dialog also closes when a branch below bails out
                // early, for example when the wallpaper file is missing.
                owner.dismissProgressDialog();
                SparseArray<Object> data = (SparseArray<Object>) msg.obj;
                if (msg.what == 0) {
                    if (data.get(0) instanceof String) {
                        String packName = (String) data.get(0);
                        // Key 5, filled from wallpaperKeepGlance, is passed on as the
                        // keep-slideshow argument.
                        ThemePackManager.applyPackKeepSlideshow(applier, packName, (Boolean) data.get(5));
                        if (this.owner.progressEnabled)
                            ToastUtils.show(applier, R.string.asus_theme_chooser_apply_finish);
                        // Other components learn of the change through this broadcast, which names
                        // the applied pack in the "packageName" extra.
                        Intent applyIntent = new Intent("com.teltario.themeapp.THEME_APPLIED");
                        applyIntent.putExtra("packageName", packName);
                        BroadcastHelper.getInstance(applier).sendBroadcast(applyIntent);
                        LimitedTimeOfferManager.rescheduleAllThemes(applier);
                        // Key 2 is the apply target; only target 0 sends the user back to the
                        // launcher.
                        if (((Integer) data.get(2)) == 0) {
                            ThemeIntents.goBackToLauncher(applier);
                        }
                    }
                } else if (msg.what == 1) {
                    if (data.get(4) instanceof List<?>) {
                        String packageName = (String) data.get(0);
                        List<String> exPack = (List<String>) data.get(4);
                        // Installs every pack in the list under the given package name; this
                        // branch sends no THEME_APPLIED broadcast.
                        ThemeInstaller exInstaller = new ThemeInstaller(applier);
                        exInstaller.installThemes(packageName, exPack);
                        LimitedTimeOfferManager.rescheduleAllThemes(applier);

                        // With progress disabled, both the toast and the return to the launcher
                        // are skipped.
                        if (this.owner.progressEnabled) {
                            ToastUtils.show(applier, R.string.asus_theme_chooser_apply_finish);
                            ThemeIntents.goBackToLauncher(applier);
                        }
                    }
                } else if (msg.what == 2) {
                    File sourceFile;
                    Uri source;
                    String defaultLauncher;
                    String packageName;
                    int param;
                    packageName = (String) data.get(0);
                    param = (int) data.get(3);
                    WallpaperManager manager = WallpaperManager.getInstance(applier);

                    // A pack without an existing wallpaper file ends the request silently, after
                    // the dialog has already been dismissed.
                    sourceFile = ThemePacks.getWallpaper(applier, packageName);
                    if (sourceFile != null && sourceFile.exists()) {
                        source = FileProvider.getUriForFile(applier, applier.getPackageName(), sourceFile);
                    } else {
                        return;
                    }
                    Intent i;

                    // Option 0 hands the file to the default launcher's picker, which first needs
                    // read access to the FileProvider URI; every other option uses the system
                    // crop-and-set screen.
                    if (param == 0) {
                        defaultLauncher = PackageHelper.Companion.getDefaultLauncher();
                        applier.grantUriPermission(defaultLauncher, source, Intent.FLAG_GRANT_READ_URI_PERMISSION);

                        i = ThemeIntents.createWallpaperPickerIntent(source, true);
                    } else {
                        applier.grantUriPermission(WallpaperManager.class.getPackage().getName(), source, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        i = manager.getCropAndSetWallpaperIntent(source);

                        // Option 3 adds set-wallpaper-both and option 2 adds
                        // set-wallpaper-lockscreen. Any other value, for example 1, adds plain
                        // set-wallpaper.
                        switch (param) {
                            case 3:
                                i.putExtra("set-wallpaper-both", true);
                                break;
                            case 2:
                                i.putExtra("set-wallpaper-lockscreen", true);
                                break;
                            default:
                                i.putExtra("set-wallpaper", true);
                                break;
                        }
                    }

                    try {
                        // If no activity handles the intent, the stack trace is only printed and
                        // the user gets no feedback.
                        applier.startActivity(i);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * The no-argument Handler constructor binds to the calling thread's Looper, so build this on a
     * thread that has one, usually the main thread.
     */
    public ThemeApplier(Context context) {
        if (context == null) throw new IllegalArgumentException("The activity can not be null");
        this.context = context;
        this.handler = new ThemeHandler(this);
    }

    /**
     * Runs as the PackageChecker callback for applyThemes. For an installed set, progress is
     * disabled before showProgressDialog is called, so on this path the dialog never appears; the
     * install runs 1500 ms later.
     */
    private Unit applyVerifiedTheme(String packageName, List<String> exPack, String applyString,Boolean isInstalled) {
        if(isInstalled) {
            ApplyLanraDexActivity.start(context);
            this.progressEnabled = false;

            final int delayTime = 1500;
            Message msg = this.handler.createThemesMessage(packageName, exPack);

            showProgressDialog(applyString,
                    context.getResources().getString(R.string.asus_theme_chooser_apply_process));

            this.handler.sendMessageDelayed(msg, delayTime);
        } else {
            this.reportIllegalTheme(packageName);
        }
        return null;
    }

    /**
     * Runs as the callback for applyThemeWithOptions. Target 0 opens the apply activity and
     * disables progress, while any other target shows the dialog instead; either way the message
     * is handled after 1500 ms.
     */
    private Unit applyVerifiedThemeWithOptions(int applyTo, String applyString, String packageName, String baseTheme, boolean wallpaperKeepGlance, int customColor, String customColorString, Boolean isInstalled) {
        if(isInstalled) {
            if (applyTo == 0) {
                ApplyLanraDexActivity.start(context);
                this.progressEnabled = false;
            } else showProgressDialog(applyString,
                    context.getResources().getString(R.string.asus_theme_chooser_apply_process));

            final int delayTime = 1500;
            Message msg = this.handler.createThemeMessage(packageName, baseTheme, 1, wallpaperKeepGlance, customColor, customColorString);

            this.handler.sendMessageDelayed(msg, delayTime);
        } else {
            reportIllegalTheme(packageName);
        }
        return null;
    }

    /**
     * Wallpaper messages are sent without delay, and the dialog shows an empty message line.
     */
    private Unit applyVerifiedWallpaper(String packageName, int wallpaperParam, String applyString,Boolean isInstalled) {
        if(isInstalled) {
            Message msg = this.handler.createWallpaperMessage(packageName, wallpaperParam);
            showProgressDialog(applyString, "");
            this.handler.sendMessage(msg);
        } else {
            reportIllegalTheme(packageName);
        }
        return null;
    }

    /**
     * Only an Activity context can host the dialog, so any other context shows nothing. The dialog
     * cannot be cancelled and stays up until dismissProgressDialog runs.
     */
    private void showProgressDialog(String title, String message) {
        if (this.progressEnabled && this.context instanceof Activity) {
            this.progressDialog = new ProgressDialog(context);
            this.progressDialog.setIndeterminate(true);
            this.progressDialog.setCancelable(false);
            this.progressDialog.setOnCancelListener(null);
            this.progressDialog.setTitle(title);
            this.progressDialog.setMessage(message);
            this.progressDialog.show();
        }
    }

    /**
     * The description is a string resource id, and message carries the pack name shown in the
     * dialog.
     */
    private static void showVerifyFailDialog(FragmentActivity activity, String message, int description){
        ThemeDialogFragment
                .newInstance(
                        app.store.fragment.ThemeDialogFragment.DialogType.VERIFY_THEME_FAIL,
                        activity.getResources().getString(R.string.asus_theme_verify_fail_dialog_title),
                        description,
                        message)
                .show(activity.getSupportFragmentManager(), ThemeDialogFragment.DialogType.DELETE_THEME.name());
    }

    /**
     * Logs the pack, deletes it through ThemePackManager and, when the context can host fragments,
     * explains the failure in a dialog.
     */
    private void reportIllegalTheme(String packageName){
        AppLog.debug(AppLog.LogTag.Apply, packageName + ": This theme pack is illegal, remove it.");
        ThemePackManager.deletePack(context, packageName);
        if(this.context instanceof FragmentActivity) {
            showVerifyFailDialog((FragmentActivity)this.context, packageName, R.string.asus_theme_verify_fail_dialog_description);
        }
    }

    public void applyDefaultTheme(int applyTo){
        // The default pack goes through the same install check as any other pack.
        applyThemeByPackage("com.teltario.res.defaulttheme",
                    context.getString(R.string.asus_default_theme_name), applyTo);
    }

    public void applyThemes(String packageName, String applyString, List<String> exPack) {
        // A null or empty pack list is ignored before any install check runs.
        if (exPack == null || exPack.isEmpty()) return;
        PackageChecker.checkInstalled(this.context, packageName, isInstalled ->
                applyVerifiedTheme(packageName, exPack, applyString, isInstalled));
    }

    public void applyThemeByPackage(String packageName, String applyString, int applyTo) {
        // Uses no base theme, a false keep flag, color -1 and no color string.
        applyThemeWithOptions(packageName, null, applyString, applyTo, false, -1, null);
    }

    public void applyThemeWithOptions(String packageName, String baseTheme, String applyString, int applyTo, boolean wallpaperKeepGlance, int customColor, String customColorString){
        // A null or empty package name returns at once, and nothing is checked or shown.
        if(TextUtils.isEmpty(packageName)) return;
        List<String> exPack = new ArrayList<>();
        exPack.add(packageName);

        PackageChecker.checkInstalled(this.context, packageName, (isInstalled)->
                applyVerifiedThemeWithOptions(applyTo, applyString, packageName, baseTheme, wallpaperKeepGlance, customColor, customColorString, isInstalled));
    }

    /**
     * wallpaperParam follows handleMessage's what 2 branch: 0 uses the launcher picker, 2 the lock
     * screen, 3 both screens and other values the home screen.
     */
    public void setWallpaper(int wallpaperParam, String packageName, String applyString) {
        if(TextUtils.isEmpty(packageName)) return;
        List<String> exPack = new ArrayList<>();
        exPack.add(packageName);
        PackageChecker.checkInstalled(this.context, packageName, (isInstalled)->
                applyVerifiedWallpaper(packageName, wallpaperParam, applyString,isInstalled));
    }

    public void disableProgress() {
        // Cannot be undone for this instance, because nothing sets the flag back to true.
        this.progressEnabled = false;
    }

    public void dismissProgressDialog() {
        // Does nothing if the Activity is already destroyed; the reference is then kept, so later
        // calls still see it.
        if (this.progressDialog != null && this.progressDialog.isShowing()
                && this.context instanceof Activity && !((Activity) this.context).isDestroyed()) {
            this.progressDialog.dismiss();
            this.progressDialog = null;
        }
    }
}
