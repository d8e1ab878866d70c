/*
 * Reads one JSON object into a mutable Category, one field per recognized key, and turns it into a
 * CatalogCategory using a host and tag that the caller supplies. readItem starts from a Category
 * that holds only defaults. It overwrites fields as keys arrive, in any order, and skips every
 * other value. It returns whatever it has filled, even when parsing stops on an exception.
 * Category keeps id and layout non-null, so the parser falls back to the current value whenever a
 * read for either yields null.
 */
package app.product2;

import android.util.JsonReader;

import app.catalog.CatalogCategory;
import app.catalog.CatalogCategory.Layout;
import app.support.AppLog;

import java.util.List;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

/**
 * 用于解析 目录 的JsonReader
 */
public final class CategoryParser extends BaseJsonParser {
  /**
   * 解析得到的数据结构Entity
   */
  public static final class Category {
    /**
     * Set from the "filter" key and included in equals, hashCode and toString, but toCategory does
     * not pass it on.
     */
    private List filters;
    private String id;
    private Layout layout;
    private String name;
    private String coverColor;
    private String coverPath;

    /**
     * Intrinsics throws on a null id or layout; name, cover path, cover colour and filters may be
     * null.
     */
    public Category(String id, String name, String coverPath, String coverColor, Layout layout, List filters) {
      Intrinsics.checkNotNullParameter(id, "id");
      Intrinsics.checkNotNullParameter(layout, "layout");

      this.id = id;
      this.name = name;
      this.coverPath = coverPath;
      this.coverColor = coverColor;
      this.layout = layout;
      this.filters = filters;
    }

    /**
     * Each set bit of i replaces its argument with a default: bit 1 sets id to "", bit 16 sets
     * layout to Layout.Small, and bits 2, 4, 8 and 32 set name, cover path, cover colour and
     * filters to null. readItem passes 63 (1+2+4+8+16+32), so every argument is replaced and its
     * nulls never reach the checks in the main constructor.
     */
    public Category(String id, String name, String coverPath, String coverColor, Layout layout, List filters, int i, DefaultConstructorMarker defaultConstructorMarker) {
      this((i & 1) != 0 ? "" : id, (i & 2) != 0 ? null : name, (i & 4) != 0 ? null : coverPath, (i & 8) != 0 ? null : coverColor, (i & 16) != 0 ? Layout.Small : layout, (i & 32) != 0 ? null : filters);
    }

    public final String getId() {
      return id;
    }

    public final void setId(String id) {
      Intrinsics.checkNotNullParameter(id, "<set-?>");
      this.id = id;
    }

    public final void setName(String name) {
      this.name = name;
    }

    public final void setCoverPath(String coverPath) {
      this.coverPath = coverPath;
    }

    public final void setCoverColor(String coverColor) {
      this.coverColor = coverColor;
    }

    public final Layout getLayout() {
      return layout;
    }

    public final void setLayout(Layout layout) {
      Intrinsics.checkNotNullParameter(layout, "<set-?>");
      this.layout = layout;
    }

    public final List getFilterList() {
      return filters;
    }

    public final void setFilterList(List filters) {
      this.filters = filters;
    }

    /**
     * A null name or cover colour becomes "" here, while coverPath passes through as it is and may
     * be null.
     */
    public final CatalogCategory toCategory(String host, String tag) {
      String str;
      Intrinsics.checkNotNullParameter(host, "host");
      Intrinsics.checkNotNullParameter(tag, "tag");
      CatalogCategory category = new CatalogCategory(id, (str = name) == null ? "" : str, host, coverPath, (str = coverColor) == null ? "" : str, layout, tag);
      return category;
    }

    public String toString() {
      return "Result(id=" + id + ", name=" + name + ", coverPath=" + coverPath + ", coverColor=" + coverColor + ", layout=" + layout + ", filterList=" + filters + ")";
    }

