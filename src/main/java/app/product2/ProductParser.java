/*
 * Turns one JSON object describing a catalog product into a ProductResult, and later into a
 * Product. readItem walks the object key by key and fills a ProductResult that starts with every
 * default. It hands the "previews_sound" and "filter" sub-objects to their own parsers, then calls
 * normalize to settle the byte size, the primary device lists and the tag lists. matches then uses
 * the shared Filters helpers to rate the result against the running country, device, cid and
 * feature set. toProductInfo builds the Product, prefixing the given host onto each relative path.
 * normalize must run before matches, because matches reads the primary device lists that normalize
 * may overwrite.
 */
package app.product2;

import android.util.JsonReader;
import android.util.Size;

import app.catalog.HotRange;
import app.catalog.Product;
import app.support.AppLog;
import app.support.DeviceInfo;
import app.support.FileUtils;

import kotlin.Pair;
import kotlin.TuplesKt;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Produces one ProductResult per JSON object; the per-key reading helpers (readString,
 * readStringList, readLong and so on) come from BaseJsonParser.
 */
public final class ProductParser extends BaseJsonParser<ProductParser.ProductResult> {
    /**
     * Single shared instance of the filter helpers; Filters declares no fields, so matches and the
     * exclude check reach the same instance through this constant.
     */
    public static final Filters Companion = new Filters(null);

    /**
     * Reads exactly one JSON object from the reader's current position and returns a normalized
     * ProductResult. A parse error still yields an item, filled only up to the failing key.
     */
    @Override
    public ProductResult readItem(JsonReader reader) {
        // With no reader there is nothing to parse, so null is returned instead of an empty item.
        if (reader == null) {
            return null;
        }
        // The two trailing masks select the defaulting constructor: -1 sets all 32 bits of the
        // first mask and 131071 sets the low 17 bits of the second, one for each remaining
        // parameter. Every field therefore takes its default: previewRatio is 9x16, both preview
        // holders hold two empty lists, and sounds and gameLinkMap are empty maps rather than
        // null.
        ProductResult item = new ProductResult(null, null, null, null, null, null, null, 0, null, null, 0, false, 0, null, null, null, null, null, null, null, false, null, null, false, 0, 0, 0, 0, 0, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, false, -1, 131071, null);
        try {
            // Object-level begin and end must pair with the endObject call after the loop; a parse
            // failure between them skips endObject and falls to the catch block.
            reader.beginObject();
            while (reader.hasNext()) {
                // Only non-null names are dispatched; a name the switch does not know falls
                // through to skipValue below.
                String key2 = BaseJsonParser.accessReadName(this, reader);
                if (key2 != null) {
                    // Each known key reads its own value and continues to the next name, so each
                    // value is consumed exactly once. The break in the default case leads to
                    // skipValue, which consumes the value of an unrecognized key.
                    switch (key2) {
                        case "support_screens":
                            item.setSupportScreen(readStringList(reader, key2));
                            continue;
                        case "resource_vendor":
                            item.setResourceVendor(readString(reader, key2));
                            continue;
                        case "preview_ratio":
                            // The ratio is applied only when the array holds exactly two numbers,
                            // read as width then height; [16, 9] becomes Size(16, 9), while [16]
                            // or [1, 2, 3] leaves the 9x16 default in place.
                            List ratio = readIntList(reader, key2);
                            if (ratio.size() != 2) {
                                ratio = null;
                            }
                            if (ratio != null) {
                                item.setPreviewRatio(new Size(((Number) ratio.get(0)).intValue(), ((Number) ratio.get(1)).intValue()));
                            }
                            continue;
                        case "alias":
                            item.setAliasList(readStringList(reader, key2));
                            continue;
                        // The JSON key carries a "2" suffix but fills the single gameIcon field.
                        case "game_icon2":
                            item.setGameIcon(readString(reader, key2));
                            continue;
                        case "defaultPrice":
                            item.setDefaultPrice(readString(reader, key2));
                            continue;
                        case "game_link":
                            // Stored as a language-code-to-link map; toProductInfo looks it up by
                            // lower-cased language and falls back to the "default" entry.
                            item.setGameLinkMap(readStringMap(reader, key2, true));
                            continue;
                        case "hottag_duration":
                            // As with preview_ratio, only a two-element array is used: element 0
                            // becomes hotStart and element 1 hotEnd. Any other length leaves both
                            // at 0.
                            List hotDuration = readLongList(reader, key2);
                            if (hotDuration.size() != 2) {
                                hotDuration = null;
                            }
                            if (hotDuration != null) {
                                item.setHotStart(((Number) hotDuration.get(0)).longValue());
                                item.setHotEnd(((Number) hotDuration.get(1)).longValue());
                            }
                            continue;
                        case "previews_sound":
                            // The sound sub-object is parsed by its own parser, which consumes the
                            // whole value. If it returns null or its map is null, the empty
                            // default map stays, because setSounds rejects null.
                            SoundSettingsParser.SoundSettings settings = new SoundSettingsParser().readItem(reader);
                            if (settings != null) {
                                HashMap map = settings.toMap();
                                if (map != null) {
                                    item.setSounds(map);
                                }
                            }
                            continue;
                        case "desc":
                            item.setDesc(readString(reader, key2));
                            continue;
                        // The "_ggong" device lists fill the secondary slot (availableDevice2,
                        // restrictedDevice2); normalize copies them into the primary slot only
                        // when the filter object supplied no third-slot lists.
                        case "restrict_device_ggong":
                            item.setRestrictedDevice2(readStringList(reader, key2));
                            continue;
                        case "available_country":
                            item.setAvailableCountry(readStringList(reader, key2));
                            continue;
                        case "cover_color":
                            item.setCoverColor(readColor(reader, key2));
                            continue;
                        case "gametitle":
                            item.setGameName(readString(reader, key2));
                            continue;
                        case "available_device":
                            item.setAvailableDevice(readStringList(reader, key2));
                            continue;
                        // Each preview holder is a two-slot list: slot 0 comes from the plain key
                        // and slot 1 from the "_land" key. Here the second holder gets slot 1.
                        case "previews_land_2":
                            item.getPreviews2().set(1, readStringList(reader, key2));
                            continue;
                        case "package_name":
                            item.setPackageName(readString(reader, key2));
                            continue;
                        case "restrict_device":
                            item.setRestrictedDevice(readStringList(reader, key2));
                            continue;
                        case "version_name":
                            item.setVersionName(readString(reader, key2));
                            continue;
                        case "limited_time_offer_exp":
                            // The current field value is passed as the fallback argument to
                            // readLong; the same pattern is used for the other numeric and boolean
                            // keys.
                            item.setLimitedTimeOfferExp(readLong(reader, key2, item.getLimitedTimeOfferExp()));
                            continue;
                        case "name":
                            item.setName(readString(reader, key2));
                            continue;
                        case "size":
                            item.setSizeString(readString(reader, key2));
                            continue;
                        case "sku_id":
                            item.setSku(readString(reader, key2));
                            continue;
                        case "tag":
                            item.setTagList(readStringList(reader, key2));
                            continue;
                        case "previews":
                            // Slot 0 of the first preview holder; toProductInfo uses it only when
                            // slot 0 of the second holder is empty.
                            item.getPreviews1().set(0, readStringList(reader, key2));
                            continue;
                        case "size_long_type":
                            // A non-zero value here stops normalize from deriving the size from
                            // the "size" string.
                            item.setSize(readLong(reader, key2, item.getSize()));
                            continue;
                        case "filter":
                            // The filter sub-object is parsed by ThemeParser2, which consumes the
                            // whole value. Its device lists go into the third slot, which
                            // normalize prefers over the other two; its cid, feature and
                            // unknown-filter flag later gate matches.
                            ThemeParser2.Result itemTheme = new ThemeParser2().readItem(reader);
                            if (itemTheme != null) {
                                item.setRestrictedDevice3(itemTheme.getRestrictedDevice());
                                item.setAvailableDevice3(itemTheme.getAvailableDevice());
                                item.setThemeTypeFeature(itemTheme.getThemeTypeFeature());
                                item.setCid(itemTheme.getCid());
                                item.setHasUnknownFilter(itemTheme.getHasUnknownFilter());
                            }
                            continue;
                        case "originalPrices":
                            item.setOriginalPrices(readStringList(reader, key2));
                            continue;
                        case "tag_label":
                            item.setTagLabelList(readStringList(reader, key2));
                            continue;
                        case "published":
                            item.setPublished(readBoolean(reader, key2, item.isPublished()));
                            continue;
                        case "available_device_ggong":
                            item.setAvailableDevice2(readStringList(reader, key2));
                            continue;
                        case "author_website":
                            item.setAuthorWebsite(readString(reader, key2));
                            continue;
                        case "download_url":
                            item.setDownloadUrl(readString(reader, key2));
                            continue;
                        case "author":
                            item.setAuthor(readString(reader, key2));
                            continue;
                        case "support_apps":
                            item.setApps(readStringList(reader, key2));
                            continue;
                        case "new_exp":
                            item.setNewExp(readLong(reader, key2, item.getNewExp()));
                            continue;
                        case "restrict_country":
                            item.setRestrictedCountry(readStringList(reader, key2));
                            continue;
                        case "previews_2":
                            item.getPreviews2().set(0, readStringList(reader, key2));
                            continue;
                        case "version_code":
                            item.setVersionCode(readInt(reader, key2, item.getVersionCode()));
                            continue;
                        case "previews_land":
                            item.getPreviews1().set(1, readStringList(reader, key2));
                            continue;
                        case "author_email":
                            item.setAuthorEmail(readString(reader, key2));
                            continue;
                        case "new":
                            item.setNew(readBoolean(reader, key2, item.isNew()));
                            continue;
                        case "cover":
                            item.setCover(readString(reader, key2));
                            continue;
                        // The "price" key is a boolean and sets the paid flag; the price text
                        // itself comes from "defaultPrice" and "originalPrices".
                        case "price":
                            item.setPaid(readBoolean(reader, key2, item.isPaid()));
                            continue;
                        case "template_id":
                            item.setTemplateId(readInt(reader, key2, item.getTemplateId()));
                            continue;
                        case "publishDate":
                            item.setPublishTime(readLong(reader, key2, item.getPublishTime()));
                            continue;
                        default:
                            break;
                    }
                    // Consumes the value of an unrecognized key so the next hasNext/readName call
                    // sees the following name instead of a stray value.
                    skipValue(reader);
                }
            }
            reader.endObject();
        } catch (Exception e) {
            AppLog.errorWithThrowable(AppLog.LogTag.OnlineDataParser, e.getMessage(), e);
        }
        // Normalization runs on both the success and the failure path, so the returned item always
        // has its size, device lists and tag lists settled.
        item.normalize();
        return item;
    }

