/*
 * Reads typed values out of an android.util.JsonReader so that a malformed or null value does not
 * abort parsing. Each helper logs the failure under the OnlineDataParser tag, skips the offending
 * value to keep the reader on the next token, and returns a default, null or a partial collection.
 * Subclasses implement readItem for one object and call readList to parse an array of them. Inside
 * readItem they read each field name with accessReadName and then call the scalar, list or map
 * helpers, so every helper expects the reader to sit on the value whose name was just read. Scalar
 * helpers consume that value on success and skip it on failure.
 */
package app.product2;

import android.graphics.Color;
import android.util.JsonReader;
import android.util.JsonToken;

import kotlin.collections.CollectionsKt;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import app.support.AppLog;
import kotlin.jvm.internal.Intrinsics;

public abstract class BaseJsonParser<T> {
    /**
     * Static bridge to the protected readName; CampaignParser and ThemeParser2 call it with
     * themselves as the first argument to read each field name. It adds no behaviour of its own.
     */
    public static final String accessReadName(BaseJsonParser baseJsonParser, JsonReader jsonReader) {
        return baseJsonParser.readName(jsonReader);
    }

    // Returns the reader when the next token is a value; a null token is skipped and null is returned.
    private final JsonReader notNullOrSkip(JsonReader jsonReader, String key) {
        // Any exception from peek, not only the deliberate one for a NULL token, lands in the
        // catch, so a reader in a bad state is also skipped and reported as null; the key is used
        // only in that exception's message, which is not logged here.
        try {
            if (JsonToken.NULL == jsonReader.peek()) {
                throw new IllegalStateException(("Unexpected null JsonToken while read " + key).toString());
            }
            return jsonReader;
        } catch (Exception e) {
            // Skipping consumes the null token, so the caller's next hasNext or nextName sees the
            // following field or element.
            skipValue(jsonReader);
            return null;
        }
    }

    /**
     * Returns defaultValue when the token is JSON null or not a boolean; e.g. {"x": "yes"} with
     * default false gives false, because nextBoolean throws and the catch logs and skips the
     * string.
     */
    protected final boolean readBoolean(JsonReader reader, String key, boolean defaultValue) {
        Boolean bool;
        Intrinsics.checkNotNullParameter(reader, "<this>");
        Intrinsics.checkNotNullParameter(key, "key");
        Boolean value = Boolean.valueOf(defaultValue);
        try {
            JsonReader valueReader = notNullOrSkip(reader, key);
            if (valueReader != null) {
                bool = Boolean.valueOf(valueReader.nextBoolean());
            } else {
                bool = null;
            }
            if (bool != null) {
                value = bool;
            }
        } catch (Exception e) {
            AppLog.errorWithThrowable(AppLog.LogTag.OnlineDataParser, e.getMessage(), e);
            // nextBoolean rejects a non-boolean token without consuming it, so this skip is what
            // moves the reader past the bad value.
            skipValue(reader);
        }
        return value.booleanValue();
    }

    /**
     * Returns the string unchanged only if Color.parseColor accepts it, e.g. "#FF0000"; the parsed
     * int is discarded. A null token, a value readString rejects or an unparseable colour gives
     * null, and because readString already consumed the value no skip is needed when parsing
     * fails.
     */
    protected final String readColor(JsonReader reader, String key) {
        Intrinsics.checkNotNullParameter(reader, "<this>");
        Intrinsics.checkNotNullParameter(key, "key");
        String value = readString(reader, key);
        if (value == null) {
            return null;
        }
        try {
            Color.parseColor(value);
            return value;
        } catch (Exception e) {
            AppLog.errorWithThrowable(AppLog.LogTag.OnlineDataParser, e.getMessage(), e);
            return null;
        }
    }

    /**
     * Same pattern as readBoolean: JSON null or a value nextInt rejects yields defaultValue, and
     * the rejected token is skipped in the catch. readIntList relies on this to turn bad elements
     * into 0.
     */
    protected final int readInt(JsonReader reader, String key, int defaultValue) {
        Intrinsics.checkNotNullParameter(reader, "<this>");
        Intrinsics.checkNotNullParameter(key, "key");
        Integer value = Integer.valueOf(defaultValue);
        try {
            JsonReader valueReader = notNullOrSkip(reader, key);
            Integer num = null;
            if (valueReader != null) {
                num = Integer.valueOf(valueReader.nextInt());
            }
            if (num != null) {
                value = num;
            }
        } catch (Exception e) {
            AppLog.errorWithThrowable(AppLog.LogTag.OnlineDataParser, e.getMessage(), e);
            skipValue(reader);
        }
        return value.intValue();
    }

