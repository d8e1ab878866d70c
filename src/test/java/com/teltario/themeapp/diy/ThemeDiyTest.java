/*
 * Drives ThemeDiyActivity end to end from a share intent carrying a generated PNG. The editor
 * opens the picture for cropping, creates a theme and moves to the preview, where the test picks
 * the Vibrant style and the last quick-settings main-colour swatch, then saves through the toolbar
 * and the confirmation dialog. A shadowed WallpaperManager records which bitmaps the save sets, a
 * registered ThemeService records applied themes, and the diy_theme table is read directly. Other
 * tests check that a swatch still sets the colour after the activity is recreated in the preview,
 * and that a share with no picture finishes the editor with a load-failure toast.
 */
package com.teltario.themeapp.diy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.WallpaperManager;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import com.teltario.themeapp.R;
import com.teltario.themeapp.testing.Screens;
import com.teltario.themeapp.testing.ThemeServiceHost;
import com.teltario.themeservice.ThemeService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.database.ThemeDatabaseHelper;

/** Another app shares a picture to the DIY editor, the user makes a theme from it, saves, and it is applied. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ThemeDiyTest.Wallpapers.class)
public class ThemeDiyTest {
    /**
     * The system wallpaper service: a grey built-in wallpaper, and the wallpapers set (the host's own
     * manager sets none), so that the test sees what the save hands to the system.
     */
    @Implements(WallpaperManager.class)
    public static class Wallpapers {
        /**
         * The last bitmap set for each wallpaper flag, keyed by the which argument, such as
         * FLAG_SYSTEM or FLAG_LOCK.
         */
        static final Map<Integer, Bitmap> SET = new HashMap<>();

        @Implementation
        protected Drawable getBuiltInDrawable() {
            // Returns a plain grey drawable so code that reads the built-in wallpaper gets a real
            // drawable.
            return new ColorDrawable(Color.GRAY);
        }

        @Implementation
        protected int setBitmap(Bitmap bitmap, Rect visibleCropHint, boolean allowBackup, int which) {
            // Records the bitmap and returns a non-zero id, so the caller treats the set as
            // successful.
            SET.put(which, bitmap);
            return 1;
        }
    }

    /**
     * A content URI that no provider serves; each test registers an input stream for it on the
     * shadow resolver.
     */
    private static final Uri PICTURE = Uri.parse("content://com.example.gallery/photos/7");

    /** A 600x900 photo-like picture: four colour bands, bright and muted. */
    private static byte[] picture() {
        // Six bands, each 150 px tall, fill the 900 px height exactly: band i spans i*150 to
        // (i+1)*150, so the last covers 750 to 900.
        Bitmap bitmap = Bitmap.createBitmap(600, 900, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        int[] bands = {0xFFE53935, 0xFF8D6E63, 0xFF1E88E5, 0xFFFFEB3B, 0xFF2E7D32, 0xFF90A4AE};
        Paint paint = new Paint();
        for (int i = 0; i < bands.length; i++) {
            paint.setColor(bands[i]);
            canvas.drawRect(0, i * 150, 600, (i + 1) * 150, paint);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG is lossless, so the colours the editor extracts come from exactly these band
        // colours.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /**
     * Builds an ACTION_SEND for image/png; with a null picture no EXTRA_STREAM is added, which is
     * the failure case.
     */
    private static Intent share(Application app, Uri picture) {
        Intent send = new Intent(Intent.ACTION_SEND).setType("image/png");
        if (picture != null) {
            send.putExtra(Intent.EXTRA_STREAM, picture);
        }
        // resolved the way the system's share sheet does for another app
        List<ResolveInfo> targets = app.getPackageManager().queryIntentActivities(send, 0);
        // Exactly one activity in the app must handle this share; the test fails on none or
        // several.
        assertEquals(1, targets.size());
        // Makes the intent explicit with the resolved class, since buildActivity needs a concrete
        // component.
        return send.setClassName(app, targets.get(0).activityInfo.name);
    }

    private static boolean inPreview(ThemeDiyActivity activity) {
        // The preview is recognised by its visible Next menu item rather than by any view state.
        Toolbar toolbar = activity.findViewById(R.id.asus_theme_diy_toolbar);
        return toolbar.getMenu().findItem(R.id.asus_theme_diy_menu_next).isVisible();
    }

    private static List<View> shown(View root, String text) {
        ArrayList<View> found = new ArrayList<>();
        // Matches on content descriptions too, because swatches are found by the "#" in their
        // descriptions; isShown then drops views that are hidden directly or through an ancestor.
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT | View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        found.removeIf(view -> !view.isShown());
        return found;
    }

    private static View quickSettingsPage(ThemeDiyActivity activity) {
        // get() throws if no quick-settings page is attached, which ends the test with an error.
        return activity.getSupportFragmentManager().getFragments().stream()
                .filter(page -> page instanceof QuicksettingsContainerFragment).findFirst().get().requireView();
    }

    /** Opens the quick-settings main colour and picks its last swatch; returns that colour. */
    private static int pickLastMainColour(ThemeDiyActivity activity) throws InterruptedException {
        // Clicking the first visible "Main colour" entry opens its list of swatches.
        shown(quickSettingsPage(activity), "Main colour").get(0).performClick();
        // Waits for at least two swatches, so the last one differs from the first.
        Screens.until(() -> shown(quickSettingsPage(activity), "#").size() > 1);
        // the last of the wallpaper's colours, not the first that the theme starts with
        List<View> swatches = shown(quickSettingsPage(activity), "#");
        assertTrue(swatches.size() > 1);
        View swatch = swatches.get(swatches.size() - 1);
        // The content description is a colour string such as "#FF1E88E5", which parseColor turns
        // into the ARGB int that is later compared with the applied colour.
        int chosen = Color.parseColor(swatch.getContentDescription().toString());
        swatch.performClick();
        Screens.until(() -> inPreview(activity));
        return chosen;
    }

    /** Next in the toolbar, then OK in the save dialog, until the editor closes. */
    private static void save(ThemeDiyActivity activity) throws InterruptedException {
        Toolbar toolbar = activity.findViewById(R.id.asus_theme_diy_toolbar);
        // Runs the Next action as a tap on the menu item would, which opens the save dialog.
        toolbar.getMenu().performIdentifierAction(R.id.asus_theme_diy_menu_next, 0);
        Screens.until(() -> ShadowDialog.getLatestDialog() != null);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The editor finishes itself once the save and apply are done.
        Screens.until(activity::isFinishing);
    }

    @Test
    public void sharedPictureBecomesAnAppliedTheme() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The registered service collects each applied theme in its applied list, which the
        // assertions read.
        ThemeService service = ThemeServiceHost.register(app, true);
        byte[] png = picture();
        // The supplier makes a fresh stream each time, so the editor can open the picture more
        // than once.
        shadowOf(app.getContentResolver()).registerInputStreamSupplier(PICTURE, () -> new ByteArrayInputStream(png));

        ThemeDiyActivity activity = Robolectric.buildActivity(ThemeDiyActivity.class, share(app, PICTURE)).setup().get();
        // the editor skips its entry screen and opens the shared picture for cropping
        Screens.until(() -> activity.findViewById(R.id.asus_theme_diy_cropView).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.asus_theme_diy_cropView).getVisibility());
        // Creating the theme from the crop moves the editor to the preview.
        activity.findViewById(R.id.asus_theme_diy_create_theme_button).performClick();
        Screens.until(() -> inPreview(activity));
        assertTrue(inPreview(activity));

        View screen = activity.getWindow().getDecorView();
        // The saved row's style is asserted below to be 1 after this choice.
        shown(screen, "Vibrant").get(0).performClick();
        Screens.until(() -> inPreview(activity));
        // Waits for the preview again, since changing style rebuilds it before the swatch is
        // picked.
        int chosen = pickLastMainColour(activity);
        save(activity);

        assertTrue(activity.isFinishing());
        // One apply call, and its first element is the chosen main colour.
        assertEquals(1, service.applied.size());
        assertEquals(chosen, service.applied.get(0)[0]);
        // Reads diy_theme directly; exactly one row must exist, holding the colour, style and a
        // wallpaper file path.
        try (Cursor row = new ThemeDatabaseHelper(app).getReadableDatabase().query("diy_theme", null, null, null, null, null, null)) {
            assertTrue(row.moveToFirst());
            assertEquals(chosen, row.getInt(row.getColumnIndexOrThrow("theme_color")));
            assertEquals(1, row.getInt(row.getColumnIndexOrThrow("style")));
            // The wallpaper column is a file path, and the file must hold data.
            assertTrue(new File(row.getString(row.getColumnIndexOrThrow("wallpaper"))).length() > 0);
            assertFalse(row.moveToNext());
        }
        // The save sets both the home and the lock wallpaper through the shadowed manager.
        assertNotNull(Wallpapers.SET.get(WallpaperManager.FLAG_SYSTEM));
        assertNotNull(Wallpapers.SET.get(WallpaperManager.FLAG_LOCK));
    }

    /** Rotated in the preview, the editor starts over; a quick-settings swatch must still set the colour. */
    @Test
    public void swatchSetsColourAfterRecreation() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ThemeService service = ThemeServiceHost.register(app, true);
        byte[] png = picture();
        shadowOf(app.getContentResolver()).registerInputStreamSupplier(PICTURE, () -> new ByteArrayInputStream(png));
        ActivityController<ThemeDiyActivity> controller = Robolectric.buildActivity(ThemeDiyActivity.class, share(app, PICTURE)).setup();
        // Pass 0 reaches the preview and recreates the activity; pass 1 repeats crop and create on
        // the new instance returned by controller.get().
        for (int pass = 0; pass < 2; pass++) {
            ThemeDiyActivity activity = controller.get();
            Screens.until(() -> activity.findViewById(R.id.asus_theme_diy_cropView).getVisibility() == View.VISIBLE);
            activity.findViewById(R.id.asus_theme_diy_create_theme_button).performClick();
            Screens.until(() -> inPreview(activity));
            if (pass == 0) {
                // recreate destroys the activity and builds a new one, as a rotation does.
                controller.recreate();
            }
        }
        ThemeDiyActivity activity = controller.get();
        int chosen = pickLastMainColour(activity);
        save(activity);
        // The colour applied must be the swatch picked on the recreated activity.
        assertEquals(chosen, service.applied.get(0)[0]);
    }

    @Test
    public void shareWithoutPictureEndsTheEditor() {
        Application app = RuntimeEnvironment.getApplication();
        // Without EXTRA_STREAM the editor finishes during setup and shows the image-load-failure
        // text as a toast.
        ThemeDiyActivity activity = Robolectric.buildActivity(ThemeDiyActivity.class, share(app, null)).setup().get();
        assertTrue(activity.isFinishing());
        assertEquals(app.getString(R.string.asus_theme_diy_image_load_fail), ShadowToast.getTextOfLatestToast());
    }
}
