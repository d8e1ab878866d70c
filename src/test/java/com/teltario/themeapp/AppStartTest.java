/*
 * Starts the whole app against the content fixture and records what the store home shows. The
 * fixture serves solid-colour cover images, the activity is built, and a loop polls the decor view
 * until three product names are shown. The test then checks the home fragment state and draws the
 * window twice, one looper second apart, into a bitmap saved as home.png. Finally it prints the
 * shown texts of the tab, category and product views.
 */
package com.teltario.themeapp;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;

import app.store.fragment.AppThemeTabsFragment;
import app.store.fragment.LoadingIndicator;
import app.store.fragment.ThemeAppFragment;
import com.teltario.themeapp.testing.ContentFixture;
import com.teltario.themeapp.testing.ThemeServiceHost;

/**
 * How to start the app: serves the test catalog from the local content server, puts the theme service
 * stand-in on the host, launches the main activity, waits for the store to list the catalog, saves a
 * screenshot (screenshots/home.png) and prints what the home shows.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {
    /**
     * A valid 64x36 PNG filled with one colour, so each cover decodes and can be told apart in the
     * screenshot.
     */
    private static byte[] png(int color) {
        Bitmap bitmap = Bitmap.createBitmap(64, 36, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /**
     * Text search matches views whose text contains the given text, ignoring case; only views
     * actually shown count, so a hidden page with the same name does not.
     */
    private static boolean shows(View root, String text) {
        ArrayList<View> found = new ArrayList<>();
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return found.stream().anyMatch(View::isShown);
    }

    private static void draw(View root, Bitmap bitmap) {
        // The decor view is measured and laid out at exactly 1080x1920 to match the bitmap, and
        // the bitmap is cleared to transparent before each drawing so the second one does not sit
        // on top of the first.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        bitmap.eraseColor(0);
        root.draw(new Canvas(bitmap));
    }

    /** The texts the views with this id show, in layout order. */
    private static List<String> texts(View view, int id) {
        // Depth-first, with a parent's own text before its children's, which gives layout order;
        // hidden views are skipped.
        List<String> found = new ArrayList<>();
        if (view.getId() == id && view instanceof TextView && view.isShown()) {
            found.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                found.addAll(texts(((ViewGroup) view).getChildAt(i), id));
            }
        }
        return found;
    }

    @Test
    public void storeHomeListsTheCatalog() throws Exception {
        try (ContentFixture fixture = new ContentFixture()) {
            // The system theme service the launched app binds to apply themes.
            ThemeServiceHost.register(RuntimeEnvironment.getApplication(), true);
            fixture.write("Rel/App/ThemeData/ThemeApp/b1.png", png(0xFFFB8C00));
            fixture.write("Rel/App/c1.png", png(0xFF1E88E5));
            fixture.write("Rel/App/cover/" + ContentFixture.FREE_THEME + ".png", png(0xFF43A047));
            fixture.write("Rel/App/cover/" + ContentFixture.PAID_THEME + ".png", png(0xFF5E35B1));
            ThemeAppActivity activity = Robolectric.buildActivity(ThemeAppActivity.class).setup().get();
            View root = activity.getWindow().getDecorView();
            // At most 100 rounds of 100 ms looper time plus a 20 ms sleep, so up to 10 s of
            // virtual time and about 2 s of wall time.
            for (int i = 0; i < 100 && !(shows(root, "Aurora") && shows(root, "Nebula") && shows(root, "Meadow")); i++) {
                Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(20);
            }
            // Blue is only checked here and is not waited for; the test expects it to be shown by
            // the time the three names are.
            assertTrue(shows(root, "Aurora") && shows(root, "Nebula") && shows(root, "Meadow") && shows(root, "Blue"));

            // Once the catalog is in, the loading indicator is gone and the tab pages stay attached.
            Fragment home = activity.getFragmentController().getCurrentFragment();
            assertTrue(home instanceof ThemeAppFragment);
            assertNull(home.getChildFragmentManager().findFragmentByTag(LoadingIndicator.TAG));
            Fragment tabs = home.getChildFragmentManager().findFragmentByTag(AppThemeTabsFragment.class.getName());
            assertNotNull(tabs);
            assertFalse(tabs.isDetached());

            // Cover images fade in, so the clock moves on between two drawings.
            Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
            draw(root, bitmap);
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            draw(root, bitmap);
            // The screenshot.dir system property picks the folder, defaulting to
            // target/screenshots, which is created if missing.
            File dir = new File(System.getProperty("screenshot.dir", "target/screenshots"));
            dir.mkdirs();
            try (FileOutputStream out = new FileOutputStream(new File(dir, "home.png"))) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Home shows tabs " + texts(root, R.id.asus_theme_tab_theme_app_text)
                    + ", categories " + texts(root, R.id.category_item_title)
                    + ", products " + texts(root, R.id.theme_item_name) + texts(root, R.id.wallpaper_item_name));
        }
    }
}
