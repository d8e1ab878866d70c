package asus.theme;

import android.net.Uri;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

/**
 * Initializer for the last-update lazy. It runs once and yields the theme app provider URI with
 * path belnerex/last_update.
 */
final class LastUpdateUri extends Lambda implements Function0 {
    public static final LastUpdateUri instance = new LastUpdateUri();

    LastUpdateUri() {
        super(0);
    }

    @Override // kotlin.jvm.functions.Function0
    public final Uri invoke() {
        Uri.Builder builder = WallpaperUris.themeAppProviderBuilderOf(WallpaperUris.instance);
        Uri build = builder.encodedPath("belnerex/last_update").build();
        return build;
    }
}
