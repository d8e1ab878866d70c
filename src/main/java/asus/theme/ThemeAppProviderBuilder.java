/*
 * Makes the base content-scheme builder for the theme app provider authority; WallpaperUris caches
 * it lazily, and each belnerex URI is built on its own copy of it.
 */
package asus.theme;

import android.net.Uri;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class ThemeAppProviderBuilder extends Lambda implements Function0 {
    public static final ThemeAppProviderBuilder instance = new ThemeAppProviderBuilder();

    ThemeAppProviderBuilder() {
        super(0);
    }

    @Override // kotlin.jvm.functions.Function0
    public final Uri.Builder invoke() {
        return new Uri.Builder().scheme("content").authority("com.teltario.themeapp.provider");
    }
}
