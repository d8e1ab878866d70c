/*
 * Supplies the theme provider content URI with path theme_highlight_color, built once for the
 * themeHighlightColorUri lazy in WallpaperUris on a copy of the shared builder, so the base keeps
 * no path.
 */
package asus.theme;

import android.net.Uri;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class ThemeHighlightColorUri extends Lambda implements Function0 {
    public static final ThemeHighlightColorUri instance = new ThemeHighlightColorUri();

    ThemeHighlightColorUri() {
        super(0);
    }

    @Override // kotlin.jvm.functions.Function0
    public final Uri invoke() {
        Uri.Builder builder = WallpaperUris.themeProviderBuilderOf(WallpaperUris.instance);
        Uri build = builder.encodedPath("theme_highlight_color").build();
        return build;
    }
}
