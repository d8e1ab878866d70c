/*
 * Records in private shared preferences which theme package was applied: either one package for
 * everything under "all", or one package per ThemeItem key. It also reads that choice back.
 * Writing "all" clears every per-item entry, and writing an item removes "all", so after any write
 * only one mode is present. A null context leaves preferences null; every write is then a no-op,
 * getAllPackage returns null and getPackageMap returns an empty map.
 */
package app.theme;

import android.content.Context;
import android.content.SharedPreferences;

import app.system.SystemTheme;

import java.util.HashMap;
import java.util.Iterator;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class ThemeApplyState {
    public static final Companion Companion = new Companion(null);
    private final SharedPreferences preferences;

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }

    public ThemeApplyState(Context context) {
        SharedPreferences sharedPreferences = null;
        // The version marker is written on every construction and after every clear. It is stored
        // as an int, so the string scan in getAllPackage never takes it for a package.
        if (!(context == null || (sharedPreferences = context.getSharedPreferences("theme_apply_state_preference", Context.MODE_PRIVATE)) == null)) {
            sharedPreferences.edit().putInt("version", 2).apply();
        }
        this.preferences = sharedPreferences;
    }

    public final void setAllPackage(String packageName) {
        SharedPreferences.Editor editor;
        SharedPreferences.Editor cleared;
        SharedPreferences.Editor putInt;
        SharedPreferences.Editor putString;
        Intrinsics.checkNotNullParameter(packageName, "packageName");
        SharedPreferences sharedPreferences = this.preferences;
        // clear() drops all per-item keys, and the version is written again here because clear
        // removes it too.
        if (!(sharedPreferences == null || (editor = sharedPreferences.edit()) == null || (cleared = editor.clear()) == null || (putInt = cleared.putInt("version", 2)) == null || (putString = putInt.putString("all", packageName)) == null)) {
            putString.apply();
        }
    }

    public final void setPackage(ThemeItem themeItem, String packageName) {
        SharedPreferences.Editor editor;
        SharedPreferences.Editor withoutAll;
        SharedPreferences.Editor withItem;
        Intrinsics.checkNotNullParameter(themeItem, "item");
        Intrinsics.checkNotNullParameter(packageName, "packageName");
        SharedPreferences sharedPreferences = this.preferences;
        // Putting null for "all" removes that key, which switches the store to per-item mode and
        // leaves other items' entries intact.
        if (!(sharedPreferences == null || (editor = sharedPreferences.edit()) == null || (withoutAll = editor.putString("all", null)) == null || (withItem = withoutAll.putString(themeItem.getKey(), packageName)) == null)) {
            withItem.apply();
        }
    }

    /**
     * Example: with "all" set to p it returns p; with only per-item strings stored it returns
     * null. With nothing but the version stored it returns the system theme name, or the default
     * theme package when that name is empty.
     */
    public final String getAllPackage() {
        SharedPreferences sharedPreferences = this.preferences;
        String packageName = null;
        if (sharedPreferences != null) {
            String string = sharedPreferences.getString("all", null);
            if (string != null) {
                packageName = string;
            } else {
                Object found = null;
                Iterator iterator = sharedPreferences.getAll().values().iterator();
                while (iterator.hasNext()) {
                    Object value = iterator.next();
                    // Only non-empty strings count, so the int version entry and empty values are
                    // ignored.
                    if ((value instanceof String) && ((String) value).length() > 0) {
                        found = value;
                        break;
                    }
                }
                // Packages stored per item mean no single package applies to all
                if (found != null) {
                    return packageName;
                }
                String name = SystemTheme.getName();
                if (name.length() > 0) {
                    packageName = name;
                }
                return packageName == null ? "com.teltario.res.defaulttheme" : packageName;
            }
        }
        return packageName;
    }

    public final HashMap getPackageMap() {
        HashMap hashMap = new HashMap();
        SharedPreferences sharedPreferences = this.preferences;
        // While "all" is set the map stays empty, because one package covers every item. Otherwise
        // each item with a stored package appears, and items without one are absent.
        if (!(sharedPreferences == null || sharedPreferences.getString("all", null) == null)) {
            sharedPreferences = null;
        }
        if (sharedPreferences != null) {
            ThemeItem[] values = ThemeItem.values();
            int length = values.length;
            int i = 0;
            while (i < length) {
                ThemeItem item = values[i];
                i++;
                String string = sharedPreferences.getString(item.getKey(), null);
                if (string != null) {
                    hashMap.put(item, string);
                }
            }
        }
        return hashMap;
    }
}
