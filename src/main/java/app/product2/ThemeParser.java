/*
 * Parses one JSON theme object into a ThemeData whose fields are never null, and converts it into
 * a Banner. Each ThemeParser holds a base URL, fixed at construction. readItem puts that base URL,
 * followed by "ThemeData/ThemeApp/", in front of the sample and of any link that has no URI
 * scheme. readItem starts from defaults: "" for strings and -1 for the support type. Because every
 * String setter rejects null, a null read becomes the current value or "". Unknown keys are
 * skipped, and errors are logged with the partly filled result returned.
 */
package app.product2;

import android.net.Uri;
import android.util.JsonReader;

import app.catalog.Banner;
import app.support.AppLog;

import kotlin.jvm.internal.DefaultConstructorMarker;

/**
 * 用于解析主题的JsonReader
 */
public final class ThemeParser extends BaseJsonParser {
  public static final class Companion {
    public Companion(DefaultConstructorMarker defaultConstructorMarker) {
      this();
    }

    private Companion() {
    }
  }

  public static final ThemeParser.Companion companion = new Companion(null);
  /**
   * Never null, because the constructor turns null into "". It is joined to paths by plain
   * concatenation, so it must carry its own trailing separator if one is wanted.
   */
  private final String baseUrl;

  /**
   * 解析得到的数据结构Entity
   */
  public static final class ThemeData {
    private String id;
    private String title;
    private int supportType;
    private String sample;
    private String coverColor;
    private String link;

    public ThemeData(String id, String title, int supportType, String sample, String coverColor, String link) {
      kotlin.jvm.internal.Intrinsics.checkNotNullParameter(id, "id");
      kotlin.jvm.internal.Intrinsics.checkNotNullParameter(title, "title");
      kotlin.jvm.internal.Intrinsics.checkNotNullParameter(sample, "sample");
      kotlin.jvm.internal.Intrinsics.checkNotNullParameter(coverColor, "coverColor");
      kotlin.jvm.internal.Intrinsics.checkNotNullParameter(link, "link");

      this.id = id;
      this.title = title;
      this.supportType = supportType;
      this.sample = sample;
      this.coverColor = coverColor;
      this.link = link;
    }

    /**
     * Bits 1, 2, 8, 16 and 32 of i set id, title, sample, cover colour and link to "", and bit 4
     * sets the support type to -1. readItem passes 63, all six bits, so its null arguments never
     * reach the null checks.
     */
    public ThemeData(String id, String title, int supportType, String sample, String coverColor, String link, int i, kotlin.jvm.internal.DefaultConstructorMarker defaultConstructorMarker) {
      this((i & 1) != 0 ? "" : id, (i & 2) != 0 ? "" : title, (i & 4) != 0 ? -1 : supportType, (i & 8) != 0 ? "" : sample, (i & 16) != 0 ? "" : coverColor, (i & 32) != 0 ? "" : link);
    }

    public final String getId() {
      return id;
    }

    public final void setId(String id) {
      kotlin.jvm.internal.Intrinsics.checkNotNullParameter(id, "<set-?>");
      this.id = id;
    }

    public final String getTitle() {
      return title;
    }

    public final void setTitle(String title) {
      kotlin.jvm.internal.Intrinsics.checkNotNullParameter(title, "<set-?>");
      this.title = title;
    }

    public final int getSupportType() {
      return supportType;
    }

    public final void setSupportType(int supportType) {
      this.supportType = supportType;
    }

    public final void setSample(String sample) {
      kotlin.jvm.internal.Intrinsics.checkNotNullParameter(sample, "<set-?>");
      this.sample = sample;
    }

    public final void setCoverColor(String coverColor) {
      kotlin.jvm.internal.Intrinsics.checkNotNullParameter(coverColor, "<set-?>");
      this.coverColor = coverColor;
    }

    public final String getLink() {
      return link;
    }

    public final void setLink(String link) {
      kotlin.jvm.internal.Intrinsics.checkNotNullParameter(link, "<set-?>");
      this.link = link;
    }

    /**
     * Argument order differs from the fields: id, support type, title, sample, link, cover colour.
     */
    public final Banner toItem() {
      return new Banner(id, supportType, title, sample, link, coverColor);
    }

    public String toString() {
      return "Result(id=" + id + ", title=" + title + ", supportType=" + supportType + ", sample=" + sample + ", coverColor=" + coverColor + ", link=" + link + ")";
    }

