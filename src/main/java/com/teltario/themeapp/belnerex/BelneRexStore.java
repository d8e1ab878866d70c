/*
 * Keeps the wallpaper channel's state in one private SharedPreferences file: subscribed channel
 * IDs, the JSON list of downloaded wallpapers, deleted SKUs per calling package, a shuffled play
 * order with the last random pick, and the last update time. Catalog data from ProductRepository
 * is checked against that state to decide what to fetch (getUpdateInfo) and what to drop
 * (removeUnsubscribedWallpapers, removeMissingWallpapers). One lock guards the in-memory shuffle
 * cache and read-modify-write of the downloaded list. Every write uses apply(), so a read right
 * after a write sees the new value in memory while the disk write runs in the background.
 * notifyChanged stamps the time and tells content observers.
 */
package com.teltario.themeapp.belnerex;

import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import app.channel.ChannelLocalDataMap;
import app.channel.WallpaperLiteList;

import com.teltario.themeapp.belnerex.local.ChannelLocalData;
import com.teltario.themeapp.belnerex.local.UpdateInfo;
import com.teltario.themeapp.belnerex.local.Wallpaper;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import app.catalog.CatalogChannel;
import app.catalog.ChannelList;
import app.catalog.Product;
import app.catalog.ProductList;

import app.product.data.ProductRepository;

import app.support.AppLog;
import app.support.FileUtils;
import app.support.MiscPreferences;

/**
 * The state store of the wallpaper channel.
 */
public final class BelneRexStore {
    public static final Companion Companion = new Companion(null);

    /**
     * In-memory copy of the stored shuffle order; null means the next read loads it from
     * preferences again. Read and written only while holding lock.
     */
    private ArrayList<String> shuffledWallpapers;
    private final Context context;
    /**
     * Monitor for the shuffle cache and the downloaded list. Java monitors are reentrant, so
     * shuffleWallpapers can call clearShuffledWallpapers while already holding it.
     */
    private final Object lock;
    /**
     * Built on the first getPreferences call. It holds null when the context is null, and each
     * caller checks for that before reading or writing.
     */
    private final Lazy preferences;
    private Set<String> subscribedChannels;

    public BelneRexStore(Context context) {
        this.context = context;
        lock = new Object();

        // Opens the preferences file in private mode (mode 0) when the lazy value is first needed.
        final class PreferencesProvider extends Lambda implements Function0 {
            PreferencesProvider() {
                super(0);
            }

            @Override
            public final SharedPreferences invoke() {
                Context context = BelneRexStore.this.context;
                if (context != null) {
                    return context.getSharedPreferences("preference_my_wallpaper_channel", 0);
                }
                return null;
            }
        }
        preferences = LazyKt.lazy(new PreferencesProvider());
        subscribedChannels = new HashSet<>();
    }

    private final SharedPreferences getPreferences() {
        return (SharedPreferences) this.preferences.getValue();
    }

    /**
     * Removes the stored order and drops the cache, so the next getShuffledWallpapers call reloads
     * from preferences.
     */
    private final void clearShuffledWallpapers() {
        synchronized (lock) {
            SharedPreferences preferences = getPreferences();

            if (preferences != null) {
                SharedPreferences.Editor edit = preferences.edit();

                if (edit != null) {
                    SharedPreferences.Editor putStringSet = edit.putStringSet("shuffled_wallpapers", null);
                    if (putStringSet != null) {
                        putStringSet.apply();
                    }
                }
            }
            shuffledWallpapers = null;
        }
    }

