/*
 * Schedules and runs two wallpaper jobs. Job 3 picks a new lock-screen wallpaper from purchased
 * and local-list candidates while avoiding recently used ones, and job 4 applies the living
 * theme's image for the current time slot to both home and lock screens. Wallpaper option 2 maps
 * to job 3 and option 3 to job 4; scheduleForOption cancels both jobs before scheduling the
 * matching one, and the receiver reschedules on option, time and timezone changes. onStartJob runs
 * a WallpaperTask in the background, and when the task finishes or is cancelled it schedules the
 * next run before calling jobFinished, so each run chains to the next. The pick history and the
 * next living change time are kept in ThemePreferences between runs.
 */
package com.teltario.themeapp.slideshow;

import android.app.WallpaperManager;
import android.app.job.JobParameters;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import com.teltario.themeapp.ThemeAppActivity;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;

import app.support.ApkUtils;
import app.support.AppLog;
import app.support.AppLog.LogTag;
import app.support.FileUtils;
import app.support.JobHelper;
import app.support.ThemePreferences;
import app.support.WallpaperHelper;

import app.theme.ThemePack;
import app.theme.ThemePacks;

import asus.theme.ResourceReader;
import asus.theme.ThemeLoader;
import asus.theme.Wallpaper2;
import asus.theme.WallpaperLoader;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 桌布輪播, 每天全天輪播依時段輪播
 */
public class WallpaperSlideshowJobService extends JobHelper {

    /**
     * The running job's task, kept so that onStopJob can cancel it.
     */
    private WallpaperTask task;

    /**
     * Queried for one row whose first column is a JSON array of local-list wallpaper records.
     */
    private static final Uri localListUri = Uri.parse("content://com.teltario.lockscreen2.slideshow.local/local_list");
    /**
     * timeKeys and livingKeys are parallel arrays: timeKeys[i] names the resource holding the
     * start time, as hours:minutes, of the slot whose image entry name contains livingKeys[i].
     */
    private static final String[] timeKeys = {"asus_living_time_morning", "asus_living_time_afternoon", "asus_living_time_evening", "asus_living_time_night"};
    private static final String[] livingKeys = {"asus_living_morning", "asus_living_afternoon", "asus_living_evening", "asus_living_night"};


    /**
     * Cancel any existing wallpaper schedule and create one for specific wallpaper option.
     *
     * @param option            the option how wallpaper should rotate
     * @param includingUpcoming whether the living wallpaper job is scheduled right away
     */
    public static void scheduleForOption(Context context, int option, boolean includingUpcoming) {
        if (context == null) return;

        // Clear all existing schedules.
        cancelJob(context, 3);
        cancelJob(context, 4);

        // Both jobs are already cancelled, so any option other than 2 or 3 leaves no job
        // scheduled. Option 2 ignores includingUpcoming and always waits for its next slot.
        switch (option) {
            case 2:
                scheduleRotation(context, false);
                break;

            case 3:
                scheduleTimeSlots(context, includingUpcoming);
                break;
        }
    }

    /**
     * Cancel any existing wallpaper schedule and create one for current wallpaper option.
     *
     * @param includingUpcoming whether the living wallpaper job is scheduled right away
     */
    public static void scheduleForCurrentOption(Context context, boolean includingUpcoming) {
        int option = WallpaperOptionUtils.getWallpaperOption(context);
        scheduleForOption(context, option, includingUpcoming);
    }

    private static void scheduleJob(Context context, int jobId, long delay) {
        ComponentName cn = new ComponentName(ThemeAppActivity.class.getPackage().getName(),
                WallpaperSlideshowJobService.class.getName());
        // The same delay value is passed for both timing arguments. The component is this service,
        // inside the package of ThemeAppActivity.
        scheduleJobSimple(context, cn, jobId, delay, delay, 0);
    }

    /**
     * For job 3 this returns the delay until 0:00:00 as computed by millisUntilTimeOfDay. For job
     * 4 it returns the delay until the stored next change hour and minute, with seconds forced to
     * 0, or -1 when no time is stored. Any other id gives 0.
     */
    private static long getSlotTime(Context context, int jobId) {
        long delay = 0;

        switch (jobId) {
            // daily rotation job
            case 3:
                delay = millisUntilTimeOfDay(0, 0, 0);
                break;

            // living wallpaper time slot job
            case 4:
                Calendar nextTime = ThemePreferences.getLivingWallpaperNextChangingTime(context);
                if (nextTime == null) {
                    delay = -1;
                } else {
                    delay = millisUntilTimeOfDay(
                            nextTime.get(Calendar.HOUR_OF_DAY),
                            nextTime.get(Calendar.MINUTE),
                            0
                    );
                }
                break;
        }
        return delay;
    }