    /**
     * No null guards are needed, since the constructor and setters keep every String non-null.
     */
    public int hashCode() {
      return (((((id.hashCode() * 31 + title.hashCode()) * 31 + Integer.hashCode(supportType)) * 31 + sample.hashCode()) * 31 + coverColor.hashCode()) * 31) + link.hashCode();
    }

    public boolean equals(Object other) {
      if (this == other)
        return true;

      if (!(other instanceof ThemeData))
        return false;

      ThemeData result = (ThemeData) other;
      if (!kotlin.jvm.internal.Intrinsics.areEqual(id, result.id))
        return false;

      if (!kotlin.jvm.internal.Intrinsics.areEqual(title, result.title))
        return false;

      if (supportType != result.supportType)
        return false;

      if (!kotlin.jvm.internal.Intrinsics.areEqual(sample, result.sample))
        return false;

      if (!kotlin.jvm.internal.Intrinsics.areEqual(coverColor, result.coverColor))
        return false;

      if (!kotlin.jvm.internal.Intrinsics.areEqual(link, result.link))
        return false;

      return true;
    }
  }

  public ThemeParser(String baseUrl) {
    this.baseUrl = baseUrl != null ? baseUrl : "";
  }

  @Override
  public ThemeData readItem(JsonReader reader) {
    ThemeParser.ThemeData result = null;

    if (reader != null) {
      // Starts with every string set to "" and supportType set to -1.
      result = new ThemeData(null, null, 0, null, null, null, 63, null);
      try {
        reader.beginObject();
        while (reader.hasNext()) {
          String key = BaseJsonParser.accessReadName(this, reader);
          if (key == null)
            continue;

          boolean isFinish = true;
          switch (key) {
            case "id": {
              String value = readString(reader, key);
              if (value == null) {
                value = result.getId();
              }
              result.setId(value);
              isFinish = false;
            }
            break;

            case "title": {
              String value = readString(reader, key);
              if (value == null) {
                value = result.getTitle();
              }
              result.setTitle(value);
              isFinish = false;
            }
            break;

            case "support_type": {
              // readInt gets the current type, -1 at first, as its fallback, and the number is
              // then mapped through Banner.supportType.fromValue before it is stored.
              int type = Banner.supportType.fromValue(readInt(reader, key, result.getSupportType()));
              result.setSupportType(type);
              isFinish = false;
            }
            break;

            case "sample": {
              String value = readString(reader, key);
              // A null string keeps the previous sample.
              if (value != null) {
                // With baseUrl "base/" and sample "a.png", the stored sample is
                // "base/ThemeData/ThemeApp/a.png"; a sample gets this prefix even if it has a
                // scheme.
                result.setSample(baseUrl + "ThemeData/ThemeApp/" + value);
              }
              isFinish = false;
            }
            break;

            case "cover_color": {
              String value = readColor(reader, key);
              // setCoverColor rejects null, so a null colour is stored as "" instead of keeping
              // the old one.
              if (value == null) {
                value = "";
              }
              result.setCoverColor(value);
              isFinish = false;
            }
            break;

            case "link": {
              String value = readString(reader, key);
              if (value == null) {
                // A null read keeps the current link, which still goes through the scheme check
                // below.
                value = result.getLink();
              }
              result.setLink(value);

              // 没有 scheme 的链接视为相对路径
              String scheme = result.getLink();
              // An empty link is turned into null here, so it counts as having no scheme and
              // becomes baseUrl + "ThemeData/ThemeApp/" alone.
              scheme = scheme.length() > 0 ? result.getLink() : null;
              scheme = scheme != null ? schemeOf(scheme) : null;
              // With baseUrl "base/", the link "page/a" has no scheme and becomes
              // "base/ThemeData/ThemeApp/page/a", while "x:y" has the scheme "x" and is kept
              // unchanged.
              if (scheme == null || scheme.length() <= 0) {
                result.setLink(baseUrl + "ThemeData/ThemeApp/" + result.getLink());
              }
              isFinish = false;
            }
            break;
          }

          if (isFinish) {
            // Unknown values are consumed so that the next read lands on a name.
            skipValue(reader);
          }
        }

        reader.endObject();
      } catch (Exception e) {
        // Logged and swallowed; fields parsed before the failure are kept in the returned object.
        AppLog.errorWithThrowable(AppLog.LogTag.OnlineDataParser, e.getMessage(), e);
      }
    }

    return result;
  }

  /**
   * getScheme returns null when the text has no scheme, and any exception thrown while parsing is
   * reported as null too; readItem treats both as a relative link.
   */
  private String schemeOf(String string) {
    try {
      return Uri.parse(string).getScheme();
    } catch (Exception ignored) {
      return null;
    }
  }
}
