package com.teltario.themeapp;

import android.app.Application;

import app.database.ThemeDatabaseHelper;
import app.imageloader.ImageLoader;
import app.support.AppLog;
import app.theme.PackageHelper;
import analytics.tracking.AnalyticsSetup;
import billing.PurchaseManager;

import app.system.SystemTheme;

import network.NetworkUtils;

import com.teltario.themeapp.downloader.ContentDownloader;
import com.teltario.themeapp.downloader.Downloader;

public final class ThemeApplication extends Application {

    @Override
    public void onCreate() {
        // Runs once per process before any activity or receiver. ImageLoader and ThemeAppManager
        // get their context here; ThemeAppActivity and ThemeDiyActivity later fetch them with null.
        super.onCreate();
        (new ThemeDatabaseHelper(this)).ensureWritable();
        NetworkUtils.init(this);
        AppLog.INSTANCE.initLogFile(this);
        AnalyticsSetup.INSTANCE.init(this);
        Downloader.syncDownloads(this, true);
        // The first-generation detail and My Theme pages track their downloads and read their cached
        // theme list through these.
        ContentDownloader.init(this);
        ThemeListManager.createInstance(this);
        SystemTheme.instance.init(this);
        PackageHelper.INSTANCE.updateSupportedPackages(this);
        ImageLoader.getInstance(this);
        ThemeAppManager.getInstance(this);
        PurchaseManager.Companion.getOrCreateInstance(this);
    }
}