    /**
     * Caches the list only when a stored order exists. Without one, each call gets a new,
     * uncached empty list, so it is never null.
     */
    private final ArrayList<String> getShuffledWallpapers() {
        ArrayList<String> arrayList;
        synchronized (lock) {
            arrayList = this.shuffledWallpapers;
            if (arrayList == null) {
                SharedPreferences preferences = getPreferences();
                arrayList = null;
                if (preferences != null) {
                    // An earlier version stored the keys as a string set, which keeps no order.
                    Object stored = preferences.getAll().get("shuffled_wallpapers");
                    // The value is either a comma-joined string written by shuffleWallpapers,
                    // split back in the same order (for example "b,a,c" becomes [b, a, c]), or a
                    // stored string set taken as is.
                    Collection<String> order = stored instanceof String ? Arrays.asList(TextUtils.split((String) stored, ",")) : (Collection<String>) stored;
                    if (order != null) {
                        ArrayList<String> arrayList2 = new ArrayList<>(order);
                        this.shuffledWallpapers = arrayList2;
                        arrayList = arrayList2;
                    }
                }
                if (arrayList == null) {
                    arrayList = new ArrayList<>();
                }
            }
        }
        return arrayList;
    }

    /**
     * Overwrites the whole list with its JSON form. Its two callers read, change and save the list
     * while holding lock, so a parallel add or delete cannot overwrite the other's change.
     */
    private final void saveDownloadedWallpapers(WallpaperLiteList wallpaperLiteList) {
        SharedPreferences preferences = getPreferences();
        if (preferences != null) {
            SharedPreferences.Editor edit = preferences.edit();
            if (edit != null) {
                SharedPreferences.Editor putString = edit.putString("downloaded", wallpaperLiteList.toJson());
                if (putString != null) {
                    putString.apply();
                }
            }
        }
    }

    /**
     * Takes milliseconds since the epoch, as passed by notifyChanged.
     */
    private final void saveLastUpdate(long lastUpdate) {
        SharedPreferences preferences = getPreferences();
        if (preferences != null) {
            SharedPreferences.Editor edit = preferences.edit();
            if (edit != null) {
                SharedPreferences.Editor putLong = edit.putLong("last_update", lastUpdate);
                if (putLong != null) {
                    putLong.apply();
                }
            }
        }
    }

    /**
     * The deleted set is stored per calling package under "deleted_wallpapers_for_" + package. A null
     * or empty package or SKU is ignored.
     */
    public final void addDeletedWallpaper(String callingPackage, String sku) {
        if (sku == null || sku.length() <= 0 || callingPackage == null || callingPackage.length() <= 0) {
            return;
        }
        // Copies the stored set before adding, because the set returned by getStringSet must not
        // be modified.
        Set<String> deletedWallpapers = new HashSet<>(getDeletedWallpapers(callingPackage));
        deletedWallpapers.add(sku);

        SharedPreferences preferences = getPreferences();
        if (preferences != null) {
            SharedPreferences.Editor edit = preferences.edit();
            if (edit != null) {
                String key = "deleted_wallpapers_for_" + callingPackage;
                edit.remove(key).apply();
                edit.putStringSet(key, deletedWallpapers).apply();
            }
        }
    }

    public final void addWallpaper(Wallpaper wallpaper) {
        AppLog.debug(AppLog.LogTag.BelneRexManager, "Add the wallpaper: " + (wallpaper != null ? wallpaper.getSku() : null));

        synchronized (lock) {
            // The read, the change and the save stay inside one lock so that no concurrent edit
            // slips in between them.
            WallpaperLiteList downloadedWallpapers = getDownloadedWallpapers();
            downloadedWallpapers.add(wallpaper);
            saveDownloadedWallpapers(downloadedWallpapers);
        }
    }

    public final void subscribe(String channelId) {
        AppLog.debug(AppLog.LogTag.BelneRexManager, "Subscribe the channel: " + channelId);

        // A null or empty channel ID is ignored and nothing is written.
        if (channelId != null) {
            if (channelId.length() <= 0) {
                channelId = null;
            }
            if (channelId != null) {
                SharedPreferences preferences = getPreferences();
                if (preferences != null) {
                    Set<String> stringSet = preferences.getStringSet("checked", null);
                    HashSet<String> hashSet = null;

                    if (stringSet != null) {
                        // Copied because the set returned by getStringSet must not be modified.
                        hashSet = CollectionsKt.toHashSet(stringSet);
                    }
                    if (hashSet == null) {
                        hashSet = new HashSet<>();
                    }
                    if (!hashSet.contains(channelId)) {
                        hashSet.add(channelId);
                    }
                    SharedPreferences.Editor edit = preferences.edit();
                    // Putting null removes the key, and the new set is then written in a second
                    // apply.
                    edit.putStringSet("checked", null).apply();
                    edit.putStringSet("checked", hashSet).apply();
                }
            }
        }
    }

