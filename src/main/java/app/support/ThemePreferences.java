/*
 * Static helpers that read and write theme-related flags and values, mostly in the private
 * "theme_share_pref_key" SharedPreferences file. Cleanup routines remove DIY, theme-list and
 * notification keys or delete whole preference files. Most methods accept a null Context and then
 * return a default (null, false or an empty set) or do nothing; nextDiyThemeCount and
 * clearNotificationKeys need a non-null Context. Every write uses apply().
 */
package app.support;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.teltario.themeapp.R;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.Set;
import java.util.TimeZone;

public abstract class ThemePreferences {

	public static String getActiveLivingThemePkgName(Context context) {
		return context != null ? getThemePrefs(context).getString("active_living_theme_pkg_name", null) : null;
	}

	public static Set getDailyWallpaperHistory(Context context) {
		// The returned set comes straight from getStringSet and should not be changed in place;
		// callers that edit it should work on a copy and store that copy with
		// setDailyWallpaperHistory.
		return context != null ? getThemePrefs(context).getStringSet("daily_wallpaper_history", new HashSet<>()) : new HashSet<String>();
	}

	public static Calendar getLivingWallpaperNextChangingTime(Context context) {
		if (context == null)
			return null;
		try {
			// Parses the "hour:minute" text written by setLivingWallpaperNextChangingTime into
			// today's date in the default time zone, setting Calendar fields 11 (HOUR_OF_DAY) and
			// 12 (MINUTE); for example "7:30" gives today at 07:30 with the current seconds kept,
			// and the split must produce exactly two parts.
			String value = getThemePrefs(context).getString("living_wallpaper_next_changing_time", null);
			if (!TextUtils.isEmpty(value)) {
				String[] split = value.split(":");
				if (split.length == 2) {
					Calendar gregorianCalendar = new GregorianCalendar(TimeZone.getDefault());
					gregorianCalendar.set(11, Integer.valueOf(split[0]));
					gregorianCalendar.set(12, Integer.valueOf(split[1]));
					return gregorianCalendar;
				}
			}
		} catch (Exception e) {
			// A malformed stored value is treated as not set.
		}
		return null;
	}

	private static SharedPreferences getThemePrefs(Context context) {
			return context.getSharedPreferences("theme_share_pref_key", Context.MODE_PRIVATE);
	}

	public static boolean isDatabaseDowngraded(Context context) {
		return context != null && getThemePrefs(context).getBoolean("database_downgraded", false);
	}

	public static boolean isGdprAgreedForever(Context context) {
		return context != null && getThemePrefs(context).getBoolean("gdpr_agree_forever", false);
	}

	public static boolean shouldShowMixedThemeTips(Context context) {
		return context != null && getThemePrefs(context).getBoolean("show_mixed_theme_tips", false);
	}

	public static boolean isThemeAppActivityLaunched(Context context) {
		return context != null && getThemePrefs(context).getBoolean("theme_app_activity_launched", false);
	}

	public static void setThemeAppActivityLaunched(Context context) {
		if (context != null) {
			getThemePrefs(context).edit().putBoolean("theme_app_activity_launched", true).apply();
		}
	}

	public static void setActiveLivingThemePkgName(Context context, String pkgName) {
		if (context != null) {
			getThemePrefs(context).edit().putString("active_living_theme_pkg_name", pkgName).apply();
		}
	}

	public static void setDailyWallpaperHistory(Context context, Set set) {
		if (context != null && set != null) {
			getThemePrefs(context).edit().putStringSet("daily_wallpaper_history", set).apply();
		}
	}

