/*
 * Manages time-limited theme packs, from scheduling their expiry to warning the user and removing
 * them. rescheduleAllThemes finds installed themes with a positive offer expiry and passes each
 * one to the restore job service, with an expiry taken from the featured online list or from the
 * local pack. That service later calls warnAboutToExpire and then expireTheme. When the theme
 * isn't applied, both methods record per-package state in LimitedTimeOfferStore, and the two
 * dialog methods later read those states, show names and move the states on, so each reminder
 * appears once.
 */
package com.teltario.themeapp.limitedtimeoffer;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.text.format.DateUtils;

import com.teltario.themeapp.BroadcastHelper;
import com.teltario.themeapp.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import app.support.AppLog;
import app.support.JobHelper;
import app.support.ThemeApplier;

import app.catalog.Product;
import app.catalog.ProductList;

import app.product.data.ProductRepository;

import app.theme.ThemePack;
import app.theme.ThemePackManager;
import app.theme.ThemeStatus;

import notification.NotificationHelper;

public abstract class LimitedTimeOfferManager {
    /**
     * Its presence in a job's extras marks a first-stage job, and its value keeps the real expiry
     * time for scheduling the second stage.
     */
    static final String EXPIRATION_KEY = "exp_date";

    /**
     * An applied theme is reverted and the user is notified at once, so its state is cleared. An
     * unapplied one is stored as Expired, which also saves its display name for showExpiredDialog.
     * In both cases the pack is then deleted and a REMOVE_PACKAGE broadcast carries its package
     * name.
     */
    static void expireTheme(Context ctx, String packageName){
        // When the package is applied, restore the default theme.
        boolean applied = new ThemeStatus(ctx).isApplied(packageName, false);
        if (applied) {
            new ThemeApplier(ctx).applyDefaultTheme(1);
            AppLog.debug(AppLog.LogTag.LimitedTimeOffer, "Restore " + packageName + " to default theme.");

            LimitedTimeOfferStore.clearOfferState(ctx, packageName);

            // remind that a theme have expired.
            new NotificationHelper(ctx).showNotificationOfType(14);
            AppLog.debug(AppLog.LogTag.LimitedTimeOffer, "Notify that " + packageName + " have expired.");
        } else {
            LimitedTimeOfferStore.saveOfferState(ctx, packageName, LimitedTimeOfferStore.Expired);
            AppLog.debug(AppLog.LogTag.LimitedTimeOffer, "Record that " + packageName + " have expired.");
        }

        ThemePackManager.deletePack(ctx, packageName);
        AppLog.debug(AppLog.LogTag.LimitedTimeOffer, "Remove theme " + packageName);

        Intent intent = new Intent("com.teltario.themeapp.REMOVE_PACKAGE");
        intent.putExtra("packageName", packageName);
        BroadcastHelper.getInstance(ctx).sendBroadcast(intent);
    }

    /**
     * Null entries are skipped, and a pack whose offer expiry is zero or negative is left out.
     */
    private static List<ThemePack> getTimedThemes(Context ctx){
        ThemePack[] themes = ThemePackManager.listPacks(ctx, Product.ProductType.Theme);
        List<ThemePack> timedThemes = new ArrayList<ThemePack>();
        for(ThemePack pack : themes){
            if (
                  (pack != null)
                &&(pack.getLimitedTimeOfferExp() > 0)) {
                timedThemes.add(pack);
            }
        }
        return timedThemes;
    }

    static void warnAboutToExpire(Context ctx, String packageName){
        // Returning early on ExpireNotified keeps a repeat warning job from notifying twice.
        if ( (LimitedTimeOfferStore.ExpireNotified == LimitedTimeOfferStore.getOfferState(ctx, packageName)) ) {
            return;
        }
        boolean applied = new ThemeStatus(ctx).isApplied(packageName, false);
        // An applied theme gets an immediate notification. Otherwise the AboutToExpire state waits
        // for showAboutToExpireDialog to list it.
        if (applied) {
            new NotificationHelper(ctx).showNotificationOfType(13);
            LimitedTimeOfferStore.saveOfferState(ctx, packageName, LimitedTimeOfferStore.ExpireNotified);
            AppLog.debug(AppLog.LogTag.LimitedTimeOffer, "Notify that " + packageName + " is about to expire.");
        } else {
            LimitedTimeOfferStore.saveOfferState(ctx, packageName, LimitedTimeOfferStore.AboutToExpire);
            AppLog.debug(AppLog.LogTag.LimitedTimeOffer, "Record that " + packageName + " is about to expire.");
        }
    }

