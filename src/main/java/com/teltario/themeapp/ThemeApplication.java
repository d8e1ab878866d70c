package com.teltario.themeapp;

import android.app.Application;

import app.database.ThemeDatabaseHelper;
import download.ContentDownloader;
import app.imageloader.ImageLoader;
import app.support.AppLog;
import app.theme.PackageHelper;
import analytics.tracking.AnalyticsSetup;
import billing.PurchaseManager;

import systemtheme.SystemTheme;

import network.NetworkUtils;

import com.teltario.themeapp.downloader.Downloader;

public final class ThemeApplication extends Application {

    @Override
    public void onCreate() {
        // Runs once per process before any activity or receiver. ImageLoader gets its context
        // here, and ThemeAppActivity later fetches the same loader with null.
        super.onCreate();
        (new ThemeDatabaseHelper(this)).ensureWritable();
        NetworkUtils.init(this);
        AppLog.INSTANCE.setup(this);
        AnalyticsSetup.INSTANCE.init(this);
        Downloader.initialize(this, true);
        SystemTheme.instance.init(this);
        PackageHelper.INSTANCE.updateSupportedPackages(this);
        new ContentDownloader(this).start(this);
        ImageLoader.getInstance(this);
        PurchaseManager.Companion.init(this);
    }
}
