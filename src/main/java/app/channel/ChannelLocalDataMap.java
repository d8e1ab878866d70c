package app.channel;

import android.text.TextUtils;

import com.teltario.themeapp.belnerex.local.ChannelLocalData;

import java.util.HashMap;

/**
 * Channel local data map
 * <p>
 * This is a map from the id of a group to the local data of that group.
 * </p>
 *
 */

public class ChannelLocalDataMap extends HashMap<String, ChannelLocalData> {

  /**
   * Add local data of a group
   *
   * @param local local data of a group
   */
  public void add(ChannelLocalData local) {
    // Data without an id is dropped silently.
    if (local != null && !TextUtils.isEmpty(local.getId())) {
      putData(local.getId(), local);
    }
  }

  /**
   * Get a {@link WallpaperLiteList} which contains all local data in the map.
   *
   * @return the list
   */
  public WallpaperLiteList toWallpaperList() {
    WallpaperLiteList list = new WallpaperLiteList();

    // If two groups hold the same wallpaper id, the later one overwrites the earlier one. HashMap
    // order decides which is later, so the winner is unspecified.
    for (ChannelLocalData data : values()) {
      list.putAll(data.getWallpaperLiteList());
    }

    return list;
  }

  /**
   * Puts the specified mapping in the local data map.
   *
   * @param key   key with which the specified value is to be associated.
   * @param value value to be associated with the specified key.
   * @return the previous local data associated with the specified key, or {@code null} if the
   *     map contained no mapping for the key.
   */
  public ChannelLocalData putData(String key, ChannelLocalData value) {
    // An empty key or null value is ignored and returns null, the same as "no previous mapping".
    if (!TextUtils.isEmpty(key) && value != null) {
      return super.put(key, value);
    }
    return null;
  }

  /**
   * Routes put through the same key and value checks.
   */
  @Override
  public ChannelLocalData put(String key, ChannelLocalData value) {
    return putData(key, value);
  }
}