    /**
     * Always drops the SKU from the downloaded list. The zip file is deleted only when isPhysical is true,
     * and that happens outside the lock.
     */
    public final void deleteWallpaper(String sku, boolean isPhysical) {
        AppLog.debug(AppLog.LogTag.BelneRexManager, "Delete the wallpaper: " + sku + " and is physical: " + isPhysical);

        if (sku != null) {
            if (sku.length() <= 0) {
                sku = null;
            }
            if (sku != null) {
                synchronized (lock) {
                    WallpaperLiteList downloadedWallpapers = getDownloadedWallpapers();
                    downloadedWallpapers.remove(sku);
                    saveDownloadedWallpapers(downloadedWallpapers);
                }
                if (isPhysical) {
                    // A missing zip gives null and is skipped.
                    File existingBelneRexZip = FileUtils.INSTANCE.getExistingBelneRexZip(this.context, sku);
                    if (existingBelneRexZip != null) {
                        existingBelneRexZip.delete();
                    }
                }
            }
        }
    }

    /**
     * Collects the SKUs of the current products of every subscribed channel, then removes each
     * downloaded wallpaper whose SKU is not among them. Only the list entry is removed; the zip
     * stays on disk. Example: the channels offer A and B and the downloaded list holds A and C, so
     * C is removed and true is returned.
     */
    public final boolean removeUnsubscribedWallpapers() {
        ArrayList<String> currentSkus = new ArrayList<>();
        Iterator<String> it = getSubscribedChannels().iterator();

        while (it.hasNext()) {
            // A channel with no product list adds no SKUs, so its downloaded wallpapers count as
            // not current.
            Iterable<Product> products = ProductRepository.INSTANCE.getCurrentProductsOf(it.next());
            if (products != null) {
                Iterator<Product> it2 = products.iterator();

                while (it2.hasNext()) {
                    currentSkus.add(it2.next().getSku());
                }
            }
        }
        boolean removed = false;
        for (Map.Entry<String, Wallpaper> entry : getDownloadedWallpapers().entrySet()) {
            if (!currentSkus.contains(entry.getValue().getSku())) {
                deleteWallpaper(entry.getValue().getSku(), false);
                removed = true;
            }
        }
        return removed;
    }

    /**
     * Checks against the whole current catalog rather than the subscribed channels, and also
     * deletes each zip file. When the catalog is not loaded (null), nothing is removed and false
     * is returned.
     */
    public final boolean removeMissingWallpapers() {
        ProductList currentProducts = ProductRepository.INSTANCE.getCurrentProducts();
        boolean removed = false;
        if (currentProducts != null) {
            Collection<Wallpaper> values = getDownloadedWallpapers().values();
            Intrinsics.checkNotNullExpressionValue(values, "downloadedWallpapers.values");
            for (Wallpaper wallpaper : values) {
                if (currentProducts.findBySku(wallpaper.getSku()) == null) {
                    deleteWallpaper(wallpaper.getSku(), true);
                    removed = true;
                }
            }
        }
        return removed;
    }

    /**
     * Returns an empty set when the calling package is null or empty, or when nothing has been stored
     * for it.
     */
    public final Set<String> getDeletedWallpapers(String callingPackage) {
        Set<String> stringSet = null;
        SharedPreferences preferences = getPreferences();
        if (preferences != null && callingPackage != null && callingPackage.length() > 0) {
            stringSet = preferences.getStringSet("deleted_wallpapers_for_" + callingPackage, null);
        }
        return stringSet == null ? new HashSet<>() : stringSet;
    }

    /**
     * Parses the stored JSON on each call. A caller that changes the result must save it back, as
     * addWallpaper and deleteWallpaper do.
     */
    public final WallpaperLiteList getDownloadedWallpapers() {
        SharedPreferences preferences = getPreferences();
        WallpaperLiteList wallpaperLiteListFormJson = WallpaperLiteList.fromJson(preferences != null ? preferences.getString("downloaded", "") : null);
        Intrinsics.checkNotNullExpressionValue(wallpaperLiteListFormJson, "formJson(\n            wa\u2026ring(KEY_DOWNLOADED, \"\"))");
        return wallpaperLiteListFormJson;
    }

