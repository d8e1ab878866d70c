package com.teltario.themeapp.belnerex.local;

import app.channel.ChannelLocalDataMap;

import java.io.Serializable;

/**
 * What an update of the subscribed channels would download: the number of wallpapers, their total
 * size in bytes and the wallpapers per channel. It travels in an Intent as a Serializable extra.
 */
public class UpdateInfo implements Serializable {
  private final int count;
  private final long size;
  private final ChannelLocalDataMap channels;

  public UpdateInfo(int count, long size, ChannelLocalDataMap channels) {
    this.count = count;
    this.size = size;
    this.channels = channels;
  }

  public boolean hasUpdate() {
    return count > 0;
  }

  public boolean isAvailable() {
    return hasUpdate();
  }

  public int getCount() {
    return count;
  }

  public long getSize() {
    return size;
  }

  public ChannelLocalDataMap getChannels() {
    return channels;
  }
}
