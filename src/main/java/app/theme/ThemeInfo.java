/*
 * Holds a theme's display name, author and description, parsed from JSON by the nested parser
 * exposed as PARSER. Each field falls back to an empty string when its key is absent, so a
 * successful parse never yields null fields. Null input gives null, and JSON that cannot be read
 * gives null plus a log entry with the raw text.
 */
package app.theme;

import app.support.AppLog;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import org.json.JSONObject;

public final class ThemeInfo {
    private final String name;
    private final String author;
    private final String description;

    public static final InfoParser PARSER = new InfoParser(null);

    public ThemeInfo(String name, String author, String description) {
        Intrinsics.checkNotNullParameter(name, "name");
        Intrinsics.checkNotNullParameter(author, "author");
        Intrinsics.checkNotNullParameter(description, "description");
        this.name = name;
        this.author = author;
        this.description = description;
    }

    public final String getAuthor() {
        return this.author;
    }

    public final String getDescription() {
        return this.description;
    }

    public final String getName() {
        return this.name;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ThemeInfo)) {
            return false;
        }
        ThemeInfo themeInfo = (ThemeInfo) obj;
        if (!Intrinsics.areEqual(this.name, themeInfo.name)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.author, themeInfo.author)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.description, themeInfo.description)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Combines name, author and description in that order with a multiplier of 31, using the
        // same fields as equals.
        return (((this.name.hashCode() * 31) + this.author.hashCode()) * 31) + this.description.hashCode();
    }

    @Override
    public String toString() {
        // The label reads "Info" rather than the class name, so log text shows Info(...).
        return "Info(name=" + this.name + ", author=" + this.author + ", description=" + this.description + ')';
    }

    public static final class InfoParser {
        private InfoParser() {
        }

        public InfoParser(DefaultConstructorMarker marker) {
            this();
        }

        /**
         * Example: {"name":"N","author":"A"} gives ThemeInfo("N", "A", ""), {} gives three empty
         * strings, and a JSON array or plain text is logged and gives null.
         */
        public final ThemeInfo parse(String json) {
            String name;
            String author;
            ThemeInfo themeInfo = null;
            if (json != null) {
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    JSONObject nameHolder = jsonObject.has("name") ? jsonObject : null;
                    String description = "";
                    // has() is checked first because getString on an absent key throws; that would
                    // discard the whole result instead of defaulting one field.
                    if (nameHolder == null || (name = nameHolder.getString("name")) == null) {
                        name = "";
                    } else {
                        Intrinsics.checkNotNullExpressionValue(name, "it.takeIf { it.has(NAME) }?.getString(NAME) ?: \"\"");
                    }
                    JSONObject authorHolder = jsonObject.has("author") ? jsonObject : null;
                    if (authorHolder == null || (author = authorHolder.getString("author")) == null) {
                        author = "";
                    } else {
                        Intrinsics.checkNotNullExpressionValue(author, "it.takeIf { it.has(AUTHO…?.getString(AUTHOR) ?: \"\"");
                    }
                    // jsonObject is reused as the holder for the description lookup; setting it to
                    // null here only skips that lookup, because name and author are already read.
                    if (!jsonObject.has("description")) {
                        jsonObject = null;
                    }
                    if (jsonObject != null) {
                        String string = jsonObject.getString("description");
                        if (string != null) {
                            Intrinsics.checkNotNullExpressionValue(string, "it.takeIf { it.has(DESCR…String(DESCRIPTION) ?: \"\"");
                            description = string;
                        }
                    }
                    themeInfo = new ThemeInfo(name, author, description);
                } catch (Exception unused) {
                    // A failure leaves themeInfo null, so callers must handle null as well as
                    // empty fields.
                    AppLog.error(AppLog.LogTag.ThemePack, "Fail to parse info from " + json);
                }
            }
            return themeInfo;
        }
    }
}
