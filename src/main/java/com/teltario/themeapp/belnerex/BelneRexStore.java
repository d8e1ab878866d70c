package com.teltario.themeapp.belnerex;

import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;

import app.channel.ChannelLocalDataMap;
import app.channel.WallpaperLiteList;

import com.teltario.themeapp.belnerex.local.ChannelLocalData;
import com.teltario.themeapp.belnerex.local.UpdateInfo;
import com.teltario.themeapp.belnerex.local.Wallpaper;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.AbstractMap;
import java.util.ArrayList;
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

    private ArrayList<String> shuffledWallpapers;
    private final Context context;
    private final Object lock;
    private final Lazy preferences;
    private Set<String> subscribedChannels;

    /**
     * Keeps wallpaper-channel state in the "preference_my_wallpaper_channel" preferences:
     * subscribed channel ids, downloaded wallpapers, the shuffle order and the last update time.
     * Every preference access checks for null, because the preferences are null when the context
     * is null.
     */
    public BelneRexStore(Context context) {
        this.context = context;
        lock = new Object();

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
        // Created on first use, so building the store does no disk work.
        preferences = LazyKt.lazy(new PreferencesProvider());
        subscribedChannels = new HashSet<>();
    }

    private final SharedPreferences getPreferences() {
        return (SharedPreferences) this.preferences.getValue();
    }

    /**
     * Writing a null string set removes the key. The cached list is dropped too, so the next read
     * goes back to preferences.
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
     * Caches the list only when a stored set exists. With no stored set, each call gets a new,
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
                    Set<String> stringSet = preferences.getStringSet("shuffled_wallpapers", null);
                    if (stringSet != null) {
                        ArrayList<String> arrayList2 = new ArrayList<>((Collection<? extends String>) stringSet);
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
     * Replaces the whole downloaded list with its JSON form. Callers that read, change and save
     * the list hold the lock so concurrent updates do not overwrite each other.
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

    private final void saveLastUpdate(long j) {
        SharedPreferences preferences = getPreferences();
        if (preferences != null) {
            SharedPreferences.Editor edit = preferences.edit();
            if (edit != null) {
                SharedPreferences.Editor putLong = edit.putLong("last_update", j);
                if (putLong != null) {
                    putLong.apply();
                }
            }
        }
    }

    /**
     * The deleted set is stored per channel under "deleted_wallpapers_for_" + channel id. A null
     * or empty channel id or SKU is ignored.
     */
    public final void addDeletedWallpaper(String str, String str2) {
        if (str2 == null || str2.length() <= 0 || str == null || str.length() <= 0) {
            return;
        }
        Set<String> deletedWallpapers = new HashSet<>(getDeletedWallpapers(str));
        deletedWallpapers.add(str2);

        SharedPreferences preferences = getPreferences();
        if (preferences != null) {
            SharedPreferences.Editor edit = preferences.edit();
            if (edit != null) {
                String str3 = "deleted_wallpapers_for_" + str;
                edit.remove(str3).apply();
                edit.putStringSet(str3, deletedWallpapers).apply();
            }
        }
    }

    /**
     * The read, add and save run under the lock so two concurrent adds cannot lose one another.
     */
    public final void addWallpaper(Wallpaper wallpaper) {
        AppLog.debug(AppLog.LogTag.BelneRexManager, "Add the wallpaper: " + (wallpaper != null ? wallpaper.getSku() : null));

        synchronized (lock) {
            WallpaperLiteList downloadedWallpapers = getDownloadedWallpapers();
            downloadedWallpapers.add(wallpaper);
            saveDownloadedWallpapers(downloadedWallpapers);
        }
    }

    /**
     * Null or empty ids are ignored. The stored set is copied before adding, because a set
     * returned by getStringSet must not be changed in place.
     */
    public final void subscribe(String str) {
        AppLog.debug(AppLog.LogTag.BelneRexManager, "Subscribe the channel: " + str);

        if (str != null) {
            if (str.length() <= 0) {
                str = null;
            }
            if (str != null) {
                SharedPreferences preferences = getPreferences();
                if (preferences != null) {
                    Set<String> stringSet = preferences.getStringSet("checked", null);
                    HashSet<String> hashSet = null;

                    if (stringSet != null) {
                        hashSet = CollectionsKt.toHashSet(stringSet);
                    }
                    if (hashSet == null) {
                        hashSet = new HashSet<>();
                    }
                    if (!hashSet.contains(str)) {
                        hashSet.add(str);
                    }
                    SharedPreferences.Editor edit = preferences.edit();
                    edit.putStringSet("checked", null).apply();
                    edit.putStringSet("checked", hashSet).apply();
                }
            }
        }
    }

    /**
     * Always drops the SKU from the downloaded list. The zip file is deleted only when z3 is true,
     * and that happens outside the lock.
     */
    public final void deleteWallpaper(String str, boolean z3) {
        AppLog.debug(AppLog.LogTag.BelneRexManager, "Delete the wallpaper: " + str + " and is physical: " + z3);

        if (str != null) {
            if (str.length() <= 0) {
                str = null;
            }
            if (str != null) {
                synchronized (lock) {
                    WallpaperLiteList downloadedWallpapers = getDownloadedWallpapers();
                    downloadedWallpapers.remove(str);
                    saveDownloadedWallpapers(downloadedWallpapers);
                }
                if (z3) {
                    File existingBelneRexZip = FileUtils.INSTANCE.getExistingBelneRexZip(this.context, str);
                    if (existingBelneRexZip != null) {
                        existingBelneRexZip.delete();
                    }
                }
            }
        }
    }

    /**
     * Drops downloaded entries whose SKU is not a current product of any subscribed channel. Their
     * files stay on disk. Returns true if any entry was dropped.
     */
    public final boolean removeUnsubscribedWallpapers() {
        ArrayList<String> arrayList = new ArrayList<>();
        Iterator<String> it = getSubscribedChannels().iterator();

        while (it.hasNext()) {
            Iterable<Product> products = ProductRepository.INSTANCE.getCurrentProductsOf(it.next());
            if (products != null) {
                Iterator<Product> it2 = products.iterator();

                while (it2.hasNext()) {
                    arrayList.add(it2.next().getSku());
                }
            }
        }
        boolean z3 = false;
        // getDownloadedWallpapers parses a new list on each call, so deleteWallpaper saving
        // another copy does not disturb this loop.
        for (Map.Entry<String, Wallpaper> entry : getDownloadedWallpapers().entrySet()) {
            if (!arrayList.contains(entry.getValue().getSku())) {
                deleteWallpaper(entry.getValue().getSku(), false);
                z3 = true;
            }
        }
        return z3;
    }

    /**
     * Drops downloaded wallpapers, and their files, whose SKU is missing from the current product
     * list. When no product list is loaded, nothing is removed and the result is false.
     */
    public final boolean removeMissingWallpapers() {
        ProductList currentProducts = ProductRepository.INSTANCE.getCurrentProducts();
        boolean z3 = false;
        if (currentProducts != null) {
            Collection<Wallpaper> values = getDownloadedWallpapers().values();
            Intrinsics.checkNotNullExpressionValue(values, "downloadedWallpapers.values");
            for (Wallpaper wallpaper : values) {
                if (currentProducts.findBySku(wallpaper.getSku()) == null) {
                    deleteWallpaper(wallpaper.getSku(), true);
                    z3 = true;
                }
            }
        }
        return z3;
    }

    /**
     * Returns an empty set when the channel id is null or empty, or when nothing has been stored
     * for it.
     */
    public final Set<String> getDeletedWallpapers(String str) {
        Set<String> stringSet = null;
        SharedPreferences preferences = getPreferences();
        if (preferences != null && str != null && str.length() > 0) {
            stringSet = preferences.getStringSet("deleted_wallpapers_for_" + str, null);
        }
        return stringSet == null ? new HashSet<>() : stringSet;
    }

    /**
     * Parses the stored JSON on every call, so each caller gets its own list.
     */
    public final WallpaperLiteList getDownloadedWallpapers() {
        SharedPreferences preferences = getPreferences();
        WallpaperLiteList wallpaperLiteListFormJson = WallpaperLiteList.fromJson(preferences != null ? preferences.getString("downloaded", "") : null);
        Intrinsics.checkNotNullExpressionValue(wallpaperLiteListFormJson, "formJson(\n            wa\u2026ring(KEY_DOWNLOADED, \"\"))");
        return wallpaperLiteListFormJson;
    }

    public final long getLastUpdate() {
        SharedPreferences preferences = getPreferences();
        if (preferences != null) {
            return preferences.getLong("last_update", 0L);
        }
        return 0L;
    }

    /**
     * A stored time of 0 means never updated and gives "". Any other time is formatted as
     * year/month/day in the default locale.
     */
    public final String getLastUpdateDate() {
        SimpleDateFormat simpleDateFormat;
        long lastUpdate = getLastUpdate();

        Long lValueOf = Long.valueOf(lastUpdate);
        if (0 == lastUpdate) {
            lValueOf = null;
        }
        String str = (lValueOf == null || (simpleDateFormat = new SimpleDateFormat("yyyy/MM/dd", Locale.getDefault())) == null) ? null : simpleDateFormat.format(Long.valueOf(lastUpdate));

        return str == null ? "" : str;
    }

    /**
     * Returns the entry after the previously picked one and remembers it. For a list of 3, a
     * previous pick at index 1 gives index 2. A previous pick at index 2, or one not in the list,
     * gives index 0. An empty list gives "".
     */
    public final String getRandomWallpaper() {
        ArrayList<String> arrayList;
        int size;
        ArrayList<String> shuffledWallpapers = getShuffledWallpapers();
        String str = null;
        if (!shuffledWallpapers.isEmpty()) {
            arrayList = shuffledWallpapers;
        } else {
            arrayList = null;
        }
        if (arrayList != null) {
            SharedPreferences preferences = getPreferences();
            int iIndexOf = CollectionsKt.indexOf(arrayList, preferences != null ? preferences.getString("previous_random_one", "") : null);
            // Take the one after the previous pick, starting over at the end of the list.
            if (iIndexOf < 0 || iIndexOf > arrayList.size() - 2) {
                size = 0;
            } else {
                size = iIndexOf + 1;
            }
            String str2 = arrayList.get(Integer.valueOf(size).intValue());
            if (str2 != null) {
                SharedPreferences preferences2 = getPreferences();
                if (preferences2 != null) {
                    SharedPreferences.Editor editorEdit = preferences2.edit();
                    if (editorEdit != null) {
                        SharedPreferences.Editor putString = editorEdit.putString("previous_random_one", str2);
                        if (putString != null) {
                            putString.apply();
                        }
                    }
                }
                str = str2;
            }
        }
        return str != null ? str : "";
    }

    /**
     * When no label is current, the stored ids are returned unfiltered. A new set is returned on
     * each call.
     */
    public final Set<String> getSubscribedChannels() {
        HashSet<String> hashSet = new HashSet<>();
        SharedPreferences preferences2 = getPreferences();

        Set<String> stringSet = null;
        if (preferences2 != null) {
            stringSet = preferences2.getStringSet("checked", null);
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

            // Only the subscribedChannels field takes the filtered set. The ids in preferences are
            // left unchanged, so a channel that comes back online counts as subscribed again.
            if (hashSet.size() != stringSet.size()) {
                AppLog.debug(AppLog.LogTag.BelneRexManager, "Sync subscription : " + hashSet);
                this.subscribedChannels = hashSet;
            }
        }
        return hashSet;
    }

    /**
     * Counts, for every subscribed online channel, the products that are not downloaded or whose
     * version code differs from the downloaded one. It also sums their sizes. Only channels with
     * at least one such product go into the map.
     */
    public final UpdateInfo getUpdateInfo() {
        // Runs first so that first-launch recommended subscriptions are part of this result.
        syncSubscriptions();
        ChannelLocalDataMap channelLocalDataMap = new ChannelLocalDataMap();
        AbstractMap downloadedWallpapers = getDownloadedWallpapers();
        ChannelList channelList = ProductRepository.INSTANCE.getCurrentConfig();

        long j = 0;
        int i = 0;
        if (channelList != null) {
            Iterator<String> it = getSubscribedChannels().iterator();

            while (it.hasNext()) {
                String next = it.next();
                CatalogChannel channel = channelList.getChannel(next);

                if (channel == null) {
                    AppLog.debug(AppLog.LogTag.BelneRexManager, "The online channel was deleted!");
                    continue;
                }
                ChannelLocalData channelLocalData = ChannelLocalData.from(channel);

                Iterable<Product> products = ProductRepository.INSTANCE.getCurrentProductsOf(next);
                if (products != null) {
                    for (Product product : products) {
                        Wallpaper wallpaper = (Wallpaper) downloadedWallpapers.get(product.getSku());

                        // Already downloaded at the same version code, so it adds nothing to the
                        // count or the size.
                        if (wallpaper != null && product.getVersionCode() == wallpaper.getVersionCode()) {
                            continue;
                        }

                        WallpaperLiteList wallpaperLiteList = channelLocalData.getWallpaperLiteList();
                        if (wallpaperLiteList != null) {
                            wallpaperLiteList.add(new Wallpaper(product.getSku(), product.getVersionCode(), product.getDownloadPath()));
                        }

                        // Counted even when the channel has no list to add to.
                        j += product.getSize();
                        i++;
                    }
                }

                if (channelLocalData != null) {
                    Map wallpaperLiteList = channelLocalData.getWallpaperLiteList();
                    if (wallpaperLiteList != null) {
                        Intrinsics.checkNotNullExpressionValue(wallpaperLiteList, "wallpaperLiteList");
                        ChannelLocalData changedChannel = !wallpaperLiteList.isEmpty() ? channelLocalData : null;
                        if (changedChannel != null) {
                            channelLocalDataMap.add(changedChannel);
                        }
                    }
                }
            }
        }

        // Logs the totals and the pending SKUs of each channel.
        AppLog.debug(AppLog.LogTag.BelneRexManager, "Update info: " + i + " wallpapers, " + FileUtils.bytesToMegabytes(j) + " MB");
        AppLog.LogTag logTag = AppLog.LogTag.BelneRexManager;
        StringBuilder sb = new StringBuilder();
        sb.append("Update details: ");
        Collection collectionValues = channelLocalDataMap.values();
        Intrinsics.checkNotNullExpressionValue(collectionValues, "needUpdateChannels.values");

        sb.append(CollectionsKt.joinToString(collectionValues, ", ", "", "", -1, "...", ChannelLabelMapper.INSTANCE));
        AppLog.debug(logTag, sb.toString());
        return new UpdateInfo(i, j, channelLocalDataMap);
    }

    /**
     * Null or empty ids are never subscribed.
     */
    public final boolean isSubscribed(String str) {
        if (str == null || (str.length() <= 0 ? null : str) == null) {
            return false;
        }
        return getSubscribedChannels().contains(str);
    }

    public final boolean hasWallpaperFile(String str) {
        return FileUtils.INSTANCE.getExistingBelneRexZip(this.context, str) != null;
    }

    /**
     * Stores the downloaded keys in a random order seeded by the current time. The lock is
     * re-entrant, so clearShuffledWallpapers can take it again inside this block.
     */
    public final void shuffleWallpapers() {
        Set<String> hashSet;
        synchronized (lock) {
            clearShuffledWallpapers();
            SharedPreferences preferences = getPreferences();

            if (preferences != null) {
                SharedPreferences.Editor edit = preferences.edit();

                if (edit != null) {
                    Set<String> setKeySet = getDownloadedWallpapers().keySet();
                    Intrinsics.checkNotNullExpressionValue(setKeySet, "downloadedWallpapers.keys");

                    hashSet = CollectionsKt.toHashSet(CollectionsKt.shuffled(setKeySet, new Random(System.currentTimeMillis())));
                    SharedPreferences.Editor putStringSet = edit.putStringSet("shuffled_wallpapers", hashSet);
                    if (putStringSet != null) {
                        putStringSet.apply();
                    }
                }
            }
        }
    }

    /**
     * Null or empty ids are ignored, and nothing happens if no subscriptions are stored. The
     * stored set is copied rather than changed in place.
     */
    public final void unsubscribe(String str) {
        AppLog.debug(AppLog.LogTag.BelneRexManager, "Un-subscribe the channel: " + str);

        if (str != null) {
            if (str.length() <= 0) {
                str = null;
            }
            if (str != null) {
                SharedPreferences preferences = getPreferences();

                if (preferences != null) {
                    Set<String> stringSet = preferences.getStringSet("checked", null);
                    if (stringSet != null) {
                        HashSet<String> hashSet = CollectionsKt.toHashSet(stringSet);
                        hashSet.remove(str);

                        SharedPreferences.Editor edit = preferences.edit();
                        edit.putStringSet("checked", null).apply();
                        edit.putStringSet("checked", hashSet).apply();
                    }
                }
            }
        }
    }

    /**
     * Applies only on the first launch and only while nothing is subscribed. The first-launch flag
     * is cleared even when no channel list is loaded, so the recommendations are not retried
     * later.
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
                    subscribe(it.next().getId());
                }
            }
            miscPreferences.setBelneRexFirstLaunch(false);
        }
    }

    /**
     * Saves the time before notifying, so observers of the last-update URI read the new value.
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

    public static final class Companion {
        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        private Companion() {}
    }
}
