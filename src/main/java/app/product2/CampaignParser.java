/*
 * Turns one campaign JSON object into a mutable Result, and Result.toCampaign turns that into a
 * Campaign by resolving preview SKUs against a ProductList. readItem starts from an all-defaults
 * Result built with the mask constructor. It then walks the object's fields with accessReadName,
 * sending each known key to the matching BaseJsonParser helper and skipping every other key.
 * Absent fields keep their defaults, and parsing errors are logged and yield the partly filled
 * Result. Only a JSON null element, which readList passes as a null reader, produces null.
 */
package app.product2;

import android.util.JsonReader;


import java.util.List;

import app.support.AppLog;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import app.catalog.Campaign;
import app.catalog.HotRange;
import app.catalog.Product;
import app.catalog.ProductList;

public final class CampaignParser extends BaseJsonParser<CampaignParser.Result> {

    /**
     * Mutable holder for one parsed campaign. The constructor and setter checks keep id and
     * previewLayout non-null, while the other reference fields stay null when their key is absent;
     * list fields become an empty list when the key holds JSON null.
     */
    public static final class Result {
        private String id;
        private String name;
        private Campaign.PreviewLayout previewLayout;
        private List<String> previewSkuList;
        private List<String> skuList;
        /**
         * start and end come from limit_start_time and limit_end_time, default to 0, and are
         * wrapped in a HotRange by toCampaign.
         */
        private long start;
        private long end;
        private List<String> availableCountry;
        private List<String> restrictedCountry;
        private List<String> availableDevice;
        private List<String> restrictedDevice;
        /**
         * Raw list produced by NameValueParser.readList for the filter key; its element type is
         * not declared here.
         */
        private List filterList;

        /**
         * id and previewLayout must be non-null; the Intrinsics checks throw otherwise.
         */
        public Result(String id, String name, Campaign.PreviewLayout previewLayout, List<String> previewSkuList, List<String> skuList, long start, long end, List<String> availableCountry, List<String> restrictedCountry, List<String> availableDevice, List<String> restrictedDevice, List filterList) {
            Intrinsics.checkNotNullParameter(id, "id");
            Intrinsics.checkNotNullParameter(previewLayout, "previewLayout");
            this.id = id;
            this.name = name;
            this.previewLayout = previewLayout;
            this.previewSkuList = previewSkuList;
            this.skuList = skuList;
            this.start = start;
            this.end = end;
            this.availableCountry = availableCountry;
            this.restrictedCountry = restrictedCountry;
            this.availableDevice = availableDevice;
            this.restrictedDevice = restrictedDevice;
            this.filterList = filterList;
        }

        /**
         * Defaulting constructor: bit k of mask (1, 2, 4, ... 2048) replaces the k-th parameter
         * with its default, id becoming "", previewLayout Horizontal, start and end 0 and the rest
         * null. readItem passes 4095, all twelve bits set (2^12 - 1), so every argument it gives
         * is ignored; this lets it pass null for id and previewLayout without tripping the
         * non-null checks. The marker parameter is not read.
         */
        public Result(String id, String name, Campaign.PreviewLayout previewLayout, List previewSkuList, List skuList, long start, long end, List availableCountry, List restrictedCountry, List availableDevice, List restrictedDevice, List filterList, int mask, DefaultConstructorMarker marker) {
            this((mask & 1) != 0 ? "" : id, (mask & 2) != 0 ? null : name, (mask & 4) != 0 ? Campaign.PreviewLayout.Horizontal : previewLayout, (mask & 8) != 0 ? null : previewSkuList, (mask & 16) != 0 ? null : skuList, (mask & 32) != 0 ? 0L : start, (mask & 64) != 0 ? 0L : end, (mask & 128) != 0 ? null : availableCountry, (mask & 256) != 0 ? null : restrictedCountry, (mask & 512) != 0 ? null : availableDevice, (mask & 1024) != 0 ? null : restrictedDevice, (mask & 2048) != 0 ? null : filterList);
        }

        public final List<String> getAvailableCountry() {
            return this.availableCountry;
        }

        public final List<String> getAvailableDevice() {
            return this.availableDevice;
        }

        public final long getEnd() {
            return this.end;
        }

        public final List getFilterList() {
            return this.filterList;
        }

        public final String getId() {
            return this.id;
        }

