/*
 * Holds the live wallpaper component name read from a theme's launcher JSON, and the nested
 * parser, exposed through the shared PARSER, turns that JSON into an instance. Parsing never
 * throws: null input or malformed JSON yields null, and a missing key yields an empty name.
 */
package app.theme;

import app.support.AppLog;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import org.json.JSONObject;

public final class LauncherInfo {
    public static final LauncherInfoParser PARSER = new LauncherInfoParser(null);
    /**
     * Never null; it is empty when the JSON lacked the key, and then isCustomizeWallpaper returns
     * false.
     */
    private final String liveWallpaper;

    public LauncherInfo(String liveWallpaper) {
        Intrinsics.checkNotNullParameter(liveWallpaper, "liveWallpaper");
        this.liveWallpaper = liveWallpaper;
    }

    public final String getLiveWallpaper() {
        return this.liveWallpaper;
    }

    /**
     * True only when the whole stored name exactly matches one fixed component string, case
     * included; a prefix or a differently cased name does not match.
     */
    public final boolean isCustomizeWallpaper() {
        return Intrinsics.areEqual("com.teltario.livewallpaper.customizelivewallpaper/com.teltario.livewallpaper.customizelivewallpaper.CustomizeWallpaperService", this.liveWallpaper);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof LauncherInfo)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.liveWallpaper, ((LauncherInfo) obj).liveWallpaper)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Uses only liveWallpaper, as equals does, so two instances with the same name always hash
        // alike.
        return this.liveWallpaper.hashCode();
    }

    @Override
    public String toString() {
        return "LauncherInfo(liveWallpaper=" + this.liveWallpaper + ')';
    }

    public static final class LauncherInfoParser {
        private LauncherInfoParser() {
        }

        public LauncherInfoParser(DefaultConstructorMarker marker) {
            this();
        }

        /**
         * Example: {"live_wallpaper_name":"a/b"} gives the name "a/b", {} gives "", and text that
         * is not a JSON object is logged and gives null; a null argument returns null without
         * logging.
         */
        public final LauncherInfo parse(String json) {
            String liveWallpaper;
            LauncherInfo launcherInfo = null;
            if (json != null) {
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    // The has() check lets an absent key fall back to "" instead of raising a
                    // JSONException.
                    JSONObject wallpaperHolder = jsonObject.has("live_wallpaper_name") ? jsonObject : null;
                    if (wallpaperHolder == null || (liveWallpaper = wallpaperHolder.getString("live_wallpaper_name")) == null) {
                        liveWallpaper = "";
                    } else {
                        Intrinsics.checkNotNullExpressionValue(liveWallpaper, "it.takeIf { it.has(LIVE_…ing(LIVE_WALLPAPER) ?: \"\"");
                    }
                    launcherInfo = new LauncherInfo(liveWallpaper);
                } catch (Exception unused) {
                    // Any failure, including a top level that is not an object, is logged with the
                    // raw input and swallowed, so launcherInfo stays null.
                    AppLog.error(AppLog.LogTag.ThemePack, "Fail to parse launcher info from " + json);
                }
            }
            return launcherInfo;
        }
    }
}
