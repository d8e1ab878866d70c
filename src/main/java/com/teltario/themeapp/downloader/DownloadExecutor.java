/*
 * Fetches the theme catalogue and banner list as JSON from a CDN, turns them into ThemeNetData and
 * MarketBannerData objects, and downloads preview images into a caller's byte stream. The
 * constructor sets the static base URL sHost, which every later relative path is prefixed with.
 * getList first asks the IP check URL for the device's country. It then fetches the catalogue
 * through requestIfNeedRedirect and request. It keeps only themes allowed for that country and
 * without a limited-free period, and keeps only banners that fit the purchase state and point at a
 * kept theme. All network and JSON failures are swallowed and become empty or default values.
 */
package com.teltario.themeapp.downloader;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.teltario.themeapp.PurchaseManager;
import com.teltario.themeapp.ThemeManager;
import com.teltario.themeapp.util.ThemeUtils;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DownloadExecutor implements DownloadManagerInterface {
    private static final String TAG = DownloadExecutor.class.getSimpleName();

    /**
     * Shared by every instance and set only while it is still empty, so the first constructor call
     * in a process fixes the CDN for all later ones. getList, the cover, preview, download and
     * banner URLs all start with this value.
     */
    private static String sHost = null;

    private static final String HOST = "https://cdn.themeapp.example/";
    private static final String PATH_REL = "Rel/App/";
    /**
     * CDN type values as read from the verifier package's shared preferences; 0 is also the
     * default when the key is absent, and any value other than 0 or 1 selects the designer path.
     */
    private static final int CDN_TYPE_REL = 0;
    private static final int CDN_TYPE_DEV = 1;
    private static final int CDN_TYPE_DESIGNER = 2;
    private static final String TEST_CDN_VERIFIER_PKG_NAME = "com.teltario.themeapp.testcdnverifier";
    private static final String TEST_CDN_PREFERENCES_NAME = "preference_name_cdn_type";
    private static final String TEST_CDN_PREFERENCES_KEY = "cdn_type";
    private static final String TEST_CDN_VERIFIER_PERIOD_START = "test_cdn_valid_period_start";
    private static final String TEST_CDN_VERIFIER_PERIOD_END = "test_cdn_valid_period_end";
    private static final String TEST_CDN_VERIFIER_PATH_DEV = "path_dev";
    private static final String TEST_CDN_VERIFIER_PATH_DESIGNER = "path_designer";

    /**
     * Built from HOST and not from sHost, so the country lookup always uses this fixed address,
     * whichever CDN initHost picked.
     */
    private static final String IP_CHECK_URL = HOST + "cy/Rel/Recommendation/cc";

    private static final String HTTP_PREFIX = "http";

    /**
     * Timeouts in milliseconds used by every connection in this class: 5 s to connect, 30 s
     * between reads.
     */
    private static final int CONNECT_TIMEOUT = 5000;
    private static final int READ_TIMEOUT = 30000;

    private static final String THEMEAPP_PREFIX = "ThemeData/ThemeApp/";

    private static final String THEMELIST = "theme_list";
    private static final String BANNER_LIST = "banner";
    private static final String BANNER_ID = "id";
    private static final String BANNER_SUPPORT_TYPE = "support_type";
    private static final String BANNER_LINK = "link";
    private static final String BANNER_SAMPLE = "sample";
    private static final String THEME_VERSION_CODE = "version_code";
    private static final String THEME_APP_VERSION = "app_version";
    private static final String THEME_PACKAGE_NAME = "package_name";
    private static final String THEME_AUTHOR_EMAIL = "author_email";
    private static final String THEME_VERSION_NAME = "version_name";
    private static final String THEME_PRICE = "price";
    private static final String THEME_SIZE = "size";
    private static final String THEME_RESOURCE_VENDOR = "resource_vendor";
    private static final String THEME_COVER = "cover";
    private static final String THEME_PREVIEWS = "previews";
    private static final String THEME_NAME = "name";
    private static final String THEME_DESCRIPTION = "desc";
    private static final String THEME_AUTHOR = "author";
    private static final String THEME_SUPPORT_APPS = "support_apps";
    private static final String THEME_SUPPORT_SCREENS = "support_screens";
    private static final String THEME_DOWNLOAD = "download_url";
    private static final String THEME_EXPIRE_DATE = "expireDate";
    private static final String THEME_PUBLISH_DATE = "publishDate";
    private static final String THEME_AVAILABLE_COUNTRY = "available_country";
    private static final String THEME_RESTRICT_COUNTRY = "restrict_country";
    private static final String THEME_AVAILABLE_DEVICE = "available_device";
    private static final String THEME_DEFAULT_PRICE = "defaultPrice";
    private static final String THEME_ORIGINAL_PRICES = "originalPrices";
    private static final String THEME_LIMITED_FREE = "limited_free";
    private static final String THEME_VALID_TIME = "valid_time";
    private static final String THEME_SKU_ID = "sku_id";
    private static final String THEME_FEATURE = "feature";
    private static final String THEME_PUBLISHED = "published";
    private static final String THEME_HOT = "hot";
    private static final String THEME_NEW = "new";

    private static final String VERSION = "version";
    private static final String LOCALE = "locale";
    private static final String ONSALE_REGIONS = "onsale_regions";

    private static final String DATA = "data";

    /**
     * Banner links starting with this prefix or with HTTP_PREFIX are used as given; any other link
     * is treated as a path under the CDN.
     */
    private static final String THEME_PREFIX = "theme://";

    private static final String JSON_FILE_EXTENSION = ".json";

    private static final int FILE_WRITE_BUFFER_SIZE = 4 * 1024;

    /**
     * Milliseconds; a preview download taking at least this long, measured with
     * SystemClock.uptimeMillis, gets an info log line.
     */
    private static final int LONG_JOB_THRESHOLD = 300;

    /**
     * Status code and body of one request call; the fields are public and request fills them in
     * after it is created.
     */
    public static class RequestResult {
        public RequestResult(int responseCode, String result) {
            mResponseCode = responseCode;
            mResult = result;
        }

        public int mResponseCode;
        public String mResult;
    }

    /**
     * Sets up the shared host before any download method runs; throws IllegalArgumentException on
     * a null context only while sHost is still unset.
     */
    public DownloadExecutor(Context context) {
        initHost(context);
    }

    /**
     * Builds the theme list in one pass of blocking network calls: country lookup, catalogue
     * fetch, then filtering of themes and banners. Returns null when the body cannot be parsed as
     * JSON. Returns a list with data and banners only when at least one theme passed the filters.
     */
    @Override
    public ThemeList getList() {
        String version = "";
        String loc = "";
        ArrayList<ThemeNetData> data = new ArrayList<ThemeNetData>();
        ArrayList<MarketBannerData> bannerData = new ArrayList<MarketBannerData>();
        ThemeList result = null;

        // May be "" when the lookup fails, and then it matches only empty entries in the country
        // and region lists below.
        String ipGeoLocation = getIpGeoLocation();

        String currentLocaleJsonFile = sHost + THEMEAPP_PREFIX +
                THEMELIST + "-" + Locale.getDefault() + JSON_FILE_EXTENSION;
        String languageJsonFile = sHost + THEMEAPP_PREFIX + THEMELIST + "-" +
                Locale.getDefault().getLanguage() + JSON_FILE_EXTENSION;
        String defaultJsonFile = sHost + THEMEAPP_PREFIX +
                THEMELIST + JSON_FILE_EXTENSION;
        // Tries the language file first, then the full locale file, then the default file. For
        // locale en_US the order is theme_list-en.json, theme_list-en_US.json and theme_list.json
        // under ThemeData/ThemeApp/.
        String content = requestIfNeedRedirect(
                languageJsonFile, currentLocaleJsonFile, defaultJsonFile);

        try {
            // An empty or non-JSON body throws here, skips all parsing, and getList then returns
            // null.
            JSONObject jsonObject = new JSONObject(content);
            version = getStringFromJSONObject(jsonObject, VERSION);
            loc = getStringFromJSONObject(jsonObject, LOCALE);

            // The sale-region flag is only ever set to true here, never cleared, so it keeps a
            // true value from an earlier call.
            String[] onsaleRegions = getStringArrayFromJSONObject(jsonObject, ONSALE_REGIONS);
            for (String region : onsaleRegions) {
                if (TextUtils.equals(region, ipGeoLocation)) {
                    PurchaseManager.setIsSaleRegion(true);
                    break;
                }
            }

            // A ThemeList with no data set; getList returns it as is when parsing succeeds but
            // every theme is filtered out.
            result = new ThemeList(loc, version, ipGeoLocation);
            ArrayList<String> availablePkgName = new ArrayList<String>();
            JSONArray jsonArray = getJSONArrayFromJSONObject(jsonObject, DATA);
            for (int i = 0, count = jsonArray.length(); i < count; i++) {
                try {
                    JSONObject obj = jsonArray.getJSONObject(i);

                    boolean enableToRead = false;
                    //enable priority: restrict > available > all countries
                    String[] available = getStringArrayFromJSONObject(obj, THEME_AVAILABLE_COUNTRY);
                    String[] restrict = getStringArrayFromJSONObject(obj, THEME_RESTRICT_COUNTRY);
                    // Example with IP country "DE": restrict ["DE"] hides the theme even if
                    // available lists "DE"; restrict empty and available ["FR"] hides it; both
                    // empty shows it. The helper returns an empty array for a missing key, so the
                    // length checks decide.
                    if (restrict != null && restrict.length > 0) {
                        enableToRead = true;
                        for (String country : restrict) {
                            if (TextUtils.equals(country, ipGeoLocation)) {
                                enableToRead = false;
                                break;
                            }
                        }
                    } else if (available != null && available.length > 0){
                        enableToRead = false;
                        for (String country : available) {
                            if (TextUtils.equals(country, ipGeoLocation)) {
                                enableToRead = true;
                                break;
                            }
                        }
                    } else {
                        enableToRead = true;
                    }

                    if (!enableToRead) {
                        continue;
                    }

                    // Any theme whose limited_free array yields a positive start or end time is
                    // left out of the list entirely.
                    ThemeNetData.FreePeriod freePeriod = getFreePeriodFromJSONObject(obj, THEME_LIMITED_FREE);
                    if (freePeriod.mStartTime != 0 || freePeriod.mEndTime != 0) {
                        continue;
                    }

                    int versionCode = getIntFromJSONObject(obj, THEME_VERSION_CODE);
                    int appVersion = getIntFromJSONObject(obj, THEME_APP_VERSION);
                    int feature = getIntFromJSONObject(obj, THEME_FEATURE);
                    long expireDate = getLongFromJSONObject(obj, THEME_EXPIRE_DATE);
                    long publishDate = getLongFromJSONObject(obj, THEME_PUBLISH_DATE);
                    long validTime = getLongFromJSONObject(obj, THEME_VALID_TIME);
                    String pkgName = getStringFromJSONObject(obj, THEME_PACKAGE_NAME);
                    String authorEmail = getStringFromJSONObject(obj, THEME_AUTHOR_EMAIL);
                    String versionName = getStringFromJSONObject(obj, THEME_VERSION_NAME);
                    boolean price = getBooleanFromJSONObject(obj, THEME_PRICE);
                    String size = getStringFromJSONObject(obj, THEME_SIZE);
                    String resVendor = getStringFromJSONObject(obj, THEME_RESOURCE_VENDOR);
                    String cover = getStringFromJSONObject(obj, THEME_COVER);
                    // Prefixed even when cover is empty, in which case the cover URL is just the
                    // host.
                    String fullCover = sHost + cover;
                    String defaultPrice = getStringFromJSONObject(obj, THEME_DEFAULT_PRICE);
                    String skuId = getStringFromJSONObject(obj, THEME_SKU_ID);
                    boolean published = getBooleanFromJSONObject(obj, THEME_PUBLISHED);
                    boolean hot = getBooleanFromJSONObject(obj, THEME_HOT);
                    boolean isNew = getBooleanFromJSONObject(obj, THEME_NEW);
                    JSONArray previewArray = getJSONArrayFromJSONObject(obj, THEME_PREVIEWS);
                    // Each preview path becomes an absolute URL under sHost; an entry that cannot
                    // be read as a string becomes the bare host.
                    String[] previews = new String[previewArray.length()];
                    for (int j = 0, length = previewArray.length(); j < length; j++) {
                        String prev = getStringFromJSONArray(previewArray, j);
                        previews[j] = sHost + prev;
                    }
                    String name = getStringFromJSONObject(obj, THEME_NAME);
                    String description = getStringFromJSONObject(obj, THEME_DESCRIPTION);
                    String author = getStringFromJSONObject(obj, THEME_AUTHOR);
                    getJSONArrayFromJSONObject(obj, THEME_SUPPORT_APPS);

                    JSONArray supportScreens = getJSONArrayFromJSONObject(obj, THEME_SUPPORT_SCREENS);
                    // Support screen names are packed into one bit mask, see
                    // convertScreenJSONToInt.
                    int screens = convertScreenJSONToInt(supportScreens);

                    String downloadUrl = getStringFromJSONObject(obj, THEME_DOWNLOAD);
                    String link = "";
                    // The download link stays "" when download_url is missing or empty, instead of
                    // becoming the bare host.
                    if (!TextUtils.isEmpty(downloadUrl)) {
                        link = sHost + downloadUrl;
                    }
                    String mSupportApps = convertStringArrayToStringFromJSONObject(obj, THEME_SUPPORT_APPS);
                    String mAvailableDevice = convertStringArrayToStringFromJSONObject(obj, THEME_AVAILABLE_DEVICE);
                    // Original prices are passed on as the raw JSON array text, "[]" when the key
                    // is missing.
                    String mPrices = getJSONArrayFromJSONObject(obj, THEME_ORIGINAL_PRICES).toString();

                    // The due time is seven days from this call for published new themes and 0
                    // otherwise, so it differs on every fetch.
                    ThemeNetData theme = new ThemeNetData(versionCode, pkgName, authorEmail, versionName, price,
                            size, screens, mSupportApps, resVendor, published, feature, hot, isNew, fullCover,
                            previews, link, expireDate, publishDate, mAvailableDevice, defaultPrice, mPrices,
                            appVersion, validTime, skuId, freePeriod, calculateDueTimeMillis(published, isNew),
                            name, description, author);

                    // Collects the package names of kept themes so the banner loop can drop in-app
                    // banners for themes not shown.
                    availablePkgName.add(pkgName);
                    data.add(theme);
                } catch (JSONException e) {
                    // Ignore it.
                }
            }

            // Banners are parsed after the themes on purpose, because the in-app check needs the
            // finished package name list.
            jsonArray = getJSONArrayFromJSONObject(jsonObject, BANNER_LIST);
            for (int index = 0, length = jsonArray.length(); index < length; index++) {
                try {
                    JSONObject obj = jsonArray.getJSONObject(index);

                    String urlPath = getStringFromJSONObject(obj, BANNER_SAMPLE);
                    String url = sHost + THEMEAPP_PREFIX + urlPath;
                    int supportType = getIntFromJSONObject(obj, BANNER_SUPPORT_TYPE);
                    // HTTP_PREFIX is "http", so both http and https links are kept as given.
                    String link = getStringFromJSONObject(obj, BANNER_LINK);
                    //Make app link using app url prefix if it is not start with http and theme.
                    if (!link.startsWith(THEME_PREFIX) && !link.startsWith(HTTP_PREFIX)) {
                        link = sHost + THEMEAPP_PREFIX + link;
                    }
                    String bannerId = getStringFromJSONObject(obj, BANNER_ID);
                    MarketBannerData banner = new MarketBannerData(bannerId, supportType, url, link);
                    // A banner whose URL type is IN_APP_URL is dropped when its link is not the
                    // package name of a theme kept above.
                    if (banner.getUrlType() == MarketBannerData.UrlType.IN_APP_URL
                            && !availablePkgName.contains(banner.getLink())) {
                        continue;
                    }
                    // Support type 2 is always shown, 1 only with purchase, 0 only without.
                    if (PurchaseManager.isPurchaseAvailable()
                            && (supportType == 2
                            || supportType == 1)) {
                        bannerData.add(banner);
                    } else if (!PurchaseManager.isPurchaseAvailable()
                            && (supportType == 2
                            || supportType == 0)) {
                        bannerData.add(banner);
                    }
                } catch (JSONException e) {
                    // Ignore it.
                }
            }
            // The package list is only needed during this call and is emptied before getList
            // returns.
            availablePkgName.clear();
        } catch (JSONException e) {
            // Ignore it
        }

        // Replaces the list from the try block with a fresh one carrying data and banners; with no
        // themes the earlier result, or null after a parse failure, is returned.
        if (data.size() > 0) {
            result = new ThemeList(loc, version, ipGeoLocation);
            result.setData(data);
            result.setBannerData(bannerData);
        }

        return result;
    }

    /**
     * Picks the CDN base path once: the dev or designer path from the verifier package when it is
     * installed, passes ThemeUtils.isValidSignature, asks for a non-release type and its validity
     * window covers now; the release path otherwise.
     */
    private void initHost(Context context) {
        if (TextUtils.isEmpty(sHost)) {
            if (context == null) {
                throw new IllegalArgumentException("Context can't be null during initialization");
            }

            try {
                // check if TestCDNVerifier is installed
                PackageInfo testVerifierPkgInfo;
                PackageManager pm = context.getPackageManager();
                // Throws when the verifier package is not installed; the catch below then lets the
                // code fall back to the release path.
                testVerifierPkgInfo = pm.getPackageInfo(TEST_CDN_VERIFIER_PKG_NAME, PackageManager.GET_SIGNATURES);
                if (ThemeUtils.isValidSignature(testVerifierPkgInfo)) {
                    // get context
                    Context verifierContext = context.createPackageContext(
                            TEST_CDN_VERIFIER_PKG_NAME, Context.CONTEXT_IGNORE_SECURITY);
                    // get cdn type to use
                    SharedPreferences testCdnTypePref = verifierContext.getSharedPreferences(TEST_CDN_PREFERENCES_NAME,
                            Context.MODE_PRIVATE);
                    int cdnType = testCdnTypePref.getInt(TEST_CDN_PREFERENCES_KEY, CDN_TYPE_REL);
                    if (cdnType != CDN_TYPE_REL) {
                        // get resources
                        Resources resources = verifierContext.getResources();
                        // check time
                        long periodStart = Long.parseLong(resources.getString(resources.getIdentifier(
                                TEST_CDN_VERIFIER_PERIOD_START, "string", TEST_CDN_VERIFIER_PKG_NAME)));
                        long periodEnd = Long.parseLong(resources.getString(resources.getIdentifier(
                                TEST_CDN_VERIFIER_PERIOD_END, "string", TEST_CDN_VERIFIER_PKG_NAME)));
                        long dateInMillis = System.currentTimeMillis();
                        String periodStartDateStr = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
                                Locale.getDefault()).format(new Date(periodStart));
                        String periodEndDateStr = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
                                Locale.getDefault()).format(new Date(periodEnd));
                        // Both bounds are inclusive, e.g. start 1000 and end 2000 accept a current
                        // time of exactly 2000.
                        if (dateInMillis >= periodStart && dateInMillis <= periodEnd) {
                            String cdnStr;
                            // Only type 1 selects the dev path; type 2 and any other non-zero
                            // value select the designer path.
                            if (cdnType == CDN_TYPE_DEV) {
                                cdnStr = resources.getString(
                                        resources.getIdentifier(
                                                TEST_CDN_VERIFIER_PATH_DEV, "string", TEST_CDN_VERIFIER_PKG_NAME));
                                sHost = HOST + cdnStr;
                                cdnStr = "Test";
                            } else {
                                cdnStr = resources.getString(
                                        resources.getIdentifier(
                                                TEST_CDN_VERIFIER_PATH_DESIGNER, "string", TEST_CDN_VERIFIER_PKG_NAME));
                                sHost = HOST + cdnStr;
                                cdnStr = "Designer";
                            }

                            Toast.makeText(context, String.format(
                                    "Switched to %s CDN!\nValid period :\n%s to\n%s", cdnStr,
                                    periodStartDateStr, periodEndDateStr), Toast.LENGTH_LONG).show();
                            // Returning here skips the release fallback after the try, which would
                            // otherwise overwrite the test host.
                            return;
                        } else {
                            Toast.makeText(context,
                                    String.format("Valid period has expired :\n%s to\n%s",
                                            periodStartDateStr, periodEndDateStr),
                                    Toast.LENGTH_LONG).show();
                        }
                    }
                } else {
                    Toast.makeText(context, "TestCDNVerifier found but signed with a wrong key.",
                            Toast.LENGTH_LONG).show();
                }
            } catch (Exception e) {
                // Ignore it.
            }

            // fall back to the release CDN
            sHost = HOST + PATH_REL;
        }
    }

    /**
     * Streams the image body into the caller's stream in 4 KB chunks and returns true only for a
     * 200 or 201 response read to the end. Bytes written before a failure stay in the stream.
     */
    @Override
    public boolean downloadPreviewPicture(String urlPath, Context context,
                                          ByteArrayOutputStream outputStream) {
        if (TextUtils.isEmpty(urlPath) || context == null || outputStream == null) {
            return false;
        }

        boolean result = false;
        long startTime = SystemClock.uptimeMillis();

        HttpURLConnection connection = null;
        InputStream is = null;
        try {
            URL url = new URL(urlPath);
            connection = (HttpURLConnection) url.openConnection();
            connection.setConnectTimeout(CONNECT_TIMEOUT);
            connection.setReadTimeout(READ_TIMEOUT);
            connection.connect();

            int responseCode = connection.getResponseCode();
            // Other status codes leave the stream untouched and the result false, without an
            // exception.
            if (responseCode == HttpURLConnection.HTTP_OK ||
                    responseCode == HttpURLConnection.HTTP_CREATED) {
                is = connection.getInputStream();
                byte[] buffer = new byte[FILE_WRITE_BUFFER_SIZE];
                int len = 0;
                while ((len = is.read(buffer)) != -1) {
                    outputStream.write(buffer, 0, len);
                }
                result = true;
            }
        } catch (Exception e) {
            // Ignore it.
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
            // Closes the input stream in the finally block so it is released on success and on any
            // exception.
            ThemeUtils.closeClosableObject(is);
        }

        // Timing covers the whole attempt, failed ones included; for example a download started at
        // uptime 10000 and ending at 10450 logs 450 ms.
        if (SystemClock.uptimeMillis() - startTime >= LONG_JOB_THRESHOLD) {
            String fileName = ThemeUtils.retrieveFileNameFromUrlPath(urlPath);
            Log.i(ThemeManager.ASUS_THEME_LOG_TAG, "Download preview picture: " + fileName +
                    " time: " + (SystemClock.uptimeMillis() - startTime) + " ms");
        }
        return result;
    }

    /**
     * Finds the country code from the redirect the check URL answers with. Redirects are not
     * followed, so the Location header of the first response is read. Returns "" on any failure or
     * when no Location header is present.
     */
    public static String getIpGeoLocation() {
        String location = "";
        try {
            URL cnd = new URL(IP_CHECK_URL);
            HttpURLConnection conn = null;
            try {
                conn = (HttpURLConnection) cnd.openConnection();
                conn.setConnectTimeout(CONNECT_TIMEOUT);
                conn.setReadTimeout(READ_TIMEOUT);
                conn.setInstanceFollowRedirects(false);
                // Reading a header field sends the request implicitly; no explicit connect call is
                // needed.
                String redirectLoc = conn.getHeaderField("Location");
                if (redirectLoc != null) {
                    Uri parsedUri = Uri.parse(redirectLoc);
                    List<String> segmentList = parsedUri.getPathSegments();
                    // The second path segment is taken as the country, e.g. a Location path of
                    // /geo/US/index gives segments geo, US, index and the result "US".
                    if (segmentList.size() >= 2) {
                        location = segmentList.get(1);
                    }
                }
            } catch (Exception e) {
                // Do nothing
            } finally {
                if (conn != null) {
                    conn.disconnect();
                }
            }
        } catch (MalformedURLException e) {
            // Do nothing
        }

        return location;
    }

    /**
     * Requests the URLs in order until one gives a non-empty body. A 408 from the first or second
     * URL ends the search with "". A failed or non-success request reports 404 and moves on to the
     * next URL. The third URL's body is returned as is, possibly "".
     */
    private static String requestIfNeedRedirect(final String firstUrl, final String secondUrl, final String thirdUrl){
        RequestResult result = request(firstUrl);

        if(result.mResponseCode == HttpURLConnection.HTTP_CLIENT_TIMEOUT){
            return "";
        } else if (TextUtils.isEmpty(result.mResult) || result.mResponseCode == HttpURLConnection.HTTP_NOT_FOUND){
            result = request(secondUrl);

            if(result.mResponseCode == HttpURLConnection.HTTP_CLIENT_TIMEOUT){
                return "";
            } else if (TextUtils.isEmpty(result.mResult) || result.mResponseCode == HttpURLConnection.HTTP_NOT_FOUND){
                result = request(thirdUrl);
            }
        }
        return result.mResult;
    }

    /**
     * Reads the whole body of a 200 or 201 response as text. For any other status it returns that
     * code with an empty body. For an empty URL or any exception it returns code 404 with an empty
     * body, so a network timeout looks like a missing file to callers.
     */
    private static RequestResult request(String urlPath) {
        String result = "";
        RequestResult reqResult = new RequestResult(HttpURLConnection.HTTP_NOT_FOUND, result);
        if (TextUtils.isEmpty(urlPath)) {
            return reqResult;
        }

        HttpURLConnection connection = null;
        try {
            URL url = new URL(urlPath);
            connection = (HttpURLConnection) url.openConnection();
            connection.setConnectTimeout(CONNECT_TIMEOUT);
            connection.setReadTimeout(READ_TIMEOUT);
            connection.connect();

            int responseCode = connection.getResponseCode();
            if (responseCode == HttpURLConnection.HTTP_OK ||
                    responseCode == HttpURLConnection.HTTP_CREATED) {
                InputStream is = connection.getInputStream();
                BufferedReader br = new BufferedReader(new InputStreamReader(is));
                StringBuilder sb = new StringBuilder(16384);
                // readLine drops line terminators, so the lines are joined without separators;
                // this does not change the meaning of JSON.
                while ((result = br.readLine()) != null) {
                    sb.append(result);
                }
                br.close();
                result = sb.toString();
            }
            // Reached for every status code the server returned, so callers see, for example, a
            // server-sent 408 here.
            reqResult.mResponseCode = responseCode;
            reqResult.mResult = result;
            return reqResult;
        } catch (Exception e) {
            return reqResult;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Returns "" when the index is out of range or the element cannot be read as a string.
     */
    private static String getStringFromJSONArray(JSONArray jsonArray, int index) {
        String result = "";
        try {
            result = jsonArray.getString(index);
        } catch (JSONException e) {
            // Ignore it.
        }
        return result;
    }

    /**
     * Returns 0 when the index is out of range or the element is not a number.
     */
    private static long getLongFromJSONArray(JSONArray jsonArray, int index) {
        long result = 0;
        try {
            result = jsonArray.getLong(index);
        } catch (JSONException e) {
            // Ignore it.
        }
        return result;
    }

    /**
     * Returns "" for a missing key or an unreadable value; org.json turns numbers and booleans
     * into their text form here.
     */
    private static String getStringFromJSONObject(JSONObject jsonObject, String name) {
        String result = "";
        try {
            if (jsonObject.has(name)) {
                result = jsonObject.getString(name);
            }
        } catch (JSONException e) {
            // Ignore it.
        }
        return result;
    }

    private static String[] getStringArrayFromJSONObject(JSONObject jsonObject, String name) {
        return getStringArrayFromJSONObject(jsonObject, name, "");
    }

    /**
     * Each element gets the prefix, e.g. ["US","FR"] with prefix "x" gives ["xUS","xFR"]. A
     * missing key gives an empty array, never null.
     */
    private static String[] getStringArrayFromJSONObject(JSONObject jsonObject, String name, String prefix) {
        JSONArray array = getJSONArrayFromJSONObject(jsonObject, name);
        String[] result = new String[array.length()];
        for (int i = 0, length = array.length(); i < length; i++) {
            result[i] = prefix + getStringFromJSONArray(array, i);
        }
        return result;
    }

    /**
     * Returns 0 for a missing key or a value org.json cannot read as an int.
     */
    private static int getIntFromJSONObject(JSONObject jsonObject, String name) {
        int result = 0;
        try {
            if (jsonObject.has(name)) {
                result = jsonObject.getInt(name);
            }
        } catch (JSONException e) {
            // Ignore it.
        }
        return result;
    }

    /**
     * Returns 0 for a missing key or a value org.json cannot read as a long.
     */
    private static long getLongFromJSONObject(JSONObject jsonObject, String name) {
        long result = 0;
        try {
            if (jsonObject.has(name)) {
                result = jsonObject.getLong(name);
            }
        } catch (JSONException e) {
            // Ignore it.
        }
        return result;
    }

    /**
     * Returns false for a missing key or a value org.json cannot read as a boolean.
     */
    private static boolean getBooleanFromJSONObject(JSONObject jsonObject, String name) {
        boolean result = false;
        try {
            if (jsonObject.has(name)) {
                result = jsonObject.getBoolean(name);
            }
        } catch (JSONException e) {
            // Ignore it.
        }
        return result;
    }

    /**
     * Returns a new empty array for a missing key or a non-array value, so callers can loop over
     * the result without a null check.
     */
    private static JSONArray getJSONArrayFromJSONObject(JSONObject jsonObject, String name) {
        JSONArray array = new JSONArray();
        try {
            if (jsonObject.has(name)) {
                array = jsonObject.getJSONArray(name);
            }
        } catch (JSONException e) {
            // Ignore it.
        }
        return array;
    }

    /**
     * Turns a list of times into a start and end: the start is the smallest positive value, the
     * end the largest value if it is positive, and either stays 0 otherwise. Example: [500, 0,
     * 200] sorts to [0, 200, 500] and gives start 200 and end 500. Fewer than two entries always
     * gives 0 and 0.
     */
    private static ThemeNetData.FreePeriod getFreePeriodFromJSONObject(JSONObject jsonObject, String name) {
        JSONArray array = getJSONArrayFromJSONObject(jsonObject, name);
        long startTime = 0;
        long endTime = 0;

        if (array.length() >= 2) {
            long[] timeArray = new long[array.length()];
            for (int i = 0, length = array.length(); i < length; i++) {
                long time = getLongFromJSONArray(array, i);
                timeArray[i] = time;
            }

            // Sorting lets the first positive value be the minimum and the last element be the
            // maximum; unreadable entries count as 0.
            Arrays.sort(timeArray);
            for (long t : timeArray) {
                if (t > 0) {
                    startTime = t;
                    break;
                }
            }

            if (timeArray[timeArray.length - 1] > 0) {
                endTime = timeArray[timeArray.length - 1];
            }

            return new ThemeNetData.FreePeriod(startTime, endTime);
        } else {
            return new ThemeNetData.FreePeriod(startTime, endTime);
        }
    }

    private long calculateDueTimeMillis(boolean published, boolean isNew) {
        long dueTimeMillis = 0;
        if (published && isNew) {
            // 7 * 24 * 60 * 60 * 1000 is 604,800,000 ms, seven days, which still fits in an int
            // before it is added to the long time.
            dueTimeMillis = System.currentTimeMillis() + (7 * 24 * 60 * 60 * 1000);
        }
        return dueTimeMillis;
    }

    /**
     * ORs one bit per known screen name, e.g. ["smallScreens","largeScreens"] gives 0x200 | 0x800
     * = 0xA00. Unknown names add nothing, repeated names change nothing, and an empty array gives
     * 0.
     */
    private int convertScreenJSONToInt(JSONArray screenArray) {
        int result = 0;
        for (int i = screenArray.length() - 1; i >= 0; i--) {
            String screen = getStringFromJSONArray(screenArray, i);
            if (screen != null) {
                if (TextUtils.equals(screen, "smallScreens")) {
                    result = result | 0x200;
                } else if (TextUtils.equals(screen, "normalScreens")) {
                    result = result | 0x400;
                } else if (TextUtils.equals(screen, "largeScreens")) {
                    result = result | 0x800;
                } else if (TextUtils.equals(screen, "xlargeScreens")) {
                    result = result | 0x80000;
                }
            }
        }
        return result;
    }

    /**
     * Joins the array with " ," between entries, e.g. ["a","b","c"] becomes "a ,b ,c"; a missing
     * key gives "".
     */
    private String convertStringArrayToStringFromJSONObject(JSONObject obj, String name) {
        StringBuilder sb = new StringBuilder();
        String[] stringArray = getStringArrayFromJSONObject(obj, name);
        for (int i = 0; i < stringArray.length; i++) {
            String prevPkgName = stringArray[i];
            sb.append(prevPkgName);
            if (i < stringArray.length - 1) {
                sb.append(" ,");
            }
        }
        return sb.toString();
    }
}
