package asus.theme;

import android.net.Uri;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

/**
 * Initializer for the downloaded-wallpapers lazy. It runs once and yields the theme app provider
 * URI with path belnerex/downloaded_wallpapers.
 */
final class DownloadedWallpapersUri extends Lambda implements Function0 {
    public static final DownloadedWallpapersUri instance = new DownloadedWallpapersUri();

    DownloadedWallpapersUri() {
        super(0);
    }

    @Override // kotlin.jvm.functions.Function0
    public final Uri invoke() {
        Uri.Builder builder = WallpaperUris.themeAppProviderBuilderOf(WallpaperUris.instance);
        Uri build = builder.encodedPath("belnerex/downloaded_wallpapers").build();
        return build;
    }
}