    // Notes:
    //   If the online list is empty, the locally recorded expiration date is
    //   used to schedule the job.
    public static void rescheduleAllThemes(Context ctx){
        // Every timed theme is either scheduled or expired here. A package missing from a
        // non-empty featured list is expired at once. When the package is listed, the list's
        // expiry replaces the one stored in the local pack.
        List<ThemePack> timed = getTimedThemes(ctx);
        ProductList featured = ProductRepository.getFeatured(Product.ProductType.Theme);
        for (ThemePack pack : timed) {
            String packageName = pack.getPackageName();
            Product p = (featured == null) ? null : featured.findByPackageName(packageName);
            if (p == null) {
                if ((featured == null)||(featured.isEmpty())) {
                    AppLog.debug(AppLog.LogTag.LimitedTimeOffer, "Online list is empty so theme " + packageName + " is not in the online list. Use locale exp date to schedule.");
                    scheduleExpiry(ctx, packageName, pack.getLimitedTimeOfferExp());
                } else {
                    AppLog.debug(AppLog.LogTag.LimitedTimeOffer, "Remove theme " + packageName + " since online list isn't empty and it's not in the online list");
                    expireTheme(ctx, packageName);
                }
            } else {
                scheduleExpiry(ctx, packageName, p.getLimitedTimeOfferExp());
            }
        }
    }

    /**
     * Starts the two-stage restore job for the package. The countdown to exp, not to the warning,
     * is logged only when scheduling returns 1.
     */
    public static void scheduleExpiry(Context ctx, String packageName, long exp){
        if (1 == RestoreLimitedTimeOfferJobService.scheduleRestore(ctx, packageName, exp) )
        {
            long millis = JobHelper.millisUntil(exp);
            AppLog.debug(AppLog.LogTag.LimitedTimeOffer, packageName + " will be destroyed after " + formatDuration(millis) + ".");
        }
    }

    /**
     * format (-XXXHXXMYYSZZMSS MS) e.g.
     * -1d 2h 3m 4s 5ms
     */
    private static String formatDuration(long millis){
        String ret = "";
        ret += (0 < millis) ? "": "-";
        millis = Math.abs(millis);

        // Largest unit to print
        final int Day      = 1;
        final int Hour     = 2;
        final int Minute   = 3;
        final int Second   = 4;
        int upto = Second;
        // The largest unit that is strictly exceeded picks the switch's entry case. Under one
        // second upto becomes 5, which matches no case, so only milliseconds are printed.
        if (millis > DateUtils.DAY_IN_MILLIS) {
            upto = Day;
        } else if (millis > DateUtils.HOUR_IN_MILLIS) {
            upto = Hour;
        } else if (millis > DateUtils.MINUTE_IN_MILLIS) {
            upto = Minute;
        } else if (millis > DateUtils.SECOND_IN_MILLIS) {
            upto = Second;
        } else {
            upto = 5;
        }

        // The cases have no break, so each one also runs all the smaller units after it. For
        // example 93784005 ms exceeds a day: 93784005 / 86400000 gives 1d, 7384005 / 3600000 gives
        // 2h, 184005 / 60000 gives 3m, 4005 / 1000 gives 4s, and 5 ms remains, giving "1d 2h 3m 4s
        // 5ms".
        switch(upto){
            case Day:
                ret += (millis / DateUtils.DAY_IN_MILLIS);
                ret += "d";
            case Hour:
                ret += (ret.isEmpty() ? "" : " ");
                ret += ((millis % DateUtils.DAY_IN_MILLIS) / DateUtils.HOUR_IN_MILLIS);
                ret += "h";
            case Minute:
                ret += (ret.isEmpty() ? "" : " ");
                ret += ((millis % DateUtils.HOUR_IN_MILLIS) / DateUtils.MINUTE_IN_MILLIS);
                ret += "m";
            case Second:
                ret += (ret.isEmpty() ? "" : " ");
                ret += ((millis % DateUtils.MINUTE_IN_MILLIS) / DateUtils.SECOND_IN_MILLIS);
                ret += "s";
        }
        ret += (ret.isEmpty() ? "" : " ");
        ret += (millis % DateUtils.SECOND_IN_MILLIS);
        ret += "ms";
        return ret;
    }