    /**
     * Stateless matching helpers, used by matches through the Companion constant.
     */
    public static final class Filters {
        /**
         * The marker parameter is ignored; this constructor only forwards to the private one so
         * the Companion constant can be built from outside.
         */
        public Filters(DefaultConstructorMarker marker) {
            this();
        }

        private Filters() {
        }

        /**
         * Reports whether a list entry is the device tag for the running device: projects at level
         * 9 or above match one fixed tag, a ZS661KS device matches another, and any other device
         * matches none. The first DeviceInfo check wins when both are true.
         */
        private final boolean isHidden(String value) {
            DeviceInfo deviceInfo = DeviceInfo.INSTANCE;
            return deviceInfo.isProjectIdAtLeast9() ? Intrinsics.areEqual("@ZS676KS", value) : deviceInfo.isZs661ks() ? Intrinsics.areEqual("@ZS661KS_R", value) : false;
        }

        // A non-empty restricted list takes precedence over the available list.
        public final boolean matchesInclude(String value, List<String> available, List<String> restricted) {
            // Comparison is case-insensitive. Example: value "kr" with restricted ["KR"] returns
            // false; with an empty restricted list and available ["us", "jp"] it also returns
            // false; with both lists null or empty it returns true.
            Intrinsics.checkNotNullParameter(value, "<this>");
            // A non-empty restricted list alone decides the result, even when the value is absent
            // from it; the available list is then ignored.
            if (restricted != null && !restricted.isEmpty()) {
                boolean found = false;
                for (String it : restricted) {
                    if (StringsKt.equals(it, value, true)) {
                        found = true;
                        break;
                    }
                }
                if (found) {
                    return false;
                }
            } else if (available != null && !available.isEmpty()) {
                boolean found = false;
                for (String it : available) {
                    if (StringsKt.equals(it, value, true)) {
                        found = true;
                        break;
                    }
                }
                if (!found) {
                    return false;
                }
            }
            return true;
        }

