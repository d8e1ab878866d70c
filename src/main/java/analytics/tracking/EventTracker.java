/*
 * Sends app analytics events to Firebase Analytics. The public log methods turn app actions into
 * an event name and string parameters, most of them as "select_content" events through
 * logContentSelect. All of them end in logEvent, which sends only when a Firebase instance already
 * exists and AnalyticsSetup.isInitialized() is true. The instance is created lazily by
 * getAnalytics, and only updateAnalyticsEnabled calls it, so events logged before its first
 * successful call are dropped. Package names are shortened to sku names by toSkuName before they
 * go into events.
 */
package analytics.tracking;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;

import kotlin.Pair;
import kotlin.TuplesKt;
import kotlin.jvm.internal.Intrinsics;

import kotlin.collections.ArraysKt;

import app.catalog.Product;

import com.teltario.themeapp.firstboot.FirstApplyLanraDexActivity;
import com.teltario.themeapp.ipcover.IpCoverActivity;
import com.teltario.themeapp.slideshow.WallpaperOptionUtils;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.Arrays;

import app.lanradex.LanraDexActivity;
import app.support.AppLog;
import app.support.DeviceInfo;
import app.theme.ThemeInstaller;

public final class EventTracker {
    /**
     * Set once by getAnalytics and read without the lock by logEvent. It stays null while the flag
     * is false at the time of the call.
     */
    private static FirebaseAnalytics analytics;
    public static final EventTracker INSTANCE = new EventTracker();

    private EventTracker() {
    }

    /**
     * Creates the instance at most once, under the lock on this object, and reads the field again
     * inside the lock so two threads don't both create it. Returns null when the context or its
     * application context is null, or when the AnalyticsSetup flag is false; a later call can
     * still create it. The device, build type and sku user properties are set only at creation.
     */
    private final FirebaseAnalytics getAnalytics(Context context) {
        FirebaseAnalytics instance = analytics;
        if (instance == null) {
            synchronized (this) {
                instance = analytics;
                if (instance == null) {
                    if (context != null) {
                        Context appContext = context.getApplicationContext();
                        if (appContext != null && AnalyticsSetup.INSTANCE.isInitialized()) {
                            instance = FirebaseAnalytics.getInstance(context.getApplicationContext());
                            instance.setUserProperty("device_name", Build.DEVICE);
                            instance.setUserProperty("build_type", Build.TYPE);
                            instance.setUserProperty("build_sku", DeviceInfo.INSTANCE.getSku());
                            analytics = instance;
                        }
                    }
                }
            }
        }
        return instance;
    }

    /**
     * Drops the event when no instance exists yet, when the flag is off, or when the name is
     * empty. Each pair becomes a Bundle string entry, so keys and values must be Strings or the
     * cast throws. A repeated key keeps its last value.
     */
    private final void logEvent(String event, Pair... params) {
        FirebaseAnalytics instance = analytics;
        if (instance != null) {
            if (!AnalyticsSetup.INSTANCE.isInitialized() || event.length() <= 0) {
                instance = null;
            }
            if (instance != null) {
                Bundle builder = new Bundle();
                for (Pair pair : params) {
                    builder.putString((String) pair.getFirst(), (String) pair.getSecond());
                }
                AppLog.info(AppLog.LogTag.Firebase, "Send " + event + " : " + builder);
                instance.logEvent(event, builder);
            }
        }
    }

    /**
     * Puts content_type and item_id ahead of the extra pairs. Nothing is sent when either of them
     * is null or empty. For example, ("Buttons", "ok") sends content_type=Buttons and item_id=ok.
     */
    private final void logContentSelect(String contentType, String id, Pair... params) {
        if (contentType != null && contentType.length() > 0 && id != null && id.length() > 0) {
            Pair[] allParams = (Pair[]) ArraysKt.plus(new Pair[]{TuplesKt.to("content_type", contentType), TuplesKt.to("item_id", id)}, params);
            logEvent("select_content", Arrays.copyOf(allParams, allParams.length));
        }
    }

