/*
 * Reads a JSON object that describes a channel into a mutable Channel, and converts it to a
 * CatalogChannel. readItem begins from a Channel in which every field holds its default. It then
 * matches twelve keys, one per field, in any order and skips all others. Each numeric or boolean
 * read gets the current field value as its fallback. Channel carries sku, country and device lists
 * plus a start and end time. toChannel keeps only id, name, the two cover fields, the time pair
 * and the default flag, so the lists are reachable only through the getters. Parsing errors are
 * logged, and the partly filled object is still returned.
 */
package app.product2;

import android.util.JsonReader;

import app.catalog.CatalogChannel;
import app.catalog.HotRange;
import app.support.AppLog;

import java.util.List;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

/**
 * 用于解析 频道 的JsonReader
 */
public final class ChannelParser extends BaseJsonParser {
  /**
   * 解析得到的数据结构Entity
   */
  public static final class Channel {
    /**
     * Never null: the constructor and setId reject null, and readItem keeps the current id when
     * the JSON gives none.
     */
    private String id;
    private String name;
    private List skuList;
    private String coverPath;
    private String coverColor;
    /**
     * startTime and endTime both default to 0 and become the two bounds of the HotRange built in
     * toChannel.
     */
    private long startTime;
    private long endTime;
    /**
     * The country and device lists are filled from string lists in the JSON and appear in equals,
     * hashCode and toString as well as in their getters.
     */
    private List availableCountry;
    private List restrictedCountry;
    private List availableDevice;

    public final List getAvailableCountry() {
      return availableCountry;
    }

    public final List getAvailableDevice() {
      return availableDevice;
    }

    public final long getEndTime() {
      return endTime;
    }

    public final String getId() {
      return id;
    }

    public final List getRestrictedCountry() {
      return restrictedCountry;
    }

    /**
     * Returns the restricted-device list, which stays null when the JSON has no "restrict_device"
     * key.
     */
    public final List getRestrictedDeviceOrNull() {
      return restrictedDevice;
    }

    public final List getSkuList() {
      return skuList;
    }

    public final long getStartTime() {
      return startTime;
    }

    public final void setAvailableCountry(List availableCountry) {
      this.availableCountry = availableCountry;
    }

    public final void setAvailableDevice(List availableDevice) {
      this.availableDevice = availableDevice;
    }

    public final void setCoverColor(String coverColor) {
      this.coverColor = coverColor;
    }

    public final void setCoverPath(String coverPath) {
      this.coverPath = coverPath;
    }

    /**
     * Sets the flag that isDefault() returns and that toChannel passes on.
     */
    public final void setDefault(boolean isDefault) {
      this.isDefault = isDefault;
    }

    public final void setEndTime(long endTime) {
      this.endTime = endTime;
    }

    public final void setId(String id) {
      Intrinsics.checkNotNullParameter(id, "<set-?>");
      this.id = id;
    }

    public final void setName(String name) {
      this.name = name;
    }

    public final void setRestrictedCountry(List restrictedCountry) {
      this.restrictedCountry = restrictedCountry;
    }

    public final void setRestrictedDevice(List restrictedDevice) {
      this.restrictedDevice = restrictedDevice;
    }

    public final void setSkuList(List skuList) {
      this.skuList = skuList;
    }

    public final void setStartTime(long startTime) {
      this.startTime = startTime;
    }

    /**
     * Declared after the accessors that use them; in Java, field order does not affect methods, so
     * these behave like the fields above.
     */
    private List restrictedDevice;
    private boolean isDefault;

    /**
     * Only id is checked for null; every other string and list may be null.
     */
    public Channel(String id, String name, List skuList, String coverPath, String coverColor, long startTime, long endTime, List availableCountry, List restrictedCountry, List availableDevice, List restrictedDevice, boolean isDefault) {
      Intrinsics.checkNotNullParameter(id, "id");
      this.id = id;
      this.name = name;
      this.skuList = skuList;
      this.coverPath = coverPath;
      this.coverColor = coverColor;
      this.startTime = startTime;
      this.endTime = endTime;
      this.availableCountry = availableCountry;
      this.restrictedCountry = restrictedCountry;
      this.availableDevice = availableDevice;
      this.restrictedDevice = restrictedDevice;
      this.isDefault = isDefault;
    }

