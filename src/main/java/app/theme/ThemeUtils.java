/*
 * Resolves colors from the current context theme, tints drawables, and applies a theme pack's
 * sound and color modules. applySounds reads each sound from the pack's sound module and passes it
 * to SoundSetter. applyThemeColors reads seed, accent, style, overlay and night settings from the
 * pack's settings module and sends them through a ThemeServiceConnection, whose callback reports
 * whether the service applied them.
 */
package app.theme;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.teltario.themeapp.R;

import java.io.File;
import java.io.InputStream;

import asus.theme.ResourceReader;
import asus.theme.ThemeLoader;
import res.ColorResolver;
import res.drawable.InsetsHelper;
import app.support.ColorUtil;
import app.support.FileUtils;
import app.support.AppLog;
import app.support.SoundSetter;

public abstract class ThemeUtils {
    public static int accentColor(Context context) {
        return resolveThemeAttrColor(context, android.R.attr.colorAccent);
    }

    public static int backgroundColor(Context context) {
        return resolveThemeAttrColor(context, android.R.attr.windowBackground);
    }

    /**
     * Alpha 128 is applied to the resolved accent color, giving a half-transparent accent.
     */
    public static int translucentAccentColor(Context context) {
        return ColorUtil.withAlpha(accentColor(context), 128);
    }

    /**
     * Resolves the attribute in the style that InsetsHelper picks for this context rather than in
     * the context theme; a null context gives 0.
     */
    public static int bottomNavigationColor(Context context) {
        if (context != null) {
            return ColorResolver.resolveColor(
                    context,
                    InsetsHelper.getBottomNavigationStyle(context),
                    R.attr.asusresxBottomNavigationBackgroundColor
            );
        } else {
            return 0;
        }
    }

    public static int primaryTextColor(Context context) {
        return resolveThemeAttrColor(context, android.R.attr.textColorPrimary);
    }

    public static int secondaryTextColor(Context context) {
        return resolveThemeAttrColor(context, android.R.attr.textColorSecondary);
    }

    /**
     * With resolveRefs true, chains of attribute references are followed. A literal color leaves
     * resourceId 0 and its ARGB value in data, while a color resource is loaded through
     * ContextCompat.getColor. A null context gives 0, fully transparent black.
     */
    public static int resolveThemeAttrColor(Context context, int attr) {
        if (context != null) {
            Resources.Theme theme = context.getTheme();
            TypedValue typedValue = new TypedValue();
            theme.resolveAttribute(attr, typedValue, true);
            int resId = typedValue.resourceId;
            if (resId == 0) {
                return typedValue.data;
            }

            return ContextCompat.getColor(context, resId);
        } else {
            return 0;
        }
    }

    public static void applySounds(Context context, String themePackName, String modulePath) {
        ThemeLoader loader = new ThemeLoader(context);
        ResourceReader resourceReader;
        // An empty pack name or module path skips loading, and so does a missing sound module
        // file; in each of these cases the reader stays null.
        if (!TextUtils.isEmpty(themePackName) && !TextUtils.isEmpty(modulePath)) {
            File apppFile =
                    loader.getModuleFile(themePackName, modulePath, "com.teltario.sound");
            if (apppFile == null) {
                resourceReader = null;
            } else {
                // loadModule is given only the module name and runs on the same loader right after
                // getModuleFile has found the file.
                resourceReader = loader.loadModule("com.teltario.sound");
            }
        } else {
            resourceReader = null;
        }

        if (resourceReader == null) {
            // Without a sound module, each of the seven type and resource pairs below is set with
            // default false and a null stream.
            AppLog.debug(AppLog.LogTag.Apply, "Don't get sounds of " + themePackName);
            SoundSetter.setSound(
                    context, false, null, 1, themePackName, "asus_sound_ringtone");
            SoundSetter.setSound(
                    context, false, null, 4, themePackName, "asus_sound_alarm");
            SoundSetter.setSound(
                    context, false, null, 2, themePackName, "asus_sound_notification");
            SoundSetter.setSound(
                    context, false, null, 3, themePackName, "asus_sound_lock");
            SoundSetter.setSound(
                    context, false, null, 5, themePackName, "asus_sound_unlock");
            SoundSetter.setSound(
                    context, false, null, 7, themePackName, "asus_sound_charging");
            SoundSetter.setSound(
                    context, false, null, 9, themePackName, "asus_sound_charging");
        } else {
            // A true device-default flag means no stream is opened and the flag is passed to
            // SoundSetter instead; an absent flag reads as false.
            boolean isRingtoneDefault =
                    resourceReader.getBoolean("asus_sound_ringtone_device_default", false);
            InputStream ringtone =
                    isRingtoneDefault ? null : resourceReader.openRawResource("asus_sound_ringtone");

            boolean isAlarmDefault =
                    resourceReader.getBoolean("asus_sound_alarm_device_default", false);
            InputStream alarm =
                    isAlarmDefault ? null : resourceReader.openRawResource("asus_sound_alarm");

            boolean isNotificationDefault =
                    resourceReader.getBoolean("asus_sound_notification_device_default", false);
            InputStream notification =
                    isNotificationDefault ? null :
                            resourceReader.openRawResource("asus_sound_notification");

            boolean isLockDefault =
                    resourceReader.getBoolean("asus_sound_lock_device_default", false);
            InputStream lock = isLockDefault ? null : resourceReader.openRawResource("asus_sound_lock");

            boolean isUnlockDefault =
                    resourceReader.getBoolean("asus_sound_unlock_device_default", false);
            InputStream unlock =
                    isUnlockDefault ? null : resourceReader.openRawResource("asus_sound_unlock");

            boolean isChargingDefault =
                    resourceReader.getBoolean("asus_sound_charging_device_default", false);
            InputStream charging =
                    isChargingDefault ? null :
                            resourceReader.openRawResource("asus_sound_charging");
            // The charging sound is also set for sound type 9, from a stream of its own
            InputStream secondCharging =
                    isChargingDefault ? null :
                            resourceReader.openRawResource("asus_sound_charging");

            // All streams are opened before the first setSound; if one call throws, the remaining
            // ones are skipped and the error is logged.
            try {
                SoundSetter.setSound(
                        context, isRingtoneDefault, ringtone, 1, themePackName,
                        "asus_sound_ringtone");
                SoundSetter.setSound(
                        context, isAlarmDefault, alarm, 4, themePackName,
                        "asus_sound_alarm");
                SoundSetter.setSound(
                        context, isNotificationDefault, notification, 2, themePackName,
                        "asus_sound_notification");
                SoundSetter.setSound(
                        context, isLockDefault, lock, 3, themePackName,
                        "asus_sound_lock");
                SoundSetter.setSound(
                        context, isUnlockDefault, unlock, 5, themePackName,
                        "asus_sound_unlock");
                SoundSetter.setSound(
                        context, isChargingDefault, charging, 7, themePackName,
                        "asus_sound_charging");
                SoundSetter.setSound(
                        context, isChargingDefault, secondCharging, 9, themePackName,
                        "asus_sound_charging");
            } catch (Exception e) {
                AppLog.error(AppLog.LogTag.Apply, "Fail to set sound. " + e.getMessage());
            } finally {
                // Each stream, null or not, goes to closeQuietly whether or not a setSound call
                // threw.
                FileUtils.closeQuietly(ringtone);
                FileUtils.closeQuietly(alarm);
                FileUtils.closeQuietly(notification);
                FileUtils.closeQuietly(lock);
                FileUtils.closeQuietly(unlock);
                FileUtils.closeQuietly(charging);
                FileUtils.closeQuietly(secondCharging);
            }
        }
    }

