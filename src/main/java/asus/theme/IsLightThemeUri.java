/*
 * Supplies the theme provider content URI with path is_light_theme, built once for the
 * isLightThemeUri lazy in WallpaperUris on a copy of the shared theme provider builder, so the
 * base keeps no path.
 */
package asus.theme;

import android.net.Uri;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class IsLightThemeUri extends Lambda implements Function0 {
    public static final IsLightThemeUri instance = new IsLightThemeUri();

    IsLightThemeUri() {
        super(0);
    }

    @Override // kotlin.jvm.functions.Function0
    public final Uri invoke() {
        Uri.Builder builder = WallpaperUris.themeProviderBuilderOf(WallpaperUris.instance);
        Uri build = builder.encodedPath("is_light_theme").build();
        return build;
    }
}
