/*
 * Quick Settings tile that opens the theme app: onStartListening resets the tile's label and
 * inactive state each time the tile starts listening, and onClick launches the app in a new task
 * through a PendingIntent tagged with the source "tile", collapsing the panel.
 */
package com.teltario.themeapp.tile;

import android.app.PendingIntent;
import android.content.Intent;
import android.os.IBinder;
import android.service.quicksettings.Tile;
import android.service.quicksettings.TileService;

import com.teltario.themeapp.R;

import app.support.AppLog;
import app.support.ThemeIntents;

public final class ThemeTileService extends TileService {
    @Override
    public IBinder onBind(Intent intent) {
        IBinder iBinder;
        try {
            // A failing bind is logged and answered with a null binder instead of crashing the
            // service.
            iBinder = super.onBind(intent);
        } catch (Exception e) {
            AppLog.error(AppLog.LogTag.Tile, "Fail to bind theme tile. " + e.getMessage());
            iBinder = null;
        }
        return iBinder;
    }

    @Override
    public void onClick() {
        PendingIntent pendingIntent = ThemeIntents.INSTANCE.createNewTaskThemeAppPendingIntent(getApplicationContext(), "tile");
        // With no PendingIntent the tap does nothing; launch errors are logged.
        if (pendingIntent != null) {
            try {
                startActivityAndCollapse(pendingIntent);
            } catch (Throwable th) {
                AppLog.error(AppLog.LogTag.Tile, "Fail to open theme tile. " + th.getMessage());
            }
        }
    }

    @Override
    public void onStartListening() {
        super.onStartListening();
        AppLog.debug(AppLog.LogTag.Tile, "Theme tile onStartListening().");
        getQsTile().setLabel(getString(R.string.app_name));
        getQsTile().setState(Tile.STATE_INACTIVE);
        getQsTile().updateTile();
    }
}