    public static void applyThemeColors(Context context, String themePackName, String modulePath,
                                        int nightMode, kotlin.jvm.functions.Function1 callback) {
        // Returns without calling the callback when the context is null or the pack name is empty.
        if (context == null || TextUtils.isEmpty(themePackName)) {
            return;
        }

        ThemeLoader loader = new ThemeLoader(context);
        File zip = loader.getModuleFile(themePackName, modulePath, "com.android.settings");

        // These zero defaults are what the service receives when the settings module or its
        // resources cannot be loaded; isNight then stays false even for nightMode 2.
        int primaryColor = 0;
        int lightAccentColor = 0;
        int darkAccentColor = 0;
        int overlay = 0;
        String colorStyle = "";
        boolean isNight = false;
        if (zip == null) {
            AppLog.warn(AppLog.LogTag.Apply, "Fail to get the zip file of " + themePackName);
        } else {
            ResourceReader resourceReader = loader.loadModule("com.android.settings");
            if (resourceReader == null) {
                AppLog.warn(AppLog.LogTag.Apply, "Resources of " + themePackName + " is null.");
            } else {
                primaryColor = resourceReader.getColor("asus_settings_seed_color", 0);
                // A seed color of exactly 0 counts as missing: seed 0 with theme color 0xFF3366CC
                // gives 0xFF3366CC.
                if (primaryColor == 0) {
                    primaryColor = resourceReader.getColor("asus_settings_theme_color", 0);
                }

                lightAccentColor = resourceReader.getColor("asus_settings_light_accent_color", 0);
                darkAccentColor = resourceReader.getColor("asus_settings_dark_accent_color", 0);
                colorStyle = resourceReader.getStringOrDefault("asus_settings_color_style", "");
                overlay = resourceReader.getInteger("asus_settings_system_theme_overlay", 0);
                // 1 forces day, 2 forces night, anything else follows the theme's status bar
                if (1 != nightMode) {
                    if (2 == nightMode) {
                        isNight = true;
                    } else {
                        // Example: nightMode 0 with the light status bar flag false gives night
                        // true; an absent flag reads as true, giving day.
                        isNight = !resourceReader.getBoolean("asus_settings_light_status_bar", true);
                    }
                }
            }
        }

        // When the service is unavailable the callback gets false directly, with no null check,
        // whereas applyTheme accepts a null callback.
        if (ThemeServiceConnection.companion.isThemeServiceAvailable(context)) {
            ThemeServiceConnection connection = new ThemeServiceConnection(context);
            connection.applyTheme(
                    primaryColor,
                    colorStyle,
                    lightAccentColor,
                    darkAccentColor,
                    overlay,
                    isNight,
                    callback
            );
        } else {
            callback.invoke(Boolean.FALSE);
        }
    }

    public static Drawable tintDrawable(@Nullable Drawable drawable, int color) {
        if (drawable != null) {
            // wrap may return a different Drawable, so the tint is set on the wrapped one and that
            // one is returned; ColorStateList.valueOf applies one color to every state.
            drawable = DrawableCompat.wrap(drawable);
            DrawableCompat.setTintList(drawable, ColorStateList.valueOf(color));
            return drawable;
        } else {
            return null;
        }
    }
}
