package com.teltario.themeapp.testing;

import android.app.WallpaperManager;

import org.robolectric.annotation.Implements;

/**
 * The host's WallpaperManager. Robolectric 4.18.1's own shadow of it names an SDK 36 class
 * (android.app.wallpaper.WallpaperDescription), so on SDK 35 the manager's first use throws
 * NoClassDefFoundError. This one replaces it for every run (robolectric.properties).
 */
@Implements(WallpaperManager.class)
public class WallpaperManagerShadow {
}
