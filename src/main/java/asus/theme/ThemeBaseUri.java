/*
 * Yields the bare theme provider URI, with scheme and authority only and no path, built from a
 * copy of the shared builder the first time its lazy is read.
 */
package asus.theme;

import android.net.Uri;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class ThemeBaseUri extends Lambda implements Function0 {
    public static final ThemeBaseUri instance = new ThemeBaseUri();

    ThemeBaseUri() {
        super(0);
    }

    @Override // kotlin.jvm.functions.Function0
    public final Uri invoke() {
        return WallpaperUris.themeProviderBuilderOf(WallpaperUris.instance).build();
    }
}