        /**
         * Same structure as matchesInclude, but entries are compared case-sensitively. An entry
         * also counts as a hit when it is the running device's tag, no matter what the value is.
         */
        public final boolean matchesExclude(String value, List<String> available, List<String> restricted) {
            Intrinsics.checkNotNullParameter(value, "<this>");
            if (restricted != null && !restricted.isEmpty()) {
                boolean found = false;
                for (String it : restricted) {
                    // A device tag in the restricted list rejects the product on that device even
                    // if the value itself is not listed.
                    if (Intrinsics.areEqual(it, value) || Companion.isHidden(it)) {
                        found = true;
                        break;
                    }
                }
                if (found) {
                    return false;
                }
            } else if (available != null && !available.isEmpty()) {
                boolean found = false;
                for (String it : available) {
                    // A device tag in the available list admits the product on that device even
                    // when the value is not listed.
                    if (Intrinsics.areEqual(it, value) || Companion.isHidden(it)) {
                        found = true;
                        break;
                    }
                }
                if (!found) {
                    return false;
                }
            }
            return true;
        }

        public final boolean isAllowed(String value, Set<String> set) {
            Intrinsics.checkNotNullParameter(value, "<this>");
            // An empty value is always allowed; a non-empty value needs a non-null set that
            // contains it exactly, so a null set rejects every non-empty feature.
            return value.length() == 0 || (set != null && set.contains(value));
        }
    }

    /**
     * Mutable parse result holding every product field. readItem fills it through the setters,
     * normalize adjusts it, matches may set isPublished, and toProductInfo converts it into a
     * Product.
     */
    public static final class ProductResult {
        private String sku = null;
        private String packageName = null;
        private String name = null;
        private String desc = null;
        private String author = null;
        private String authorEmail = null;
        private String authorWebsite = null;
        private int versionCode = 0;
        private String versionName = null;
        private String sizeString = null;
        private long size = 0;
        private boolean isPublished = false;
        private long publishTime = 0;
        private String cover = null;
        private String coverColor = null;
        private Size previewRatio = null;
        /**
         * Two-slot holders of relative preview paths: slot 0 is fed by the plain preview key and
         * slot 1 by the "_land" key. The second holder overrides the first slot by slot when
         * non-empty.
         */
        private final ArrayList<List<String>> previews1;
        private final ArrayList<List<String>> previews2;
        /**
         * Sound name to relative path; kept non-null (an empty map by default) because hashCode,
         * equals and toProductInfo use it without a null check.
         */
        private Map<String, String> sounds = null;
        private String downloadUrl = null;
        private boolean isPaid = false;
        private String defaultPrice = null;
        private List<String> originalPrices = null;
        private boolean isNew = false;
        private long newExp = 0;
        /**
         * Start and end of the hot-tag range, set only together from a two-element array and
         * passed as a pair into HotRange.
         */
        private long hotStart = 0;
        private long hotEnd = 0;
        private long limitedTimeOfferExp = 0;
        private int templateId = 0;
        private List<String> apps = null;
        private String resourceVendor = null;
        private List<String> tagList = null;
        private List<String> tagLabelList = null;
        private List<String> aliasList = null;
        private String gameIcon = null;
        private String gameName = null;
        private Map<String, String> gameLinkMap = null;
        private List<String> supportScreen = null;
        private List<String> availableCountry = null;
        private List<String> restrictedCountry = null;
        /**
         * Primary device lists read by matches; normalize may replace both with the second or
         * third slot.
         */
        private List<String> availableDevice = null;
        private List<String> restrictedDevice = null;
        /**
         * Secondary device lists from the "_ggong" keys, used only as a fallback source for the
         * primary lists.
         */
        private List<String> availableDevice2 = null;
        private List<String> restrictedDevice2 = null;
        /**
         * Third-slot device lists from the filter object; when either is non-null they replace
         * both primary lists.
         */
        private List<String> availableDevice3 = null;
        private List<String> restrictedDevice3 = null;
        private String themeTypeFeature = null;
        private String cid = null;
        /**
         * Set from the filter parser; when true, matches returns 0 whatever the other fields say.
         */
        private boolean hasUnknownFilter = false;

        public final long getSize() {
            return this.size;
        }

        public final List<String> getTagList() {
            return this.tagList;
        }

        public final void setTagList(List<String> list) {
            this.tagList = list;
        }

        public final void setTagLabelList(List<String> list) {
            this.tagLabelList = list;
        }

        public final void setResourceVendor(String resourceVendor) {
            this.resourceVendor = resourceVendor;
        }

        public final void setAliasList(List<String> list) {
            this.aliasList = list;
        }

        public final void setGameIcon(String gameIcon) {
            this.gameIcon = gameIcon;
        }

        public final void setGameName(String gameName) {
            this.gameName = gameName;
        }

        public final void setGameLinkMap(Map<String, String> map) {
            Intrinsics.checkNotNullParameter(map, "<set-?>");
            this.gameLinkMap = map;
        }

        public final void setSupportScreen(List<String> list) {
            this.supportScreen = list;
        }

        public final void setAvailableCountry(List<String> list) {
            this.availableCountry = list;
        }

        public final void setRestrictedCountry(List<String> list) {
            this.restrictedCountry = list;
        }

        public final void setAvailableDevice(List<String> list) {
            this.availableDevice = list;
        }

        public final void setRestrictedDevice(List<String> list) {
            this.restrictedDevice = list;
        }

        public final void setAvailableDevice2(List<String> list) {
            this.availableDevice2 = list;
        }

        public final void setRestrictedDevice2(List<String> list) {
            this.restrictedDevice2 = list;
        }

        public final void setAvailableDevice3(List<String> list) {
            this.availableDevice3 = list;
        }

        public final void setRestrictedDevice3(List<String> list) {
            this.restrictedDevice3 = list;
        }

        public final void setSku(String sku) {
            this.sku = sku;
        }

        public final void setPackageName(String packageName) {
            this.packageName = packageName;
        }

        public final void setName(String name) {
            this.name = name;
        }

        public final void setDesc(String desc) {
            this.desc = desc;
        }

        public final void setAuthor(String author) {
            this.author = author;
        }

        public final void setAuthorEmail(String authorEmail) {
            this.authorEmail = authorEmail;
        }

        public final void setAuthorWebsite(String authorWebsite) {
            this.authorWebsite = authorWebsite;
        }

        public final void setVersionName(String versionName) {
            this.versionName = versionName;
        }

        public final void setSizeString(String sizeString) {
            this.sizeString = sizeString;
        }

        public final void setSize(long size) {
            this.size = size;
        }

        public final boolean isPublished() {
            return this.isPublished;
        }

        public final void setPublished(boolean isPublished) {
            this.isPublished = isPublished;
        }

        public final long getPublishTime() {
            return this.publishTime;
        }

        public final void setPublishTime(long publishTime) {
            this.publishTime = publishTime;
        }

        public final void setCover(String cover) {
            this.cover = cover;
        }

        public final void setCoverColor(String coverColor) {
            this.coverColor = coverColor;
        }

        public final void setPreviewRatio(Size size) {
            Intrinsics.checkNotNullParameter(size, "<set-?>");
            this.previewRatio = size;
        }

