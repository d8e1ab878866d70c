/*
 * Starts the tile service with a shadow that captures the PendingIntent given to
 * startActivityAndCollapse. The test then checks the tile's label and state, and the activity
 * intent that a click launches.
 */
package com.teltario.themeapp.tile;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.PendingIntent;
import android.content.Intent;
import android.service.quicksettings.Tile;
import android.service.quicksettings.TileService;

import com.teltario.themeapp.ThemeAppActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowTileService;

/** The Quick Settings tile shows the app name and opens the store in a new task. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ThemeTileServiceTest.CollapsingTile.class)
public class ThemeTileServiceTest {
    /** Records the pending intent the tile hands to the system panel, which Robolectric lacks. */
    @Implements(TileService.class)
    public static class CollapsingTile extends ShadowTileService {
        /**
         * Static, so the test can read it without reaching the shadow instance; it holds only the
         * last PendingIntent passed in.
         */
        static PendingIntent started;

        @Implementation
        protected void startActivityAndCollapse(PendingIntent pendingIntent) {
            // The override only stores the intent, so nothing is launched and no panel is
            // involved.
            started = pendingIntent;
        }
    }

    @Test
    public void tileShowsAppNameAndClickOpensStoreFromTile() {
        ThemeTileService service = Robolectric.setupService(ThemeTileService.class);
        // The tile is read after onStartListening, the point at which a tile service may update
        // its Quick Settings tile.
        service.onStartListening();
        Tile tile = service.getQsTile();
        assertEquals(service.getString(com.teltario.themeapp.R.string.app_name), tile.getLabel());
        assertEquals(Tile.STATE_INACTIVE, tile.getState());

        service.onClick();
        // shadowOf on the PendingIntent returns the Intent it was built from, so its component,
        // extras and flags can be checked.
        Intent intent = shadowOf(CollapsingTile.started).getSavedIntent();
        assertEquals(ThemeAppActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("tile", intent.getStringExtra("from"));
        // Masking with NEW_TASK tests only that bit, so other flags may be set as well.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
    }
}