    /**
     * Each element goes through readInt with default 0, so a bad element becomes 0 instead of
     * being dropped: [1, null, 3] gives [1, 0, 3]. The indexed key such as "ids[1]" only appears
     * in the message built by notNullOrSkip. A null token in place of the array yields
     * CollectionsKt.emptyList(). After a failure, elements read so far are kept.
     */
    protected final List<Integer> readIntList(JsonReader reader, String key) {
        List<Integer> list;
        Intrinsics.checkNotNullParameter(reader, "<this>");
        Intrinsics.checkNotNullParameter(key, "key");
        JsonReader arrayReader = notNullOrSkip(reader, key);
        if (arrayReader != null) {
            list = new ArrayList<>();
            try {
                arrayReader.beginArray();
                int i = 0;
                while (arrayReader.hasNext()) {
                    int nextIndex = i + 1;
                    list.add(Integer.valueOf(readInt(arrayReader, key + '[' + i + ']', 0)));
                    i = nextIndex;
                }
                arrayReader.endArray();
            } catch (Exception e) {
                AppLog.errorWithThrowable(AppLog.LogTag.OnlineDataParser, e.getMessage(), e);
            }
        } else {
            // A JSON null gives Kotlin's shared read-only empty list, so callers must not add to
            // the result; a real array gives a fresh ArrayList.
            list = CollectionsKt.emptyList();
        }
        return list;
    }

    /**
     * Returns null instead of throwing when the next token is not a name; the skip then consumes
     * whatever token was there, and the callers' loops simply ask hasNext again.
     */
    protected final String readName(JsonReader reader) {
        Intrinsics.checkNotNullParameter(reader, "<this>");
        try {
            return reader.nextName();
        } catch (Exception e) {
            AppLog.errorWithThrowable(AppLog.LogTag.OnlineDataParser, e.getMessage(), e);
            skipValue(reader);
            return null;
        }
    }

    /**
     * Long counterpart of readInt; CampaignParser passes the field's current value as
     * defaultValue, so an unreadable timestamp leaves the earlier value in place.
     */
    protected final long readLong(JsonReader reader, String key, long defaultValue) {
        Intrinsics.checkNotNullParameter(reader, "<this>");
        Intrinsics.checkNotNullParameter(key, "key");
        Long value = Long.valueOf(defaultValue);
        try {
            JsonReader valueReader = notNullOrSkip(reader, key);
            Long l = null;
            if (valueReader != null) {
                l = Long.valueOf(valueReader.nextLong());
            }
            if (l != null) {
                value = l;
            }
        } catch (Exception e) {
            AppLog.errorWithThrowable(AppLog.LogTag.OnlineDataParser, e.getMessage(), e);
            skipValue(reader);
        }
        return value.longValue();
    }

    /**
     * Same as readIntList but with readLong and default 0L: [5, null] gives [5, 0]. A failure
     * mid-array ends the loop and returns what was read so far.
     */
    protected final List<Long> readLongList(JsonReader reader, String key) {
        List<Long> list;
        Intrinsics.checkNotNullParameter(reader, "<this>");
        Intrinsics.checkNotNullParameter(key, "key");
        JsonReader arrayReader = notNullOrSkip(reader, key);
        if (arrayReader != null) {
            list = new ArrayList<>();
            try {
                arrayReader.beginArray();
                int i = 0;
                while (arrayReader.hasNext()) {
                    int nextIndex = i + 1;
                    list.add(Long.valueOf(readLong(arrayReader, key + '[' + i + ']', 0L)));
                    i = nextIndex;
                }
                arrayReader.endArray();
            } catch (Exception e) {
                AppLog.errorWithThrowable(AppLog.LogTag.OnlineDataParser, e.getMessage(), e);
            }
        } else {
            // Read-only empty list for a JSON null, as in readIntList.
            list = CollectionsKt.emptyList();
        }
        return list;
    }

    /**
     * Returns null for JSON null and for values nextString rejects, such as objects or arrays,
     * which the catch then skips. Android's JsonReader.nextString also accepts numbers and returns
     * their text, so 42 gives "42".
     */
    protected final String readString(JsonReader reader, String key) {
        String value;
        Intrinsics.checkNotNullParameter(reader, "<this>");
        Intrinsics.checkNotNullParameter(key, "key");
        try {
            JsonReader valueReader = notNullOrSkip(reader, key);
            if (valueReader != null) {
                value = valueReader.nextString();
            } else {
                value = null;
            }
            return value;
        } catch (Exception e) {
            AppLog.errorWithThrowable(AppLog.LogTag.OnlineDataParser, e.getMessage(), e);
            skipValue(reader);
            return null;
        }
    }