        public final ArrayList<List<String>> getPreviews1() {
            return this.previews1;
        }

        public final ArrayList<List<String>> getPreviews2() {
            return this.previews2;
        }

        public final void setSounds(Map<String, String> map) {
            Intrinsics.checkNotNullParameter(map, "<set-?>");
            this.sounds = map;
        }

        public final boolean isPaid() {
            return this.isPaid;
        }

        public final void setPaid(boolean isPaid) {
            this.isPaid = isPaid;
        }

        public final void setDefaultPrice(String defaultPrice) {
            this.defaultPrice = defaultPrice;
        }

        public final void setOriginalPrices(List<String> list) {
            this.originalPrices = list;
        }

        public final boolean isNew() {
            return this.isNew;
        }

        public final void setNew(boolean isNew) {
            this.isNew = isNew;
        }

        public final long getNewExp() {
            return this.newExp;
        }

        public final void setNewExp(long newExp) {
            this.newExp = newExp;
        }

        public final void setHotStart(long hotStart) {
            this.hotStart = hotStart;
        }

        public final void setHotEnd(long hotEnd) {
            this.hotEnd = hotEnd;
        }

        public final void setDownloadUrl(String downloadUrl) {
            this.downloadUrl = downloadUrl;
        }

        public final long getLimitedTimeOfferExp() {
            return this.limitedTimeOfferExp;
        }

        public final void setLimitedTimeOfferExp(long limitedTimeOfferExp) {
            this.limitedTimeOfferExp = limitedTimeOfferExp;
        }

        public final int getTemplateId() {
            return this.templateId;
        }

        public final void setTemplateId(int i) {
            this.templateId = i;
        }

        /**
         * Full constructor. The five object fields checked below must be non-null, because
         * hashCode, equals and toProductInfo dereference them directly.
         */
        public ProductResult(String sku, String packageName, String name, String desc, String author, String authorEmail, String authorWebsite, int versionCode, String versionName, String sizeString, long size, boolean isPublished, long publishTime, String cover, String coverColor, Size previewRatio, ArrayList<List<String>> previews1, ArrayList<List<String>> previews2, Map<String, String> sounds, String downloadUrl, boolean isPaid, String defaultPrice, List<String> originalPrices, boolean isNew, long newExp, long hotStart, long hotEnd, long limitedTimeOfferExp, int templateId, List<String> apps, String resourceVendor, List<String> tagList, List<String> tagLabelList, List<String> aliasList, String gameIcon, String gameName, Map<String, String> gameLinkMap, List<String> supportScreen, List<String> availableCountry, List<String> restrictedCountry, List<String> availableDevice, List<String> restrictedDevice, List<String> availableDevice2, List<String> restrictedDevice2, List<String> availableDevice3, List<String> restrictedDevice3, String themeTypeFeature, String cid, boolean hasUnknownFilter) {
            // Each check throws on null, so a caller wanting defaults for these fields has to go
            // through the defaulting constructor instead of passing null.
            Intrinsics.checkNotNullParameter(previewRatio, "previewRatio");
            Intrinsics.checkNotNullParameter(previews1, "previews1");
            Intrinsics.checkNotNullParameter(previews2, "previews2");
            Intrinsics.checkNotNullParameter(sounds, "sounds");
            Intrinsics.checkNotNullParameter(gameLinkMap, "gameLinkMap");
            this.sku = sku;
            this.packageName = packageName;
            this.name = name;
            this.desc = desc;
            this.author = author;
            this.authorEmail = authorEmail;
            this.authorWebsite = authorWebsite;
            this.versionCode = versionCode;
            this.versionName = versionName;
            this.sizeString = sizeString;
            this.size = size;
            this.isPublished = isPublished;
            this.publishTime = publishTime;
            this.cover = cover;
            this.coverColor = coverColor;
            this.previewRatio = previewRatio;
            this.previews1 = previews1;
            this.previews2 = previews2;
            this.sounds = sounds;
            this.downloadUrl = downloadUrl;
            this.isPaid = isPaid;
            this.defaultPrice = defaultPrice;
            this.originalPrices = originalPrices;
            this.isNew = isNew;
            this.newExp = newExp;
            this.hotStart = hotStart;
            this.hotEnd = hotEnd;
            this.limitedTimeOfferExp = limitedTimeOfferExp;
            this.templateId = templateId;
            this.apps = apps;
            this.resourceVendor = resourceVendor;
            this.tagList = tagList;
            this.tagLabelList = tagLabelList;
            this.aliasList = aliasList;
            this.gameIcon = gameIcon;
            this.gameName = gameName;
            this.gameLinkMap = gameLinkMap;
            this.supportScreen = supportScreen;
            this.availableCountry = availableCountry;
            this.restrictedCountry = restrictedCountry;
            this.availableDevice = availableDevice;
            this.restrictedDevice = restrictedDevice;
            this.availableDevice2 = availableDevice2;
            this.restrictedDevice2 = restrictedDevice2;
            this.availableDevice3 = availableDevice3;
            this.restrictedDevice3 = restrictedDevice3;
            this.themeTypeFeature = themeTypeFeature;
            this.cid = cid;
            this.hasUnknownFilter = hasUnknownFilter;
        }

