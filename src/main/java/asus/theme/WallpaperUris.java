/*
 * Builds and caches the content URIs for the theme and wallpaper providers. Three lazy base
 * builders each fix a scheme and an authority. The per-URI initializers and the two file helpers
 * copy a base through build().buildUpon() and add a path, and each finished URI is cached in its
 * own lazy. Of the cached URIs, only the downloaded-wallpapers one has a getter in this class.
 */
package asus.theme;

import android.net.Uri;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.internal.Intrinsics;

/**
 * 主題與桌布相關的 content URI。
 */
public final class WallpaperUris {
    /**
     * The single instance passed to the static builder helpers, since the constructor is private.
     */
    public static final WallpaperUris instance = new WallpaperUris();

    /**
     * Each Lazy uses Kotlin's default synchronized mode, so its value is built once and then
     * shared by all callers and threads. The builders are mutable, so each URI is built on a copy
     * and the shared builders keep their base path.
     */
    private static final Lazy themeAppBuilder = LazyKt.lazy(ThemeAppBuilder.instance);
    private static final Lazy themeAppProviderBuilder = LazyKt.lazy(ThemeAppProviderBuilder.instance);
    private static final Lazy themeProviderBuilder = LazyKt.lazy(ThemeProviderBuilder.instance);

    /**
     * Each URI lazy from here on runs its initializer the first time its value is read, and that
     * initializer in turn reads one of the base builder lazies above.
     */
    private static final Lazy lastUpdateUri = LazyKt.lazy(LastUpdateUri.instance);

    private static final Lazy allChannelsUri = LazyKt.lazy(AllChannelsUri.instance);

    private static final Lazy subscribedChannelsUri = LazyKt.lazy(SubscribedChannelsUri.instance);

    private static final Lazy nextShuffledWallpaperUri = LazyKt.lazy(NextShuffledWallpaperUri.instance);

    private static final Lazy downloadedWallpapersUri = LazyKt.lazy(DownloadedWallpapersUri.instance);

    private static final Lazy grantPermissionUri = LazyKt.lazy(GrantPermissionUri.instance);

    private static final Lazy deletedWallpapersUri = LazyKt.lazy(DeletedWallpapersUri.instance);

    /**
     * Bare theme provider URI with no path, unlike the color, light-theme and system URIs after
     * it, which each add one path segment.
     */
    private static final Lazy themeBaseUri = LazyKt.lazy(ThemeBaseUri.instance);

    private static final Lazy themeMainColorUri = LazyKt.lazy(ThemeMainColorUri.instance);

    private static final Lazy themeBackgroundColorUri = LazyKt.lazy(ThemeBackgroundColorUri.instance);

    private static final Lazy themeTextColorUri = LazyKt.lazy(ThemeTextColorUri.instance);

    private static final Lazy themeHighlightColorUri = LazyKt.lazy(ThemeHighlightColorUri.instance);

    private static final Lazy themeSeedColorUri = LazyKt.lazy(ThemeSeedColorUri.instance);

    private static final Lazy isLightThemeUri = LazyKt.lazy(IsLightThemeUri.instance);

    private static final Lazy systemThemeTypeUri = LazyKt.lazy(SystemThemeTypeUri.instance);

    private static final Lazy systemThemeModeUri = LazyKt.lazy(SystemThemeModeUri.instance);

    private WallpaperUris() { }

    /** 供各 URI lambda 取得私有的 theme provider builder。 */
    public static final Uri.Builder themeProviderBuilderOf(WallpaperUris uris) {
        // Returns a new builder on each call, so a lambda that sets a path cannot change the
        // cached base; the uris argument only gives access to the private getter.
        return uris.themeProviderBuilder().build().buildUpon();
    }

    /** 供各 URI lambda 取得私有的 theme app provider builder。 */
    public static final Uri.Builder themeAppProviderBuilderOf(WallpaperUris uris) {
        // Same copy step as themeProviderBuilderOf, but on the theme app provider base that the
        // belnerex URIs use.
        return uris.themeAppProviderBuilder().build().buildUpon();
    }

    /**
     * The cast is needed because the Lazy fields have no type argument; getValue runs the
     * initializer on first use.
     */
    private final Uri.Builder themeProviderBuilder() {
        return (Uri.Builder) themeProviderBuilder.getValue();
    }

    private final Uri.Builder themeAppBuilder() {
        return (Uri.Builder) themeAppBuilder.getValue();
    }

    private final Uri.Builder themeAppProviderBuilder() {
        return (Uri.Builder) themeAppProviderBuilder.getValue();
    }

    /** 指定套件的主題壓縮檔 URI。 */
    public final Uri themeFileUri(String packageName) {
        Intrinsics.checkNotNullParameter(packageName, "packageName");
        // Copies the base so the shared themeAppBuilder keeps no path. encodedPath sets the path
        // without escaping: packageName "dark" gives path extfiles/dark.zip, and reserved
        // characters in the name go in as they are.
        Uri.Builder builder = themeAppBuilder().build().buildUpon();
        Uri uri = builder.encodedPath("extfiles/" + packageName + ".zip").build();
        // The message is used only if build returned null, and names the expression that produced
        // the value.
        Intrinsics.checkNotNullExpressionValue(uri, "themeUriBuilder\n        \u2026me.zip\")\n        .build()");
        return uri;
    }

    /** 指定 sku 的桌布壓縮檔 URI。 */
    public final Uri wallpaperFileUri(String sku) {
        Intrinsics.checkNotNullParameter(sku, "sku");
        Uri.Builder builder = themeAppBuilder().build().buildUpon();
        // For sku "s1" the path is extwc/s1.zip, under the same authority that themeFileUri uses.
        Uri uri = builder.encodedPath("extwc/" + sku + ".zip").build();
        Intrinsics.checkNotNullExpressionValue(uri, "themeUriBuilder\n        \u2026ku.zip\")\n        .build()");
        return uri;
    }

    /**
     * The first read runs DownloadedWallpapersUri, which builds on the theme app provider base;
     * later calls return the same cached Uri.
     */
    public final Uri getDOWNLOADED_WALLPAPERS_URI() {
        Object value = downloadedWallpapersUri.getValue();
        Intrinsics.checkNotNullExpressionValue(value, "<get-DOWNLOADED_WALLPAPERS_URI>(...)");
        return (Uri) value;
    }
}
