/*
 * A bound Android service that exposes IWallpaperService. onBind returns a single ServiceBinder,
 * created lazily on the first bind and reused afterwards, and the binder reaches the service
 * through a second lazy holder. applyPackages passes the non-null package names to
 * ThemePackManager.deleteWallpapers and returns its result. loadPreview decodes the pack's
 * wallpaper file, and getWallpaperInfos builds one WallpaperInfo per installed wallpaper pack.
 */
package com.teltario.themeapp.wallpaper;

import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.IBinder;

import app.catalog.Product;
import app.support.ApkUtils;
import app.support.BitmapUtils;
import app.support.FileUtils;
import app.support.AppLog;
import app.theme.ThemePack;
import app.theme.ThemePackManager;
import app.theme.ThemePacks;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import java.util.ArrayList;
import java.util.Collection;

public final class WallpaperService extends Service {

    /**
     * Kotlin's default lazy is synchronized, so concurrent binds all receive the same binder
     * instance.
     */
    private final Lazy binder = LazyKt.lazy(new ServiceBinderFactory());

    private ServiceBinder getBinder() {
        return (ServiceBinder) binder.getValue();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return getBinder();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AppLog.debug(AppLog.LogTag.ThemeService, "Wallpaper service is being destroyed.");
    }

    private final class ServiceBinderFactory extends Lambda implements Function0 {

        ServiceBinderFactory() {
            super(0);
        }

        @Override
        public final ServiceBinder invoke() {
            return new ServiceBinder();
        }
    }

    final class ServiceBinder extends IWallpaperService.Stub {

        private final Lazy serviceProvider = LazyKt.lazy(new ServiceProvider(WallpaperService.this));

        public ServiceBinder() {}

        private WallpaperService getService() {
            return (WallpaperService) serviceProvider.getValue();
        }

        @Override
        public boolean applyPackages(String[] packageNames) {
            ThemePackManager manager = ThemePackManager.instance;
            // Null entries in the client's array are dropped before the list is handed to the
            // manager.
            return manager.deleteWallpapers(getService(), kotlin.collections.CollectionsKt.toList(kotlin.collections.ArraysKt.filterNotNull(packageNames)));
        }

        @Override
        public Bitmap loadPreview(String packageName) {
            // The Stub writes the bitmap with a presence flag, so a null result reaches the client
            // as null.
            return BitmapUtils.decodeFile(ThemePacks.getWallpaper(getService(), packageName), null);
        }

        @Override
        public WallpaperInfo[] getWallpaperInfos() {
            ThemePack[] themePacks = ThemePackManager.listPacks(getService(), Product.ProductType.Wallpaper);

            // With no packs, the else branch returns a new empty array, so callers always get an
            // array rather than null.
            if (themePacks.length == 0) {
                themePacks = null;
            }
            WallpaperInfo[] result;
            if (themePacks != null) {
                Collection collection = new ArrayList(themePacks.length);
                int length = themePacks.length;
                for (int i = 0; i < length; i++) {
                    ThemePack itemPack = themePacks[i];
                    // The version code is read from the archive of the pack's theme file on disk,
                    // while the version name comes from the pack object.
                    collection.add(
                            new WallpaperInfo(
                                    itemPack.getPackageName(),
                                    itemPack.getName(),
                                    itemPack.getAuthor(),
                                    itemPack.getDescription(),
                                    ApkUtils.instance.getVersionCode(
                                            ApkUtils.getArchiveInfo(getService(),
                                                    FileUtils.INSTANCE.getExistingThemeFile(getService(), itemPack.getPackageName()))
                                    ),
                                    itemPack.getVersionName()
                            )
                    );
                }
                // Passing a zero-length array makes toArray allocate a WallpaperInfo array of the
                // right size.
                result = (WallpaperInfo[]) ((Collection<?>) collection).toArray(new WallpaperInfo[0]);
            } else {
                result = new WallpaperInfo[0];
            }
            return result;
        }
    }
}
