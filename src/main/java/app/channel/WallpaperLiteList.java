package app.channel;

import android.text.TextUtils;
import android.util.JsonReader;
import android.util.JsonToken;
import android.util.JsonWriter;

import com.teltario.themeapp.belnerex.local.Wallpaper;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Map;

import app.support.AppLog;
import app.support.FileUtils;

/**
 * Wallpaper lite list
 * <p>
 * This is a map object to store the lite information of a wallpaper list.
 * </p>
 *
 */

public class WallpaperLiteList extends HashMap<String, Wallpaper> {

  /**
   * Reads one wallpaper object and throws on JSON null. An unknown or null-valued field leaves its
   * value unread, so the next nextName throws and the catch skips that value. A badly typed value
   * is skipped the same way.
   */
  private static Wallpaper readWallpaper(JsonReader reader) throws IOException {
    if (reader.peek() == JsonToken.NULL) throw new IllegalStateException("Unexpected "
        + "null JsonToken while read the wallpaper lite list");

    reader.beginObject();

    // Fields that are absent keep these defaults.
    String id = "";
    long versionCode = 0L;
    String url = "";

    while (reader.hasNext()) {
      try {
        String name = reader.nextName();
        if (reader.peek() == JsonToken.NULL)
          continue;

        switch (name) {
          case "id":
            id = reader.nextString();
            break;
          case "version_code":
            versionCode = reader.nextLong();
            break;
          case "download_url":
            url = reader.nextString();
            break;
          default:
        }
      } catch (Exception e) {
        reader.skipValue();
      }
    }

    reader.endObject();

    // An object without an id yields null, and readList drops it.
    if (TextUtils.isEmpty(id)) {
      return null;
    }

    return new Wallpaper(id, versionCode, url);
  }

  /**
   * The top level must be an array. A JSON null throws IllegalStateException, which fromJson
   * catches.
   */
  private static WallpaperLiteList readList(JsonReader reader) throws IOException {
    if (reader.peek() == JsonToken.NULL) throw new IllegalStateException("Unexpected "
        + "null JsonToken while read the wallpaper lite list");

    WallpaperLiteList list = new WallpaperLiteList();

    reader.beginArray();

    while (reader.hasNext()) {
      Wallpaper wallpaper = readWallpaper(reader);
      if (wallpaper != null) {
        // A later entry with the same id replaces the earlier one.
        list.add(wallpaper);
      }
    }

    reader.endArray();

    return list;
  }

  private static void writeWallpaper(JsonWriter writer, Wallpaper wallpaper) throws IOException {
    writer.beginObject();
    writer.name("id").value(wallpaper.getId());
    writer.name("version_code").value(wallpaper.getVersionCode());
    writer.name("download_url").value(wallpaper.getDownloadUrl());
    writer.endObject();
  }

  private static void writeList(JsonWriter writer, WallpaperLiteList list) throws IOException {
    writer.beginArray();

    // Output order follows HashMap iteration, not the order the entries were read.
    for (Map.Entry<String, Wallpaper> entry : list.entrySet()) {
      writeWallpaper(writer, entry.getValue());
    }

    writer.endArray();
  }

  /**
   * Convert a JSON array as string to a {@link WallpaperLiteList} object.
   *
   * @param json the JSON array as string
   * @return {@link WallpaperLiteList} object
   */
  public static WallpaperLiteList fromJson(String json) {
    // On IOException this empty list is returned, so that path never gives null.
    WallpaperLiteList list = new WallpaperLiteList();
    StringReader stringReader = null;
    JsonReader jsonReader = null;

    try {
      stringReader = new StringReader(json);
      jsonReader = new JsonReader(stringReader);
      list = WallpaperLiteList.readList(jsonReader);
    } catch (IOException | IllegalStateException ex) {
      AppLog.error(AppLog.LogTag.BelneRexManager, "Could not parse wallpaper lite list");
    } finally {
      FileUtils.closeQuietly(stringReader);
      FileUtils.closeQuietly(jsonReader);
    }

    return list;
  }

  /**
   * Add a wallpaper to this map
   *
   * @param wallpaper a object of a wallpaper
   */
  public void add(Wallpaper wallpaper) {
    if (wallpaper != null && !TextUtils.isEmpty(wallpaper.getId())) {
      putWallpaper(wallpaper.getId(), wallpaper);
    }
  }

  /**
   * Puts the specified mapping in the wallpaper lite list.
   *
   * @param key   key with which the specified value is to be associated.
   * @param value value to be associated with the specified key.
   * @return the previous wallpaper associated with the specified key, or {@code null} if the
   *     map contained no mapping for the key.
   */
  public Wallpaper putWallpaper(String key, Wallpaper value) {
    if (!TextUtils.isEmpty(key) && value != null) {
      return super.put(key, value);
    }
    return null;
  }

  /**
   * Convert the mapping into a JSON array as string.
   *
   * @return a string represents the JSON array
   */
  public String toJson() {
    StringWriter stringWriter = null;
    JsonWriter jsonWriter = null;
    // Stays null if writing fails.
    String json = null;

    try {
      stringWriter = new StringWriter();
      jsonWriter = new JsonWriter(stringWriter);
      WallpaperLiteList.writeList(jsonWriter, this);
      json = stringWriter.toString();
    } catch (IOException ex) {
      AppLog.error(AppLog.LogTag.BelneRexManager, "Could not write wallpaper lite list mapping");
    } finally {
      FileUtils.closeQuietly(stringWriter);
      FileUtils.closeQuietly(jsonWriter);
    }

    return json;
  }

  /**
   * Routes put through the same key and value checks.
   */
  @Override
  public Wallpaper put(String key, Wallpaper value) {
    return putWallpaper(key, value);
  }
}
