/*
 * Feeds hand-written JSON catalogs through ProductDataParser and WallpaperListParser for one fixed
 * device, then reads the built CatalogData or ChannelCatalog to check which products, banners,
 * categories, campaigns and channels remain. Every test builds its JSON with the helpers: themes
 * wraps a body with version, locale, a price index and the on-sale regions, and product makes a
 * published entry. reader turns single quotes into double quotes before parsing. skus and
 * bannerIds flatten results into ordered id lists, so each assertion also checks order. The last
 * test checks ThemePacks version support on its own.
 */
package app.product2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.util.JsonReader;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.catalog.Banner;
import app.catalog.CatalogCategory;
import app.catalog.CatalogChannel;
import app.catalog.CatalogData;
import app.catalog.ChannelCatalog;
import app.catalog.Product;
import app.product.data.ApiEndpoint;
import app.product.data.DeviceInfo;
import app.product.data.OnlineData;
import app.theme.ThemePacks;

/**
 * The catalog rules of app/product2: which products, banners, categories, campaigns and wallpaper
 * channels a device in country TW ("robolectric", normal screen, cid CID1, feature feat.a) is shown.
 */
@RunWith(RobolectricTestRunner.class)
public class CatalogParserTest {
    /**
     * Every parser call in this class uses this device, so the expected lists depend on these
     * values; for example, currency TWD is what selects the second entry of originalPrice_index in
     * the price check.
     */
    private static final DeviceInfo DEVICE = new DeviceInfo(true, "http://cdn.test/Rel/App/", Locale.US, "TW",
            "robolectric", "normalScreens", "", "1.0", "TWD", "CID1", Collections.singleton("feat.a"), 0L);

    /**
     * regions is spliced in as raw JSON, so callers pass a bracketed list such as ['TW']. body
     * must be one or more complete key:value pairs with no trailing comma, because it closes the
     * top-level object.
     */
    private static CatalogData themes(String regions, String body) {
        final String json = "{'version':'7','locale':'zh_TW','originalPrice_index':['USD','TWD'],"
                + "'onsale_regions':" + regions + "," + body + "}";
        return new ProductDataParser(new OnlineData(ApiEndpoint.ZipThemeList, DEVICE))
                .readItem(reader(json)).build();
    }

    /**
     * Swapping every single quote for a double quote keeps the literals readable, but it means no
     * value in these tests can contain an apostrophe.
     */
    private static JsonReader reader(String json) {
        return new JsonReader(new StringReader(json.replace('\'', '"')));
    }

    /** A published product; {@code extra} starts with a comma when given. */
    private static String product(String sku, String extra) {
        // The package name and name are derived from the sku, so th1 gives
        // com.teltario.themes.th1. Because 'published':true comes before extra, th2's extra
        // repeats the key, and the expected lists show the later false value winning.
        return "{'sku_id':'" + sku + "','package_name':'com.teltario.themes." + sku + "','name':'" + sku
                + "','published':true" + extra + "}";
    }

    private static List<String> skus(List<Product> products) {
        final List<String> skus = new ArrayList<>();
        for (Product product : products) {
            skus.add(product.getSku());
        }
        return skus;
    }

    private static List<String> bannerIds(List<?> banners) {
        final List<String> ids = new ArrayList<>();
        for (Object banner : banners) {
            ids.add(((Banner) banner).getId());
        }
        return ids;
    }

