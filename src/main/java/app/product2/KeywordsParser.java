/*
 * Takes the string list under "keywords" from one JSON object and skips every other member. The
 * result is an empty list when the reader is null, when the key is absent, or when parsing fails
 * before the key is read. If the key repeats, the last list is kept.
 */
package app.product2;

import android.util.JsonReader;

import app.support.AppLog;

import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

/**
 * 用于解析 关键词 列表的JsonReader
 */
public final class KeywordsParser extends BaseJsonParser {
  /**
   * 从JsonReader获取变量
   */
  @Override
  public List readItem(JsonReader reader) {
    List keywords = CollectionsKt.emptyList();
    if (reader != null) {
      try {
        reader.beginObject();
        while (reader.hasNext()) {
          String key = BaseJsonParser.accessReadName(this, reader);
          if (key == null)
            continue;

          if (Intrinsics.areEqual("keywords", key)) {
            keywords = readStringList(reader, key);
          } else {
            skipValue(reader);
          }
        }

        reader.endObject();
      } catch (Exception e) {
        AppLog.errorWithThrowable(AppLog.LogTag.OnlineDataParser, e.getMessage(), e);
      }
    }

    return keywords;
  }
}
