package com.teltario.themeapp.belnerex.local;

import java.io.Serializable;

/**
 * One downloaded or pending wallpaper of a channel: its sku (also its id), version code and
 * download URL.
 */
public class Wallpaper implements Serializable {
  private final String sku;
  private final long versionCode;
  private final String downloadUrl;

  public Wallpaper(String sku, long versionCode, String downloadUrl) {
    this.sku = sku;
    this.versionCode = versionCode;
    this.downloadUrl = downloadUrl;
  }

  /** The id is the sku. */
  public String getId() {
    return sku;
  }

  public String getSku() {
    return sku;
  }

  public long getVersionCode() {
    return versionCode;
  }

  public String getDownloadUrl() {
    return downloadUrl;
  }
}
