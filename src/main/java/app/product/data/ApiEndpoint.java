/*
 * Lists the server endpoints, each pairing a relative request path with the CacheType that
 * OnlineData uses to find, clear and timestamp that endpoint's cached response.
 */
package app.product.data;

public enum ApiEndpoint {
    /**
     * Nine endpoints share CacheType.Theme, so they share one clearer and one
     * last-server-timestamp key in PreferenceStore.
     */
    Banner("banner/index", CacheType.Theme),
    ThemeList("all/list", CacheType.Theme),
    Theme("detail", CacheType.Theme),
    ThemeCategoryIndex("category/index", CacheType.Theme),
    ThemeCategoryList("category/list", CacheType.Theme),
    ThemePrefectureIndex("prefecture/index", CacheType.Theme),
    ThemePrefectureList("prefecture/list", CacheType.Theme),
    ThemeTagSearch("search/list", CacheType.Theme),
    ZipThemeList("theme/list", CacheType.Theme),
    WallpaperList("wallpaper/list", CacheType.Wallpaper),
    BelneRexList("belnerex/list", CacheType.BelneRex),
    Search("search", CacheType.Search),
    LimitFree("limitfree", CacheType.LimitFree);

    private final String path;

    private final CacheType cacheType;

    ApiEndpoint(String path, CacheType cacheType) {
        this.path = path;
        this.cacheType = cacheType;
    }

    public final CacheType getCacheType() {
        return cacheType;
    }

    public final String getPath() {
        return path;
    }
}