        /**
         * Field-by-field equality over all twelve fields; lists compare element by element through
         * their own equals, while previewLayout is compared by reference with !=.
         */
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (!(obj instanceof Result)) {
                return false;
            }
            Result other = (Result) obj;
            if (!Intrinsics.areEqual(this.id, other.id)) {
                return false;
            }
            if (!Intrinsics.areEqual(this.name, other.name)) {
                return false;
            }
            if (this.previewLayout != other.previewLayout) {
                return false;
            }
            if (!Intrinsics.areEqual(this.previewSkuList, other.previewSkuList)) {
                return false;
            }
            if (!Intrinsics.areEqual(this.skuList, other.skuList)) {
                return false;
            }
            if (this.start != other.start) {
                return false;
            }
            if (this.end != other.end) {
                return false;
            }
            if (!Intrinsics.areEqual(this.availableCountry, other.availableCountry)) {
                return false;
            }
            if (!Intrinsics.areEqual(this.restrictedCountry, other.restrictedCountry)) {
                return false;
            }
            if (!Intrinsics.areEqual(this.availableDevice, other.availableDevice)) {
                return false;
            }
            if (!Intrinsics.areEqual(this.restrictedDevice, other.restrictedDevice)) {
                return false;
            }
            if (!Intrinsics.areEqual(this.filterList, other.filterList)) {
                return false;
            }
            return true;
        }

        public final Campaign.PreviewLayout getPreviewLayout() {
            return this.previewLayout;
        }

        public final List<String> getRestrictedCountry() {
            return this.restrictedCountry;
        }

        public final List<String> getRestrictedDevice() {
            return this.restrictedDevice;
        }

        /**
         * Standard 31-multiplier combination of the same twelve fields that equals compares, with
         * null contributing 0, so equal Results hash equally; int overflow simply wraps.
         */
        public int hashCode() {
            int hashCode = this.id.hashCode() * 31;
            String name = this.name;
            int i = 0;
            int hashCode2 = (((hashCode + (name == null ? 0 : name.hashCode())) * 31) + this.previewLayout.hashCode()) * 31;
            List<String> list = this.previewSkuList;
            int hashCode3 = (hashCode2 + (list == null ? 0 : list.hashCode())) * 31;
            List<String> list2 = this.skuList;
            int hashCode4 = (((((hashCode3 + (list2 == null ? 0 : list2.hashCode())) * 31) + Long.hashCode(this.start)) * 31) + Long.hashCode(this.end)) * 31;
            List<String> list3 = this.availableCountry;
            int hashCode5 = (hashCode4 + (list3 == null ? 0 : list3.hashCode())) * 31;
            List<String> list4 = this.restrictedCountry;
            int hashCode6 = (hashCode5 + (list4 == null ? 0 : list4.hashCode())) * 31;
            List<String> list5 = this.availableDevice;
            int hashCode7 = (hashCode6 + (list5 == null ? 0 : list5.hashCode())) * 31;
            List<String> list6 = this.restrictedDevice;
            int hashCode8 = (hashCode7 + (list6 == null ? 0 : list6.hashCode())) * 31;
            List filterList = this.filterList;
            if (filterList != null) {
                i = filterList.hashCode();
            }
            return hashCode8 + i;
        }

        public final List<String> getSkuList() {
            return this.skuList;
        }

        public final long getStart() {
            return this.start;
        }

        public final void setAvailableCountry(List<String> list) {
            this.availableCountry = list;
        }

        public final void setAvailableDevice(List<String> list) {
            this.availableDevice = list;
        }

        public final void setEnd(long end) {
            this.end = end;
        }

        public final void setFilterList(List list) {
            this.filterList = list;
        }

        /**
         * Rejects null to keep id non-null, which is why readItem falls back to the current id
         * when the JSON value is null.
         */
        public final void setId(String id) {
            Intrinsics.checkNotNullParameter(id, "<set-?>");
            this.id = id;
        }

        public final void setName(String name) {
            this.name = name;
        }

        public final void setPreviewLayout(Campaign.PreviewLayout previewLayout) {
            Intrinsics.checkNotNullParameter(previewLayout, "<set-?>");
            this.previewLayout = previewLayout;
        }

        public final void setPreviewSkuList(List<String> list) {
            this.previewSkuList = list;
        }

        public final void setRestrictedCountry(List<String> list) {
            this.restrictedCountry = list;
        }

        public final void setRestrictedDevice(List<String> list) {
            this.restrictedDevice = list;
        }

        public String toString() {
            return "Result(id=" + this.id + ", name=" + this.name + ", previewLayout=" + this.previewLayout + ", previewSkuList=" + this.previewSkuList + ", skuList=" + this.skuList + ", start=" + this.start + ", end=" + this.end + ", availableCountry=" + this.availableCountry + ", restrictedCountry=" + this.restrictedCountry + ", availableDevice=" + this.availableDevice + ", restrictedDevice=" + this.restrictedDevice + ", filterList=" + this.filterList + ")";
        }

        public final void setSkuList(List<String> list) {
            this.skuList = list;
        }

