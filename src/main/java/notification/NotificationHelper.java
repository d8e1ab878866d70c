/*
 * Builds and posts the app's status-bar notifications for theme downloads and installs, wallpaper
 * auto-update downloads, storage migration, limited-time offers and cover detection. The
 * constructor registers three channels. Each public show method passes a private type code and its
 * arguments to createNotification, which checks them and builds through buildNotification;
 * postNotification then maps the same type code to the id it posts under. Fixed negative ids hold
 * one notification per kind, so a new post replaces the old one, while per-package results take an
 * id from ContentDownloader.getNotificationId for a key. A null Notification from a failed
 * argument check is dropped without posting.
 */
package notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.Icon;
import android.media.AudioAttributes;
import android.media.RingtoneManager;
import android.service.notification.StatusBarNotification;
import android.text.TextUtils;

import com.teltario.themeapp.R;

import java.io.File;
import java.util.Iterator;
import java.util.Set;

import app.support.ApkUtils;
import app.support.FileUtils;
import app.support.ThemeIntents;

import app.catalog.Product;

/**
 * Notification helper - includes utilities to show notifications
 */
public class NotificationHelper {
    
    /**
     * Application context taken from the constructor argument; every string, icon and
     * PendingIntent in the class is built from it.
     */
    private Context context;
    /**
     * System notification service; every post, cancel and active-notification lookup goes through
     * it.
     */
    private NotificationManager manager;
    /**
     * Supplies per-key notification ids and the set of updated names; created with the application
     * context.
     */
    private ContentDownloader downloader;