    /**
     * Unlike the int and long lists, elements that read as null or as the empty string are dropped
     * rather than defaulted: ["a", "", null, 7] gives ["a", "7"].
     */
    protected final List<String> readStringList(JsonReader reader, String key) {
        List<String> list;
        Intrinsics.checkNotNullParameter(reader, "<this>");
        Intrinsics.checkNotNullParameter(key, "key");
        JsonReader arrayReader = notNullOrSkip(reader, key);
        if (arrayReader != null) {
            list = new ArrayList<>();
            try {
                arrayReader.beginArray();
                int i = 0;
                while (arrayReader.hasNext()) {
                    int nextIndex = i + 1;
                    String value = readString(arrayReader, key + '[' + i + ']');
                    if (value == null || value.length() <= 0) {
                        value = null;
                    }
                    if (value != null) {
                        list.add(value);
                    }
                    i = nextIndex;
                }
                arrayReader.endArray();
            } catch (Exception e) {
                AppLog.errorWithThrowable(AppLog.LogTag.OnlineDataParser, e.getMessage(), e);
            }
        } else {
            list = CollectionsKt.emptyList();
        }
        return list;
    }

    /**
     * Collects an object's string-valued fields into a new HashMap, leaving out entries whose
     * value reads as null or empty. A JSON null or a failure still yields a map, empty or partly
     * filled, never null. With lowerCaseKeys, keys are folded with Locale.ENGLISH so the result
     * does not depend on the device locale; "Lang" and "lang" then land on one key and the later
     * entry wins.
     */
    protected final HashMap<String, String> readStringMap(JsonReader reader, String key, boolean lowerCaseKeys) {
        String mapKey;
        Intrinsics.checkNotNullParameter(reader, "<this>");
        Intrinsics.checkNotNullParameter(key, "key");
        HashMap<String, String> hashMap = new HashMap<>();
        JsonReader objectReader = notNullOrSkip(reader, key);
        if (objectReader != null) {
            try {
                objectReader.beginObject();
                while (objectReader.hasNext()) {
                    String name = BaseJsonParser.accessReadName(this, objectReader);
                    if (name != null) {
                        // The field name doubles as the key passed to readString, which only uses
                        // it in the null-check message.
                        String value = readString(objectReader, name);
                        if (value != null && value.length() > 0) {
                            if (lowerCaseKeys) {
                                mapKey = name.toLowerCase(Locale.ENGLISH);
                                Intrinsics.checkNotNullExpressionValue(mapKey, "this as java.lang.String).toLowerCase(locale)");
                            } else {
                                mapKey = name;
                            }
                            hashMap.put(mapKey, value);
                        }
                    }
                }
                objectReader.endObject();
            } catch (Exception e) {
                AppLog.errorWithThrowable(AppLog.LogTag.OnlineDataParser, e.getMessage(), e);
            }
        }
        return hashMap;
    }

    /**
     * Implementations get a reader positioned at the element's value, or null for a JSON null
     * element, and should consume exactly one value so readList's loop stays aligned on the next
     * element.
     */
    public abstract T readItem(JsonReader jsonReader);

    /**
     * For a null element, notNullOrSkip skips it and readItem receives null. Every readItem
     * override must therefore return null for a null reader. Null items are left out of the list.
     */
    public final List<T> readList(JsonReader reader, String key) {
        List<T> list;
        Intrinsics.checkNotNullParameter(reader, "reader");
        Intrinsics.checkNotNullParameter(key, "key");
        JsonReader arrayReader = notNullOrSkip(reader, key);
        if (arrayReader != null) {
            list = new ArrayList<>();
            try {
                arrayReader.beginArray();
                int i = 0;
                while (arrayReader.hasNext()) {
                    int nextIndex = i + 1;
                    // notNullOrSkip runs before readItem, so a null element is already consumed
                    // when readItem receives null.
                    T item = readItem(notNullOrSkip(arrayReader, key + '[' + i + ']'));
                    if (item != null) {
                        list.add(item);
                    }
                    i = nextIndex;
                }
                arrayReader.endArray();
            } catch (Exception e) {
                AppLog.errorWithThrowable(AppLog.LogTag.OnlineDataParser, e.getMessage(), e);
            }
        } else {
            list = CollectionsKt.emptyList();
        }
        return list;
    }

    /**
     * Exceptions from skipValue are logged and swallowed, so the error paths that call it do not
     * throw themselves.
     */
    protected final void skipValue(JsonReader reader) {
        Intrinsics.checkNotNullParameter(reader, "<this>");
        try {
            reader.skipValue();
        } catch (Exception e) {
            AppLog.errorWithThrowable(AppLog.LogTag.OnlineDataParser, e.getMessage(), e);
        }
    }
}