    @Test
    public void productFiltersDecideListedAndFeaturedProducts() {
        // The last entry has no sku_id and is expected in neither list.
        final String data = "'data':[" + String.join(",",
                product("th1", ""),
                product("th2", ",'published':false"),
                product("th3", ",'restrict_country':['TW']"),
                product("th4", ",'available_country':['tw']"),
                product("th5", ",'available_country':['JP']"),
                product("th6", ",'restrict_device':['robolectric']"),
                product("th7", ",'available_device':['other']"),
                product("th8", ",'support_screens':['largeScreens']"),
                product("th9", ",'filter':{'cid':'OTHER'}"),
                product("th10", ",'filter':{'theme_type_feature':'feat.a'}"),
                product("th11", ",'filter':{'theme_type_feature':'feat.b'}"),
                product("th12", ",'filter':{'unknown_rule':1}"),
                product("th13", ",'restrict_device':['robolectric'],"
                        + "'filter':{'available_device_theme_type':['robolectric']}"),
                product("th14", ",'price':true,'defaultPrice':'NT$30','originalPrices':['$2','NT$60']"),
                "{'name':'no sku','published':true}") + "]";

        // With TW on sale, th4 is listed even though its country is written in lower case, th10 is
        // listed because its feature matches feat.a, and th13 is listed despite restrict_device
        // because of its available_device_theme_type filter.
        final CatalogData inRegion = themes("['TW']", data);
        assertEquals(List.of("th1", "th4", "th10", "th13", "th14"), skus(inRegion.getProductList()));
        // unpublished or country-limited products stay in the full list; device, screen, cid,
        // feature and unknown filters drop a product altogether
        assertEquals(List.of("th1", "th2", "th3", "th4", "th5", "th10", "th13", "th14"),
                skus(inRegion.getProductListAll()));

        // outside the on-sale regions a paid product can't be bought, so it is only featured
        final CatalogData outside = themes("['JP']", data);
        assertFalse(skus(outside.getProductList()).contains("th14"));
        assertTrue(skus(outside.getProductListAll()).contains("th14"));
        // the original price is the one at the device currency's place in originalPrice_index
        final Product paid = inRegion.getProductList().findBySku("th14");
        assertEquals("NT$30", paid.getDefaultPrice());
        // Worked example: originalPrice_index is ['USD','TWD'] and the device currency TWD sits at
        // position 1, so originalPrices[1] gives NT$60. defaultPrice is taken as written.
        assertEquals("NT$60", paid.getOriginalPrice());
        // Version and locale come straight from the top-level fields that themes writes.
        assertEquals("7", inRegion.getVersion());
        assertEquals("zh_TW", inRegion.getLocale());
    }

    @Test
    public void bannersFollowSupportTypeAndNeedTheirTarget() {
        // The expected lists show how support_type works: 0 is shown only outside the on-sale
        // regions, 1 only inside them, 2 in both, and 3 in neither. A detail link needs its sku in
        // data, so 'gone', which points to th99, is dropped while 'one' is kept.
        final String banners = "[{'id':'off','support_type':0},{'id':'on','support_type':1},"
                + "{'id':'all','support_type':2},{'id':'bad','support_type':3},"
                + "{'id':'gone','support_type':2,'link':'asusthemes://themes/detail?id=th99'},"
                + "{'id':'one','support_type':2,'link':'asusthemes://themes/detail?id=th1'}]";
        final String body = "'data':[" + product("th1", "") + "],'banner':" + banners
                + ",'promotion':[{'id':'promo','support_type':2}],'banner2':[{'id':'search','support_type':2}]";

        final CatalogData inRegion = themes("['TW']", body);
        assertEquals(List.of("on", "all", "one"), bannerIds(inRegion.getBannerList()));
        // promotion and banner2 feed separate lists that follow the same support_type rule.
        assertEquals(List.of("promo"), bannerIds(inRegion.getHighlightedBannerList()));
        assertEquals(List.of("search"), bannerIds(inRegion.getSearchBannerList()));
        assertEquals(List.of("off", "all", "one"), bannerIds(themes("['JP']", body).getBannerList()));
    }