        // Bits set in i3 and i4 select the default value for the matching parameter.
        public ProductResult(String sku, String packageName, String name, String desc, String author, String authorEmail, String authorWebsite, int versionCode, String versionName, String sizeString, long size, boolean isPublished, long publishTime, String cover, String coverColor, Size previewRatio, ArrayList previews1, ArrayList previews2, Map sounds, String downloadUrl, boolean isPaid, String defaultPrice, List originalPrices, boolean isNew, long newExp, long hotStart, long hotEnd, long limitedTimeOfferExp, int templateId, List apps, String resourceVendor, List tagList, List tagLabelList, List aliasList, String gameIcon, String gameName, Map gameLinkMap, List supportScreen, List availableCountry, List restrictedCountry, List availableDevice, List restrictedDevice, List availableDevice2, List restrictedDevice2, List availableDevice3, List restrictedDevice3, String themeTypeFeature, String cid, boolean hasUnknownFilter, int i3, int i4, DefaultConstructorMarker defaultConstructorMarker) {
            // Bit n of i3 selects the default for parameter n, counting from 0 at sku up to bit 31
            // for tagList; bit n of i4 does the same from tagLabelList onward. Example: i3 bit 15
            // (32768) replaces previewRatio with Size(9, 16), and i4 bit 4 (16) replaces
            // gameLinkMap with an empty map. A clear bit keeps the argument as passed.
            this((i3 & 1) != 0 ? null : sku, (i3 & 2) != 0 ? null : packageName, (i3 & 4) != 0 ? null : name, (i3 & 8) != 0 ? null : desc, (i3 & 16) != 0 ? null : author, (i3 & 32) != 0 ? null : authorEmail, (i3 & 64) != 0 ? null : authorWebsite, (i3 & 128) != 0 ? 0 : versionCode, (i3 & 256) != 0 ? null : versionName, (i3 & 512) != 0 ? null : sizeString, (i3 & 1024) != 0 ? 0L : size, (i3 & 2048) != 0 ? false : isPublished, (i3 & 4096) != 0 ? 0L : publishTime, (i3 & 8192) != 0 ? null : cover, (i3 & 16384) != 0 ? null : coverColor, (i3 & 32768) != 0 ? new Size(9, 16) : previewRatio, (65536 & i3) != 0 ? CollectionsKt.arrayListOf(new List[]{CollectionsKt.emptyList(), CollectionsKt.emptyList()}) : previews1, (131072 & i3) != 0 ? CollectionsKt.arrayListOf(new List[]{CollectionsKt.emptyList(), CollectionsKt.emptyList()}) : previews2, (262144 & i3) != 0 ? MapsKt.emptyMap() : sounds, (524288 & i3) != 0 ? null : downloadUrl, (1048576 & i3) != 0 ? false : isPaid, (2097152 & i3) != 0 ? null : defaultPrice, (4194304 & i3) != 0 ? null : originalPrices, (8388608 & i3) != 0 ? false : isNew, (16777216 & i3) != 0 ? 0L : newExp, (33554432 & i3) != 0 ? 0L : hotStart, (67108864 & i3) != 0 ? 0L : hotEnd, (i3 & 134217728) != 0 ? 0L : limitedTimeOfferExp, (268435456 & i3) != 0 ? 0 : templateId, (536870912 & i3) != 0 ? null : apps, (1073741824 & i3) != 0 ? null : resourceVendor, (i3 & Integer.MIN_VALUE) != 0 ? null : tagList, (i4 & 1) != 0 ? null : tagLabelList, (i4 & 2) != 0 ? null : aliasList, (i4 & 4) != 0 ? null : gameIcon, (i4 & 8) != 0 ? null : gameName, (i4 & 16) != 0 ? MapsKt.emptyMap() : gameLinkMap, (i4 & 32) != 0 ? null : supportScreen, (i4 & 64) != 0 ? null : availableCountry, (i4 & 128) != 0 ? null : restrictedCountry, (i4 & 256) != 0 ? null : availableDevice, (i4 & 512) != 0 ? null : restrictedDevice, (i4 & 1024) != 0 ? null : availableDevice2, (i4 & 2048) != 0 ? null : restrictedDevice2, (i4 & 4096) != 0 ? null : availableDevice3, (i4 & 8192) != 0 ? null : restrictedDevice3, (i4 & 16384) != 0 ? null : themeTypeFeature, (32768 & i4) != 0 ? null : cid, (i4 & 65536) != 0 ? false : hasUnknownFilter);
        }

        // Returns 0 when the product does not apply, 1 for a full match and 2 for a partial match.
        public final int matches(Product.ProductType productType, boolean purchased, String embedded, String country, String device, String deviceCid, Set<String> set) {
            // country, device and deviceCid must be non-null; embedded and the feature set may be
            // null.
            Intrinsics.checkNotNullParameter(country, "country");
            Intrinsics.checkNotNullParameter(device, "device");
            Intrinsics.checkNotNullParameter(deviceCid, "deviceCid");
            String sku = this.sku;
            // Without a product type and a non-empty sku the product can never match, and the
            // result is 0.
            boolean hasSku = productType != null && sku != null && sku.length() > 0;
            List<String> supportScreen = this.supportScreen;
            // A missing screen list accepts every screen; a present list must contain embedded
            // exactly, so an empty list rejects every screen.
            boolean screenMatched = supportScreen != null ? CollectionsKt.contains(supportScreen, embedded) : true;
            Filters filters = ProductParser.Companion;
            // Country filters are case-insensitive, and a mismatch here only lowers the result to
            // 2, never to 0.
            boolean countryMatched = filters.matchesInclude(country, this.availableCountry, this.restrictedCountry);
            // Uses the primary device lists, which normalize has already replaced with the second
            // or third slot where present.
            boolean deviceMatched = filters.matchesExclude(device, this.availableDevice, this.restrictedDevice);
            String cid = this.cid;
            // A product with a cid matches only a device whose cid is exactly equal; a product
            // without one matches any device.
            boolean cidMatched = cid != null ? Intrinsics.areEqual(cid, deviceCid) : true;
            String feature = this.themeTypeFeature;
            boolean featureAllowed = feature != null ? filters.isAllowed(feature, set) : true;
            // Paid products count as purchasable only when the caller reports them as purchased.
            boolean purchasable = !this.isPaid || purchased;
            // This step writes to the item: isPublished becomes true for a Theme product with a
            // non-empty feature or cid, or for any product with a non-null primary device list.
            // The flag stays set after the call and also changes equals and hashCode. It is
            // written before the gates below, so even a product that returns 0 keeps it.
            if (Product.ProductType.Theme == productType
                    && ((feature != null && feature.length() > 0) || (cid != null && cid.length() > 0))) {
                this.isPublished = true;
            } else if (this.availableDevice != null || this.restrictedDevice != null) {
                this.isPublished = true;
            }
            // Any failed hard gate or an unknown filter excludes the product entirely.
            if (!hasSku || !screenMatched || !deviceMatched || !cidMatched || !featureAllowed || this.hasUnknownFilter) {
                return 0;
            }
            // Example: a paid, unpurchased product that passes every gate and is published returns
            // 2; once purchased it returns 1, as long as the country also matches.
            return this.isPublished && countryMatched && purchasable ? 1 : 2;
        }

        public final int getVersionCode() {
            return this.versionCode;
        }

        public final void setVersionCode(int i) {
            this.versionCode = i;
        }

        public final void setHasUnknownFilter(boolean hasUnknownFilter) {
            this.hasUnknownFilter = hasUnknownFilter;
        }

        public final void setApps(List<String> list) {
            this.apps = list;
        }

        public final void setThemeTypeFeature(String themeTypeFeature) {
            this.themeTypeFeature = themeTypeFeature;
        }

        public final void setCid(String cid) {
            this.cid = cid;
        }

