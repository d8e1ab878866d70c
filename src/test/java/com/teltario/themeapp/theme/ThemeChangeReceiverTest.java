/*
 * Sends system color-change broadcasts through the Robolectric application and checks two results:
 * the palette ThemeUtils reads back, and the palettes ThemeManager hands to a registered listener.
 * Every broadcast goes through send(), so its receivers have run before the next assertion.
 */
package com.teltario.themeapp.theme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The system's color broadcasts reach the manifest receiver, which keeps the lite UI palette. */
@RunWith(RobolectricTestRunner.class)
public class ThemeChangeReceiverTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Broadcast delivery is queued on the main looper, and idling it lets the receiver handle the
     * intent before send returns.
     */
    private void send(Intent intent) {
        app.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The light flag is always false, so tests vary only the system color mode and the theme
     * color.
     */
    private static Intent systemColor(int value, int themeColor) {
        return new Intent("com.teltario.settings.SYSTEM_COLOR_CHANGE").putExtra("system_color", value)
                .putExtra("theme_color", themeColor).putExtra("theme_light", false);
    }

    @Test
    public void customColorIsKeptUntilSystemColorReturnsToDefault() {
        List<ThemePalette> seen = new ArrayList<>();
        ThemeManager.getInstance(app).addListener(seen::add);

        // A system color of 2 with a theme color stores a dark custom palette and gives the
        // listener its first palette.
        send(systemColor(2, 0xFF336699));
        ThemePalette palette = ThemeUtils.getPalette(app);
        assertEquals(0xFF336699, palette.getThemeColor());
        assertFalse(palette.isLight());
        assertEquals(0xFF336699, seen.get(0).getThemeColor());

        // A stored custom palette wins over the one a later broadcast carries.
        send(systemColor(2, 0xFF000000 | 0x123456));
        assertEquals(0xFF336699, ThemeUtils.getPalette(app).getThemeColor());

        // A system color of 0 drops the stored custom color, so later theme-change broadcasts also
        // report the default palette.
        send(systemColor(0, 0));
        assertTrue(ThemeUtils.getPalette(app).isDefault());

        send(new Intent("asus.intent.action.THEME_CHANGE"));
        assertTrue(seen.get(seen.size() - 1).isDefault());
        assertEquals(4, seen.size());
    }
}
