package asus.theme;

import android.net.Uri;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

/**
 * Initializer for the subscribed-channels lazy. It runs once and yields the theme app provider URI
 * with path belnerex/subscribed_channels.
 */
final class SubscribedChannelsUri extends Lambda implements Function0 {
    public static final SubscribedChannelsUri instance = new SubscribedChannelsUri();

    SubscribedChannelsUri() {
        super(0);
    }

    @Override // kotlin.jvm.functions.Function0
    public final Uri invoke() {
        Uri.Builder builder = WallpaperUris.themeAppProviderBuilderOf(WallpaperUris.instance);
        Uri build = builder.encodedPath("belnerex/subscribed_channels").build();
        return build;
    }
}
