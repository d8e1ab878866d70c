/*
 * Builds the log label for one channel in getUpdateInfo's update details by joining the SKUs in
 * its wallpaper list with ", " through WallpaperLabelMapper. The limit of -1 means no truncation,
 * so the "..." marker is never used.
 */
package com.teltario.themeapp.belnerex;

import com.teltario.themeapp.belnerex.local.ChannelLocalData;

import java.util.Collection;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

final class ChannelLabelMapper extends Lambda implements Function1 {
    public static final ChannelLabelMapper INSTANCE = new ChannelLabelMapper();

    ChannelLabelMapper() {
        super(1);
    }

    public final CharSequence toLabel(ChannelLocalData channelLocalData) {
        Collection collectionValues = channelLocalData.getWallpaperLiteList().values();
        Intrinsics.checkNotNullExpressionValue(collectionValues, "channel.wallpaperLiteList.values");
        return CollectionsKt.joinToString(collectionValues, ", ", "", "", -1, "...", WallpaperLabelMapper.INSTANCE);
    }

    @Override
    public Object invoke(Object o) {
        // Casts the argument, so anything other than ChannelLocalData throws ClassCastException.
        return toLabel((ChannelLocalData) o);
    }
}
