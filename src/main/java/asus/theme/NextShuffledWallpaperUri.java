package asus.theme;

import android.net.Uri;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

/**
 * Initializer for the next-shuffled lazy. It runs once and yields the theme app provider URI with
 * path belnerex/next_shuffled_wallpaper.
 */
final class NextShuffledWallpaperUri extends Lambda implements Function0 {
    public static final NextShuffledWallpaperUri instance = new NextShuffledWallpaperUri();

    NextShuffledWallpaperUri() {
        super(0);
    }

    @Override // kotlin.jvm.functions.Function0
    public final Uri invoke() {
        Uri.Builder builder = WallpaperUris.themeAppProviderBuilderOf(WallpaperUris.instance);
        Uri build = builder.encodedPath("belnerex/next_shuffled_wallpaper").build();
        return build;
    }
}
