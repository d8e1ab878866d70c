/*
 * Builds and launches the Intents and PendingIntents that link this app to the default launcher,
 * system settings, the app store, other packages and its own activities and receivers. Static
 * factories take a Context that may be null and return null in that case. Every PendingIntent is
 * made by getActivityPendingIntent or getBroadcastPendingIntent, which add FLAG_IMMUTABLE and a
 * clock-based request code. Broadcasts go through sendThemeBroadcast or
 * sendWallpaperUpdateBroadcast, which set the target package, log a text description of the
 * intent, and log instead of throwing on failure. The methods that start activities also catch and
 * log failures, and the class holds no mutable state.
 */
package app.support;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.BaseBundle;
import android.webkit.MimeTypeMap;

import app.catalog.Product;
import app.launcher.LauncherComponentResolver;
import app.theme.PackageHelper;
import com.teltario.themeapp.HideIconReceiver;
import com.teltario.themeapp.SettingsActivity;
import com.teltario.themeapp.ThemeAppActivity;
import com.teltario.themeapp.downloader.ContentDownloadReceiver;
import com.teltario.themeapp.ipcover.IpCoverActivity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Set;

/**
 * Stateless singleton: the static factories reach the private helpers through INSTANCE, so the
 * static and instance methods share the same code paths.
 */
public final class ThemeIntents {


    public static final ThemeIntents INSTANCE = new ThemeIntents();

    private ThemeIntents() {
    }

