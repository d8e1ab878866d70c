/*
 * Parses one theme object into a small mutable Result holding device allow and deny lists, a
 * theme-type feature string and a cid. readItem starts from an all-defaults Result and reads the
 * four known keys with the BaseJsonParser helpers. Whenever any other key appears, it marks
 * hasUnknownFilter and skips that key's value. Errors are logged and the partly read Result is
 * returned; only a JSON null element yields null.
 */
package app.product2;

import android.util.JsonReader;

import java.util.List;

import app.support.AppLog;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class ThemeParser2 extends BaseJsonParser<ThemeParser2.Result> {

    /**
     * Mutable holder for one parsed theme; no constructor or setter checks the fields, so any of
     * them may be null or false.
     */
    public static final class Result {
        private List<String> availableDevice;
        private List<String> restrictedDevice;
        private String themeTypeFeature;
        private String cid;
        /**
         * True once the object contained any key readItem does not recognise; it stays false for
         * an object holding only known keys.
         */
        private boolean hasUnknownFilter;

        public Result(List<String> availableDevice, List<String> restrictedDevice, String themeTypeFeature, String cid, boolean hasUnknownFilter) {
            this.availableDevice = availableDevice;
            this.restrictedDevice = restrictedDevice;
            this.themeTypeFeature = themeTypeFeature;
            this.cid = cid;
            this.hasUnknownFilter = hasUnknownFilter;
        }

        /**
         * Defaulting constructor: bit k of mask (1, 2, 4, 8, 16) replaces the k-th argument with
         * null or false. readItem passes 31, all five bits set, so every argument is ignored; the
         * marker is not read.
         */
        public Result(List availableDevice, List restrictedDevice, String themeTypeFeature, String cid, boolean hasUnknownFilter, int mask, DefaultConstructorMarker marker) {
            this((mask & 1) != 0 ? null : availableDevice, (mask & 2) != 0 ? null : restrictedDevice, (mask & 4) != 0 ? null : themeTypeFeature, (mask & 8) != 0 ? null : cid, (mask & 16) != 0 ? false : hasUnknownFilter);
        }

        public final List<String> getAvailableDevice() {
            return this.availableDevice;
        }

        public final String getCid() {
            return this.cid;
        }

        public final boolean getHasUnknownFilter() {
            return this.hasUnknownFilter;
        }

        public final List<String> getRestrictedDevice() {
            return this.restrictedDevice;
        }

        public final String getThemeTypeFeature() {
            return this.themeTypeFeature;
        }

        /**
         * Compares all five fields, with the lists compared element by element through their
         * equals.
         */
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (!(obj instanceof Result)) {
                return false;
            }
            Result other = (Result) obj;
            if (!Intrinsics.areEqual(this.availableDevice, other.availableDevice)) {
                return false;
            }
            if (!Intrinsics.areEqual(this.restrictedDevice, other.restrictedDevice)) {
                return false;
            }
            if (!Intrinsics.areEqual(this.themeTypeFeature, other.themeTypeFeature)) {
                return false;
            }
            if (!Intrinsics.areEqual(this.cid, other.cid)) {
                return false;
            }
            return this.hasUnknownFilter == other.hasUnknownFilter;
        }

        public final void setAvailableDevice(List<String> list) {
            this.availableDevice = list;
        }

        public final void setCid(String cid) {
            this.cid = cid;
        }

        public final void setHasUnknownFilter(boolean hasUnknownFilter) {
            this.hasUnknownFilter = hasUnknownFilter;
        }

        /**
         * Combines the same five fields as equals with multiplier 31; nulls add 0 and
         * hasUnknownFilter adds 1 or 0.
         */
        public int hashCode() {
            List<String> list = this.availableDevice;
            int hashCode = (list == null ? 0 : list.hashCode()) * 31;
            List<String> list2 = this.restrictedDevice;
            int hashCode2 = (hashCode + (list2 == null ? 0 : list2.hashCode())) * 31;
            String themeTypeFeature = this.themeTypeFeature;
            int hashCode3 = (hashCode2 + (themeTypeFeature == null ? 0 : themeTypeFeature.hashCode())) * 31;
            String cid = this.cid;
            int hashCode4 = (hashCode3 + (cid == null ? 0 : cid.hashCode())) * 31;
            return hashCode4 + (this.hasUnknownFilter ? 1 : 0);
        }

        public final void setRestrictedDevice(List<String> list) {
            this.restrictedDevice = list;
        }

        public final void setThemeTypeFeature(String themeTypeFeature) {
            this.themeTypeFeature = themeTypeFeature;
        }

        public String toString() {
            return "Result(availableDevice=" + this.availableDevice + ", restrictedDevice=" + this.restrictedDevice + ", themeTypeFeature=" + this.themeTypeFeature + ", cid=" + this.cid + ", hasUnknownFilter=" + this.hasUnknownFilter + ")";
        }
    }

    @Override
    public Result readItem(JsonReader jsonReader) {
        // readList passes null for a null element, and returning null drops it.
        if (jsonReader == null) {
            return null;
        }
        // Mask 31 sets all five bits, giving nulls and false regardless of the arguments.
        Result result = new Result(null, null, null, null, false, 31, null);
        try {
            jsonReader.beginObject();
            while (jsonReader.hasNext()) {
                String name = BaseJsonParser.accessReadName(this, jsonReader);
                if (name != null) {
                    // Each case consumes one value, and a repeated key overwrites the earlier
                    // value. A JSON null list becomes an empty list, while an absent key leaves
                    // null.
                    switch (name) {
                        case "restrict_device_theme_type":
                            result.setRestrictedDevice(readStringList(jsonReader, name));
                            break;
                        case "cid":
                            result.setCid(readString(jsonReader, name));
                            break;
                        case "available_device_theme_type":
                            result.setAvailableDevice(readStringList(jsonReader, name));
                            break;
                        case "theme_type_feature":
                            result.setThemeTypeFeature(readString(jsonReader, name));
                            break;
                        default:
                            // Any key outside the four above sets the flag; a name that readName
                            // could not read comes back null and sets nothing.
                            result.setHasUnknownFilter(true);
                            skipValue(jsonReader);
                            break;
                    }
                }
            }
            jsonReader.endObject();
        } catch (Exception e) {
            // Failures are logged and the partly filled result is returned, so readList still adds
            // a malformed object to its list.
            AppLog.errorWithThrowable(AppLog.LogTag.OnlineDataParser, e.getMessage(), e);
        }
        return result;
    }
}