    public static void showAboutToExpireDialog(Context ctx) {
        Set<String> aboutToExpire =
            (ctx == null)
                ? null
                : LimitedTimeOfferStore.getPackagesInState(ctx, LimitedTimeOfferStore.AboutToExpire);

        // Nothing happens for a null context or an empty AboutToExpire set.
        if ( (aboutToExpire != null) && (aboutToExpire.size() > 0) ) {

            ProductList featured = ProductRepository.getFeatured(Product.ProductType.Theme);

            String title =
                ctx.getString(R.string.limited_time_offer_dialog_about_to_expire);

            StringBuilder buf = new StringBuilder();
            StringBuilder log = new StringBuilder();
            for (String packageName : aboutToExpire) {
                log.append(" ").append(packageName);
                Product aboutToExpired =
                    (featured == null) ? null : featured.findByPackageName(packageName);
                // Names come from the featured list first and the local pack second. A package
                // found in neither adds no line, so the dialog appears only when at least one name
                // was found.
                if (aboutToExpired == null) {
                    ThemePack pack = ThemePackManager.queryPack(ctx, packageName);
                    if (pack != null) {
                        buf.append("\n").append(pack.getName());
                    }
                } else {
                    buf.append("\n").append(aboutToExpired.getName());
                }
                // Each listed package is marked ExpireNotified even when no name was found for it,
                // so it won't be listed here again and a later warning job won't notify for it.
                LimitedTimeOfferStore.saveOfferState(ctx, packageName, LimitedTimeOfferStore.ExpireNotified);
            }

            String contents = buf.toString();
            if (!TextUtils.isEmpty(contents)) {
                // The heading string is placed before the message body, while the dialog title
                // uses a separate resource.
                new AlertDialog.Builder(ctx)
                    .setTitle(R.string.limited_time_offer_dialog_about_to_expire_title)
                    .setMessage(title + contents)
                    .setPositiveButton(android.R.string.ok, null)
                    .show();

                AppLog.debug(AppLog.LogTag.LimitedTimeOffer, "Remind that themes are about to expire :" + log);
            }
        }
    }

    public static void showExpiredDialog(Context ctx){
        Set<String> expired =
            (ctx == null)
                ? null
                : LimitedTimeOfferStore.getPackagesInState(ctx, LimitedTimeOfferStore.Expired);

        if ( (expired != null) && (expired.size() > 0) ) {
            String title =
                ctx.getString(R.string.limited_time_offer_dialog_expired);

            StringBuilder buf = new StringBuilder();
            // The body lists every stored display name, and only Expired entries hold strings. It
            // must be built before the loop below clears those entries, or the names would be
            // gone.
            for(String name : (Set<String>) LimitedTimeOfferStore.getOfferedPackages(ctx)) {
                buf.append("\n").append(name);
            }

            StringBuilder log = new StringBuilder();
            // Clearing each Expired entry means this dialog reports each expiry only once.
            for (String packageName : expired) {
                log.append(" ").append(packageName);
                LimitedTimeOfferStore.clearOfferState(ctx, packageName);
            }

            String contents = buf.toString();
            if (!TextUtils.isEmpty(contents)) {
                new AlertDialog.Builder(ctx)
                    .setTitle(R.string.limited_time_offer_dialog_expired_title)
                    .setMessage(title + contents)
                    .setPositiveButton(android.R.string.ok, null)
                    .show();

                AppLog.debug(AppLog.LogTag.LimitedTimeOffer, "Remind that themes have expired :" + log);
            }
        }
    }

    public static void cancelOffer(Context ctx, String packageName){
        AppLog.debug(AppLog.LogTag.LimitedTimeOffer, "Cancel restore job of " + packageName);
        RestoreLimitedTimeOfferJobService.cancelRestore(ctx, packageName);
        // An Expired state is kept so showExpiredDialog can still report it. Any other state is
        // removed along with the job.
        if (LimitedTimeOfferStore.Expired != LimitedTimeOfferStore.getOfferState(ctx, packageName) )
        {
            LimitedTimeOfferStore.clearOfferState(ctx, packageName);
        }
    }
}
