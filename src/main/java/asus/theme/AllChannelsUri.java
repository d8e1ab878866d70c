package asus.theme;

import android.net.Uri;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

/**
 * Initializer for the all-channels lazy. It runs once and yields the theme app provider URI with
 * path belnerex/all_channels.
 */
final class AllChannelsUri extends Lambda implements Function0 {
    public static final AllChannelsUri instance = new AllChannelsUri();

    AllChannelsUri() {
        super(0);
    }

    @Override // kotlin.jvm.functions.Function0
    public final Uri invoke() {
        Uri.Builder builder = WallpaperUris.themeAppProviderBuilderOf(WallpaperUris.instance);
        Uri build = builder.encodedPath("belnerex/all_channels").build();
        return build;
    }
}