    public static void scheduleRotation(Context context, boolean now) {
        // With now set, the daily pick runs at once with delay 0; otherwise it waits for the job-3
        // slot time.
        if (now) {
            scheduleJob(context, 3, 0);
        } else {
            long delay = getSlotTime(context, 3);
            scheduleJob(context, 3, delay);
        }
    }

    public static void scheduleTimeSlots(Context context, boolean now) {
        if (now) {
            // schedule after 5 seconds
            scheduleJob(context, 4, 5000);
        } else {
            long delay = getSlotTime(context, 4);
            // -1 means no next change time has been stored, so nothing is scheduled. The
            // receiver's option-3 path schedules with now instead.
            if (delay != -1)
                scheduleJob(context, 4, delay);
        }
    }

    /**
     * BroadcastReceiver to listen on wallpaper option, time and timezone change
     * and reschedule wallpaper slideshow.
     */
    public static class WallpaperSlideshowReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Actions other than an option change or a time or timezone change are ignored.
            final String action = intent.getAction();
            final int option = WallpaperOptionUtils.getWallpaperOption(context);
            final boolean changeOption = TextUtils.equals(action, "asus_lockscreen_wallpaper_option_setting");
            final boolean changeTime = TextUtils.equals(action, Intent.ACTION_TIME_CHANGED)
                    || TextUtils.equals(action, Intent.ACTION_TIMEZONE_CHANGED);