    /**
     * Returns 0 when nothing was saved or there are no preferences; getLastUpdateDate treats 0 as
     * never updated.
     */
    public final long getLastUpdate() {
        SharedPreferences preferences = getPreferences();
        if (preferences != null) {
            return preferences.getLong("last_update", 0L);
        }
        return 0L;
    }

    public final String getLastUpdateDate() {
        SimpleDateFormat simpleDateFormat;
        long lastUpdate = getLastUpdate();

        Long lValueOf = Long.valueOf(lastUpdate);
        // 0 means no update was recorded, so an empty string is returned instead of the epoch
        // date.
        if (0 == lastUpdate) {
            lValueOf = null;
        }
        // Formats as a four-digit year, two-digit month and two-digit day separated by slashes, in
        // the default locale.
        String lastUpdateDate = (lValueOf == null || (simpleDateFormat = new SimpleDateFormat("yyyy/MM/dd", Locale.getDefault())) == null) ? null : simpleDateFormat.format(Long.valueOf(lastUpdate));

        return lastUpdateDate == null ? "" : lastUpdateDate;
    }

    /**
     * Steps through the shuffled order by one entry on each call and stores the pick under
     * "previous_random_one". An empty string is returned when no order is stored or the order is
     * empty.
     */
    public final String getRandomWallpaper() {
        ArrayList<String> wallpapers;
        int nextIndex;
        ArrayList<String> shuffledWallpapers = getShuffledWallpapers();
        String randomWallpaper = null;
        if (!shuffledWallpapers.isEmpty()) {
            wallpapers = shuffledWallpapers;
        } else {
            wallpapers = null;
        }
        if (wallpapers != null) {
            SharedPreferences preferences = getPreferences();
            int previousIndex = CollectionsKt.indexOf(wallpapers, preferences != null ? preferences.getString("previous_random_one", "") : null);
            // Take the one after the previous pick, starting over at the end of the list.
            if (previousIndex < 0 || previousIndex > wallpapers.size() - 2) {
                nextIndex = 0;
            } else {
                nextIndex = previousIndex + 1;
            }
            String nextWallpaper = wallpapers.get(nextIndex);
            if (nextWallpaper != null) {
                SharedPreferences preferences2 = getPreferences();
                if (preferences2 != null) {
                    SharedPreferences.Editor edit = preferences2.edit();
                    if (edit != null) {
                        SharedPreferences.Editor putString = edit.putString("previous_random_one", nextWallpaper);
                        if (putString != null) {
                            putString.apply();
                        }
                    }
                }
                randomWallpaper = nextWallpaper;
            }
        }
        return randomWallpaper != null ? randomWallpaper : "";
    }

    /**
     * With an empty current label the stored IDs are returned as they are. Otherwise only IDs
     * found in the current config are kept, for example stored {x, y} with only x in the config
     * gives {x}, and a null config gives an empty set. The filtered set is not written back, so
     * the stored IDs stay as they were.
     */
    public final Set<String> getSubscribedChannels() {
        HashSet<String> hashSet = new HashSet<>();
        SharedPreferences preferences = getPreferences();

        Set<String> stringSet = null;
        if (preferences != null) {
            stringSet = preferences.getStringSet("checked", null);
        }
        if (stringSet == null) {
            stringSet = new HashSet<>();
        }

        ProductRepository productRepository = ProductRepository.INSTANCE;
        if (productRepository.getCurrentLabel().length() == 0) {
            hashSet.addAll(stringSet);
        } else {
            // Keep only the subscriptions whose channel is still online.
            ChannelList channelList = productRepository.getCurrentConfig();
            ArrayList<String> existingChannels = new ArrayList<>();
            Iterator<String> it = stringSet.iterator();
            while (it.hasNext()) {
                String channelId = it.next();
                if ((channelList != null ? channelList.getChannel(channelId) : null) != null) {
                    existingChannels.add(channelId);
                }
            }
            hashSet.addAll(existingChannels);

            if (hashSet.size() != stringSet.size()) {
                AppLog.debug(AppLog.LogTag.BelneRexManager, "Sync subscription : " + hashSet);
                this.subscribedChannels = hashSet;
            }
        }
        return hashSet;
    }