    /**
     * A 31-based hash over the same six fields that equals compares; id and layout need no null
     * test because the constructor and setters refuse null for them.
     */
    public int hashCode() {
      int hash = id.hashCode();
      hash = hash * 31 + (name == null ? 0 : name.hashCode());
      hash = hash * 31 + (coverPath == null ? 0 : coverPath.hashCode());
      hash = hash * 31 + (coverColor == null ? 0 : coverColor.hashCode());
      hash = hash * 31 + layout.hashCode();
      hash = hash * 31 + (filters == null ? 0 : filters.hashCode());
      return hash;
    }

    public boolean equals(Object other) {
      if (this == other)
        return true;

      if (!(other instanceof Category))
        return false;

      Category result = (Category) other;
      if (!Intrinsics.areEqual(id, result.id))
        return false;

      if (!Intrinsics.areEqual(name, result.name))
        return false;

      if (!Intrinsics.areEqual(coverPath, result.coverPath))
        return false;

      if (!Intrinsics.areEqual(coverColor, result.coverColor))
        return false;

      // Layout is compared by reference, not with equals.
      if (layout != result.layout)
        return false;

      if (!Intrinsics.areEqual(filters, result.filters))
        return false;

      return true;
    }
  }

  /**
   * 从JsonReader获取变量
   */
  @Override
  public Category readItem(JsonReader reader) {
    // A null reader skips all parsing, and the method returns null rather than a default Category.
    Category result = null;
    if (reader != null) {
      result = new Category(null, null, null, null, null, null, 63, null);
      try {
        reader.beginObject();
        while (reader.hasNext()) {
          // A null name goes straight to the next hasNext check without any value being read here.
          String key = BaseJsonParser.accessReadName(this, reader);
          if (key == null)
            continue;

          // Stays true only for keys that no case handles, so their values get skipped after the
          // switch.
          boolean isFinish = true;
          switch (key) {
            case "id": {
              String value = readString(reader, key);
              // setId refuses null, so a null or missing value keeps the current id, which is ""
              // unless an earlier "id" key set one.
              if (value == null) {
                value = result.getId();
              }
              result.setId(value);
              isFinish = false;
            }
            break;

            case "category_name": {
              String value = readString(reader, key);
              // Unlike id, a null name overwrites any earlier value.
              result.setName(value);
              isFinish = false;
            }
            break;

            case "category_cover": {
              String value = readString(reader, key);
              result.setCoverPath(value);
              isFinish = false;
            }
            break;

            case "cover_color": {
              String value = readColor(reader, key);
              result.setCoverColor(value);
              isFinish = false;
            }
            break;

            case "layout": {
              Layout.Companion companion = Layout.companion;
              // readInt gets the current layout's value as its fallback. fromValue can return null
              // for a number that matches no layout, and then the current layout stays, so an
              // unknown number on a fresh Category leaves Small in place.
              Layout value = companion.fromValue(readInt(reader, key, result.getLayout().getValue()));
              if (value == null) {
                value = result.getLayout();
              }
              result.setLayout(value);
              isFinish = false;
            }
            break;

            case "filter": {
              // A new NameValueParser reads the filter value as a list, and its result replaces
              // any earlier list outright.
              List jsonList = new NameValueParser().readList(reader, key);
              result.setFilterList(jsonList);
              isFinish = false;
            }
            break;
          }

          if (isFinish) {
            // The value of an unknown key must be consumed so the reader lands on the next name;
            // leaving it unread would put the loop out of step with the object.
            skipValue(reader);
          }
        }

        // Reached only when every member was read; it moves the reader past the closing brace of
        // the object.
        reader.endObject();
      } catch (Exception e) {
        // The failure is logged and swallowed, so the caller gets the partly filled Category with
        // no sign of the error.
        AppLog.errorWithThrowable(AppLog.LogTag.OnlineDataParser, e.getMessage(), e);
      }
    }

    return result;
  }
}