    /**
     * Each set bit of i replaces one argument with its default, in declaration order. Bit 1 sets
     * id to "", bits 32 and 64 set the two times to 0, bit 2048 sets isDefault to false, and the
     * other bits up to 1024 set strings and lists to null. 4095 (2^12 - 1) covers all twelve bits,
     * so the Channel that readItem builds holds only defaults.
     */
    public Channel(String id, String name, List skuList, String coverPath, String coverColor, long startTime, long endTime, List availableCountry, List restrictedCountry, List availableDevice, List restrictedDevice, boolean isDefault, int i, DefaultConstructorMarker defaultConstructorMarker) {
      this((i & 1) != 0 ? "" : id, (i & 2) != 0 ? null : name, (i & 4) != 0 ? null : skuList, (i & 8) != 0 ? null : coverPath, (i & 16) != 0 ? null : coverColor, (i & 32) != 0 ? 0L : startTime, (i & 64) != 0 ? 0L : endTime, (i & 128) != 0 ? null : availableCountry, (i & 256) != 0 ? null : restrictedCountry, (i & 512) != 0 ? null : availableDevice, (i & 1024) != 0 ? null : restrictedDevice, (i & 2048) != 0 ? false : isDefault);
    }


    public final boolean isDefault() {
      return this.isDefault;
    }

    /**
     * A null name or cover colour becomes "" here, coverPath may pass through as null, and the
     * time pair is wrapped in a HotRange with start first.
     */
    public final CatalogChannel toChannel(String host) {
      String str;
      Intrinsics.checkNotNullParameter(host, "host");
      HotRange timeRange = new HotRange(this.startTime, this.endTime);
      CatalogChannel catalogChannel = new CatalogChannel(this.id, (str = this.name) == null ? "" : str, host, this.coverPath, (str = this.coverColor) == null ? "" : str, timeRange, this.isDefault);
      return catalogChannel;
    }

    public String toString() {
      return "Result(id=" + this.id + ", name=" + this.name + ", skuList=" + this.skuList + ", coverPath=" + this.coverPath + ", coverColor=" + this.coverColor + ", start=" + this.startTime + ", end=" + this.endTime + ", availableCountry=" + this.availableCountry + ", restrictedCountry=" + this.restrictedCountry + ", availableDevice=" + this.availableDevice + ", restrictedDevice=" + this.restrictedDevice + ", isDefault=" + this.isDefault + ")";
    }

    /**
     * A 31-based hash in the same field order as equals; Long.hashCode folds each 64-bit time into
     * an int, and the flag adds 1 or 0.
     */
    public int hashCode() {
      int hash = this.id.hashCode();
      hash = hash * 31 + (this.name == null ? 0 : this.name.hashCode());
      hash = hash * 31 + (this.skuList == null ? 0 : this.skuList.hashCode());
      hash = hash * 31 + (this.coverPath == null ? 0 : this.coverPath.hashCode());
      hash = hash * 31 + (this.coverColor == null ? 0 : this.coverColor.hashCode());
      hash = (hash * 31) + Long.hashCode(this.startTime);
      hash = (hash * 31) + Long.hashCode(this.endTime);
      hash = hash * 31 + (this.availableCountry == null ? 0 : this.availableCountry.hashCode());
      hash = hash * 31 + (this.restrictedCountry == null ? 0 : this.restrictedCountry.hashCode());
      hash = hash * 31 + (this.availableDevice == null ? 0 : this.availableDevice.hashCode());
      hash = hash * 31 + (this.restrictedDevice == null ? 0 : this.restrictedDevice.hashCode());
      hash = (hash * 31) + (this.isDefault ? 1 : 0);
      return hash;
    }

