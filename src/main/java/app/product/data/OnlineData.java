/*
 * Describes one server request, an endpoint plus optional device info, and manages its cached
 * response file. The cache file name is toString, resolved through the endpoint's CacheType;
 * loadReader reuses that file, downloads it through RemoteThemeData when missing, and falls back
 * to a spare copy named after the endpoint alone. isModified compares the server timestamp with
 * the one PreferenceStore keeps per CacheType, isCacheStale checks a two-hour age, and
 * backupToSpare copies the cache over the spare.
 */
package app.product.data;

import android.content.Context;
import android.net.Uri;

import app.support.AppLog;
import app.support.FileUtils;

import kotlin.collections.SetsKt;

import java.io.File;
import java.io.Reader;
import java.util.Locale;
import java.util.Set;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class OnlineData {
    public static final Companion Companion = new Companion((DefaultConstructorMarker) null);
    private final ApiEndpoint api;
    /**
     * May be null; the getters then return defaults instead of failing.
     */
    private final DeviceInfo config;
    private String baseUrl;
    private String suffix;

    public OnlineData(ApiEndpoint api, DeviceInfo configInfo) {
        this.api = api;
        this.config = configInfo;
        String base = null;
        if (this.config != null) {
            // Only these four endpoints read the CDN host; for example Banner with a config ends
            // with baseUrl "".
            switch (api) {
                case Search:
                case ZipThemeList:
                case BelneRexList:
                case WallpaperList:
                    base = this.config.getCdnHost();
                    break;
                default:
                    base = "";
                    break;
            }
        }
        // Null here means there was no config, or the config returned no base URL. An empty base
        // for other endpoints is kept as is and does not fall back. The fallback host follows the
        // content server setting (RemoteThemeData.BASE_URL_PROPERTY) when one is given.
        String setting = System.getProperty(RemoteThemeData.BASE_URL_PROPERTY);
        // E.g. no config and the property unset or "" gives the built-in host; no config and the
        // property set gives the property value.
        this.baseUrl = base == null ? (setting == null || setting.isEmpty() ? "https://content.example/Rel/App/" : setting) : base;
    }

    public final ApiEndpoint getApi() {
        return this.api;
    }

    /**
     * This and the other string getters return "" rather than null when there is no config or its
     * value is null.
     */
    public final String getAppVersion() {
        String value;
        DeviceInfo deviceInfo = this.config;
        return (deviceInfo == null || (value = deviceInfo.getAppVersion()) == null) ? "" : value;
    }

    /**
     * The name is toString, so the same endpoint gets a separate cache file per device info and
     * suffix; changing toString means existing cache files are no longer found.
     */
    public final File getCacheFile(Context context) {
        return (File) this.api.getCacheType().getFileResolver().invoke(context, String.valueOf(this));
    }

    public final String getCid() {
        String value;
        DeviceInfo deviceInfo = this.config;
        return (deviceInfo == null || (value = deviceInfo.getCid()) == null) ? "" : value;
    }

    public final String getCountry() {
        String value;
        DeviceInfo deviceInfo = this.config;
        return (deviceInfo == null || (value = deviceInfo.getCountry()) == null) ? "" : value;
    }

    public final String getCurrency() {
        String value;
        DeviceInfo deviceInfo = this.config;
        return (deviceInfo == null || (value = deviceInfo.getCurrency()) == null) ? "" : value;
    }

    /**
     * force runs the CacheType clearer, which receives only the context and no file name, so it is
     * not tied to this object's file.
     */
    public final Reader loadReader(Context context, boolean force) {
        if (force) {
            AppLog.debug(AppLog.LogTag.OnlineDataDownload, "Need force update so clear cache " + this.api.getCacheType());
            this.api.getCacheType().getClearer().invoke(context);
        }
        File cacheFile = getCacheFile(context);
        // Downloads only when the resolver gave a file that does not exist yet; a null file skips
        // the download and its log.
        if (!(cacheFile == null || cacheFile.exists())) {
            String url = RemoteThemeData.INSTANCE.buildRequestUrl(this);
            AppLog.debug(AppLog.LogTag.OnlineDataDownload, cacheFile.getName() + " doesn't exist. Get from online " + Uri.parse(url).getPath());
            // No result is checked here; the existence test below decides whether the download
            // produced a usable file.
            RemoteThemeData.downloadFile(url, cacheFile);
        }
        FileUtils fileUtils = FileUtils.INSTANCE;
        File file = cacheFile;
        // Fall back to the spare data when nothing could be cached
        if (file == null || !file.exists()) {
            file = getSpareFile(context);
        }
        return fileUtils.openGzipReader(file);
    }

    public final String getDeviceName() {
        String value;
        DeviceInfo deviceInfo = this.config;
        return (deviceInfo == null || (value = deviceInfo.getDeviceName()) == null) ? "" : value;
    }

    public final String getBaseUrl() {
        return this.baseUrl;
    }

    public final String getSuffix() {
        return this.suffix;
    }

    public final Locale getLocale() {
        DeviceInfo deviceInfo = this.config;
        if (deviceInfo != null) {
            return deviceInfo.getLanguage();
        }
        return null;
    }

    public final String getScreenSize() {
        String value;
        DeviceInfo deviceInfo = this.config;
        return (deviceInfo == null || (value = deviceInfo.getScreenSize()) == null) ? "" : value;
    }

    public final String getSdkVersion() {
        String value;
        DeviceInfo deviceInfo = this.config;
        return (deviceInfo == null || (value = deviceInfo.getSdkVersion()) == null) ? "" : value;
    }

    /**
     * Named by the endpoint alone, e.g. "ThemeList", so every device info for that endpoint shares
     * one spare file.
     */
    public final File getSpareFile(Context context) {
        return (File) CacheType.Spare.getFileResolver().invoke(context, String.valueOf(this.api));
    }

    public final Reader getSpareReader(Context context) {
        return FileUtils.INSTANCE.openGzipReader(getSpareFile(context));
    }

    /**
     * Returns an empty set instead of null when there is no config or no features.
     */
    public final Set<String> getTags() {
        Set<String> tags;
        DeviceInfo deviceInfo = this.config;
        return (deviceInfo == null || (tags = deviceInfo.getSystemFeatures()) == null) ? SetsKt.emptySet() : tags;
    }

    /**
     * Offline it returns false without touching preferences. Otherwise it is true when the server
     * reports 0 or a value unlike the stored one, and then stores it. E.g. stored 100, remote 100
     * gives false; remote 120 gives true and stores 120; remote 0 gives true every time. The value
     * is per CacheType, so a check on Banner updates what ThemeList compares against.
     */
    public final boolean isModified(Context context) {
        boolean differs;
        boolean changed = true;
        if (!RemoteThemeData.isNetworkConnected(context)) {
            return false;
        }
        PreferenceStore preferenceStore = new PreferenceStore(context);
        long remoteTimestamp = RemoteThemeData.INSTANCE.getRemoteTimestamp(RemoteThemeData.INSTANCE.buildRequestUrl(this));
        long lastServerTimestamp = preferenceStore.getLastServerTimestamp(this.api.getCacheType());
        if (remoteTimestamp == 0 || remoteTimestamp != lastServerTimestamp) {
            differs = true;
        } else {
            differs = false;
        }
        if (!differs) {
            changed = false;
        }
        if (changed) {
            preferenceStore.setLastServerTimestamp(this.api.getCacheType(), remoteTimestamp);
        }
        AppLog.debug(AppLog.LogTag.OnlineDataDownload, "Modification time of " + this.api + " is " + (changed ? "changed. (now : " + remoteTimestamp + ", last : " + lastServerTimestamp + ')' : "not changed. (now : " + remoteTimestamp + ')'));
        return changed;
    }

    public final boolean isCached(Context context) {
        File cacheFile = getCacheFile(context);
        return cacheFile != null && cacheFile.exists();
    }

    /**
     * Stale means older than 7200 * 1000 ms, two hours; a null file counts as lastModified 0 and
     * File.lastModified gives 0 for a missing file, so a missing cache counts as stale.
     */
    public final boolean isCacheStale(Context context) {
        long currentTimeMillis = System.currentTimeMillis();
        File cacheFile = getCacheFile(context);
        long lastModified = cacheFile != null ? cacheFile.lastModified() : 0;
        boolean stale = currentTimeMillis - lastModified > 7200 * 1000;
        AppLog.debug(AppLog.LogTag.OnlineDataDownload, this.api.getCacheType() + " cache " + (stale ? "is" : "isn't") + " over two hours. (now : " + currentTimeMillis + ", last : " + lastModified + ')');
        return stale;
    }

    /**
     * The spare reflects the cache only as of the last call; the log shows null for a file the
     * resolver could not give.
     */
    public final void backupToSpare(Context context) {
        File cacheFile = getCacheFile(context);
        File spareFile = getSpareFile(context);
        FileUtils.INSTANCE.copyFile(cacheFile, spareFile);
        AppLog.LogTag tag = AppLog.LogTag.OnlineDataDownload;
        StringBuilder builder = new StringBuilder().append("Backup the downloaded ");
        AppLog.debug(tag, builder.append(cacheFile != null ? cacheFile.getName() : null).append(" to be the spares data ").append(spareFile != null ? spareFile.getName() : null).toString());
    }

    /**
     * Builds the endpoint name, then "_" plus the config's toString when a config exists, then "_"
     * plus the suffix. E.g. ThemeList with no config gives "ThemeList"; with a config printing D
     * it gives "ThemeList_D".
     */
    @Override
    public String toString() {
        String configPart;
        String suffixPart = "";
        StringBuilder builder = new StringBuilder().append(this.api);
        DeviceInfo deviceInfo = this.config;
        StringBuilder withConfig = builder.append((deviceInfo == null || (configPart = "_" + deviceInfo) == null) ? "" : configPart);
        String suffix = this.suffix;
        // An empty suffix is treated like null, so no trailing underscore is added.
        if (suffix != null) {
            if (suffix.length() <= 0) {
                suffix = null;
            }
            if (suffix != null) {
                String prefixed = "_" + suffix;
                if (prefixed != null) {
                    suffixPart = prefixed;
                }
            }
        }
        return withConfig.append(suffixPart).toString();
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }
    }
}
