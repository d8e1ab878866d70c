package com.teltario.themeapp;

import android.app.Application;

/**
 * Keeps the application for callers that have none at hand, and asks the pages that list the
 * installed themes to reload them.
 */
public final class ThemeAppManager {
    private static ThemeAppManager instance;

    private Application application;

    private ThemeAppManager() {
    }

    /** The first non-null application is kept; later calls may pass null. */
    public static synchronized ThemeAppManager getInstance(Application application) {
        if (instance == null) {
            instance = new ThemeAppManager();
        }
        if (instance.application == null) {
            instance.application = application;
        }
        return instance;
    }

    public void refresh() {
        if (application != null) {
            BroadcastHelper.getInstance(application).queryThemePacks();
        }
    }
}