    // Strips the theme package prefix and turns the remaining dots into underscores.
    private final String toSkuName(String pkgName) {
        String skuName = kotlin.text.StringsKt.replace(kotlin.text.StringsKt.startsWith(pkgName, "com.teltario.themes.", false)
                ? kotlin.text.StringsKt.replace(pkgName, "com.teltario.themes.", "", false) : pkgName, ".", "_", false);
        // A name that is exactly the prefix leaves an empty string and yields null, so callers
        // skip the event. A name without the prefix, such as "my.theme", becomes "my_theme".
        return skuName.length() > 0 ? skuName : null;
    }

    private final void logPosition(String source, String id, String position) {
        // The position parameter joins source and position: source "ThemeStore" with position "3"
        // gives "ThemeStore_3".
        logContentSelect(source, id, TuplesKt.to("position", source + "_" + position));
    }

    public static final void logScreenView(Object screen, String name) {
        if (screen != null) {
            if (name != null) {
                // An empty name counts as missing, so no screen_view is sent.
                if (!(name.length() > 0)) {
                    name = null;
                }
                if (name != null) {
                    INSTANCE.logEvent("screen_view", TuplesKt.to("screen_name", name), TuplesKt.to("screen_class", screen.getClass().getName()));
                }
            }
        }
    }

    /** A DIY editor event; a start time above 0 adds the time since then, in ms. */
    public static final void trackEvent(Context context, String name, long startTime) {
        // For example, a start time of 1000 with a current time of 3500 gives "2500".
        String duration = startTime > 0 ? String.valueOf(System.currentTimeMillis() - startTime) : "0";
        INSTANCE.logEvent("diy", TuplesKt.to("action", name), TuplesKt.to("duration_ms", duration));
    }

    public final void updateAnalyticsEnabled(Context context) {
        // May create the instance here. While the flag is false and no instance exists yet,
        // nothing happens. Once the instance exists, collection is switched to match the current
        // flag, so a later refresh can also turn it off.
        FirebaseAnalytics fa = getAnalytics(context);
        if (fa != null) {
            boolean enabled = AnalyticsSetup.INSTANCE.isInitialized();
            AppLog.debug(AppLog.LogTag.Firebase, (enabled ? "Enable" : "Disable") + " Firebase Analytics (" + DeviceInfo.INSTANCE.getSku() + '|' + Build.DEVICE + '|' + Build.TYPE + ')');
            fa.setAnalyticsCollectionEnabled(enabled);
        }
    }

    public final void logSearch(String keyword) {
        if (keyword != null) {
            // Only non-empty terms reach logEvent.
            if (!(keyword.length() > 0)) {
                keyword = null;
            }
            if (keyword != null) {
                logEvent("search", TuplesKt.to("search_term", keyword));
            }
        }
    }

    public final void logSearchBanner(String channel, String product, String position) {
        Intrinsics.checkNotNullParameter(position, "position");
        // The position gets two prefixes: "2" is sent as "Banners_Search_2" after logBanner adds
        // its own.
        logBanner(channel, product, "Search_" + position);
    }

    public static final void logBanner(String channel, String product, String position) {
        Intrinsics.checkNotNullParameter(position, "position");
        Pair[] pairArr = new Pair[2];
        // A null product is sent as the text "null" rather than dropping the pair. The channel is
        // the item_id, so a null or empty channel sends nothing.
        pairArr[0] = TuplesKt.to("banner_pkg_url", product == null ? "null" : product);
        pairArr[1] = TuplesKt.to("position", "Banners_" + position);
        INSTANCE.logContentSelect("Banners", channel, pairArr);
    }

    public static final void logButton(String id) {
        INSTANCE.logContentSelect("Buttons", id, new Pair[0]);
    }

    public final void logSimilarProduct(boolean clickIgnore, boolean type) {
        // When clickIgnore is false, the ignore event is sent whatever type is. When it is true,
        // type picks the free name (true) or the paid name (false). No parameters are added.
        logEvent(clickIgnore ? type ? "click_free_similar_product" : "click_paid_similar_product" : "ignore_similar_product");
    }

    public final void logDownloadLimit(String title) {
        if (title != null) {
            // Only a null title is skipped; an empty title is still sent as the product value.
            INSTANCE.logEvent("download_legacy_limit_free", TuplesKt.to("product", title));
        }
    }

    public final void logPurchase(String sku) {
        // Sent without extra pairs; a null or empty sku sends nothing.
        logContentSelect("Purchase", sku);
    }

    public final void logDownload(String sku) {
        logContentSelect("Download Products", sku);
    }