	public static void setLivingWallpaperNextChangingTime(Context context, Calendar calendar) {
		if (context != null) {
			// Hour and minute are stored without zero padding, so 7:05 becomes "7:5", which the
			// getter still parses; a null calendar stores null, which putString treats as removing
			// the key.
			getThemePrefs(context).edit().putString("living_wallpaper_next_changing_time",
					calendar != null ? String.format("%d:%d", calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE)) :
							null).apply();
		}
	}

	/** DIY editor tips: 01 is the crop tip, 02 the preview tip; each shows until dismissed once. */
	public static boolean isCropTipShown(Context context) {
		return context != null && getThemePrefs(context).getBoolean("diy_tutorial_01_dismissed_key", false);
	}

	public static boolean isPreviewTipShown(Context context) {
		return context != null && getThemePrefs(context).getBoolean("diy_tutorial_02_dismissed_key", false);
	}

	/** Type 0 is the crop tip, any other the preview tip. */
	public static void setDiyTipShown(Context context, int type) {
		if (context != null)
			getThemePrefs(context).edit().putBoolean(type == 0 ? "diy_tutorial_01_dismissed_key" : "diy_tutorial_02_dismissed_key", true).apply();
	}

	/** Counts the themes made in the DIY editor and returns the new count, which names the next one. */
	public static int nextDiyThemeCount(Context context) {
		// Reads and then writes the count as two steps; with nothing stored, the first call
		// returns and stores 1, the next one 2.
		int count = getThemePrefs(context).getInt("diy_theme_count_key", 0) + 1;
		getThemePrefs(context).edit().putInt("diy_theme_count_key", count).apply();
		return count;
	}

	public static void clearDiyPreferences(Context context) {
		if (context != null) {
			// Deletes the whole "preference_diy_applied_theme" file and removes the five DIY keys
			// from the main file, so both tips show again and the theme count restarts at 1.
			context.deleteSharedPreferences("preference_diy_applied_theme");
			getThemePrefs(context).edit().
					remove("diy_tutorial_01_dismissed_key").
					remove("diy_tutorial_02_dismissed_key").
					remove("diy_theme_count_key").
					remove("diy_persisted_author_key").
					remove("diy_apply_now_key").
					apply();
		}
	}

	public static void clearPermissionExplainDialog(Context context) {
		if (context != null)
			context.getSharedPreferences("preference_permission_explain_dialog", Context.MODE_PRIVATE).edit().
					remove("first.launch.permission").apply();
	}

	public static void deleteThirdPartyManagerPrefs(Context context) {
		if (context != null) {
			context.deleteSharedPreferences("preferences_theme_third_party_manager");
		}
	}

	public static void deleteVersionCodePrefs(Context context) {
		if (context != null) {
			context.deleteSharedPreferences("versionCodePreferences");
		}
	}

	public static void deleteThemeListCountPrefs(Context context) {
		if (context != null) {
			context.deleteSharedPreferences("preference_themelist_count");
		}
	}

	public static void clearThemeListNewFlags(Context context) {
		if (context != null) {
			// Clears the three new-item flags in the main file, then deletes the separate "has
			// new" preference file.
			getThemePrefs(context).edit().remove("new_paid_theme_item_key").
					remove("new_free_theme_item_key").
					remove("new_store_theme_item_key").apply();
			context.deleteSharedPreferences("preference_themelist_has_new");
		}
	}

	public static void clearNotificationKeys(Context context) {
		// Works on the app's default SharedPreferences, with keys taken from string resources
		// rather than the theme file.
		PreferenceManager.getDefaultSharedPreferences(context).edit().
				remove(context.getString(R.string.key_show_new_theme_notification))
				.
						remove(context.getString(R.string.key_show_inactivity_notification)).apply();
	}

	public static void setDatabaseDowngraded(Context context, boolean flag) {
		if (context != null) {
			getThemePrefs(context).edit().putBoolean("database_downgraded", flag).apply();
		}
	}

	public static void setGdprAgreedForever(Context context, boolean flag) {
		if (context != null) {
			getThemePrefs(context).edit().putBoolean("gdpr_agree_forever", flag).apply();
		}
	}

	public static void setShowMixedThemeTips(Context context) {
		if (context != null) {
			getThemePrefs(context).edit().putBoolean("show_mixed_theme_tips", true).apply();
		}
	}


}