    @Test
    public void categoriesAndCampaignsNeedProductsRegionDeviceAndTime() {
        // The campaign window for p1 runs from one hour before to one hour after now, so it is
        // current whenever the test runs.
        final long now = System.currentTimeMillis();
        // th3 carries two tags but only one label.
        final String body = "'data':[" + product("th1", ",'tag':['blue'],'tag_label':['Blue']") + ","
                + product("th2", ",'tag':['red'],'tag_label':['Red']") + ","
                + product("th3", ",'tag':['blue','x'],'tag_label':['Blue']") + "],"
                + "'categories':[{'id':'c1','category_name':'Blue','filter':[{'field_name':'tag','field_value':'blue'}]},"
                + "{'id':'c2','filter':[{'field_name':'tag','field_value':'green'}]}],"
                + "'prefectures':[{'id':'p1','prefecture_name':'Now','sku_list':['th2'],"
                + "'filter':[{'field_name':'tag','field_value':'blue'}],'preview_data':['th2'],"
                + "'limit_start_time':" + (now - 3600000) + ",'limit_end_time':" + (now + 3600000) + "},"
                + "{'id':'p2','sku_list':['th1'],'limit_start_time':1,'limit_end_time':2},"
                + "{'id':'p3','sku_list':['th1'],'restrict_country':['TW']},"
                + "{'id':'p4','sku_list':['th1'],'available_device':['other']},"
                + "{'id':'p5','sku_list':['th99']}]";

        final CatalogData catalog = themes("['TW']", body);
        final List<String> categories = new ArrayList<>();
        for (CatalogCategory category : catalog.getCategoryIndex()) {
            categories.add(category.getId());
        }
        // c2 is dropped because no product is tagged green.
        assertEquals(List.of("c1"), categories);
        // th3's tags don't pair with its labels, so both are dropped and it is in no tag list
        assertEquals(List.of("th1"), skus(catalog.getClassifiedList("c1")));

        // p3 is blocked in TW, p4 is for another device, and p5 lists only a missing sku, which
        // leaves p1 and p2. p2 stays in the index even though its window of 1 to 2 ms has long
        // passed; isHit reports that it is not current.
        assertEquals(2, catalog.getPrefectureIndex().size());
        // listed skus come first, then the tagged products
        assertEquals(List.of("th2", "th1"), skus(catalog.getClassifiedList("p1")));
        assertTrue(catalog.getPrefectureIndex().findByKey("p1").isHit());
        assertFalse(catalog.getPrefectureIndex().findByKey("p2").isHit());
        // getProducts follows preview_data (th2), not the full classified list.
        assertEquals(List.of("th2"), skus(catalog.getPrefectureIndex().findByKey("p1").getProducts()));

        // With TW outside the on-sale regions, neither categories nor campaigns remain.
        final CatalogData outside = themes("['JP']", body);
        assertTrue(outside.getCategoryIndex().isEmpty());
        assertTrue(outside.getPrefectureIndex().isEmpty());
    }

    @Test
    public void wallpaperChannelsKeepMatchingSkusWithinDownloadLimit() {
        // max_download_size of 3 caps how many wallpapers the channels may hold together.
        final String json = "{'version':'3','max_download_size':3,'onsale_regions':['TW'],'data':["
                + String.join(",", product("tw1", ""), product("tw2", ""), product("tw3", ""),
                        product("tw4", "")) + "],'channels':["
                + "{'id':'ch1','channel_name':'One','sku_list':['tw1','tw2','tw3'],'is_default':true},"
                + "{'id':'ch2','sku_list':['tw4'],'restrict_country':['TW']},"
                + "{'id':'ch3','sku_list':['tw4','tw99'],'available_device':['robolectric']},"
                + "{'id':'ch4','sku_list':['tw99']}]}";
        // Unlike the theme parser, which finishes with build, the wallpaper parser finishes with
        // convert and yields a ChannelCatalog.
        final ChannelCatalog catalog = new WallpaperListParser(new OnlineData(ApiEndpoint.BelneRexList, DEVICE))
                .readItem(reader(json)).convert();

        final List<String> channels = new ArrayList<>();
        for (CatalogChannel channel : catalog.getChannelList()) {
            channels.add(channel.getId());
        }
        // ch2 is blocked in TW and ch4 lists only the missing tw99. ch3 stays because tw4 exists;
        // its tw99 is ignored.
        assertEquals(List.of("ch1", "ch3"), channels);
        // is_default true is read back as isRecommended.
        assertTrue(catalog.getChannelList().getChannel("ch1").isRecommended());
        // The wallpaper list holds all four parsed products, regardless of the download limit.
        assertEquals(4, catalog.getWallpaperList().size());
        // four matching wallpapers exceed the limit of three, which is shared out channel by channel
        assertEquals(List.of("tw1", "tw2"), skus(catalog.getClassifiedList("ch1")));
        // Worked numbers: ch1 matches three and ch3 matches one, four in all. ch1 keeps two and
        // ch3 keeps its one, so three remain, equal to the limit.
        assertEquals(List.of("tw4"), skus(catalog.getClassifiedList("ch3")));
    }

    @Test
    public void templateIdSupportSkipsRetiredVersions() {
        // The expected results show 21 and 11 supported and 20 and 0 not. A null version returns
        // false rather than throwing.
        assertTrue(ThemePacks.isSupportedVersion(21));
        assertTrue(ThemePacks.isSupportedVersion(11));
        assertFalse(ThemePacks.isSupportedVersion(20));
        assertFalse(ThemePacks.isSupportedVersion(0));
        assertFalse(ThemePacks.isSupportedVersion(null));
    }
}