    public final void logOpenStorePage(String sku) {
        logContentSelect("Open Store Page", sku);
    }

    public final void logInvalidCountry() {
        logEvent("get_invalid_country");
    }

    public static final void logClockStyle(boolean big) {
        INSTANCE.logEvent(big ? "clock_style_apply_big" : "clock_style_keep_small");
    }

    public final void logSoldaNia(String skuName, String soundName) {
        Intrinsics.checkNotNullParameter(soundName, "soundName");
        if (skuName != null) {
            // The preview is logged only when the package name maps to a non-empty sku name.
            String themeSku = INSTANCE.toSkuName(skuName);
            if (themeSku != null) {
                logEvent("sound_preview", TuplesKt.to("theme", themeSku), TuplesKt.to("sound", soundName));
            }
        }
    }

    public static final void logDeleteProducts(String pkgName) {
        // A null pkgName gives a null item id, which logContentSelect drops.
        INSTANCE.logContentSelect("Delete Products", pkgName == null ? null : INSTANCE.toSkuName(pkgName));
    }

    public final void logProductView(String source, String version, String extra) {
        // "unknown" covers both a null source and a source made only of dots.
        String prefix = "unknown";
        if (source != null) {
            String stripped = kotlin.text.StringsKt.replace(source, ".", "", false);
            if (stripped != null && stripped.length() > 0) {
                prefix = stripped;
            }
        }
        String suffix = "";
        if (version != null && version.length() > 0) {
            suffix = "_" + version;
        }
        // For example, source "a.b.c" with version "2" gives "abc_2". A null or empty version adds
        // nothing.
        String eventName = new StringBuilder().append(prefix).append(suffix).toString();
        if (eventName.length() > 0) {
            // Only the last 40 characters are kept as the event name.
            if (eventName.length() > 40) {
                eventName = eventName.substring(eventName.length() - 40, eventName.length());
            }
            if (extra != null && extra.length() > 0) {
                // The extra is attached as product only when it is non-empty.
                INSTANCE.logEvent(eventName, TuplesKt.to("product", extra));
            } else {
                INSTANCE.logEvent(eventName);
            }
        }
    }

    public final void logApplyTheme(String sku) {
        if (sku != null) {
            String skuName = INSTANCE.toSkuName(sku);
            if (skuName != null) {
                // Shares the apply_theme name with logApplyOption, which also adds an apply_option
                // parameter.
                INSTANCE.logEvent("apply_theme", TuplesKt.to("apply_sku", skuName));
            }
        }
    }

    public final void logInitTheme(String sku, boolean checked) {
        if (sku != null) {
            String skuName = INSTANCE.toSkuName(sku);
            if (skuName != null) {
                // The sku name is part of the event name itself: checked true with "my.theme"
                // gives "init_theme_default_my_theme".
                INSTANCE.logEvent((checked ? "init_theme_default_" : "init_theme_user_") + skuName);
            }
        }
    }

    public final void logApplyOption(String sku, ThemeInstaller.ApplyOption option) {
        // option must be non-null even when sku is null and nothing is sent.
        Intrinsics.checkNotNullParameter(option, "option");
        if (sku != null) {
            String skuName = INSTANCE.toSkuName(sku);
            if (skuName != null) {
                INSTANCE.logEvent("apply_theme", TuplesKt.to("apply_sku", skuName), TuplesKt.to("apply_option", option.getKey()));
            }
        }
    }

    public static final void logApplyResult(LanraDexActivity activity, boolean timeout) {
        // FirstApplyLanraDexActivity is tested before IpCoverActivity. Any other activity,
        // including null, gets the apply_theme names, and timeout picks the timeout or the
        // complete variant.
        INSTANCE.logEvent(activity instanceof FirstApplyLanraDexActivity ? timeout ? "apply_oobe_timeout_20" : "apply_oobe_complete_20" : activity instanceof IpCoverActivity ? timeout ? "apply_bumper_timeout_10" : "apply_bumper_complete_10" : timeout ? "apply_theme_timeout_10" : "apply_theme_complete_10");
    }

    public final void logMyStore(Product.ProductType type, String id, String position) {
        Intrinsics.checkNotNullParameter(position, "position");
        if (type != null) {
            // Theme maps to MyTheme and every other type to MyWallpaper. A null type sends
            // nothing.
            logPosition(type == Product.ProductType.Theme ? "MyTheme" : "MyWallpaper", id, position);
        }
    }

