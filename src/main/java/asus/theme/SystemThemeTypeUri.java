/*
 * Supplies the theme provider content URI with path system_theme_type, built once for the
 * systemThemeTypeUri lazy in WallpaperUris on a copy of the shared builder, so the base keeps no
 * path.
 */
package asus.theme;

import android.net.Uri;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class SystemThemeTypeUri extends Lambda implements Function0 {
    public static final SystemThemeTypeUri instance = new SystemThemeTypeUri();

    SystemThemeTypeUri() {
        super(0);
    }

    @Override // kotlin.jvm.functions.Function0
    public final Uri invoke() {
        Uri.Builder builder = WallpaperUris.themeProviderBuilderOf(WallpaperUris.instance);
        Uri build = builder.encodedPath("system_theme_type").build();
        return build;
    }
}