    /**
     * First runs the first-launch subscription, then, for each subscribed channel in the config,
     * collects products whose SKU is not downloaded or whose version code differs from the
     * downloaded one. Example: products P1 (downloaded, same version), P2 (downloaded, other
     * version) and P3 (not downloaded) add P2 and P3, so count is 2 and totalSize is their two
     * sizes.
     */
    public final UpdateInfo getUpdateInfo() {
        syncSubscriptions();
        ChannelLocalDataMap channelLocalDataMap = new ChannelLocalDataMap();
        AbstractMap downloadedWallpapers = getDownloadedWallpapers();
        ChannelList channelList = ProductRepository.INSTANCE.getCurrentConfig();

        long totalSize = 0;
        int count = 0;
        if (channelList != null) {
            Iterator<String> it = getSubscribedChannels().iterator();

            while (it.hasNext()) {
                String channelId = it.next();
                CatalogChannel channel = channelList.getChannel(channelId);

                // Needed when the current label is empty, since getSubscribedChannels then returns
                // the stored IDs without checking them against the config.
                if (channel == null) {
                    AppLog.debug(AppLog.LogTag.BelneRexManager, "The online channel was deleted!");
                    continue;
                }
                ChannelLocalData channelLocalData = ChannelLocalData.from(channel);

                Iterable<Product> products = ProductRepository.INSTANCE.getCurrentProductsOf(channelId);
                if (products != null) {
                    for (Product product : products) {
                        Wallpaper wallpaper = (Wallpaper) downloadedWallpapers.get(product.getSku());

                        if (wallpaper != null && product.getVersionCode() == wallpaper.getVersionCode()) {
                            continue;
                        }

                        WallpaperLiteList wallpaperLiteList = channelLocalData.getWallpaperLiteList();
                        if (wallpaperLiteList != null) {
                            wallpaperLiteList.add(new Wallpaper(product.getSku(), product.getVersionCode(), product.getDownloadPath()));
                        }

                        totalSize += product.getSize();
                        count++;
                    }
                }

                if (channelLocalData != null) {
                    Map wallpaperLiteList = channelLocalData.getWallpaperLiteList();
                    if (wallpaperLiteList != null) {
                        Intrinsics.checkNotNullExpressionValue(wallpaperLiteList, "wallpaperLiteList");
                        // A channel with nothing to update is left out of the result map.
                        ChannelLocalData changedChannel = !wallpaperLiteList.isEmpty() ? channelLocalData : null;
                        if (changedChannel != null) {
                            channelLocalDataMap.add(changedChannel);
                        }
                    }
                }
            }
        }

        // Debug logging only; the second line lists the SKUs of each changed channel through
        // ChannelLabelMapper.
        AppLog.debug(AppLog.LogTag.BelneRexManager, "Update info: " + count + " wallpapers, " + FileUtils.bytesToMegabytes(totalSize) + " MB");
        AppLog.LogTag logTag = AppLog.LogTag.BelneRexManager;
        StringBuilder sb = new StringBuilder();
        sb.append("Update details: ");
        Collection collectionValues = channelLocalDataMap.values();
        Intrinsics.checkNotNullExpressionValue(collectionValues, "needUpdateChannels.values");

        sb.append(CollectionsKt.joinToString(collectionValues, ", ", "", "", -1, "...", ChannelLabelMapper.INSTANCE));
        AppLog.debug(logTag, sb.toString());
        return new UpdateInfo(count, totalSize, channelLocalDataMap);
    }

    /**
     * A null or empty ID is never reported as subscribed; any other ID is checked against the
     * filtered set from getSubscribedChannels.
     */
    public final boolean isSubscribed(String channelId) {
        if (channelId == null || (channelId.length() <= 0 ? null : channelId) == null) {
            return false;
        }
        return getSubscribedChannels().contains(channelId);
    }