    public static final void logTags(String term, Product.ProductType type) {
        if (type != null) {
            // The content type is the type's string form followed by " Tags & Categories". The
            // term is the item id, so an empty term sends nothing.
            String stringBuilder = new StringBuilder().append(type).append(" Tags & Categories").toString();
            if (stringBuilder != null) {
                INSTANCE.logContentSelect(stringBuilder, term, new Pair[0]);
            }
        }
    }

    public static final void logStoreClick(Product.ProductType type, String id, String position) {
        Intrinsics.checkNotNullParameter(position, "position");
        if (type != null) {
            INSTANCE.logPosition(type == Product.ProductType.Theme ? "ThemeStore" : "WallpaperStore", id, position);
        }
    }

    public final void logSearchStore(Product.ProductType type, String id, String position) {
        Intrinsics.checkNotNullParameter(position, "position");
        if (type != null) {
            logPosition(type == Product.ProductType.Theme ? "SearchTheme" : "SearchWallpaper", id, position);
        }
    }

    public static final void logChannelDialog(boolean newFeature) {
        // The boolean is sent as the text "true" or "false" in item_id.
        INSTANCE.logContentSelect("Channel Dialog", String.valueOf(newFeature), new Pair[0]);
    }

    public static final void logChannelSubscription(String id, boolean subscribe) {
        if (id != null) {
            if (!(id.length() > 0)) {
                id = null;
            }
            if (id != null) {
                // For example, "news" with subscribe true gives item_id "news subscribe".
                String status = new StringBuilder().append(id).append(' ').append(subscribe ? "subscribe" : "unsubscribe").toString();
                if (status != null) {
                    INSTANCE.logContentSelect("Channel Status", status, new Pair[0]);
                }
            }
        }
    }

    public final void logChannelUpdate(Context context) {
        String updateLabel = null;
        String autoUpdateSetting;
        if (context == null) {
            autoUpdateSetting = null;
        } else {
            autoUpdateSetting = WallpaperOptionUtils.getAutoUpdateSetting(context);
        }
        if (autoUpdateSetting != null) {
            // The hash narrows the setting to one candidate and equals confirms it. A setting
            // other than "always", "off" or "wifi_only" leaves the label null, so nothing is sent.
            // "wifi_only" is reported as "via wifi only".
            int hash = autoUpdateSetting.hashCode();
            if (hash != -1414557169) {
                if (hash != 109935) {
                    if (hash == 1401048726 && autoUpdateSetting.equals("wifi_only")) {
                        updateLabel = "via wifi only";
                    }
                } else if (autoUpdateSetting.equals("off")) {
                    updateLabel = "off";
                }
            } else if (autoUpdateSetting.equals("always")) {
                updateLabel = "always";
            }
        }
        if (updateLabel != null) {
            INSTANCE.logContentSelect("Channel Update", updateLabel, new Pair[0]);
        }
    }

    public final void logChannelNotification(Context context) {
        String autoUpdateLabel;
        Boolean autoUpdateEnabled;
        if (context == null) {
            autoUpdateEnabled = null;
        } else {
            autoUpdateEnabled = WallpaperOptionUtils.isStoreAutoUpdateEnabled(context);
        }
        // areEqual also handles a null Boolean, which happens when context is null; the label then
        // stays null and nothing is sent.
        if (Intrinsics.areEqual(autoUpdateEnabled, Boolean.TRUE)) {
            autoUpdateLabel = "on";
        } else if (Intrinsics.areEqual(autoUpdateEnabled, Boolean.FALSE)) {
            autoUpdateLabel = "off";
        } else {
            autoUpdateLabel = null;
        }
        if (autoUpdateLabel != null) {
            INSTANCE.logContentSelect("Channel Notification", autoUpdateLabel, new Pair[0]);
        }
    }

    public static final void logExternalLink(String link) {
        INSTANCE.logContentSelect("External Link", link, new Pair[0]);
    }

    public final void logGameLink(String link, boolean success) {
        // success picks the click or the ignore content type, and the link is the item_id.
        logContentSelect(success ? "Game Link Click" : "Game Link Ignore", link, new Pair[0]);
    }
}
