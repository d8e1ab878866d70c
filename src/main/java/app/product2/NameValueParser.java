/*
 * Reads a JSON object holding "field_name" and "field_value" into a NameValue pair and skips any
 * other member. CategoryParser uses it to read the list under its "filter" key. readItem returns
 * null for a null reader; otherwise it returns a NameValue whose missing parts stay null. On an
 * error it logs and returns what it has read so far.
 */
package app.product2;

import android.util.JsonReader;

import app.support.AppLog;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

/**
 * 用于解析 名-值 对的JsonReader
 */
public final class NameValueParser extends BaseJsonParser {
  public static final class NameValue {
    private String name;
    private String value;

    public NameValue(String name, String value) {
      this.name = name;
      this.value = value;
    }

    /**
     * Bit 1 of i sets the name to null and bit 2 sets the value to null; readItem passes 3, both
     * bits, so parsing starts from an empty pair.
     */
    public NameValue(String name, String value, int i, DefaultConstructorMarker defaultConstructorMarker) {
      this((i & 1) != 0 ? null : name,
          (i & 2) != 0 ? null : value);
    }

    public final String getName() {
      return name;
    }

    public final void setName(String name) {
      this.name = name;
    }

    public final String getValue() {
      return value;
    }

    public final void setValue(String value) {
      this.value = value;
    }

    /**
     * The name is printed under the label "field".
     */
    public String toString() {
      return "Result(field=" + name + ", value=" + value + ")";
    }

    public int hashCode() {
      int hash = (name == null ? 0 : name.hashCode());
      hash = hash * 31 + (value == null ? 0 : value.hashCode());
      return hash;
    }

    public boolean equals(Object other) {
      if (this == other)
        return true;

      if (!(other instanceof NameValue))
        return false;

      NameValue result = (NameValue) other;
      if (!Intrinsics.areEqual(name, result.name))
        return false;

      if (!Intrinsics.areEqual(value, result.value))
        return false;

      return true;
    }
  }

  /**
   * 从JsonReader获取变量
   */
  @Override
  public NameValue readItem(JsonReader reader) {
    NameValue result = null;
    if (reader != null) {
      result = new NameValue(null, null, 3, null);
      try {
        reader.beginObject();
        while (reader.hasNext()) {
          String key = BaseJsonParser.accessReadName(this, reader);
          if (key == null)
            continue;

          if (Intrinsics.areEqual(key, "field_name")) {
            // A repeated key overwrites the earlier string, and a null read clears it.
            result.setName(readString(reader, key));
          } else if (Intrinsics.areEqual(key, "field_value")) {
            result.setValue(readString(reader, key));
          } else {
            // Other values are consumed so the reader stays aligned on the next name.
            skipValue(reader);
          }
        }

        reader.endObject();
      } catch (Exception e) {
        AppLog.errorWithThrowable(AppLog.LogTag.OnlineDataParser, e.getMessage(), e);
      }
    }

    return result;
  }
}