    /**
     * True only when a zip for the SKU exists on disk, whether or not the SKU is in the downloaded
     * list.
     */
    public final boolean hasWallpaperFile(String sku) {
        return FileUtils.INSTANCE.getExistingBelneRexZip(this.context, sku) != null;
    }

    /**
     * Stores a new random order of the downloaded SKUs, seeded with the current time, such as
     * "c,a,b" for a, b and c. The cache is cleared but not refilled, so the next
     * getShuffledWallpapers call reads this order back. The previous pick is kept, so if it is in
     * the new order, the next pick is the entry after it there.
     */
    public final void shuffleWallpapers() {
        String order;
        synchronized (lock) {
            clearShuffledWallpapers();
            SharedPreferences preferences = getPreferences();

            if (preferences != null) {
                SharedPreferences.Editor edit = preferences.edit();

                if (edit != null) {
                    Set<String> setKeySet = getDownloadedWallpapers().keySet();
                    Intrinsics.checkNotNullExpressionValue(setKeySet, "downloadedWallpapers.keys");

                    // Stored as one comma-separated string, since a string set would not keep the order.
                    order = TextUtils.join(",", CollectionsKt.shuffled(setKeySet, new Random(System.currentTimeMillis())));
                    SharedPreferences.Editor putStringSet = edit.putString("shuffled_wallpapers", order);
                    if (putStringSet != null) {
                        putStringSet.apply();
                    }
                }
            }
        }
    }

    public final void unsubscribe(String channelId) {
        AppLog.debug(AppLog.LogTag.BelneRexManager, "Un-subscribe the channel: " + channelId);

        if (channelId != null) {
            if (channelId.length() <= 0) {
                channelId = null;
            }
            if (channelId != null) {
                SharedPreferences preferences = getPreferences();

                if (preferences != null) {
                    Set<String> stringSet = preferences.getStringSet("checked", null);
                    // When nothing is stored there is nothing to remove, and no write happens.
                    if (stringSet != null) {
                        HashSet<String> hashSet = CollectionsKt.toHashSet(stringSet);
                        hashSet.remove(channelId);

                        SharedPreferences.Editor edit = preferences.edit();
                        edit.putStringSet("checked", null).apply();
                        edit.putStringSet("checked", hashSet).apply();
                    }
                }
            }
        }
    }

    /**
     * Runs only while the first-launch flag is set and no channel is subscribed. The flag is
     * cleared at the end even when the config is null.
     */
    public final void syncSubscriptions() {
        MiscPreferences miscPreferences = new MiscPreferences(this.context);
        if (miscPreferences.isBelneRexFirstLaunch() && getSubscribedChannels().isEmpty()) {
            ChannelList channelList = ProductRepository.INSTANCE.getCurrentConfig();
            if (channelList != null) {
                // On the first launch, subscribe to the recommended channels.
                ArrayList<CatalogChannel> recommendedChannels = new ArrayList<>();
                for (CatalogChannel channel : channelList) {
                    if (channel.isRecommended()) {
                        recommendedChannels.add(channel);
                    }
                }
                Iterator<CatalogChannel> it = recommendedChannels.iterator();
                while (it.hasNext()) {
                    // Each subscribe call reads and rewrites the stored set, adding one ID at a
                    // time.
                    subscribe(it.next().getId());
                }
            }
            miscPreferences.setBelneRexFirstLaunch(false);
        }
    }

    /**
     * Saves the time before notifying, so an observer that reads the last update right away sees
     * the new value.
     */
    public final void notifyChanged() {
        saveLastUpdate(System.currentTimeMillis());
        Context context = this.context;
        if (context != null) {
            ContentResolver contentResolver = context.getContentResolver();
            if (contentResolver != null) {
                contentResolver.notifyChange(BelneRexContentProvider.Companion.getLastUpdateUri(), null);
            }
        }
    }

    /**
     * Holds no state; the constructor that takes the marker only calls the private one.
     */
    public static final class Companion {
        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        private Companion() {}
    }
}