        /**
         * Run by readItem after parsing. It derives the byte size, settles which device lists are
         * primary and keeps tags only when each tag has a label.
         */
        public final void normalize() {
            // An explicit "size_long_type" value wins; only a size of 0 is recomputed from the
            // text size, and a missing text leaves 0.
            if (this.size == 0) {
                long parsedSize = 0;
                if (this.sizeString != null) {
                    parsedSize = FileUtils.INSTANCE.parseSizeToBytes(this.sizeString);
                }
                this.size = parsedSize;
            }
            // Device lists from the theme filter take precedence over the secondary ones.
            List<String> restricted3 = this.restrictedDevice3;
            // When either third-slot list exists, both primary lists are replaced by the
            // third-slot pair, even if one of them is null. Otherwise the second-slot pair is used
            // on the same terms, and with neither present the primary lists from
            // "available_device" and "restrict_device" stay.
            if (restricted3 == null && this.availableDevice3 == null) {
                List<String> restricted2 = this.restrictedDevice2;
                if (restricted2 != null || this.availableDevice2 != null) {
                    this.restrictedDevice = restricted2;
                    this.availableDevice = this.availableDevice2;
                }
            } else {
                this.restrictedDevice = restricted3;
                this.availableDevice = this.availableDevice3;
            }
            // Tags and labels are kept only when their sizes agree. Example: 3 tags with 2 labels
            // clears both; a tag list with a null label list clears both; both null leaves them
            // null.
            List<String> tags = this.tagList;
            Integer tagCount = tags != null ? Integer.valueOf(tags.size()) : null;
            List<String> tagLabels = this.tagLabelList;
            if (!Intrinsics.areEqual(tagCount, tagLabels != null ? Integer.valueOf(tagLabels.size()) : null)) {
                this.tagList = null;
                this.tagLabelList = null;
            }
        }

        /**
         * Lists every field in declaration order, for logging.
         */
        @Override
        public String toString() {
            return "Result(sku=" + this.sku + ", packageName=" + this.packageName + ", name=" + this.name + ", desc=" + this.desc + ", author=" + this.author + ", authorEmail=" + this.authorEmail + ", authorWebsite=" + this.authorWebsite + ", versionCode=" + this.versionCode + ", versionName=" + this.versionName + ", sizeString=" + this.sizeString + ", size=" + this.size + ", isPublished=" + this.isPublished + ", publishTime=" + this.publishTime + ", cover=" + this.cover + ", coverColor=" + this.coverColor + ", previewRatio=" + this.previewRatio + ", previews1=" + this.previews1 + ", previews2=" + this.previews2 + ", sounds=" + this.sounds + ", downloadUrl=" + this.downloadUrl + ", isPaid=" + this.isPaid + ", defaultPrice=" + this.defaultPrice + ", originalPrices=" + this.originalPrices + ", isNew=" + this.isNew + ", newExp=" + this.newExp + ", hotStart=" + this.hotStart + ", hotEnd=" + this.hotEnd + ", limitedTimeOfferExp=" + this.limitedTimeOfferExp + ", templateId=" + this.templateId + ", apps=" + this.apps + ", resourceVendor=" + this.resourceVendor + ", tagList=" + this.tagList + ", tagLabelList=" + this.tagLabelList + ", aliasList=" + this.aliasList + ", gameIcon=" + this.gameIcon + ", gameName=" + this.gameName + ", gameLinkMap=" + this.gameLinkMap + ", supportScreen=" + this.supportScreen + ", availableCountry=" + this.availableCountry + ", restrictedCountry=" + this.restrictedCountry + ", availableDevice=" + this.availableDevice + ", restrictedDevice=" + this.restrictedDevice + ", availableDevice2=" + this.availableDevice2 + ", restrictedDevice2=" + this.restrictedDevice2 + ", availableDevice3=" + this.availableDevice3 + ", restrictedDevice3=" + this.restrictedDevice3 + ", themeTypeFeature=" + this.themeTypeFeature + ", cid=" + this.cid + ", hasUnknownFilter=" + this.hasUnknownFilter + ')';
        }

