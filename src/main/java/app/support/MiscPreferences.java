/*
 * Stores a few app-wide values (auto-update check time and skipped version, first-launch time and
 * flag, reminder notification times, a language download mode) in the private "preferences_misc"
 * SharedPreferences file. The file is opened lazily on first use through PreferencesSupplier. If
 * the Context given to the constructor was null, every getter returns its default and every setter
 * does nothing. Writes use apply(), so they complete asynchronously and report no failure.
 */
package app.support;

import android.content.Context;
import android.content.SharedPreferences;

import kotlin.Lazy;
import kotlin.LazyKt;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class MiscPreferences {
  public static final Companion Companion = new Companion(null);
  /**
   * Kotlin's default lazy is synchronized, so the first getValue() runs PreferencesSupplier.invoke
   * once even when several threads call it at the same moment, and later calls reuse that result.
   */
  private final Lazy preferencesLazy;

  public MiscPreferences(Context context) {
    preferencesLazy = LazyKt.lazy(new PreferencesSupplier(context));
  }

  /**
   * Returns null when the supplied Context was null; every caller below checks for that before
   * using it.
   */
  private final SharedPreferences getPreferences() {
    return (SharedPreferences) preferencesLazy.getValue();
  }

  public final long getAutoUpdateCheckTime() {
    SharedPreferences sharedPreferences = getPreferences();

    // 0 means no time recorded, both when the key is missing and when no preferences are
    // available.
    return sharedPreferences != null ?
        sharedPreferences.getLong("wallpaper_channel_auto_update_check_time", 0) : 0;
  }

  public final String getAutoUpdateSkipVersion() {
    SharedPreferences sharedPreferences = getPreferences();

    // Starts from "" and keeps it when the preferences, or the stored value, are missing, so this
    // getter never returns null.
    String skipVersion = "";
    if (sharedPreferences != null) {
      String value = sharedPreferences.getString("wallpaper_channel_auto_update_skip_version", "");
      if (value != null) {
        skipVersion = value;
      }
    }
    return skipVersion;
  }

  public final long getFirstLaunchTime() {
    SharedPreferences sharedPreferences = getPreferences();

    return sharedPreferences != null ?
        sharedPreferences.getLong("first_launch_time", 0) : 0;
  }

  public final long getReminderNotificationShownTime() {
    SharedPreferences sharedPreferences = getPreferences();

    return sharedPreferences != null ?
        sharedPreferences.getLong("reminder_notification_shown_time", 0) : 0;
  }

  public final String getRequireLanguageModeDownload() {
    SharedPreferences sharedPreferences = getPreferences();

    // Unlike the skipped-version getter, this one returns null rather than "" when no preferences
    // are available.
    return sharedPreferences != null ?
        sharedPreferences.getString("require_language_mode_download", "") : null;
  }

  public final boolean isBelneRexFirstLaunch() {
    SharedPreferences sharedPreferences = getPreferences();

    // Reads true while the key is unset, so a fresh install counts as a first launch, but reads
    // false when no preferences exist.
    return sharedPreferences != null ? sharedPreferences.getBoolean("wallpaper_channel_first_launch", true) : false;
  }

  public final void setAutoUpdateCheckTime(long time) {
    SharedPreferences sharedPreferences = getPreferences();

    // Each setter follows the same pattern: open an editor, put one key, then apply(); when the
    // preferences are null the value is silently dropped.
    SharedPreferences.Editor editor;
    if (sharedPreferences != null) {
      editor = sharedPreferences.edit();
    }
    else {
      editor = null;
    }

    if (editor != null) {
      SharedPreferences.Editor editor2 = editor.putLong("wallpaper_channel_auto_update_check_time", time);
      if (editor2 != null) {
        editor2.apply();
      }
    }
  }

  public final void setAutoUpdateSkipVersion(String version) {
    SharedPreferences sharedPreferences = getPreferences();

    SharedPreferences.Editor editor;
    if (sharedPreferences != null) {
      editor = sharedPreferences.edit();
    }
    else {
      editor = null;
    }

    if (editor != null) {
      SharedPreferences.Editor editor2 = editor.putString("wallpaper_channel_auto_update_skip_version", version);
      if (editor2 != null) {
        editor2.apply();
      }
    }
  }

  public final void setBelneRexFirstLaunch(boolean firstLaunch) {
    SharedPreferences sharedPreferences = getPreferences();

    SharedPreferences.Editor editor;
    if (sharedPreferences != null) {
      editor = sharedPreferences.edit();
    }
    else {
      editor = null;
    }

    if (editor != null) {
      SharedPreferences.Editor editor2 = editor.putBoolean("wallpaper_channel_first_launch", firstLaunch);
      if (editor2 != null) {
        editor2.apply();
      }
    }
  }


  public final void setFirstLaunchTime(long time) {
    SharedPreferences sharedPreferences = getPreferences();

    SharedPreferences.Editor editor;
    if (sharedPreferences != null) {
      editor = sharedPreferences.edit();
    }
    else  {
      editor = null;
    }

    if (editor != null) {
      SharedPreferences.Editor editor2 = editor.putLong("first_launch_time", time);
      if (editor2 != null) {
        editor2.apply();
      }
    }
  }

  public final void setReminderNotificationCheckTime(long time) {
    SharedPreferences sharedPreferences = getPreferences();

    SharedPreferences.Editor editor;
    if (sharedPreferences != null) {
      editor = sharedPreferences.edit();
    }
    else {
      editor = null;
    }

    if (editor != null) {
      SharedPreferences.Editor editor2 = editor.putLong("reminder_notification_check_time", time);
      if (editor2 != null) {
        editor2.apply();
      }
    }
  }

  public final void setReminderNotificationShownTime(long time) {
    SharedPreferences sharedPreferences = getPreferences();

    SharedPreferences.Editor editor;
    if (sharedPreferences != null) {
      editor = sharedPreferences.edit();
    }
    else {
      editor = null;
    }

    if (editor != null) {
      SharedPreferences.Editor editor2 = editor.putLong("reminder_notification_shown_time", time);
      if (editor2 != null) {
        editor2.apply();
      }
    }
  }

  public final void setRequireLanguageModeDownload(String mode) {
    SharedPreferences sharedPreferences = getPreferences();

    SharedPreferences.Editor editor;
    if (sharedPreferences != null) {
      editor = sharedPreferences.edit();
    }
    else {
      editor = null;
    }

    if (editor != null) {
      SharedPreferences.Editor editor2 = editor.putString("require_language_mode_download", mode);
      if (editor2 != null) {
        editor2.apply();
      }
    }
  }

  public static final class Companion {

    private Companion() {
    }

    public Companion(DefaultConstructorMarker defaultConstructorMarker) {
      this();
    }
  }
}