        public final void setStart(long start) {
            this.start = start;
        }

        /**
         * Builds the Campaign from id, name (null becomes ""), previewLayout and a HotRange of
         * start and end. previewSkuList is resolved in order through productList.findBySku, and
         * SKUs it does not find are left out; a null productList or a null previewSkuList gives an
         * empty preview list. skuList, the country and device lists and filterList are not carried
         * into the Campaign.
         */
        public final Campaign toCampaign(ProductList productList) {
            String campaignId = this.id;
            String campaignName = this.name;
            if (campaignName == null) {
                campaignName = "";
            }
            Campaign.PreviewLayout layout = this.previewLayout;
            ProductList previewProducts = new ProductList();
            List<String> list = this.previewSkuList;
            if (list != null) {
                for (String sku : list) {
                    if (productList != null) {
                        Product product = productList.findBySku(sku);
                        if (product != null) {
                            previewProducts.add(product);
                        }
                    }
                }
            }
            return new Campaign(campaignId, campaignName, layout, previewProducts, new HotRange(this.start, this.end));
        }
    }

    @Override
    public Result readItem(JsonReader jsonReader) {
        // readList passes null for a null array element; returning null makes it drop that
        // element.
        if (jsonReader == null) {
            return null;
        }
        // All bits of mask 4095 are set, so this is the all-defaults Result: id "", layout
        // Horizontal, times 0, everything else null.
        Result result = new Result(null, null, null, null, null, 0L, 0L, null, null, null, null, null, 4095, null);
        try {
            jsonReader.beginObject();
            while (jsonReader.hasNext()) {
                String name = BaseJsonParser.accessReadName(this, jsonReader);
                if (name != null) {
                    // Each case consumes exactly one value, either through a read helper or
                    // skipValue, so the next readName lands on the next key; a key that appears
                    // twice overwrites the earlier value.
                    switch (name) {
                        case "limit_end_time":
                            // The current end is the default, so a null or unreadable
                            // limit_end_time keeps 0, or an earlier value, instead of resetting
                            // it.
                            result.setEnd(readLong(jsonReader, name, result.getEnd()));
                            break;
                        case "sku_list":
                            // readStringList gives an empty list for JSON null, so a
                            // present-but-null sku_list differs from an absent one, which stays
                            // null.
                            result.setSkuList(readStringList(jsonReader, name));
                            break;
                        case "preview_data":
                            result.setPreviewSkuList(readStringList(jsonReader, name));
                            break;
                        case "filter":
                            // A fresh NameValueParser parses the filter array through the readList
                            // it inherits, with the same null and failure handling as the list
                            // reading here.
                            result.setFilterList(new NameValueParser().readList(jsonReader, name));
                            break;
                        case "layout": {
                            // The current layout's int value is the readInt default, so a null or
                            // non-int layout maps back to the current layout. When fromValue
                            // returns null for the int read, the current layout is kept as well,
                            // e.g. Horizontal stays in place.
                            Campaign.PreviewLayout layout = Campaign.PreviewLayout.Companion.fromValue(readInt(jsonReader, name, result.getPreviewLayout().getValue()));
                            if (layout == null) {
                                layout = result.getPreviewLayout();
                            }
                            result.setPreviewLayout(layout);
                            break;
                        }
                        case "restrict_device":
                            result.setRestrictedDevice(readStringList(jsonReader, name));
                            break;
                        case "id": {
                            String id = readString(jsonReader, name);
                            // setId rejects null, so a JSON null id keeps the current one, which
                            // is "" unless an earlier id key set it.
                            if (id == null) {
                                id = result.getId();
                            }
                            result.setId(id);
                            break;
                        }
                        case "available_country":
                            result.setAvailableCountry(readStringList(jsonReader, name));
                            break;
                        case "prefecture_name":
                            // Unlike id, a null prefecture_name overwrites the name with null;
                            // toCampaign later turns that into "".
                            result.setName(readString(jsonReader, name));
                            break;
                        case "available_device":
                            result.setAvailableDevice(readStringList(jsonReader, name));
                            break;
                        case "restrict_country":
                            result.setRestrictedCountry(readStringList(jsonReader, name));
                            break;
                        case "limit_start_time":
                            result.setStart(readLong(jsonReader, name, result.getStart()));
                            break;
                        default:
                            // Unknown keys are skipped so that their values, including nested
                            // objects or arrays, are consumed whole.
                            skipValue(jsonReader);
                            break;
                    }
                }
            }
            jsonReader.endObject();
        } catch (Exception e) {
            AppLog.errorWithThrowable(AppLog.LogTag.OnlineDataParser, e.getMessage(), e);
        }
        return result;
    }
}
