package asus.theme;

import android.net.Uri;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

/**
 * Initializer for the grant-permission lazy. It runs once and yields the theme app provider URI
 * with path belnerex/grant_wallpaper_file_permission.
 */
final class GrantPermissionUri extends Lambda implements Function0 {
    public static final GrantPermissionUri instance = new GrantPermissionUri();

    GrantPermissionUri() {
        super(0);
    }

    @Override // kotlin.jvm.functions.Function0
    public final Uri invoke() {
        Uri.Builder builder = WallpaperUris.themeAppProviderBuilderOf(WallpaperUris.instance);
        Uri build = builder.encodedPath("belnerex/grant_wallpaper_file_permission").build();
        return build;
    }
}