        /**
         * Combines every field with the usual multiply-by-31 scheme, nulls contributing 0. Because
         * matches and normalize change fields, the hash of an item can differ before and after
         * those calls.
         */
        @Override
        public int hashCode() {
            String sku = this.sku;
            int result = (sku == null ? 0 : sku.hashCode()) * 31;
            String packageName = this.packageName;
            int result2 = (result + (packageName == null ? 0 : packageName.hashCode())) * 31;
            String name = this.name;
            int result3 = (result2 + (name == null ? 0 : name.hashCode())) * 31;
            String desc = this.desc;
            int result4 = (result3 + (desc == null ? 0 : desc.hashCode())) * 31;
            String author = this.author;
            int result5 = (result4 + (author == null ? 0 : author.hashCode())) * 31;
            String authorEmail = this.authorEmail;
            int result6 = (result5 + (authorEmail == null ? 0 : authorEmail.hashCode())) * 31;
            String authorWebsite = this.authorWebsite;
            int result7 = (((result6 + (authorWebsite == null ? 0 : authorWebsite.hashCode())) * 31) + Integer.hashCode(this.versionCode)) * 31;
            String versionName = this.versionName;
            int result8 = (result7 + (versionName == null ? 0 : versionName.hashCode())) * 31;
            String sizeString = this.sizeString;
            int result9 = (((result8 + (sizeString == null ? 0 : sizeString.hashCode())) * 31) + Long.hashCode(this.size)) * 31;
            int result10 = (((result9 + (this.isPublished ? 1 : 0)) * 31) + Long.hashCode(this.publishTime)) * 31;
            String cover = this.cover;
            int result11 = (result10 + (cover == null ? 0 : cover.hashCode())) * 31;
            String coverColor = this.coverColor;
            // previewRatio, both preview holders and sounds are hashed without null checks,
            // relying on the non-null rule enforced in the constructor.
            int result12 = (((((((((result11 + (coverColor == null ? 0 : coverColor.hashCode())) * 31) + this.previewRatio.hashCode()) * 31) + this.previews1.hashCode()) * 31) + this.previews2.hashCode()) * 31) + this.sounds.hashCode()) * 31;
            String downloadUrl = this.downloadUrl;
            int result13 = (result12 + (downloadUrl == null ? 0 : downloadUrl.hashCode())) * 31;
            int result14 = (result13 + (this.isPaid ? 1 : 0)) * 31;
            String defaultPrice = this.defaultPrice;
            int result15 = (result14 + (defaultPrice == null ? 0 : defaultPrice.hashCode())) * 31;
            List originalPrices = this.originalPrices;
            int result16 = (result15 + (originalPrices == null ? 0 : originalPrices.hashCode())) * 31;
            int result17 = ((((((((((result16 + (this.isNew ? 1 : 0)) * 31) + Long.hashCode(this.newExp)) * 31) + Long.hashCode(this.hotStart)) * 31) + Long.hashCode(this.hotEnd)) * 31) + Long.hashCode(this.limitedTimeOfferExp)) * 31 + Integer.hashCode(this.templateId)) * 31;
            List apps = this.apps;
            int result18 = (result17 + (apps == null ? 0 : apps.hashCode())) * 31;
            String resourceVendor = this.resourceVendor;
            int result19 = (result18 + (resourceVendor == null ? 0 : resourceVendor.hashCode())) * 31;
            List tagList = this.tagList;
            int result20 = (result19 + (tagList == null ? 0 : tagList.hashCode())) * 31;
            List tagLabelList = this.tagLabelList;
            int result21 = (result20 + (tagLabelList == null ? 0 : tagLabelList.hashCode())) * 31;
            List aliasList = this.aliasList;
            int result22 = (result21 + (aliasList == null ? 0 : aliasList.hashCode())) * 31;
            String gameIcon = this.gameIcon;
            int result23 = (result22 + (gameIcon == null ? 0 : gameIcon.hashCode())) * 31;
            String gameName = this.gameName;
            int result24 = (((result23 + (gameName == null ? 0 : gameName.hashCode())) * 31) + this.gameLinkMap.hashCode()) * 31;
            List supportScreen = this.supportScreen;
            int result25 = (result24 + (supportScreen == null ? 0 : supportScreen.hashCode())) * 31;
            List availableCountry = this.availableCountry;
            int result26 = (result25 + (availableCountry == null ? 0 : availableCountry.hashCode())) * 31;
            List restrictedCountry = this.restrictedCountry;
            int result27 = (result26 + (restrictedCountry == null ? 0 : restrictedCountry.hashCode())) * 31;
            List availableDevice = this.availableDevice;
            int result28 = (result27 + (availableDevice == null ? 0 : availableDevice.hashCode())) * 31;
            List restrictedDevice = this.restrictedDevice;
            int result29 = (result28 + (restrictedDevice == null ? 0 : restrictedDevice.hashCode())) * 31;
            List availableDevice2 = this.availableDevice2;
            int result30 = (result29 + (availableDevice2 == null ? 0 : availableDevice2.hashCode())) * 31;
            List restrictedDevice2 = this.restrictedDevice2;
            int result31 = (result30 + (restrictedDevice2 == null ? 0 : restrictedDevice2.hashCode())) * 31;
            List availableDevice3 = this.availableDevice3;
            int result32 = (result31 + (availableDevice3 == null ? 0 : availableDevice3.hashCode())) * 31;
            List restrictedDevice3 = this.restrictedDevice3;
            int result33 = (result32 + (restrictedDevice3 == null ? 0 : restrictedDevice3.hashCode())) * 31;
            String themeTypeFeature = this.themeTypeFeature;
            int result34 = (result33 + (themeTypeFeature == null ? 0 : themeTypeFeature.hashCode())) * 31;
            String cid = this.cid;
            int result35 = (result34 + (cid != null ? cid.hashCode() : 0)) * 31;
            return result35 + (this.hasUnknownFilter ? 1 : 0);
        }

        /**
         * Field-by-field equality over the same fields, in the same order, as hashCode, so equal
         * items produce equal hashes.
         */
        @Override
        public boolean equals(Object other) {
            if (this == other) {
                return true;
            }
            if (!(other instanceof ProductResult)) {
                return false;
            }
            ProductResult that = (ProductResult) other;
            if (Intrinsics.areEqual(this.sku, that.sku) && Intrinsics.areEqual(this.packageName, that.packageName) && Intrinsics.areEqual(this.name, that.name) && Intrinsics.areEqual(this.desc, that.desc) && Intrinsics.areEqual(this.author, that.author) && Intrinsics.areEqual(this.authorEmail, that.authorEmail) && Intrinsics.areEqual(this.authorWebsite, that.authorWebsite) && this.versionCode == that.versionCode && Intrinsics.areEqual(this.versionName, that.versionName) && Intrinsics.areEqual(this.sizeString, that.sizeString) && this.size == that.size && this.isPublished == that.isPublished && this.publishTime == that.publishTime && Intrinsics.areEqual(this.cover, that.cover) && Intrinsics.areEqual(this.coverColor, that.coverColor) && Intrinsics.areEqual(this.previewRatio, that.previewRatio) && Intrinsics.areEqual(this.previews1, that.previews1) && Intrinsics.areEqual(this.previews2, that.previews2) && Intrinsics.areEqual(this.sounds, that.sounds) && Intrinsics.areEqual(this.downloadUrl, that.downloadUrl) && this.isPaid == that.isPaid && Intrinsics.areEqual(this.defaultPrice, that.defaultPrice) && Intrinsics.areEqual(this.originalPrices, that.originalPrices) && this.isNew == that.isNew && this.newExp == that.newExp && this.hotStart == that.hotStart && this.hotEnd == that.hotEnd && this.limitedTimeOfferExp == that.limitedTimeOfferExp && this.templateId == that.templateId && Intrinsics.areEqual(this.apps, that.apps) && Intrinsics.areEqual(this.resourceVendor, that.resourceVendor) && Intrinsics.areEqual(this.tagList, that.tagList) && Intrinsics.areEqual(this.tagLabelList, that.tagLabelList) && Intrinsics.areEqual(this.aliasList, that.aliasList) && Intrinsics.areEqual(this.gameIcon, that.gameIcon) && Intrinsics.areEqual(this.gameName, that.gameName) && Intrinsics.areEqual(this.gameLinkMap, that.gameLinkMap) && Intrinsics.areEqual(this.supportScreen, that.supportScreen) && Intrinsics.areEqual(this.availableCountry, that.availableCountry) && Intrinsics.areEqual(this.restrictedCountry, that.restrictedCountry) && Intrinsics.areEqual(this.availableDevice, that.availableDevice) && Intrinsics.areEqual(this.restrictedDevice, that.restrictedDevice) && Intrinsics.areEqual(this.availableDevice2, that.availableDevice2) && Intrinsics.areEqual(this.restrictedDevice2, that.restrictedDevice2) && Intrinsics.areEqual(this.availableDevice3, that.availableDevice3) && Intrinsics.areEqual(this.restrictedDevice3, that.restrictedDevice3) && Intrinsics.areEqual(this.themeTypeFeature, that.themeTypeFeature) && Intrinsics.areEqual(this.cid, that.cid) && this.hasUnknownFilter == that.hasUnknownFilter) {
                return true;
            }
            return false;
        }