            if (changeOption || changeTime) {
                // Option 2 runs immediately after an option change but waits for its next slot
                // after a clock change, and does nothing when auto update is off. Option 3 always
                // reruns after 5 seconds so the slot is recomputed for the new time. Any other
                // option goes through scheduleForOption, which only cancels both jobs.
                switch (option) {
                    case 2:
                        if (WallpaperOptionUtils.isAutoUpdateEnabled(context))
                            scheduleRotation(context, changeOption);
                        break;

                    case 3:
                        scheduleTimeSlots(context, true);
                        break;

                    default:
                        scheduleForOption(context, option, true);
                        break;
                }
            }
        }
    }

    @Override
    public boolean onStartJob(JobParameters params) {
        // A job whose id no longer matches the current option is dropped, and returning false
        // tells the scheduler that no work is pending.
        if (params == null || !WallpaperOptionUtils.matchesWallpaperOption(this, params.getJobId())) {
            AppLog.debug(LogTag.WallpaperSlideshow,
                    "Not the current wallpaper option. Current: " + WallpaperOptionUtils.getWallpaperOption(this)
                            + ", Request: " + (params == null ? "null" : params.getJobId()));
            return false;
        }

        // Returning true keeps the job open until the task calls jobFinished in finishJob.
        task = new WallpaperTask(params);
        task.execute();

        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        if (task != null) {
            // cancel(false) does not interrupt the thread. doInBackground checks isCancelled
            // before and after its pause and skips applying once it is set.
            task.cancel(false);
        }

        // The job reschedules itself here and returns false, so the scheduler does not retry it on
        // its own.
        scheduleForCurrentOption(this, false);
        return false;
    }


    private class WallpaperTask extends AsyncTask<Void, Void, Void> {

        private JobParameters params;

        WallpaperTask(JobParameters params) {
            this.params = params;
        }

        /**
         * Each purchased wallpaper becomes a type -1 item keyed by its SKU, and null entries are
         * skipped.
         */
        private List loadPurchasedItems() {
            List pItems = new ArrayList();

            WallpaperLoader wpLoader = new WallpaperLoader(WallpaperSlideshowJobService.this);
            List<Wallpaper2> purchased = wpLoader.queryWallpapers();
            for (Wallpaper2 wp : purchased) {
                if (wp != null)
                    pItems.add(new WallpaperItem(wp));
            }

            return pItems;
        }

        private List loadLocalList() {
            final List pItems = new ArrayList();

            PackageManager packageManager = getPackageManager();
            // The list is read only when the app package holds this permission, 0 being
            // PERMISSION_GRANTED; otherwise an empty list is returned.
            final boolean isLockScreenSubscribed = packageManager.checkPermission(
                    "com.teltario.keyguard.permission.LOCKSCREEN_SETTINGS_OPEN_WALLPAPER",
                    ThemeAppActivity.class.getPackage().getName()) == 0;

            if (!isLockScreenSubscribed) {
                return pItems;
            }


            Cursor query = null;
            String data = "";
            try {
                query = getContentResolver().query(localListUri, null, null, null, null);
                // Only the first column of the first row is read. A null cursor, an empty result
                // or a failing query leaves data empty.
                if (query != null && query.moveToFirst()) {
                    data = query.getString(0);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                FileUtils.closeQuietly(query);
            }

            AppLog.debug(LogTag.WallpaperSlideshow, "my local list content : " + data);

            if (!TextUtils.isEmpty(data)) {
                try {
                    JSONArray dataArr = new JSONArray(data);
                    // The array is walked from last to first, so items come out reversed, but
                    // fromJsonAt stores each item's original array position for resolveUri.
                    // Records that fail to parse are skipped.
                    for (int i = dataArr.length() - 1; i >= 0; i--) {
                        final JSONObject object = dataArr.getJSONObject(i);
                        final WallpaperItem item = WallpaperItem.fromJsonAt(object, i);
                        if (item != null) {
                            pItems.add(item);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            AppLog.debug(LogTag.WallpaperSlideshow, "my local list count: " + pItems.size());
            return pItems;
        }

        private List loadSavedItems() {
            // History records are parsed back into items and sorted newest applied first; records
            // that fail to parse are dropped.
            Set<String> itemSet = ThemePreferences.getDailyWallpaperHistory(WallpaperSlideshowJobService.this);
            List items = new ArrayList();
            for (String item : itemSet) {
                WallpaperItem i = WallpaperItem.fromJson(item);
                if (i != null)
                    items.add(i);
            }

            Collections.sort(items, new AppliedTimeComparator());
            return items;
        }

        private Uri pickNextWallpaper() {
            Uri uri = null;
            List pItems = loadPurchasedItems();
            List lItems = loadLocalList();
            List finalList = new ArrayList();

            // Local items equal to a purchased one are removed first, so a type-3 local record
            // with a purchased SKU appears only once, as the purchased item.
            lItems.removeAll(pItems);

            finalList.addAll(pItems);
            finalList.addAll(lItems);

            List savedList = loadSavedItems();

            WallpaperItem next = null;
            // A single candidate is used even if it was just applied. With no candidates nothing
            // is picked and null is returned.
            if (finalList.size() == 1) {
                next = (WallpaperItem) finalList.get(0);
            } else if (finalList.size() > 1) {
                // History is walked newest first, and each used item is removed from the
                // candidates until one remains. For example, candidates A, B, C with history B
                // then A leave only C; with history B alone, either A or C is picked.
                for (int i = 0, size = savedList.size(); i < size; i++) {
                    // exclude last used.
                    if (finalList.size() <= 1) break;

                    WallpaperItem item = (WallpaperItem) savedList.get(i);
                    finalList.remove(item);
                }
                // Math.random is below 1, so the index falls in 0 to size - 1.
                int rand_index = (int) (Math.random() * finalList.size());
                next = (WallpaperItem) finalList.get(rand_index);
            }

            if (next != null) {
                // History is updated before the URI is resolved, so a pick is recorded even if it
                // resolves to null.
                recordApplied(savedList, next);
                uri = next.resolveUri(WallpaperSlideshowJobService.this);
            }
            return uri;
        }

        private void recordApplied(List savedList, WallpaperItem applied) {
            if (savedList != null && applied != null) {
                // The chosen item moves to the front with a fresh time and replaces any equal
                // older record, so the list stays newest first.
                applied.appliedTime = System.currentTimeMillis();

                savedList.remove(applied);
                savedList.add(0, applied);

                // trim the history once it grows past 90 items
                final int maxSize = 90;
                // The newest record sits at index 0, so trimming the tail drops the oldest
                // records.
                if (savedList.size() > maxSize) {
                    savedList.removeAll(savedList.subList(maxSize, savedList.size()));
                }

                // The history is stored as a set of JSON strings, and its order is restored on
                // load by sorting on appliedTime.
                Set savedSet = new HashSet();

                for (int i = 0, size = savedList.size(); i < size; i++) {
                    savedSet.add(((WallpaperItem) savedList.get(i)).toJson());
                }

                ThemePreferences.setDailyWallpaperHistory(WallpaperSlideshowJobService.this, savedSet);
            }
        }

        private List buildTimeSlots(File module, ResourceReader rInstance, String currentLivingPackage) {
            final List timeSlots = new ArrayList();
            if (rInstance == null || TextUtils.isEmpty(currentLivingPackage)) return timeSlots;

            // Index i of the matched names lines up with timeKeys[i]. Slots with no matching image
            // entry are skipped.
            final String[] livingZipEntryNames = matchLivingKeys(module);
            for (int i = livingZipEntryNames.length - 1; i >= 0; i--) {
                if (!TextUtils.isEmpty(livingZipEntryNames[i])) {
                    try {
                        final String timeSlot = rInstance.getStringOrDefault(timeKeys[i], "");
                        // A value such as 18:30 gives hour 18 and minute 30. A value without two
                        // numeric parts throws, and that slot is skipped.
                        final String[] time = timeSlot.split(":");

                        final SlideshowEntry entry = new SlideshowEntry();
                        entry.path = livingZipEntryNames[i];
                        // The part after the last slash becomes the name of the extracted copy.
                        entry.name = entry.path.substring(entry.path.lastIndexOf("/") + 1);
                        // The calendar starts at the current moment, so the slot keeps today's
                        // date and only hour, minute and second are replaced.
                        entry.time.set(Calendar.HOUR_OF_DAY, Integer.valueOf(time[0]));
                        entry.time.set(Calendar.MINUTE, Integer.valueOf(time[1]));
                        entry.time.set(Calendar.SECOND, 0);
                        timeSlots.add(entry);
                    } catch (Exception e) {
                        // skip entries whose time slot value is invalid.
                    }
                }
            }

            return timeSlots;
        }

        private Uri applyLivingWallpaper() {
            Uri uri = null;
            // Returns null when there is no active living theme with a living module, no module
            // file, or no usable time slot.
            String currentLivingPackage = ThemePreferences.getActiveLivingThemePkgName(WallpaperSlideshowJobService.this);
            ThemePack info = ThemePacks.loadThemeInfo(getApplicationContext(), currentLivingPackage);
            if (info == null || !info.hasLivingModule()) {
                return uri;
            }

            ThemeLoader loader = new ThemeLoader(WallpaperSlideshowJobService.this);

            File moduleFile = loader.getModuleFile(currentLivingPackage,
                    ThemePacks.getInstalledVersion(WallpaperSlideshowJobService.this, currentLivingPackage),
                    "com.teltario.living");
            if (moduleFile == null) return uri;

            ResourceReader rInstance = loader.loadModule("com.teltario.living");
            List timeSlots = buildTimeSlots(moduleFile, rInstance, currentLivingPackage);
            if (timeSlots.size() == 0) return uri;

            SlideshowEntry current = null;
            SlideshowEntry next = null;
            // A single slot serves as both the current and the next slot.
            if (timeSlots.size() == 1) {
                current = (SlideshowEntry) timeSlots.get(0);
                next = current;
            } else {
                // The current moment is added as a marker and the list is sorted by time, so the
                // slots on either side of the marker, wrapping around, are the current and next
                // slots. With slots 06:00, 12:00, 18:00 and 22:00 at 14:00, the marker lands at
                // index 2 of 5, giving current (5+2-1)%5 = 1 (12:00) and next 3 (18:00). At 05:00
                // the marker is at index 0, so current wraps to 22:00.
                SlideshowEntry now = new SlideshowEntry();
                timeSlots.add(now);
                Collections.sort(timeSlots, new TimeComparator());

                int index = timeSlots.indexOf(now);
                current = (SlideshowEntry) timeSlots.get((timeSlots.size() + index - 1) % (timeSlots.size()));
                next = (SlideshowEntry) timeSlots.get((index + 1) % (timeSlots.size()));
            }

            // extract file
            File internalFile = FileUtils.getSharedFile(WallpaperSlideshowJobService.this, currentLivingPackage + "_" + current.name);
            ApkUtils.extractEntryToFile(WallpaperSlideshowJobService.this, moduleFile, current.path, internalFile);
            if (internalFile.exists()) {
                uri = FileProvider.getUriForFile(WallpaperSlideshowJobService.this,
                        ThemeAppActivity.class.getPackage().getName(),
                        internalFile);
            }

            // The next time is stored even when extraction failed, so getSlotTime can schedule job
            // 4 for the next slot's hour and minute.
            ThemePreferences.setLivingWallpaperNextChangingTime(WallpaperSlideshowJobService.this, next.time);

            return uri;
        }

        /**
         * For each archive entry, the first key contained in its path wins. A later entry
         * containing the same key replaces an earlier one, and keys with no match stay null.
         */
        private String[] matchLivingKeys(File theme) {
            String[] names = new String[livingKeys.length];
            Arrays.fill(names, null);

            if (theme == null) return names;

            String prefix = "";
            List<String> allEntries = ApkUtils.listEntries(theme, prefix);
            for (String entry : allEntries) {
                for (int i = 0; i < livingKeys.length; i++) {
                    if (entry.contains(livingKeys[i])) {
                        names[i] = entry;
                        break;
                    }
                }
            }

            return names;
        }

        @Override
        protected Void doInBackground(Void... params) {
            if (this.params == null) {
                AppLog.debug(LogTag.WallpaperSlideshow, "params is null, skip applying");
                return null;
            }

            Uri uri = null;
            int location = 0;
            if (!isCancelled()) {
                switch (this.params.getJobId()) {
                    // daily rotation job
                    case 3:
                        // With auto update off, the task cancels itself, which skips applying and
                        // routes completion through onCancelled.
                        if (WallpaperOptionUtils.isAutoUpdateEnabled(WallpaperSlideshowJobService.this)) {
                            uri = pickNextWallpaper();
                            // The daily pick targets only the lock screen, while the living slot
                            // passes both flags.
                            location = WallpaperManager.FLAG_LOCK;
                        } else {
                            cancel(true);
                        }
                        break;

                    // living wallpaper time slot job
                    case 4:
                        uri = applyLivingWallpaper();
                        location = WallpaperManager.FLAG_SYSTEM | WallpaperManager.FLAG_LOCK;
                        break;
                }
            }

            if (uri != null && !isCancelled()) {
                InputStream lockStream = null;
                InputStream wpStream = null;
                try {
                    // delay 1.5s
                    Thread.sleep(1500);

                    // Cancellation is checked again after the 1.5 second pause, so a stop during
                    // the wait applies nothing.
                    if (!isCancelled()) {
                        // lock screen
                        lockStream = getContentResolver().openInputStream(uri);
                        // A separate stream is opened for each target because reading the image
                        // advances the stream. The computed location is passed with both calls.
                        WallpaperHelper.setStreamProtected(WallpaperSlideshowJobService.this, lockStream, WallpaperManager.FLAG_LOCK, location);

                        // wallpaper
                        wpStream = getContentResolver().openInputStream(uri);
                        WallpaperHelper.setStreamProtected(WallpaperSlideshowJobService.this, wpStream, WallpaperManager.FLAG_SYSTEM, location);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    FileUtils.closeQuietly(wpStream);
                    FileUtils.closeQuietly(lockStream);
                }
            }

            AppLog.debug(LogTag.WallpaperSlideshow,
                    "jobId : " + this.params.getJobId() + ", "
                            + (isCancelled() ? "cancelled" : "Uri : " + uri));

            return null;
        }

        /**
         * Runs on the main thread from both onPostExecute and onCancelled, so every finished or
         * cancelled run schedules the next one for the current option before releasing the job
         * without retry.
         */
        protected void finishJob(Void aVoid) {
            // Schedule next wallpaper before finish job
            scheduleForCurrentOption(WallpaperSlideshowJobService.this, false);
            jobFinished(this.params, false);
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            finishJob(aVoid);
        }

        @Override
        protected void onCancelled(Void aVoid) {
            finishJob(aVoid);
        }

        /**
         * Orders items newest applied first: a larger appliedTime sorts earlier.
         */
        private class AppliedTimeComparator implements Comparator<WallpaperItem> {

            public int compareByAppliedTime(WallpaperItem a, WallpaperItem b) {
                if (a.appliedTime == b.appliedTime) {
                    return 0;
                } else if (a.appliedTime > b.appliedTime) {
                    return -1;
                } else {
                    return 1;
                }
            }

            @Override
            public int compare(WallpaperItem a, WallpaperItem b) {
                return compareByAppliedTime(a, b);
            }
        }

        /**
         * A new entry's time is the current moment in the default timezone, which the marker in
         * applyLivingWallpaper relies on.
         */
        private class SlideshowEntry {
            String path;
            String name;
            Calendar time;

            SlideshowEntry() {
                this.time = new GregorianCalendar(TimeZone.getDefault());
            }
        }

        /**
         * Orders entries by ascending time.
         */
        private class TimeComparator implements Comparator<SlideshowEntry>{

            public int compareByTime(SlideshowEntry a, SlideshowEntry b) {
                if (a.time.equals(b.time)) {
                    return 0;
                } else if (a.time.before(b.time)) {
                    return -1;
                } else {
                    return 1;
                }
            }

            @Override
            public int compare(SlideshowEntry a, SlideshowEntry b) {
                return compareByTime(a, b);
            }
        }
    }
}
