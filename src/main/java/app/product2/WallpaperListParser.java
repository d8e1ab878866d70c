/*
 * Parses a wallpaper listing response into a ParseResult and later turns it into a ChannelCatalog
 * for the current request. readItem fills the result from known JSON keys, and the query given to
 * the constructor supplies the country, currency, device name and base URL used both while parsing
 * and while converting. convert splits the wallpapers into products, keeps the channels that pass
 * region and device checks and hold at least one found SKU, and caps their products at
 * maxDownloadSize by taking them round-robin across channels. Parse errors are logged rather than
 * thrown.
 */
package app.product2;

import android.util.JsonReader;

import app.catalog.ChannelCatalog;
import app.catalog.ChannelList;
import app.catalog.Product;
import app.catalog.ProductList;
import app.product.data.OnlineData;
import app.support.AppLog;
import app.support.DeviceInfo;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class WallpaperListParser extends BaseJsonParser<WallpaperListParser.ParseResult> {

    public static final Companion Companion = new Companion(null);

    /**
     * Request context read by both parsing and conversion; it is never replaced after
     * construction.
     */
    private final OnlineData query;

    public WallpaperListParser(OnlineData query) {
        super();
        this.query = query;
    }

    @Override
    public ParseResult readItem(JsonReader reader) {
        // Mask 126 is binary 1111110: bit 1 is clear, so query is kept, and the other six bits
        // give version "", no on-sale region, currency index -1, null wallpapers and channels, and
        // a download limit of 32.
        final ParseResult result = new ParseResult(query, null, false, 0, null, null, 0, 126, null);
        final AppLog.LogTag tag = AppLog.LogTag.OnlineDataParser;
        final String message = "Parse " + query.getApi();
        // Both branches make the same readFields call; the enabled branch only adds wall-clock
        // timing around it, so the result does not depend on logging.
        if (tag.isEnabled()) {
            // 記錄 parse 所花的時間
            final long startTime = System.currentTimeMillis();
            readFields(reader, result);
            final long elapsed = System.currentTimeMillis() - startTime;
            AppLog.debug(tag, message + ": " + elapsed + " ms");
        } else {
            readFields(reader, result);
        }
        return result;
    }

    private void readFields(JsonReader reader, ParseResult result) {
        // With a null reader, the constructor defaults are returned unchanged.
        if (reader == null) {
            return;
        }
        // Exceptions are logged and swallowed, so a failure midway leaves the fields already set
        // plus defaults for the rest.
        try {
            reader.beginObject();
            // 開始 parse Object
            while (reader.hasNext()) {
                String name = BaseJsonParser.accessReadName(this, reader);
                if (name != null) {
                    switch (name) {
                        case "version": {
                            String version = readString(reader, "version");
                            // A missing or null version keeps the value already held, which is ""
                            // on first use.
                            if (version == null) {
                                version = result.getVersion();
                            }
                            result.setVersion(version);
                            break;
                        }
                        case "data": {
                            // 解析桌布資料
                            ProductParser parser = new ProductParser();
                            List wallpapers = parser.readList(reader, name);
                            result.setWallpapers(wallpapers);
                            break;
                        }
                        case "max_download_size": {
                            // 解析最大可下載數量
                            result.setMaxDownloadSize(readInt(reader, "max_download_size", result.getMaxDownloadSize()));
                            break;
                        }
                        case "channels": {
                            // 解析分類資料
                            ChannelParser parser = new ChannelParser();
                            List<ChannelParser.Channel> channels = parser.readList(reader, name);
                            result.setChannels(channels);
                            break;
                        }
                        case "onsale_regions": {
                            List<String> onSaleRegions = readStringList(reader, name);
                            // Only a flag is kept, not the list: it is true when the request
                            // country is among the listed regions.
                            result.setInOnSaleRegion(onSaleRegions.contains(query.getCountry()));
                            break;
                        }
                        case "originalPrice_index": {
                            List<String> readStringList = readStringList(reader, name);
                            // Stores the position of the request currency in the list, or -1 when
                            // it is absent; for the list [USD, EUR] and currency EUR the index is
                            // 1.
                            result.setCurrencyIndex(readStringList.indexOf(query.getCurrency()));
                            break;
                        }
                        default:
                            skipValue(reader);
                            break;
                    }
                }
            }
            reader.endObject();
            // 結束 parse Object
        } catch (final Exception e) {
            // 僅標記錯誤，不向外傳遞
            AppLog.errorWithThrowable(AppLog.LogTag.OnlineDataParser, e.getMessage(), e);
        }
    }

    /**
     * Holds the parsed response fields until convert builds the catalog; the fields stay mutable,
     * so convert works on the state as it stands when it is called.
     */
    public static final class ParseResult {
        private final OnlineData query;
        private String version;
        private boolean isInOnSaleRegion;
        private int currencyIndex;
        private List wallpapers;
        private List<ChannelParser.Channel> channels;
        private int maxDownloadSize;

        public ParseResult(
                OnlineData query,
                String version,
                boolean isInOnSaleRegion,
                int currencyIndex,
                List wallpapers,
                List<ChannelParser.Channel> channels,
                int maxDownloadSize
        ) {
            this.query = query;
            this.version = version;
            this.isInOnSaleRegion = isInOnSaleRegion;
            this.currencyIndex = currencyIndex;
            this.wallpapers = wallpapers;
            this.channels = channels;
            this.maxDownloadSize = maxDownloadSize;
        }

        // Each set bit of mask replaces the matching argument with its default value
        public ParseResult(
                OnlineData query,
                String version,
                boolean isInOnSaleRegion,
                int currencyIndex,
                List wallpapers,
                List<ChannelParser.Channel> channels,
                int maxDownloadSize,
                int mask,
                DefaultConstructorMarker marker
        ) {
            // Each bit replaces one argument with its default; query has no bit and is always
            // passed through.
            this(query, (mask & 2) != 0 ? "" : version, (mask & 4) != 0 ? false : isInOnSaleRegion,
                    (mask & 8) != 0 ? -1 : currencyIndex, (mask & 0x10) != 0 ? null : wallpapers,
                    (mask & 0x20) == 0 ? channels : null, (mask & 0x40) != 0 ? 32 : maxDownloadSize);
        }

        public int getMaxDownloadSize() {
            return maxDownloadSize;
        }

        public String getVersion() {
            return version;
        }

        public void setChannels(List<ChannelParser.Channel> channels) {
            this.channels = channels;
        }

        public void setCurrencyIndex(int currencyIndex) {
            this.currencyIndex = currencyIndex;
        }

        public void setInOnSaleRegion(boolean inOnSaleRegion) {
            isInOnSaleRegion = inOnSaleRegion;
        }

        public void setMaxDownloadSize(int maxDownloadSize) {
            this.maxDownloadSize = maxDownloadSize;
        }

        public void setVersion(String version) {
            this.version = version;
        }

        public void setWallpapers(List wallpapers) {
            this.wallpapers = wallpapers;
        }

        /**
         * Same split as readItem: with logging on, the build is only timed and the catalog
         * printed.
         */
        public ChannelCatalog convert() {
            final AppLog.LogTag tag = AppLog.LogTag.OnlineDataParser;
            final String message = "Convert " + query.getApi();
            if (tag.isEnabled()) {
                // 記錄轉換所花的時間
                final long startTime = System.currentTimeMillis();
                final ChannelCatalog catalog = buildCatalog();
                final long elapsed = System.currentTimeMillis() - startTime;
                AppLog.debug(tag, message + ": " + elapsed + " ms; return = " + catalog);
                return catalog;
            }
            return buildCatalog();
        }

        private ChannelCatalog buildCatalog() {
            // The field itself is overwritten, so when DeviceInfo.isChinaCarrier returns true it
            // stays false for any later convert or equals call as well.
            isInOnSaleRegion = isInOnSaleRegion && !DeviceInfo.isChinaCarrier();

            final HashMap<String, ProductList> channelProducts = new HashMap<>();
            // Only the first element of the split result is used as the full product list;
            // channelProducts is handed to the split and is afterwards added to by
            // filterWallpapers.
            final ProductList productList = (ProductList) ProductDataParser.Companion.splitProducts(wallpapers, isInOnSaleRegion, currencyIndex, channelProducts, query).get(0);
            final ChannelList channelList = filterWallpapers(channels, productList, channelProducts, maxDownloadSize);

            return new ChannelCatalog(version, productList, channelList, channelProducts);
        }

        // Takes one product from each channel in turn until the limit is reached
        private void limitChannels(HashMap<String, ProductList> channelProducts, int limit) {
            // Round-robin: each outer pass walks the channels and moves the head product of each
            // into limitedProducts. Example with limit 3, channel A holding three products and B
            // one: the first pass takes A1 and B1 (count 2), the next pass takes A2 and stops at
            // 3. Which channel goes first follows HashMap order, which is unspecified. A limit of
            // 0 or less leaves the map empty.
            final HashMap<String, ProductList> limitedProducts = new HashMap<>();
            int count = 0;
            while (!channelProducts.isEmpty() && (count < limit)) {
                Iterator<Map.Entry<String, ProductList>> iterator = channelProducts.entrySet().iterator();
                while (iterator.hasNext() && (count < limit)) {
                    final Map.Entry<String, ProductList> entry = iterator.next();
                    final String channelId = entry.getKey();
                    final ProductList channelThemeList = entry.getValue();
                    // Exhausted channels are removed, so the outer loop ends once every channel is
                    // drained even if the limit is never reached.
                    if (!channelThemeList.isEmpty()) {
                        ProductList limitedList = limitedProducts.get(channelId);
                        if (limitedList == null) {
                            limitedList = new ProductList();
                        }
                        limitedProducts.put(channelId, limitedList);
                        // remove(0) takes the head of the channel's list, and the isEmpty check
                        // above depends on this to eventually drop the channel.
                        limitedList.add(channelThemeList.remove(0));
                        count += 1;
                    } else {
                        // 已經沒有作品了
                        iterator.remove();
                    }
                }
            }

            // The caller's map is refilled in place, so channels that got no product before the
            // limit was hit drop out of it.
            channelProducts.clear();
            channelProducts.putAll(limitedProducts);
        }

        /**
         * Returns the channels that pass the region and device checks and list at least one found
         * SKU; their products go into channelProducts, trimmed to limit. With null or empty
         * channels, an empty list is returned and channelProducts is left as it is.
         */
        private ChannelList filterWallpapers(List<ChannelParser.Channel> channels, ProductList productList, HashMap<String, ProductList> channelProducts, int limit) {
            final ChannelList channelList = new ChannelList();
            // null channel results no catalog group
            if (channels != null && !channels.isEmpty()) {
                final HashMap<String, ProductList> foundProducts = new HashMap<>();
                int count = 0;
                for (ChannelParser.Channel channel : channels) {
                    final boolean regionMatches = ProductParser.Companion.matchesInclude(query.getCountry(), channel.getAvailableCountry(), channel.getRestrictedCountry());
                    final boolean deviceMatches = ProductParser.Companion.matchesExclude(query.getDeviceName(), channel.getAvailableDevice(), channel.getRestrictedDeviceOrNull());

                    // A channel is skipped when either the country check or the device check
                    // returns false.
                    if (!regionMatches || !deviceMatches) {
                        continue;
                    }

                    ProductList channelProductList = new ProductList();

                    Iterable<String> skuList = channel.getSkuList();
                    if (skuList != null) {
                        // SKUs not found in productList are dropped silently; with a null
                        // productList, no channel gets products.
                        for (String sku : skuList) {
                            if (productList != null) {
                                Product product = productList.findBySku(sku);
                                if (product != null) {
                                    channelProductList.add(product);
                                }
                            }
                        }
                    }

                    // Channels with no found products are left out of both the returned list and
                    // the map.
                    if (channelProductList.isEmpty()) channelProductList = null;
                    if (channelProductList != null) {
                        count += channelProductList.size();
                        foundProducts.put(channel.getId(), channelProductList);
                        channelList.add(channel.toChannel(query.getBaseUrl()));
                    }
                }

                // Trimming happens only above the limit and does not touch channelList, so a
                // channel can stay listed while limitChannels drops its products.
                if (count > limit) {
                    limitChannels(foundProducts, limit);
                }

                channelProducts.putAll(foundProducts);
            }
            return channelList;
        }

        @Override
        public boolean equals(Object result) {
            if (this == result) return true;
            if (!(result instanceof ParseResult)) return false;

            ParseResult other = (ParseResult) result;
            if (!Intrinsics.areEqual(query, other.query)) return false;
            if (!Intrinsics.areEqual(version, other.version)) return false;
            if (isInOnSaleRegion != other.isInOnSaleRegion) return false;
            if (currencyIndex != other.currencyIndex) return false;
            if (!Intrinsics.areEqual(wallpapers, other.wallpapers)) return false;
            if (!Intrinsics.areEqual(channels, other.channels)) return false;
            if (maxDownloadSize != other.maxDownloadSize) return false;

            return true;
        }

        @Override
        public int hashCode() {
            // Combines the fields in declaration order with factor 31; the nullable lists add 0
            // when null.
            int result = query.hashCode();
            result = result * 31 + version.hashCode();
            result = result * 31 + (isInOnSaleRegion ? 1 : 0);
            result = result * 31 + Integer.hashCode(currencyIndex);
            result = result * 31 + (wallpapers == null ? 0 : wallpapers.hashCode());
            result = result * 31 + (channels == null ? 0 : channels.hashCode());
            result = result * 31 + Integer.hashCode(maxDownloadSize);
            return result;
        }

        @Override
        public String toString() {
            return "Result("
                    + "query=" + this.query + ", "
                    + "version=" + this.version + ", "
                    + "isInOnSaleRegion=" + this.isInOnSaleRegion + ", "
                    + "currencyIndex=" + this.currencyIndex + ", "
                    + "wallpapers=" + this.wallpapers + ", "
                    + "channels=" + this.channels + ", "
                    + "maxDownloadSize=" + this.maxDownloadSize
                    + ")";
        }
    }

    public static final class Companion {
        /**
         * The marker constructor only delegates to the private one, which takes no arguments.
         */
        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        private Companion() {
        }
    }
}
