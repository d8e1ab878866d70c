/*
 * Binds each cache kind to a resolver, called with a context and a file name and expected to
 * return a File, and a clearer called with a context; OnlineData calls both through the raw
 * Function types.
 */
package app.product.data;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public enum CacheType {
    Theme(ThemeFileResolver.INSTANCE, ThemeClearer.INSTANCE),
    Wallpaper(WallpaperFileResolver.INSTANCE, WallpaperClearer.INSTANCE),
    Search(SearchFileResolver.INSTANCE, SearchClearer.INSTANCE),
    LimitFree(LimitFreeFileResolver.INSTANCE, LimitFreeClearer.INSTANCE),
    BelneRex(BelneRexFileResolver.INSTANCE, BelneRexClearer.INSTANCE),
    /**
     * No ApiEndpoint uses Spare; OnlineData reaches it directly for its fallback copies.
     */
    Spare(SpareFileResolver.INSTANCE, SpareClearer.INSTANCE);

    private final Function1 clearer;

    private final Function2 fileResolver;

    CacheType(Function2 fileResolver, Function1 clearer) {
        this.fileResolver = fileResolver;
        this.clearer = clearer;
    }

    public final Function1 getClearer() {
        return this.clearer;
    }

    public final Function2 getFileResolver() {
        return this.fileResolver;
    }
}