        /**
         * Converts the parsed item into a Product for the given type. index picks the entry from
         * originalPrices, langCode chooses the game link, and host is prefixed onto each relative
         * path (previews, cover, sounds, download, game icon).
         */
        public final Product toProductInfo(Product.ProductType productType, int index, String langCode, String host) {
            String gameLink;
            String coverPath;
            String downloadPath;
            String defaultPrice;
            String gameIconPath;
            Intrinsics.checkNotNullParameter(productType, "productType");
            Intrinsics.checkNotNullParameter(host, "host");
            List<String> originalPrices = this.originalPrices;
            // An original price is used only for a paid product with 0 <= index < list size.
            // Example: paid with ["1.99", "2.99"] and index 1 gives "2.99"; index 2, a negative
            // index or an unpaid product gives none, which becomes "" below.
            if (!this.isPaid || index < 0 || (originalPrices != null ? originalPrices.size() : 0) <= index) {
                originalPrices = null;
            }
            String originalPrice = originalPrices != null ? originalPrices.get(index) : null;
            // Fresh result holder with two slots, so the item's own preview holders are not
            // modified.
            ArrayList previews = CollectionsKt.arrayListOf(new List[]{CollectionsKt.emptyList(), CollectionsKt.emptyList()});
            for (int i = 0; i < 2; i++) {
                // Fall back to the first preview set when the second one is empty.
                List<String> source = this.previews2.get(i);
                // Per slot, the second holder wins when it has paths; an empty second slot falls
                // back to the same slot of the first holder, which may itself be empty.
                if (source.isEmpty()) {
                    source = null;
                }
                if (source == null) {
                    source = this.previews1.get(i);
                }
                // Each path is prefixed by plain concatenation: host "H/" with "a.png" gives
                // "H/a.png", so host must carry any separator it needs.
                Collection<String> mapped = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(source, 10));
                for (String path : source) {
                    mapped.add(host + path);
                }
                previews.set(i, mapped);
            }
            if (langCode != null) {
                Map<String, String> map = this.gameLinkMap;
                Locale locale = Locale.ENGLISH;
                Intrinsics.checkNotNullExpressionValue(locale, "ENGLISH");
                // The language key is lower-cased with the English locale so the lookup does not
                // depend on the device locale; a missing language falls back to the "default"
                // entry, and the link stays null when that is missing too.
                String langKey = langCode.toLowerCase(locale);
                Intrinsics.checkNotNullExpressionValue(langKey, "this as java.lang.String).toLowerCase(locale)");
                gameLink = map.get(langKey);
                if (gameLink == null) {
                    gameLink = this.gameLinkMap.get("default");
                }
            } else {
                gameLink = this.gameLinkMap.get("default");
            }
            String sku = this.sku;
            // sku and packageName are passed on as "" rather than null; the other text fields stay
            // nullable.
            if (sku == null) {
                sku = "";
            }
            String packageName = this.packageName;
            if (packageName == null) {
                packageName = "";
            }
            String name = this.name;
            String desc = this.desc;
            String author = this.author;
            String authorEmail = this.authorEmail;
            String authorWebsite = this.authorWebsite;
            int versionCode = this.versionCode;
            String versionName = this.versionName;
            long size = this.size;
            long publishTime = this.publishTime;
            String cover = this.cover;
            // An empty cover is treated like a missing one and yields null instead of a bare host;
            // downloadUrl and gameIcon follow the same rule below.
            if (cover != null) {
                String nonEmptyCover = cover.length() > 0 ? cover : null;
                if (nonEmptyCover != null) {
                    coverPath = host + nonEmptyCover;
                } else {
                    coverPath = null;
                }
            } else {
                coverPath = null;
            }
            String coverColor = this.coverColor;
            Size previewRatio = this.previewRatio;
            Map<String, String> sounds = this.sounds;
            // Every sound keeps its key, and its value gets the host prefix; the result is a new
            // map, so the item's own map is unchanged.
            List<Pair<String, String>> soundPairs = new ArrayList<>(sounds.size());
            for (Map.Entry<String, String> entry : sounds.entrySet()) {
                soundPairs.add(TuplesKt.to(entry.getKey(), host + entry.getValue()));
            }
            Map<String, String> soundPaths = MapsKt.toMap(soundPairs);
            String downloadUrl = this.downloadUrl;
            if (downloadUrl != null) {
                String nonEmptyDownloadUrl = downloadUrl.length() > 0 ? downloadUrl : null;
                if (nonEmptyDownloadUrl != null) {
                    downloadPath = host + nonEmptyDownloadUrl;
                } else {
                    downloadPath = null;
                }
            } else {
                downloadPath = null;
            }
            // An unpaid product always gets "" as its price, even when "defaultPrice" was present;
            // a paid product with no price also gets "".
            if (!this.isPaid || (defaultPrice = this.defaultPrice) == null) {
                defaultPrice = "";
            }
            String originalPriceOrEmpty = originalPrice == null ? "" : originalPrice;
            boolean isNew = this.isNew;
            long newExp = this.newExp;
            // The two hot-tag bounds travel together; both are 0 unless "hottag_duration" held
            // exactly two values.
            HotRange hotRange = new HotRange(this.hotStart, this.hotEnd);
            long limitedTimeOfferExp = this.limitedTimeOfferExp;
            int templateId = this.templateId;
            // Null lists become empty lists so the Product never receives null for apps, tags, tag
            // labels or aliases.
            List appList = this.apps;
            if (appList == null) {
                appList = CollectionsKt.emptyList();
            }
            String resourceVendor = this.resourceVendor;
            List tagList = this.tagList;
            if (tagList == null) {
                tagList = CollectionsKt.emptyList();
            }
            List tagLabelList = this.tagLabelList;
            if (tagLabelList == null) {
                tagLabelList = CollectionsKt.emptyList();
            }
            List aliasList = this.aliasList;
            if (aliasList == null) {
                aliasList = CollectionsKt.emptyList();
            }
            String gameIcon = this.gameIcon;
            if (gameIcon != null) {
                String nonEmptyGameIcon = gameIcon.length() > 0 ? gameIcon : null;
                if (nonEmptyGameIcon != null) {
                    gameIconPath = host + nonEmptyGameIcon;
                } else {
                    gameIconPath = null;
                }
            } else {
                gameIconPath = null;
            }
            String gameName = this.gameName;
            // Arguments follow Product's constructor order; the final value is passed as 0.0 for
            // every product built here.
            return new Product(productType, sku, packageName, name, desc, author, authorEmail, authorWebsite, versionCode, versionName, size, publishTime, coverPath, coverColor, previewRatio, previews, soundPaths, downloadPath, defaultPrice, originalPriceOrEmpty, isNew, newExp, hotRange, limitedTimeOfferExp, templateId, appList, resourceVendor, tagList, tagLabelList, aliasList, gameIconPath, gameName, gameLink, 0.0);
        }
    }
}