    /**
     * Targets a launcher3 WallpaperPickerActivity inside whichever package PackageHelper reports
     * as the default launcher. The boolean is sent as the int extra 1 or 0.
     */
    public static final Intent createWallpaperPickerIntent(Uri uri, boolean fromThemeApp) {
        Intent intent = new Intent("com.teltario.launcher.SET_WALLPAPER_CONTENT");
        // NEW_TASK lets a caller that is not an Activity start it.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.setComponent(new ComponentName(PackageHelper.Companion.getDefaultLauncher(), "com.android.launcher3.WallpaperPickerActivity"));
        intent.putExtra("wallpaper_source_from_themeapp", fromThemeApp ? 1 : 0);
        // The MIME type comes from the URI's file extension. For example, ".../a.jpg" gives "jpg"
        // and then "image/jpeg". A null uri, or an extension with no known mapping, leaves the
        // type null.
        intent.setDataAndType(uri,
                uri != null
                ? MimeTypeMap.getSingleton()
                .getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(uri.toString())) : null);
        return intent;
    }

    public static final PendingIntent createWirelessSettingsPendingIntent(Context context) {
        // Returns null for a null context. Otherwise the system wireless settings screen is
        // wrapped as an immutable activity PendingIntent.
        return context != null ? INSTANCE.getActivityPendingIntent(context, new Intent("android.settings.WIRELESS_SETTINGS")) : null;
    }

    // Default-argument entry point: bit 8 of the mask means withPermission falls back to true.
    public static void sendThemeBroadcastDefault(ThemeIntents themeIntents, Context context, Intent intent, String app, boolean withPermission, int mask, Object marker) {
        // Example: with mask 8 and withPermission false, the broadcast is still sent with the
        // permission. The marker argument is ignored.
        themeIntents.sendThemeBroadcast(context, intent, app, (mask & 8) != 0 ? true : withPermission);
    }

    /**
     * Overwrites the action and package of the caller's intent, so callers only need to fill in
     * the extras. A null context sends nothing.
     */
    private final void sendWallpaperUpdateBroadcast(Context context, Intent intent) {
        // orNull is reused in three roles: first as the null check on the context, then as Unit on
        // success or a Result.Failure on error.
        Object orNull = context;
        if (orNull == null) {
            return;
        }
        try {
            kotlin.Result.Companion resultCompanion = kotlin.Result.Companion;
            intent.setAction("com.teltario.launcher.UPDATE_DOWNLOAD_WALLPAPER");
            intent.setPackage(PackageHelper.Companion.getDefaultLauncher());
            AppLog.debug(AppLog.LogTag.IntentUtils, "Send " + INSTANCE.describeWallpaperIntent(intent) + ".");
            context.sendBroadcast(intent);
            orNull = kotlin.Unit.INSTANCE;
        } catch (Throwable e) {
            kotlin.Result.Companion resultCompanion = kotlin.Result.Companion;
            orNull = kotlin.ResultKt.createFailure(e);
        }
        // Only a Failure yields a non-null Throwable. The success value Unit maps to null, so a
        // successful send logs nothing here.
        orNull = orNull instanceof kotlin.Result.Failure ? ((kotlin.Result.Failure) orNull).exception : null;
        if (orNull != null) {
            Throwable it = (Throwable)orNull;
            AppLog.error(AppLog.LogTag.IntentUtils, "Fail to notify launcher a downloaded wallpaper is updated. " + it.getMessage());
        }
    }

    /**
     * Setting the package to this app's own name limits delivery to this app's receivers. A null
     * context yields null.
     */
    public static final PendingIntent createSkipAutoUpdateOncePendingIntent(Context context) {
        PendingIntent broadcastPendingIntent;
        if (context != null) {
            Intent intent = new Intent("com.teltario.themeapp.action.SKIP_AUTO_UPDATE_ONCE");
            intent.setPackage(context.getPackageName());
            broadcastPendingIntent = INSTANCE.getBroadcastPendingIntent(context, intent);
        } else {
            broadcastPendingIntent = null;
        }
        return broadcastPendingIntent;
    }

    // Default-argument entry point: bits 2, 4 and 8 of the mask leave the matching argument null.
    public static Intent createThemeChangeIntentDefault(ThemeIntents themeIntents, String packageName, String publicKey, Integer applyScope, ArrayList modules, int mask, Object marker) {
        // Example: mask 6 (2 | 4) drops publicKey and applyScope but keeps modules. The marker
        // argument is ignored.
        return themeIntents.createThemeChangeIntent(packageName, (mask & 2) != 0 ? null : publicKey, (mask & 4) != 0 ? null : applyScope, (mask & 8) != 0 ? null : modules);
    }

    /**
     * Wraps a store details link for this app's own package name. createMarketIntent builds it
     * with NEW_TASK, so it can start outside an activity.
     */
    public static final PendingIntent createStorePendingIntent(Context context) {
        PendingIntent activityPendingIntent;
        if (context != null) {
            String packageName = context.getPackageName();
            activityPendingIntent = INSTANCE.getActivityPendingIntent(context, INSTANCE.createMarketIntent(packageName));
        } else {
            activityPendingIntent = null;
        }
        return activityPendingIntent;
    }

    public static final PendingIntent createAutoUpdateDownloadPendingIntent(Context context) {
        PendingIntent broadcastPendingIntent;
        if (context != null) {
            Intent intent = new Intent("com.teltario.themeapp.action.AUTO_UPDATE_DOWNLOAD");
            intent.setPackage(context.getPackageName());
            broadcastPendingIntent = INSTANCE.getBroadcastPendingIntent(context, intent);
        } else {
            broadcastPendingIntent = null;
        }
        return broadcastPendingIntent;
    }

    public static final void goBackToLauncher(Context context) {
        if (context == null) {
            return;
        }
        Object orNull;
        try {
            kotlin.Result.Companion resultCompanion = kotlin.Result.Companion;
            // On a dock display the SECONDARY_HOME category is used instead of HOME. Any failure
            // to start the home activity is caught and logged at error level.
            context.startActivity(new Intent("android.intent.action.MAIN")
                    .addCategory(ViewUtils.isDockDisplay(context) ? "android.intent.category.SECONDARY_HOME"
                    : "android.intent.category.HOME"));
            orNull = kotlin.Unit.INSTANCE;
        } catch (Throwable e) {
            kotlin.Result.Companion resultCompanion = kotlin.Result.Companion;
            orNull = kotlin.ResultKt.createFailure(e);
        }
        orNull = orNull instanceof kotlin.Result.Failure ? ((kotlin.Result.Failure) orNull).exception : null;
        if (orNull != null) {
            Throwable it = (Throwable)orNull;
            AppLog.error(AppLog.LogTag.IntentUtils, "Fail to go back to launcher. " + it.getMessage());
        }
    }

    /**
     * The explicit class delivers the broadcast only to ContentDownloadReceiver, and the
     * notificationId extra carries the id to it.
     */
    public static final PendingIntent createCancelNotificationPendingIntent(Context context, int notificationId) {
        PendingIntent broadcastPendingIntent;
        if (context != null) {
            Intent intent = new Intent("com.teltario.themeapp.CANCEL_NOTIFICATION");
            intent.setClass(context, ContentDownloadReceiver.class);
            intent.putExtra("notificationId", notificationId);
            broadcastPendingIntent = INSTANCE.getBroadcastPendingIntent(context, intent);
        } else {
            broadcastPendingIntent = null;
        }
        return broadcastPendingIntent;
    }

    /**
     * Like the other auto-update PendingIntents, this one is addressed to this app's package and
     * returns null for a null context.
     */
    public static final PendingIntent createCancelAutoUpdatePendingIntent(Context context) {
        PendingIntent broadcastPendingIntent;
        if (context != null) {
            Intent intent = new Intent("com.teltario.themeapp.action.CANCEL_RUNNING_AUTO_UPDATE");
            intent.setPackage(context.getPackageName());
            broadcastPendingIntent = INSTANCE.getBroadcastPendingIntent(context, intent);
        } else {
            broadcastPendingIntent = null;
        }
        return broadcastPendingIntent;
    }

    /**
     * Addressed by class to ContentDownloadReceiver, with no extras beyond the action.
     */
    public static final PendingIntent createNotificationDeletedPendingIntent(Context context) {
        PendingIntent broadcastPendingIntent;
        if (context != null) {
            Intent intent = new Intent("com.teltario.themeapp.NOTIFICATION_DELETED");
            intent.setClass(context, ContentDownloadReceiver.class);
            broadcastPendingIntent = INSTANCE.getBroadcastPendingIntent(context, intent);
        } else {
            broadcastPendingIntent = null;
        }
        return broadcastPendingIntent;
    }

    /**
     * This sets the package on the caller's intent and leaves it set after returning. When
     * withPermission is true, only receivers holding com.teltario.permission.APPLY_THEME get the
     * broadcast.
     */
    public final void sendThemeBroadcast(Context context, Intent intent, String app, boolean withPermission) {
        // Same Result pattern as sendWallpaperUpdateBroadcast. Here success stores the intent
        // itself, which is not a Failure, so only a caught Throwable is logged.
        Object orNull = context;
        if (orNull == null) {
            return;
        }
        try {
            kotlin.Result.Companion resultCompanion = kotlin.Result.Companion;
            // Setting the package restricts delivery to receivers in that package. The package
            // must be set before the send for the restriction to apply.
            intent.setPackage(app);
            if (withPermission) {
                context.sendBroadcast(intent, "com.teltario.permission.APPLY_THEME");
                StringBuilder sb = new StringBuilder().append("Send ");
                AppLog.debug(AppLog.LogTag.IntentUtils, sb.append(INSTANCE.describeThemeIntent(intent)).append(" with com.teltario.permission.APPLY_THEME.").toString());
            } else {
                context.sendBroadcast(intent);
                AppLog.debug(AppLog.LogTag.IntentUtils, "Send " + INSTANCE.describeThemeIntent(intent) + ".");
            }
            orNull = intent;
        } catch (Throwable e) {
            kotlin.Result.Companion resultCompanion = kotlin.Result.Companion;
            orNull = kotlin.ResultKt.createFailure(e);
        }
        orNull = orNull instanceof kotlin.Result.Failure ? ((kotlin.Result.Failure) orNull).exception : null;
        if (orNull != null) {
            Throwable it = (Throwable)orNull;
            // Failures are logged at debug level, while the other helpers log failures at error
            // level.
            AppLog.debug(AppLog.LogTag.IntentUtils, "Fail to send " + INSTANCE.describeThemeIntent(intent) + ". " + it.getMessage());
        }
    }

    /**
     * Sends one shared intent to each package from PackageHelper, skipping those in set. A null
     * set excludes nothing. Each send overwrites the intent's package, so afterwards the intent
     * points at the last target. Example: packages [a, b, c] with set {b} sends to a and then c,
     * both with the permission.
     */
    public final void broadcastThemeChange(Context context, Intent intent, Set<String> set) {

        Iterable packageNames = PackageHelper.INSTANCE.getPackageNames(context);

        // Every known package except the excluded ones gets the broadcast.
        Collection filtered = new ArrayList();
        for (Object element : packageNames) {
            // Each element is cast to String, so the package list is expected to hold only
            // Strings.
            if (!(set != null && set.contains((String) element))) {
                filtered.add(element);
            }
        }
        for (Object element : filtered) {
            String it = (String) element;
            INSTANCE.sendThemeBroadcast(context, intent, it, true);
        }
        // com.teltario.ime is sent the broadcast without the permission. It is sent only when
        // hasXt9Dictionary() is true and the set does not exclude it.
        if (PackageHelper.INSTANCE.hasXt9Dictionary() && (set == null || !set.contains("com.teltario.ime"))) {
            INSTANCE.sendThemeBroadcast(context, intent, "com.teltario.ime", false);
        }
    }

    /**
     * This is used only to build log text. Example: "com.teltario.themeapp.THEME_CHANGE {theme = p;
     * scope = 2} to q". Missing extras leave the braces empty.
     */
    private final String describeThemeIntent(Intent intent) {
        String string;
        StringBuilder sb = new StringBuilder().append(intent.getAction()).append(" {");
        BaseBundle extras = intent.getExtras();
        sb.append((extras == null || (string = extras.getString("com.teltario.themeapp.extra.PACKAGE_NAME")) == null) ? "" : "theme = " + string);
        String scope = "";
        BaseBundle extras2 = intent.getExtras();
        if (extras2 != null) {
            // The default of -1 marks an absent scope, so a negative stored value is also left
            // out. A scope of 0 prints "; scope = 0".
            int applyScope = extras2.getInt("com.teltario.themeapp.extra.APPLY_SCOPE", -1);
            if (applyScope >= 0) {
                scope = "; scope = " + applyScope;
            }
        }
        return sb.append(scope).append("} to ").append(intent.getPackage()).toString();
    }

    /**
     * Only createSlideshowSettingsPendingIntent uses this check, to confirm that the other app's
     * settings activity exists.
     */
    private final boolean hasMatchingActivity(Intent intent, Context context) {
        // Only activities that can handle a plain
        // startActivity count as a match.
        Collection activities = context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        return !activities.isEmpty();
    }

    /**
     * Builds log text for wallpaper broadcasts. Example: an insert for package p at version 12
     * prints "<action> {arg = insert; wallpaper = p; version = 12} to <launcher>". The parts
     * always appear in this order, whatever order the extras were added in.
     */
    private final String describeWallpaperIntent(Intent intent) {
        String string;
        String string2;
        String string3;
        StringBuilder sb = new StringBuilder().append(intent.getAction()).append(" {");
        BaseBundle extras = intent.getExtras();
        sb.append((extras == null || (string3 = extras.getString("arg")) == null) ? "" : "arg = " + string3);
        BaseBundle extras2 = intent.getExtras();
        sb.append((extras2 == null || (string2 = extras2.getString("pkgName")) == null) ? "" : "; wallpaper = " + string2);
        BaseBundle extras3 = intent.getExtras();
        // An empty version string is dropped just like a missing one. Delete intents carry no
        // versionCode, so they print no version part.
        if (extras3 == null || (string = extras3.getString("versionCode")) == null || string.length() <= 0) {
            string = "";
        } else {
            string = "; version = " + string;
        }
        return sb.append(string).append("} to ").append(intent.getPackage()).toString();
    }

    /**
     * Its only caller is createStorePendingIntent. openStorePage builds the same URI but starts it
     * directly through openUrl.
     */
    private final Intent createMarketIntent(String packageName) {
        Intent intent = new Intent("android.intent.action.VIEW");
        intent.setData(Uri.parse("market://details?id=" + packageName));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    }

    /**
     * The class and package both point at this app. packageName travels as the "package_name"
     * extra and may be null.
     */
    public static final PendingIntent createIpCoverPendingIntent(Context context, String packageName) {
        PendingIntent activityPendingIntent;
        if (context != null) {
            Intent intent = new Intent();
            intent.setClass(context, IpCoverActivity.class);
            intent.setPackage(context.getPackageName());
            intent.putExtra("package_name", packageName);
            // FLAG_ACTIVITY_NEW_TASK lets the activity start from the notification's context.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activityPendingIntent = INSTANCE.getActivityPendingIntent(context, intent);
        } else {
            activityPendingIntent = null;
        }
        return activityPendingIntent;
    }

    public static final PendingIntent createSlideshowSettingsPendingIntent(Context context) {
        PendingIntent activityPendingIntent = null;
        if (context != null) {
            Intent intent = new Intent();
            intent.setComponent(new ComponentName("com.teltario.lockscreen2",
                    "com.teltario.lockscreen2.slideshow.SlideshowSettings"));
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // When no activity matches, null is passed on and getActivityPendingIntent returns
            // null. Callers therefore get null both for a null context and when the other app is
            // not installed.
            activityPendingIntent = INSTANCE.getActivityPendingIntent(context, INSTANCE.hasMatchingActivity(intent, context) ? intent : null);
        }
        return activityPendingIntent;
    }

    /**
     * NEW_TASK lets a non-activity context start the screen. CLEAR_TOP with SINGLE_TOP reuses a
     * running ThemeAppActivity, which then receives the extras as a new intent. Both callers
     * return early on a null context, so in practice this returns non-null.
     */
    private final Intent createMainActivityIntent(Context context) {
        Intent intent;
        if (context != null) {
            intent = new Intent(context, ThemeAppActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        } else {
            intent = null;
        }
        return intent;
    }

    public final void openWallpaperPicker(Context context, Uri uri, boolean fromThemeApp) {
        if (context == null) {
            return;
        }
        try {
            // Catches Exception, for example ActivityNotFoundException when the launcher has no
            // such picker, and logs it with the stack trace.
            context.startActivity(createWallpaperPickerIntent(uri, fromThemeApp));
        } catch (Exception e) {
            AppLog.errorWithThrowable(AppLog.LogTag.IntentUtils, "Fail to open wallpaper picker. " + e.getMessage(), e);
        }
    }

    /**
     * Only the extras are set here. sendWallpaperUpdateBroadcast fills in the action and the
     * launcher package.
     */
    public final void notifyWallpaperDeleted(Context context, String packageName) {
        Intent intent = new Intent();
        intent.putExtra("pkgName", packageName);
        intent.putExtra("arg", "delete");
        sendWallpaperUpdateBroadcast(context, intent);
    }

    public final void notifyWallpaperInserted(Context context, String packageName, long versionCode) {
        Intent intent = new Intent();
        intent.putExtra("pkgName", packageName);
        // The version is stored as a String because describeWallpaperIntent reads it with
        // getString, which returns null for a long extra.
        intent.putExtra("versionCode", String.valueOf(versionCode));
        intent.putExtra("arg", "insert");
        sendWallpaperUpdateBroadcast(context, intent);
    }

    public final void openThemeArticle(Context context) {
        // Delegates to openUrl, so a device with no handler for this scheme only logs the failure.
        INSTANCE.openUrl(context, "examplesupport://article/ekm/catalog/Example-Theme");
    }

    public final void openSyncSettings(Context context) {
        if (context == null) {
            return;
        }
        Object orNull;
        try {
            kotlin.Result.Companion resultCompanion = kotlin.Result.Companion;
            // The settings intent carries no flags. Any failure, whatever the context type, is
            // caught and logged.
            context.startActivity(new Intent("android.settings.SYNC_SETTINGS"));
            orNull = kotlin.Unit.INSTANCE;
        } catch (Throwable e) {
            kotlin.Result.Companion resultCompanion = kotlin.Result.Companion;
            orNull = kotlin.ResultKt.createFailure(e);
        }
        orNull = orNull instanceof kotlin.Result.Failure ? ((kotlin.Result.Failure) orNull).exception : null;
        if (orNull != null) {
            Throwable it = (Throwable)orNull;
            AppLog.error(AppLog.LogTag.IntentUtils, "Fail to open sync settings. " + it.getMessage());
        }
    }

    public final void openUrl(Context context, String url) {
        if (context == null) {
            return;
        }
        try {
            Intent intent = new Intent("android.intent.action.VIEW");
            // Uri.parse does not validate the string. A scheme no app handles shows up as an
            // exception from startActivity, which is caught below.
            intent.setData(Uri.parse(url));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(intent);
        } catch (Exception e) {
            AppLog.errorWithThrowable(AppLog.LogTag.IntentUtils, "Fail to link to " + url + ". " + e.getMessage(), e);
        }
    }

    public final void openStorePage(Context context, String packageName) {
        // Opens the store details page at once, rather than wrapping it in a PendingIntent as
        // createStorePendingIntent does.
        openUrl(context, "market://details?id=" + packageName);
    }

    public final void openMlKitManager(Context context) {
        if (context == null) {
            return;
        }
        try {
            Intent intent = new Intent("com.teltario.semanticservice.mlkitmanage.MANAGE_APP");
            // This explicit component lives in another package. If that package is absent,
            // startActivity throws and the error is logged below.
            intent.setComponent(new ComponentName("com.teltario.semanticservice",
                    "com.teltario.semanticservice.mlkitmanage.MLKitManageActivity"));
            context.startActivity(intent);
        } catch (Exception e) {
            AppLog.errorWithThrowable(AppLog.LogTag.IntentUtils, "Fail to open wallpaper picker. " + e.getMessage(), e);
        }
    }

    public final void openMyTheme(Context context) {
        if (context == null) {
            return;
        }
        Object orNull;
        try {
            kotlin.Result.Companion resultCompanion = kotlin.Result.Companion;
            // The main-activity intent gets a tab-switch extra before starting. openMyWallpaper
            // follows the same steps with the wallpaper extra.
            Intent intent = INSTANCE.createMainActivityIntent(context);
            if (intent != null) {
                intent.putExtra("switchToMyTheme", true);
            } else {
                intent = null;
            }
            context.startActivity(intent);
            orNull = kotlin.Unit.INSTANCE;
        } catch (Throwable e) {
            kotlin.Result.Companion resultCompanion = kotlin.Result.Companion;
            orNull = kotlin.ResultKt.createFailure(e);
        }
        orNull = orNull instanceof kotlin.Result.Failure ? ((kotlin.Result.Failure) orNull).exception : null;
        if (orNull != null) {
            Throwable it = (Throwable)orNull;
            AppLog.errorWithThrowable(AppLog.LogTag.IntentUtils, "Fail to open my theme. " + it.getMessage(), it);
        }
    }

    public final void openMyWallpaper(Context context) {
        if (context == null) {
            return;
        }
        Object orNull;
        try {
            kotlin.Result.Companion resultCompanion = kotlin.Result.Companion;
            Intent intent = INSTANCE.createMainActivityIntent(context);
            if (intent != null) {
                intent.putExtra("switchToMyWallpaper", true);
            } else {
                intent = null;
            }
            context.startActivity(intent);
            orNull = kotlin.Unit.INSTANCE;
        } catch (Throwable e) {
            kotlin.Result.Companion resultCompanion = kotlin.Result.Companion;
            orNull = kotlin.ResultKt.createFailure(e);
        }
        orNull = orNull instanceof kotlin.Result.Failure ? ((kotlin.Result.Failure) orNull).exception : null;
        if (orNull != null) {
            Throwable it = (Throwable)orNull;
            AppLog.errorWithThrowable(AppLog.LogTag.IntentUtils, "Fail to open my wallpaper. " + it.getMessage(), it);
        }
    }

    public final void openThemeSettings(Context context) {
        if (context == null) {
            return;
        }
        Object orNull;
        try {
            kotlin.Result.Companion resultCompanion = kotlin.Result.Companion;
            // The intent carries no flags. A failure is logged together with its Throwable.
            context.startActivity(new Intent(context, SettingsActivity.class));
            orNull = kotlin.Unit.INSTANCE;
        } catch (Throwable e) {
            kotlin.Result.Companion resultCompanion = kotlin.Result.Companion;
            orNull = kotlin.ResultKt.createFailure(e);
        }
        orNull = orNull instanceof kotlin.Result.Failure ? ((kotlin.Result.Failure) orNull).exception : null;
        if (orNull != null) {
            Throwable it = (Throwable)orNull;
            AppLog.errorWithThrowable(AppLog.LogTag.IntentUtils, "Fail to open theme settings. " + it.getMessage(), it);
        }
    }

    /**
     * Each null argument is left out of the intent. An empty modules list is also left out, so a
     * receiver sees no difference between an empty list and no list. Example: ("p", null, 2, [])
     * yields only the PACKAGE_NAME and APPLY_SCOPE extras.
     */
    public final Intent createThemeChangeIntent(String packageName, String publicKey, Integer applyScope, ArrayList<String> modules) {
        Intent intent = new Intent();
        intent.setAction("com.teltario.themeapp.THEME_CHANGE");
        if (packageName != null) {
            intent.putExtra("com.teltario.themeapp.extra.PACKAGE_NAME", packageName);
        }
        if (publicKey != null) {
            intent.putExtra("com.teltario.themeapp.extra.PUBLIC_KEY", publicKey);
        }
        if (applyScope != null) {
            intent.putExtra("com.teltario.themeapp.extra.APPLY_SCOPE", applyScope.intValue());
        }
        if (modules != null) {
            ArrayList list = (!modules.isEmpty()) ? (ArrayList) modules : null;
            if (list != null) {
                intent.putStringArrayListExtra("com.teltario.themeapp.extra.MODULES", list);
            }
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    private final PendingIntent getActivityPendingIntent(Context context, Intent intent) {
        // FLAG_IMMUTABLE stops the holder of the PendingIntent from changing it. A null intent, as
        // passed by the slideshow factory, returns null instead of a PendingIntent.
        return intent != null ? PendingIntent.getActivity(context, INSTANCE.createRequestCode(), intent, PendingIntent.FLAG_IMMUTABLE) : null;
    }

    private final PendingIntent getBroadcastPendingIntent(Context context, Intent intent) {
        // Same as the activity variant, but for broadcasts. A fresh request code keeps
        // PendingIntents that share an action as separate entries, so an earlier one with old
        // extras is not reused.
        return intent != null ? PendingIntent.getBroadcast(context, INSTANCE.createRequestCode(), intent, PendingIntent.FLAG_IMMUTABLE) : null;
    }

    private final int createRequestCode() {
        // The cast keeps only the low 32 bits of the millisecond clock, so the code can be
        // negative. Two calls within the same millisecond get the same code.
        return (int) System.currentTimeMillis();
    }

    /**
     * isTheme chooses between the two tab extras. removePersistedNotif is always added.
     */
    public final PendingIntent createSwitchPendingIntent(Context context, boolean isTheme) {
        PendingIntent activityPendingIntent;
        if (context != null) {
            Intent intent = new Intent();
            intent.setClass(context, ThemeAppActivity.class);
            if (isTheme) {
                intent.putExtra("switchToMyTheme", true);
            } else {
                intent.putExtra("switchToMyWallpaper", true);
            }
            intent.putExtra("removePersistedNotif", true);
            // The running ThemeAppActivity receives the extras instead of a new copy starting.
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            activityPendingIntent = getActivityPendingIntent(context, intent);
        } else {
            activityPendingIntent = null;
        }
        return activityPendingIntent;
    }

    public static final PendingIntent createMyThemePendingIntent(Context context) {
        PendingIntent activityPendingIntent;
        if (context != null) {
            Intent intent = new Intent();
            // On carrier devices where the launcher component resolver reports support, the
            // PendingIntent opens that launcher component with only CLEAR_TOP and no extras.
            if (DeviceInfo.isChinaCarrier() && LauncherComponentResolver.INSTANCE.isSupported(context)) {
                intent.setComponent(LauncherComponentResolver.INSTANCE.getComponent());
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            } else {
                intent.setClass(context, ThemeAppActivity.class);
                intent.putExtra("switchToMyTheme", true);
                intent.putExtra("removePersistedNotif", true);
                // When the app icon is hidden, from is set to "settings", which tags this launch
                // as coming from settings.
                if (HideIconReceiver.companion.isAppIconHidden(context)) {
                    intent.putExtra("from", "settings");
                }
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            }
            activityPendingIntent = INSTANCE.getActivityPendingIntent(context, intent);
        } else {
            activityPendingIntent = null;
        }
        return activityPendingIntent;
    }

    /**
     * enterAllThemeItem chooses one of two exclusive extras: enterAllThemeItem or enterDetailPage.
     * The from extra is always "notification".
     */
    public static final PendingIntent createProductPendingIntent(Context context, String packageName, Product.ProductType productType, boolean enterAllThemeItem, int errorCode) {
        PendingIntent activityPendingIntent;
        if (context != null) {
            Intent intent = new Intent();
            intent.setClass(context, ThemeAppActivity.class);
            intent.putExtra("packageName", packageName);
            intent.putExtra("productType", productType);
            intent.putExtra("errorCode", errorCode);
            intent.putExtra("from", "notification");
            if (enterAllThemeItem) {
                intent.putExtra("enterAllThemeItem", true);
            } else {
                intent.putExtra("enterDetailPage", true);
            }
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            activityPendingIntent = INSTANCE.getActivityPendingIntent(context, intent);
        } else {
            activityPendingIntent = null;
        }
        return activityPendingIntent;
    }

    public static final PendingIntent createThemeAppPendingIntent(Context context) {
        // Passing a null from means no "from" extra is added.
        return createThemeAppPendingIntentFrom(context, null);
    }

    public static final PendingIntent createThemeAppPendingIntentFrom(Context context, String from) {
        PendingIntent activityPendingIntent;
        if (context != null) {
            Intent intent = new Intent();
            intent.setClass(context, ThemeAppActivity.class);
            if (from != null) {
                intent.putExtra("from", from);
            }
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            activityPendingIntent = INSTANCE.getActivityPendingIntent(context, intent);
        } else {
            activityPendingIntent = null;
        }
        return activityPendingIntent;
    }

    /**
     * Uses NEW_TASK only, without the CLEAR_TOP and SINGLE_TOP reuse flags of
     * createThemeAppPendingIntentFrom.
     */
    public final PendingIntent createNewTaskThemeAppPendingIntent(Context context, String from) {
        PendingIntent activityPendingIntent;
        if (context != null) {
            Intent intent = new Intent(context, ThemeAppActivity.class);
            if (from != null) {
                intent.putExtra("from", from);
            }
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activityPendingIntent = getActivityPendingIntent(context, intent);
        } else {
            activityPendingIntent = null;
        }
        return activityPendingIntent;
    }

    public static final PendingIntent createThemePendingIntent(Context context, String packageName) {
        // The prefix check is case-sensitive. A matching package opens the theme tab, while any
        // other package or null opens the wallpaper tab.
        return INSTANCE.createSwitchPendingIntent(context, packageName != null ? kotlin.text.StringsKt.startsWith(packageName, "com.teltario.themes.th", false) : false);
    }
}
