/*
 * Makes the base content-scheme builder for the theme provider authority; WallpaperUris caches it
 * lazily, and the color, mode and base URIs are built on copies of it.
 */
package asus.theme;

import android.net.Uri;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class ThemeProviderBuilder extends Lambda implements Function0 {
    public static final ThemeProviderBuilder instance = new ThemeProviderBuilder();

    ThemeProviderBuilder() {
        super(0);
    }

    @Override // kotlin.jvm.functions.Function0
    public final Uri.Builder invoke() {
        return new Uri.Builder().scheme("content").authority("com.teltario.theme.provider");
    }
}