    public NotificationHelper(Context context) {
        this.context = context.getApplicationContext();
        downloader = new ContentDownloader(this.context);
        manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // High-importance channel for theme events, with sound, vibration and lights.
        // createNotificationChannel with an existing id does not reset the importance or sound the
        // user has changed, so building another helper leaves those choices as they are.
        NotificationChannel theme_channel = new NotificationChannel(KEY_ChannelTheme, context.getString(R.string.notification_channel_name_important), NotificationManager.IMPORTANCE_HIGH);
        theme_channel.setDescription(context.getString(R.string.notification_channel_description_important));
        theme_channel.setShowBadge(false);
        theme_channel.enableVibration(true);
        theme_channel.enableLights(true);
        theme_channel.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION), new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_NOTIFICATION).setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION).build());
        manager.createNotificationChannel(theme_channel);

        // Low-importance channel; most notification types, including downloads, installs and
        // progress, post here.
        NotificationChannel update_channel = new NotificationChannel(KEY_ChannelUpdate, context.getString(R.string.notification_channel_name_update), NotificationManager.IMPORTANCE_LOW);
        update_channel.setDescription(context.getString(R.string.notification_channel_description_update));
        update_channel.setShowBadge(false);
        manager.createNotificationChannel(update_channel);

        // IMPORTANCE_NONE means posts to this channel, the inactivity reminder and new-content
        // notice, are not shown unless the user raises the channel's importance in settings.
        NotificationChannel newcontent_channel = new NotificationChannel(KEY_ChannelNewContent, context.getString(R.string.notification_channel_name_new_content), NotificationManager.IMPORTANCE_NONE);
        newcontent_channel.setDescription(context.getString(R.string.notification_channel_description_new_content));
        newcontent_channel.setShowBadge(false);
        manager.createNotificationChannel(newcontent_channel);
    }

    /* Standardize notification representation */
    private Notification buildNotification(
            /* Channel to be posted to */
            String channelId,

            /* Content related info */
            String title, String body,

            /* Content related visual info */
            int smallIconRes, Bitmap largeIcon,

            /* Behavior */
            PendingIntent primary_intent, PendingIntent delete_intent,

            /* Actions */
            int action_icons[], int action_titles[], PendingIntent action_intents[],

            /* Progress */
            int progressCurrent, int progressMax,

            /* Grouping */
            String key, boolean isSummary,

            /* Auto-cancel when tapped */
            boolean preventAccidentalDismissal
    )
    {
        // Every notification in the class is built here. preventAccidentalDismissal goes straight
        // to setAutoCancel, so true removes the notification when the user taps it. BigTextStyle
        // repeats the body so long text can expand. The category is EVENT only for the theme
        // channel and PROMO for the other two.
        Notification.Builder builder = new Notification.Builder(context, channelId)
                // Main content
                .setContentTitle(title)
                .setContentText(body)
                // Visual presentation
                .setSmallIcon(smallIconRes)
                .setLargeIcon(largeIcon)
                .setStyle(new Notification.BigTextStyle().bigText(body))
                .setContentIntent(primary_intent)
                .setDeleteIntent(delete_intent)
                .setAutoCancel(preventAccidentalDismissal)
                .setOngoing(false)
                // Select a notification category based on its channel
                .setCategory(TextUtils.equals(channelId, KEY_ChannelTheme) ? Notification.CATEGORY_EVENT : Notification.CATEGORY_PROMO);

        // Add actions if provided
        if (action_icons != null && action_titles != null && action_intents != null && action_icons.length == action_titles.length && action_titles.length == action_intents.length) {
            // Actions are added only when all three arrays are non-null and of equal length; any
            // mismatch drops every action with no error. Index i pairs an icon, a title string
            // resource resolved here, and an intent.
            for (int i = 0; i < action_intents.length; i++) {
                builder.addAction(new Notification.Action.Builder(Icon.createWithResource(context, action_icons[i]), context.getString(action_titles[i]), action_intents[i]).build());
            }
        }

        // The Progress bar - if specified
        if (progressCurrent >= 0 && progressMax >= 0) builder.setProgress(progressMax, progressCurrent, false);

        // If a group key is given, use that for grouping
        if (!TextUtils.isEmpty(key)) builder.setGroup(key).setGroupSummary(isSummary);

        // The progress bar appears only when both values are zero or more, and setProgress takes
        // max before current; callers pass -1, -1 for no bar. A group is set only for a non-empty
        // key, with isSummary marking the group's summary.
        return builder.build();
    }

    /* Fixed notification ids */
    private static final int
            ID_Transient                   = -1,
            ID_Install                     = -2,
            ID_Firmware                    = -3,
            ID_NewThemes                   = -4,
            ID_Wallpaper_Download_Confirm  = -7,
            ID_Wallpaper_Download_Progress = -8,
            ID_Install_Summary             = -9,
            ID_ThemeSelf_Broadcast         = -10,
            ID_Ip_Cover_Detected           = -11,
            ID_Ip_Cover_Applied            = -12,
            ID_Ip_Cover_Error              = -13,
            ID_Ip_Cover_Detect_Result      = -14,
            ID_Storage_Migration           = -15;

    /* Returns the id if it is one of the fixed notification ids, else 0 */
    public static int sanitizeId(int id) {
        // Passes through only the 13 fixed ids; anything else, including 0 and the unused -5 and
        // -6, maps to 0. Example: sanitizeId(-9) returns -9, and sanitizeId(3) returns 0.
        switch (id) {
            case ID_Transient:
            case ID_Install:
            case ID_Firmware:
            case ID_NewThemes:
            case ID_Wallpaper_Download_Confirm:
            case ID_Wallpaper_Download_Progress:
            case ID_Install_Summary:
            case ID_ThemeSelf_Broadcast:
            case ID_Ip_Cover_Detected:
            case ID_Ip_Cover_Applied:
            case ID_Ip_Cover_Error:
            case ID_Ip_Cover_Detect_Result:
            case ID_Storage_Migration:
                return id;
            default:
                return 0;
        }
    }

    /* Notification types */
    private static final int
            ID_Download_Running = 0,
            ID_Install_Complete = 1,
            ID_Updated          = 2,
            ID_Download_Error   = 3,
            ID_Install_Failed   = 4,
            ID_Firmware_Upgrade = 5,
            ID_Inactivity       = 6,
            ID_Wallpaper_v2_DownloadConfirm     = 7,
            ID_Wallpaper_v2_Downloading         = 8,
            ID_Wallpaper_v2_DownloadComplete    = 9,
            ID_Wallpaper_v2_DownloadFail        = 10,
            ID_New_Content                      = 11,
            ID_ThemeSelf                        = 12,
            ID_LimitedOffer_AboutToExpire       = 13,
            ID_LimitedOffer_Expired             = 14,
            ID_Ip_CoverDetected                 = 15,
            ID_Ip_CoverApplied                  = 16,
            ID_Ip_DetectError                   = 17,
            ID_Ip_AutoWallpaperApplied          = 18;

    /**
     * Given to createCancelNotificationPendingIntent for the skip action; its value equals
     * ID_ThemeSelf_Broadcast, the id under which postNotification posts both limited-offer
     * notifications.
     */
    private static final int Limited_Offer_ClickAction_Leave = -10;

    /**
     * Returns null when the type is unknown or the varargs do not match the count and classes its
     * case expects. The checks use instanceof, so a null element also fails. Cases without a check
     * ignore args. The type codes are the same values postNotification switches on to choose the
     * id.
     */
    private Notification createNotification(int what, Object... args) {
        switch (what) {
            case ID_Download_Running:
                // Expects (display name, package), and the name becomes the title. Auto-cancel is
                // off, and postNotification posts this under ID_Transient so later outcomes can
                // cancel it.
                if (args == null || args.length != 2 || !(args[0] instanceof String) || !(args[1] instanceof String)) return null;

                String name = (String) args[0];
                String pkg = (String) args[1];

                return buildNotification(
                        KEY_ChannelUpdate, name, context.getString(R.string.asus_theme_chooser_download_installation_running),
                        android.R.drawable.stat_sys_download, null,
                        ThemeIntents.createThemePendingIntent(context, pkg), null,
                        null, null, null, -1, -1,
                        null, false, false
                );
            // Expects (title, package, ProductType, Boolean, Integer); the last two are unboxed
            // into createProductPendingIntent. The title is also formatted into the body string.
            case ID_Download_Error:
                if (args == null || args.length != 5 || !(args[0] instanceof String) || !(args[1] instanceof String) || !(args[2] instanceof Product.ProductType) || !(args[3] instanceof Boolean) || !(args[4] instanceof Integer)) return null;
                return buildNotification(
                        KEY_ChannelUpdate, (String) args[0], String.format(context.getString(R.string.asus_theme_chooser_error_title), (String) args[0]),
                        android.R.drawable.stat_notify_error, null,
                        ThemeIntents.createProductPendingIntent(context, (String) args[1], (Product.ProductType) args[2], (boolean) args[3], (int) args[4]), null,
                        null, null, null, -1, -1,
                        null, false, true
                );
            // Takes the same five arguments as the download error; only the body text differs.
            case ID_Install_Failed:
                if (args == null || args.length != 5 || !(args[0] instanceof String) || !(args[1] instanceof String) || !(args[2] instanceof Product.ProductType) || !(args[3] instanceof Boolean) || !(args[4] instanceof Integer)) return null;
                return buildNotification(
                        KEY_ChannelUpdate, (String) args[0], context.getString(R.string.asus_theme_chooser_download_installation_failed),
                        android.R.drawable.stat_notify_error, null,
                        ThemeIntents.createProductPendingIntent(context, (String) args[1], (Product.ProductType) args[2], (boolean) args[3], (int) args[4]), null,
                        null, null, null, -1, -1,
                        null, false, true
                );
            // Takes no arguments; the launcher icon is decoded as the large icon, and a tap opens
            // the store intent.
            case ID_Firmware_Upgrade:
                return buildNotification(
                        KEY_ChannelUpdate, context.getString(R.string.app_name), context.getString(R.string.asus_theme_chooser_new_version_available),
                        R.drawable.asus_ic_notification_single_update, BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher),
                        ThemeIntents.createStorePendingIntent(context), null,
                        null, null, null, -1, -1,
                        null, false, true
                );
            // Posts on the new-content channel, so it stays hidden while that channel is at
            // IMPORTANCE_NONE. The opening intent carries KEY_EXTRA_SOURCE_INACTIVITY as its
            // source.
            case ID_Inactivity:
                return buildNotification(
                        KEY_ChannelNewContent, context.getString(R.string.asus_theme_chooser_reminder_for_inactivity_title), context.getString(R.string.asus_theme_chooser_reminder_for_inactivity_text),
                        R.drawable.asus_ic_notification_single_update, BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher),
                        ThemeIntents.createThemeAppPendingIntentFrom(context, KEY_EXTRA_SOURCE_INACTIVITY), null,
                        null, null, null, -1, -1,
                        null, false, true
                );
            case ID_Install_Complete:
                // Expects (title, package, ProductType, APK path). The icon and fallback label are
                // read from the archive at the path; when ApkUtils returns no PackageInfo, no
                // notification is made.
                if (args == null || args.length != 4 || !(args[0] instanceof String) || !(args[1] instanceof String) || !(args[2] instanceof Product.ProductType) || !(args[3] instanceof String)) return null;
                PackageManager pm = context.getPackageManager();
                PackageInfo info = ApkUtils.getArchiveInfo(context, new File((String) args[3]));
                if (info == null) return null;
                // Pointing sourceDir and publicSourceDir at the archive lets loadIcon and
                // loadLabel read resources from an APK that is not installed; without this they
                // cannot find the package's resources.
                info.applicationInfo.sourceDir = (String) args[3];
                info.applicationInfo.publicSourceDir = (String) args[3];
                Drawable d = info.applicationInfo.loadIcon(pm);
                // A null or empty title falls back to the label stored in the APK.
                String _name = TextUtils.isEmpty((String) args[0]) ? info.applicationInfo.loadLabel(pm).toString() : (String) args[0];
                // Renders the drawable into an ARGB bitmap at its intrinsic size, because
                // buildNotification takes the large icon as a Bitmap.
                int iconSize = d.getIntrinsicWidth(), iconBase = d.getIntrinsicHeight();
                Bitmap iconBitmap = Bitmap.createBitmap(iconSize, iconBase, Bitmap.Config.ARGB_8888);
                Canvas iconCanvas = new Canvas(iconBitmap);
                d.setBounds(0, 0, iconSize, iconBase);
                d.draw(iconCanvas);

                // Joins the KEY_NewInstalledThemes group as a member, not as its summary; the
                // ID_ThemeSelf case builds the summary.
                return buildNotification(
                        KEY_ChannelUpdate, _name, context.getString(R.string.asus_theme_chooser_download_installation_complete),
                        R.drawable.asus_ic_notification_single_update, iconBitmap,
                        ThemeIntents.createProductPendingIntent(context, (String) args[1], (Product.ProductType) args[2], false, -1), null,
                        null, null, null, -1, -1,
                        KEY_NewInstalledThemes, false, true
                );
            case ID_Updated:
                // Expects (name, package).
                if (args == null || args.length != 2 || !(args[0] instanceof String) || !(args[1] instanceof String)) return null;
                String summary;
                StringBuilder builder;
                // The downloader collects the names for the given name; their count chooses
                // between the two layouts below.
                Set<String> set = downloader.collectUpdatedNames((String) args[0]);
                boolean isMultipleUpdated = set.size() > 1;
                // With more than one name, the title carries the count and the body lists the
                // names. Example: for A, B and C the body is A, then B through the comma resource,
                // then C through the last resource, because hasNext turns false only after the
                // final name is taken.
                if (isMultipleUpdated) {
                    summary = String.format(context.getString(R.string.asus_theme_chooser_download_multiple_updated), set.size());

                    Iterator<String> iterator = set.iterator();
                    builder = new StringBuilder(iterator.next());

                    while (iterator.hasNext()) {
                        String next = iterator.next();
                        builder.append(
                                String.format(
                                        context.getString(iterator.hasNext() ? R.string.asus_theme_chooser_download_multiple_updated_comma : R.string.asus_theme_chooser_download_multiple_updated_last),
                                        next
                                )
                        );
                    }
                } else {
                    // With one name or none, the body is the name that was passed in, not an entry
                    // from the set.
                    summary = context.getString(R.string.asus_theme_chooser_download_single_updated);
                    builder = new StringBuilder((String) args[0]);
                }
                // The delete intent fires when the user dismisses the notice. The icon switches to
                // the multiple-update drawable when more than one name was collected.
                return buildNotification(
                        KEY_ChannelUpdate, summary, builder.toString(),
                        isMultipleUpdated ? R.drawable.asus_ic_notification_multiple_update : R.drawable.asus_ic_notification_single_update, null,
                        ThemeIntents.createThemePendingIntent(context, (String) args[1]), ThemeIntents.createNotificationDeletedPendingIntent(context),
                        null, null, null, -1, -1,
                        null, false, true
                );
            // Shares the ID_NewThemes slot with the inactivity reminder in postNotification, so
            // each replaces the other.
            case ID_New_Content:
                return buildNotification(
                        KEY_ChannelNewContent, context.getString(R.string.asus_theme_chooser_new_content_title), context.getString(R.string.asus_theme_chooser_new_content_text),
                        R.drawable.asus_ic_notification_single_update, BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher),
                        ThemeIntents.createThemeAppPendingIntentFrom(context, KEY_EXTRA_SOURCE_NEW_THEMES), null,
                        null, null, null, -1, -1,
                        null, false, true
                );
            // Summary of the KEY_NewInstalledThemes group, posted under ID_Install_Summary;
            // postNotification shows it before an install-complete child when none is active.
            case ID_ThemeSelf:
                return buildNotification(
                        KEY_ChannelUpdate, context.getString(R.string.app_name), context.getString(R.string.asus_theme_chooser_download_installation_complete),
                        R.drawable.asus_ic_notification_single_update, null,
                        ThemeIntents.createMyThemePendingIntent(context), null,
                        null, null, null, -1, -1,
                        KEY_NewInstalledThemes, true, true
                );
            // Has no content intent, so only the two actions respond: go opens the app with the
            // about-to-expire source, and skip passes Limited_Offer_ClickAction_Leave.
            case ID_LimitedOffer_AboutToExpire:
                return buildNotification(
                        KEY_ChannelUpdate, context.getString(R.string.limited_time_offer_notification_about_to_expire_title),
                        context.getString(R.string.limited_time_offer_notification_about_to_expire),
                        R.drawable.asus_ic_notification_single_update,
                        null,
                        null, null,
                        new int[] { android.R.drawable.ic_menu_send, android.R.drawable.ic_menu_close_clear_cancel },
                        new int[] { R.string.limited_time_offer_notification_about_to_expire_go, R.string.limited_time_offer_notification_about_to_expire_skip },
                        new PendingIntent[] { ThemeIntents.createThemeAppPendingIntentFrom(context, KEY_EXTRA_SOURCE_ABOUT_TO_EXPIRE), ThemeIntents.createCancelNotificationPendingIntent(context, Limited_Offer_ClickAction_Leave) },
                        -1, -1,
                        null, false, true
                );
            // Text only, on the high-importance theme channel, with no intent and no actions.
            case ID_LimitedOffer_Expired:
                return buildNotification(
                        KEY_ChannelTheme, context.getString(R.string.limited_time_offer_notification_expired_title),
                        context.getString(R.string.limited_time_offer_notification_expired),
                        R.drawable.asus_ic_notification_single_update, null,
                        null, null,
                        null, null, null, -1, -1,
                        null, false, true
                );

            case ID_Wallpaper_v2_DownloadConfirm:
                // Expects (Integer theme count, Long byte total); the total is shown in megabytes
                // through FileUtils.bytesToMegabytes. Auto-cancel is off, and the two actions
                // either start the download or skip this update once.
                if (args == null || args.length != 2 || !(args[0] instanceof Integer) || !(args[1] instanceof Long)) return null;
                return buildNotification(
                        KEY_ChannelTheme, context.getString(R.string.wallpaper_channel_notify_title_v2),
                        context.getString(R.string.wallpaper_channel_notify_download_confirm_text_v2, String.valueOf(((Integer) args[0])), String.valueOf(FileUtils.bytesToMegabytes(((Long) args[1])))),
                        R.drawable.asus_ic_notification_single_update, null,
                        ThemeIntents.createSlideshowSettingsPendingIntent(context), null,
                        new int[] { android.R.drawable.stat_sys_download_done, android.R.drawable.ic_menu_close_clear_cancel }, new int[] { R.string.asus_theme_chooser_download, R.string.asus_theme_chooser_skip },
                        new PendingIntent[] { ThemeIntents.createAutoUpdateDownloadPendingIntent(context), ThemeIntents.createSkipAutoUpdateOncePendingIntent(context) },
                        -1,       -1,
                        null,     false, false
                );
            // Arguments are optional here. Without a valid (text, progress, max) triple, the
            // default text and -1, -1 are used, which builds no progress bar.
            case ID_Wallpaper_v2_Downloading:
                String text = context.getString(R.string.wallpaper_channel_notify_downloading_text);
                int maxTotal = -1;
                int progress = -1;

                if (args != null && args.length == 3 && (args[0] instanceof String) && (args[1] instanceof Integer) && (args[2] instanceof Integer))
                {
                    text = (String) args[0];
                    progress = (int) args[1];
                    maxTotal = (int) args[2];
                }

                // Auto-cancel is off; the single cancel action stops the auto-update through its
                // PendingIntent.
                return buildNotification(
                        KEY_ChannelUpdate,  context.getString(R.string.wallpaper_channel_notify_title_v2), text,
                        android.R.drawable.stat_sys_download, null,
                        ThemeIntents.createSlideshowSettingsPendingIntent(context), null,
                        new int[] { android.R.drawable.ic_menu_close_clear_cancel }, new int[] { android.R.string.cancel },
                        new PendingIntent[] { ThemeIntents.createCancelAutoUpdatePendingIntent(context) },
                        progress,       maxTotal,
                        null,           false, false
                );
            // Posted under an id from the downloader for a key; when reached through
            // showNotificationOfType, that key is a timestamp.
            case ID_Wallpaper_v2_DownloadComplete:
                return buildNotification(
                        KEY_ChannelUpdate, context.getString(R.string.wallpaper_channel_notify_title_v2),
                        context.getString(R.string.wallpaper_channel_notify_download_complete_text),
                        R.drawable.asus_ic_notification_single_update, null,
                        ThemeIntents.createSlideshowSettingsPendingIntent(context), null,
                        null, null, null, -1, -1,
                        null, false, true
                );
            case ID_Wallpaper_v2_DownloadFail:
                return buildNotification(
                        KEY_ChannelUpdate, context.getString(R.string.wallpaper_channel_notify_title_v2),
                        context.getString(R.string.wallpaper_channel_download_fail_dialog_msg),
                        R.drawable.asus_ic_notification_single_update, null,
                        ThemeIntents.createSlideshowSettingsPendingIntent(context), null,
                        null, null, null,
                        -1,                 -1,
                        null,               false, true
                );

            // The title is null, so only the body shows; the applied text is formatted with two
            // settings-path strings.
            case ID_Ip_CoverApplied:
                return buildNotification(
                        KEY_ChannelTheme, null,
                        String.format(
                                context.getString(R.string.ip_cover_applied_notification),
                                context.getString(R.string.ip_cover_settings_path_theme_and_wallpaper),
                                context.getString(R.string.ip_cover_settings_path_themes)
                        ),
                        R.drawable.asus_ic_notification_single_update, null,
                        ThemeIntents.createThemeAppPendingIntent(context), null,
                        null, null, null, -1, -1,
                        null, false, true
                );
            // Same layout as the applied notice, but postNotification posts it under
            // ID_Ip_Cover_Detect_Result.
            case ID_Ip_AutoWallpaperApplied:
                return buildNotification(
                        KEY_ChannelTheme, null,
                        context.getString(R.string.ip_cover_activated_notification),
                        R.drawable.asus_ic_notification_single_update, null,
                        ThemeIntents.createThemeAppPendingIntent(context), null,
                        null, null, null, -1, -1,
                        null, false, true
                );
            case ID_Ip_CoverDetected:
                // Both arguments are optional and checked one by one. A missing or wrongly typed
                // first argument keeps the default string resource, and a missing second one
                // leaves the section extra empty. A single Integer argument therefore changes only
                // the text.
                int aliasForSection = R.string.ip_cover_detected_notification2;
                String sectionIntentExtra = "";
                if (args != null) {
                    if (args.length >= 1 && args[0] instanceof Integer) aliasForSection = (int) args[0];
                    if (args.length >= 2 && args[1] instanceof String) sectionIntentExtra = (String) args[1];
                }

                return buildNotification(
                        KEY_ChannelTheme, null,
                        context.getString(aliasForSection),
                        R.drawable.asus_ic_notification_single_update, null,
                        ThemeIntents.createIpCoverPendingIntent(context, sectionIntentExtra), null,
                        null, null, null, -1, -1,
                        null, false, true
                );
            case ID_Ip_DetectError:
                // Expects one Integer, a string resource id that is used as the body.
                if (args == null || args.length != 1 || !(args[0] instanceof Integer)) return null;
                // Only the no-network message gets an action, a settings button that opens
                // wireless settings. For any other message all three arrays are null, so
                // buildNotification adds no action.
                return buildNotification(
                        KEY_ChannelTheme, null,
                        context.getString((int) args[0]),
                        R.drawable.asus_ic_notification_single_update, null,
                        null, null,
                        (R.string.ip_cover_no_network != (int) args[0]) ? null : new int[] { android.R.drawable.ic_menu_send },
                        (R.string.ip_cover_no_network != (int) args[0]) ? null : new int[] { R.string.action_settings },
                        (R.string.ip_cover_no_network != (int) args[0]) ? null : new PendingIntent[] { ThemeIntents.createWirelessSettingsPendingIntent(context) },
                        -1, -1,
                        null, false, true
                );

            // Unknown codes give null, which postNotification drops.
            default:
                return null;
        }
    }

    /* Whether a notification with the given id is currently shown */
    private boolean hasActiveNotification(int strictId) {
        // getActiveNotifications returns this app's posted notifications; matching is by id alone,
        // and any tag is ignored.
        StatusBarNotification[] notifications = manager.getActiveNotifications();
        for (StatusBarNotification notification : notifications) {
            if (notification == null) continue;
            if (notification.getId() == strictId)
                return true;
        }
        return false;
    }

    /**
     * Posts with no key, so postNotification makes a timestamp key; the key matters only for types
     * whose id comes from the downloader.
     */
    private void showNotification(int type, Notification notification) {
        postNotification(type, notification, null);
    }

    private void postNotification(int type, Notification notification, String key) {
        // A null notification, which createNotification returns on bad arguments, is dropped
        // without error.
        if (manager == null || notification == null) return;
        // The fallback key is the current time in milliseconds, used only where the id comes from
        // downloader.getNotificationId.
        if (key == null) key = String.valueOf(System.currentTimeMillis());

        switch (type) {
            case ID_Download_Running:
                // A running download goes into the shared ID_Transient slot and replaces any
                // earlier one; the result cases below cancel that slot.
                manager.notify(ID_Transient, notification);
                break;
            case ID_Install_Complete:
                // Looks for a group summary already shown under ID_Install_Summary.
                boolean innerPostedNotification = false;
                StatusBarNotification[] notifications = manager.getActiveNotifications();
                for (StatusBarNotification notif: notifications) {
                    if (notif == null) continue;
                    if (notif.getId() == ID_Install_Summary) {
                        innerPostedNotification = true;
                        break;
                    }
                }

                // When the summary is missing it is posted first:
                // showNotificationOfType(ID_ThemeSelf) comes back through this method and posts
                // under ID_Install_Summary, so the child below joins a group that has its summary.
                if (!innerPostedNotification) showNotificationOfType(ID_ThemeSelf);
                manager.cancel(ID_Transient);
                // The key here is the package passed to showInstallComplete, so cancelByKey with
                // that package derives the same id.
                manager.notify(downloader.getNotificationId(key), notification);
                break;
            case ID_Updated:
                manager.cancel(ID_Transient);
                // All update notices share ID_Install, so a newer one replaces the older one.
                manager.notify(ID_Install, notification);
                break;
            case ID_Download_Error:
            case ID_Install_Failed:
                manager.cancel(ID_Transient);
                // Keyed by package, as install completion is, through the key passed by the show
                // methods.
                manager.notify(downloader.getNotificationId(key), notification);
                break;
            case ID_Firmware_Upgrade:
                manager.cancel(ID_Transient);
                manager.notify(ID_Firmware, notification);
                break;
            case ID_Inactivity:
            case ID_New_Content:
                manager.cancel(ID_Transient);
                manager.notify(ID_NewThemes, notification);
                break;
            case ID_Wallpaper_v2_DownloadConfirm:
                // Wallpaper notices do not cancel ID_Transient. The confirm and progress kinds
                // each keep a fixed slot, so each update replaces the one before.
                manager.notify(ID_Wallpaper_Download_Confirm, notification);
                break;
            case ID_Wallpaper_v2_Downloading:
                manager.notify(ID_Wallpaper_Download_Progress, notification);
                break;
            case ID_Wallpaper_v2_DownloadComplete:
            case ID_Wallpaper_v2_DownloadFail:
                // Reached through showNotification with the timestamp key, not with a package.
                manager.notify(downloader.getNotificationId(key), notification);
                break;

            case ID_ThemeSelf:
                manager.notify(ID_Install_Summary, notification);
                break;

            case ID_Ip_CoverDetected:
                manager.notify(ID_Ip_Cover_Detected, notification);
                break;
            case ID_Ip_DetectError:
                manager.notify(ID_Ip_Cover_Error, notification);
                break;
            case ID_Ip_CoverApplied:
                manager.notify(ID_Ip_Cover_Applied, notification);
                break;
            case ID_Ip_AutoWallpaperApplied:
                manager.notify(ID_Ip_Cover_Detect_Result, notification);
                break;

            case ID_LimitedOffer_AboutToExpire:
            case ID_LimitedOffer_Expired:
                // Both limited-offer notices share one slot, so the expired notice replaces the
                // about-to-expire one.
                manager.notify(ID_ThemeSelf_Broadcast, notification);
                break;

            default:
                break;
        }
    }

    /* Utilities */
    public void cancelNotification(int strictId)
    {
        // Cancels the given id as it is, with no check against the fixed ids.
        manager.cancel(strictId);
    }

    public void cancelByKey(String key)
    {
        // A null or empty key is ignored. Otherwise the id is derived as postNotification derived
        // it, so passing the package used for an install result removes that notice.
        if (!TextUtils.isEmpty(key)) manager.cancel(downloader.getNotificationId(key));
    }

    /* API */
    public void clearTransientNotifications() {
        // Clears the download-running slot and the slot shared by the inactivity and new-content
        // notices.
        manager.cancel(ID_Transient);
        manager.cancel(ID_NewThemes);
    }

    public void showErrorNotification(String title, String pkg, Product.ProductType type, boolean hasSubType, int remoteError) {
        // The package is also the key, so the error notice gets its id from the downloader for
        // that package.
        postNotification(ID_Download_Error, createNotification(ID_Download_Error, title, pkg, type, hasSubType, remoteError), pkg);
    }

    public void showInstallationFailed(String title, String pkg, Product.ProductType type, boolean hasSubType, int remoteError) {
        postNotification(ID_Install_Failed, createNotification(ID_Install_Failed, title, pkg, type, hasSubType, remoteError), pkg);
    }

    public void showIpCoverDetected(int aliasForSection, String sectionIntentExtra) {
        // Arguments are passed on as they are; createNotification falls back to defaults for any
        // that are missing or of the wrong type.
        showNotification(ID_Ip_CoverDetected, createNotification(ID_Ip_CoverDetected, aliasForSection, sectionIntentExtra));
    }

    public void showIpCoverError(int aliasForSection) {
        // The int is a string resource id for the message; ip_cover_no_network adds a settings
        // action.
        showNotification(ID_Ip_DetectError, createNotification(ID_Ip_DetectError, aliasForSection));
    }

    public void showNotificationOfType(int typedef) {
        // Works only for types that need no arguments. An argument-checked type called this way
        // gets an empty args array, fails its check, returns null and posts nothing.
        showNotification(typedef, createNotification(typedef));
    }

    public void showDownloadRunning(String name, String pkg) {
        showNotification(ID_Download_Running, createNotification(ID_Download_Running, name, pkg));
    }

    public void showInstallComplete(String title, String pkg, Product.ProductType type, String path) {
        // path is the APK file read for the icon and label; pkg is both the intent's target and
        // the key.
        postNotification(ID_Install_Complete, createNotification(ID_Install_Complete, title, pkg, type, path), pkg);
    }

    public void showUpdatedNotification(String name, String pkg) {
        // Both strings go to the ID_Updated case: name for the downloader lookup and single-name
        // body, pkg for the tap intent.
        showNotification(ID_Updated, createNotification(ID_Updated, name, pkg));
    }

    public void showDownloadConfirm(int themeCount, long bytesTotal) {
        // The long autoboxes to Long and the int to Integer, which is what the
        // ID_Wallpaper_v2_DownloadConfirm check expects.
        showNotification(ID_Wallpaper_v2_DownloadConfirm, createNotification(ID_Wallpaper_v2_DownloadConfirm, themeCount, bytesTotal));
    }

    public Notification showDownloadProgress(String msg, int scalar, int maxScalar) {
        // The first step (scalar 0) is always posted, and later steps only while the progress
        // notice is still shown. Example: if the user dismisses it at 40 of 100, the call with 41
        // finds no active id -8 and returns null instead of bringing the notice back.
        if (scalar == 0 || hasActiveNotification(ID_Wallpaper_Download_Progress)) {
            Notification without = createNotification(ID_Wallpaper_v2_Downloading, msg, scalar, maxScalar);
            showNotification(ID_Wallpaper_v2_Downloading, without);
            // Returns the posted notification; null means nothing was posted.
            return without;
        }
        return null;
    }

    /**
     * Progress of the storage migration; -1 for both gives the first notification, which the
     * service posts itself through startForeground.
     */
    public Notification updateProgress(int current, int max) {
        // Title-only, low-importance notice with the system download icon; the body is null and
        // auto-cancel is off.
        Notification notification = buildNotification(
                KEY_ChannelUpdate, context.getString(R.string.storage_migration_title), null,
                android.R.drawable.stat_sys_download, null,
                null, null,
                null, null, null,
                current, max,
                null, false, false
        );
        // A negative current skips posting. buildNotification also drops the bar in that case,
        // since it needs both values at zero or more.
        if (current >= 0) manager.notify(ID_Storage_Migration, notification);
        return notification;
    }

    /**
     * The system stores user settings under the channel ids, so changing one creates a new channel
     * with default settings next to the old one. The group key ties install notices to their
     * summary, and the source keys are passed into the app-opening intents.
     */
    private static final String
            KEY_ChannelTheme                = "theme_channel_important_id",
            KEY_ChannelUpdate               = "theme_channel_update_id",
            KEY_ChannelNewContent           = "theme_channel_new_content_id",
            KEY_NewInstalledThemes          = "newly_installed",
            KEY_EXTRA_SOURCE_INACTIVITY     = "notification_inactivity",
            KEY_EXTRA_SOURCE_NEW_THEMES     = "notification_new_themes",
            KEY_EXTRA_SOURCE_ABOUT_TO_EXPIRE = "notification_about_to_expire";
}
