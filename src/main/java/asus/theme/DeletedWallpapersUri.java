package asus.theme;

import android.net.Uri;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

/**
 * Initializer for the deleted-wallpapers lazy. It runs once and yields the theme app provider URI
 * with path belnerex/deleted_wallpapers.
 */
final class DeletedWallpapersUri extends Lambda implements Function0 {
    public static final DeletedWallpapersUri instance = new DeletedWallpapersUri();

    DeletedWallpapersUri() {
        super(0);
    }

    @Override // kotlin.jvm.functions.Function0
    public final Uri invoke() {
        Uri.Builder builder = WallpaperUris.themeAppProviderBuilderOf(WallpaperUris.instance);
        Uri build = builder.encodedPath("belnerex/deleted_wallpapers").build();
        return build;
    }
}
