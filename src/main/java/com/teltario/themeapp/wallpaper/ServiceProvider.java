/*
 * A Kotlin zero-argument function object that returns the WallpaperService given to its
 * constructor. It supplies the lazy service reference inside the service's binder.
 */
package com.teltario.themeapp.wallpaper;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class ServiceProvider extends Lambda implements Function0 {

    final WallpaperService service;

    ServiceProvider(WallpaperService wallpaperService) {
        super(0);
        this.service = wallpaperService;
    }

    @Override
    public final WallpaperService invoke() {
        return service;
    }
}
