package com.teltario.themeapp.belnerex.local;

import app.catalog.CatalogChannel;
import app.channel.WallpaperLiteList;

import java.io.Serializable;

/**
 * The local side of a wallpaper channel: its id and the wallpapers to download for it.
 */
public class ChannelLocalData implements Serializable {
  private final String id;
  private final WallpaperLiteList wallpaperLiteList = new WallpaperLiteList();

  public ChannelLocalData(String id) {
    this.id = id;
  }

  /** Starts with an empty wallpaper list. */
  public static ChannelLocalData from(CatalogChannel channel) {
    return new ChannelLocalData(channel.getId());
  }

  public String getId() {
    return id;
  }

  /** Never null; callers add to it. */
  public WallpaperLiteList getWallpaperLiteList() {
    return wallpaperLiteList;
  }
}