    public boolean equals(Object other) {
      if (this == other) {
        return true;
      }
      if (!(other instanceof Channel)) {
        return false;
      }
      Channel result = (Channel) other;
      if (!Intrinsics.areEqual(this.id, result.id)) {
        return false;
      }
      if (!Intrinsics.areEqual(this.name, result.name)) {
        return false;
      }
      if (!Intrinsics.areEqual(this.skuList, result.skuList)) {
        return false;
      }
      if (!Intrinsics.areEqual(this.coverPath, result.coverPath)) {
        return false;
      }
      if (!Intrinsics.areEqual(this.coverColor, result.coverColor)) {
        return false;
      }
      if (this.startTime != result.startTime) {
        return false;
      }
      if (this.endTime != result.endTime) {
        return false;
      }
      if (!Intrinsics.areEqual(this.availableCountry, result.availableCountry)) {
        return false;
      }
      if (!Intrinsics.areEqual(this.restrictedCountry, result.restrictedCountry)) {
        return false;
      }
      if (!Intrinsics.areEqual(this.availableDevice, result.availableDevice)) {
        return false;
      }
      if (!Intrinsics.areEqual(this.restrictedDevice, result.restrictedDevice)) {
        return false;
      }
      // Times and the flag are compared by value; every other field goes through
      // Intrinsics.areEqual, which counts two nulls as equal.
      return this.isDefault == result.isDefault;
    }
  }

  /**
   * 从JsonReader获取变量
   */
  @Override
  public Channel readItem(JsonReader reader) {
    // A null reader skips all parsing, and the method returns null.
    Channel result = null;
    if (reader != null) {
      result = new Channel(null, null, null, null, null, 0, 0, null, null, null, null, false, 4095, null);
      try {
        reader.beginObject();
        while (reader.hasNext()) {
          // A null name goes straight to the next hasNext check without any value being read here.
          String key = BaseJsonParser.accessReadName(this, reader);
          if (key == null) {
            continue;
          }
          // Left true only for keys that no case matches, so their values get skipped after the
          // switch.
          boolean isFinish = true;
          switch (key) {
            case "is_default":
              // readBoolean gets the current flag, false at first, as its fallback.
              result.setDefault(this.readBoolean(reader, key, result.isDefault()));
              isFinish = false;
              break;
            case "channel_name":
              // A null name overwrites any earlier one, unlike id.
              result.setName(this.readString(reader, key));
              isFinish = false;
              break;
            case "restrict_device":
              result.setRestrictedDevice(this.readStringList(reader, key));
              isFinish = false;
              break;
            case "id": {
              String value = this.readString(reader, key);
              // setId refuses null, so a null or missing value keeps the current id, which is ""
              // unless an earlier "id" key set one.
              if (value == null) {
                value = result.getId();
              }
              result.setId(value);
              isFinish = false;
            }
            break;
            case "cover_color":
              // The colour goes through readColor rather than readString, and whatever it returns
              // is stored, null included.
              result.setCoverColor(this.readColor(reader, key));
              isFinish = false;
              break;
            case "available_country":
              result.setAvailableCountry(this.readStringList(reader, key));
              isFinish = false;
              break;
            case "available_device":
              result.setAvailableDevice(this.readStringList(reader, key));
              isFinish = false;
              break;
            case "restrict_country":
              result.setRestrictedCountry(this.readStringList(reader, key));
              isFinish = false;
              break;
            case "limit_start_time":
              // Each time read gets the current value as its fallback, which is 0 unless an
              // earlier key set it.
              result.setStartTime(this.readLong(reader, key, result.getStartTime()));
              isFinish = false;
              break;
            case "channel_cover":
              result.setCoverPath(this.readString(reader, key));
              isFinish = false;
              break;
            case "limit_end_time":
              result.setEndTime(this.readLong(reader, key, result.getEndTime()));
              isFinish = false;
              break;
            case "sku_list":
              // A later "sku_list" key replaces the whole list rather than adding to it.
              result.setSkuList(this.readStringList(reader, key));
              isFinish = false;
              break;
          }
          if (isFinish) {
            // Unknown values must be consumed so that the reader's next step lands on the
            // following name.
            this.skipValue(reader);
          }
        }
        // Runs only when every member was read, and moves the reader past the closing brace.
        reader.endObject();
      } catch (Exception e) {
        // Logged and swallowed: the caller receives the fields set before the failure, with the
        // rest still at their defaults.
        AppLog.errorWithThrowable(AppLog.LogTag.OnlineDataParser, e.getMessage(), e);
      }
    }

    return result;
  }
}
