/*
 * Maps one wallpaper to its SKU as text for the labels that ChannelLabelMapper joins.
 */
package com.teltario.themeapp.belnerex;

import com.teltario.themeapp.belnerex.local.Wallpaper;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

final class WallpaperLabelMapper extends Lambda implements Function1 {
    public static final WallpaperLabelMapper INSTANCE = new WallpaperLabelMapper();

    WallpaperLabelMapper() {
        super(1);
    }

    /**
     * A null wallpaper or a null SKU becomes the text "null" through String.valueOf.
     */
    public final CharSequence toLabel(Wallpaper wallpaper) {
        return String.valueOf(wallpaper != null ? wallpaper.getSku() : null);
    }

    @Override
    public Object invoke(Object o) {
        return toLabel((Wallpaper) o);
    }
}
