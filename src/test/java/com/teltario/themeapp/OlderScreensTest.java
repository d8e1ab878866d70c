/*
 * Opens two older activities directly by component and checks their views. The picker test
 * installs two wallpaper packs, selects cards and uses the jump card. It then confirms that the
 * apply action returns a content URI whose bytes match the installed pack file. The preview test
 * passes two remote picture URLs and a start position and checks the pager's pages.
 */
package com.teltario.themeapp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.product.MyProductsTest;
import com.teltario.themeapp.testing.Screens;

/** Older screens opened by their component: the wallpaper picker and the full-screen preview. */
@RunWith(RobolectricTestRunner.class)
public class OlderScreensTest {
    /**
     * Waits for a view showing the given name, then walks up its parents to the RecyclerView's
     * direct child, which is the whole card; clicks and check-mark lookups need that item view,
     * not the text view.
     */
    private static View card(Activity activity, String name) throws InterruptedException {
        View view = Screens.waitFor(activity, name);
        assertNotNull(name, view);
        while (!(view.getParent() instanceof RecyclerView)) view = (View) view.getParent();
        return view;
    }

    @Test
    public void pickerReturnsDownloadedWallpaperToCaller() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        // The Dune file is kept, so the returned content can later be compared with it byte for
        // byte.
        final File dune = MyProductsTest.installPack(app, "com.teltario.wallpapers.tw00000000003", 1, "Dune");
        MyProductsTest.installPack(app, "com.teltario.wallpapers.tw00000000004", 1, "Reef");
        final PickWallpaperActivity picker = Robolectric.buildActivity(PickWallpaperActivity.class,
                new Intent(app, PickWallpaperActivity.class)).setup().get();
        // Gives the picker a caller, as when another app starts it for a result.
        shadowOf(picker).setCallingPackage("com.example.caller");

        final View reef = card(picker, "Reef");
        final View duneCard = card(picker, "Dune");
        final Toolbar toolbar = picker.findViewById(R.id.fragment_store_page_toolbar);
        // The apply action stays hidden until a card is selected.
        assertFalse(toolbar.getMenu().findItem(R.id.asus_theme_wallpaper_menu_apply).isVisible());
        reef.performClick();
        duneCard.performClick();
        // After two clicks only the last card shows its check, so selection is single and moves
        // with each click.
        assertEquals(View.VISIBLE, duneCard.findViewById(R.id.wallpaper_item_check).getVisibility());
        assertEquals(View.GONE, reef.findViewById(R.id.wallpaper_item_check).getVisibility());
        assertTrue(toolbar.getMenu().findItem(R.id.asus_theme_wallpaper_menu_apply).isVisible());

        // The jump card opens the image chooser.
        final RecyclerView list = (RecyclerView) duneCard.getParent();
        // Clicks every Button child of the list; the jump card is the one item that is a Button,
        // not a card view.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildAt(i) instanceof Button) list.getChildAt(i).performClick();
        }
        assertEquals(Intent.ACTION_GET_CONTENT, shadowOf(picker).getNextStartedActivityForResult().intent.getAction());

        // Triggers apply through the menu id; the picker finishes asynchronously, so the test
        // waits for isFinishing before reading the result.
        toolbar.getMenu().performIdentifierAction(R.id.asus_theme_wallpaper_menu_apply, 0);
        Screens.until(picker::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        final Uri uri = shadowOf(picker).getResultIntent().getData();
        assertEquals("content", uri.getScheme());
        // The URI must open through the app's own content resolver and yield exactly the Dune
        // pack's bytes.
        try (InputStream in = app.getContentResolver().openInputStream(uri)) {
            assertArrayEquals(Files.readAllBytes(dune.toPath()), in.readAllBytes());
        }
    }

    @Test
    public void fullScreenPreviewShowsPages() {
        final Intent intent = new Intent(RuntimeEnvironment.getApplication(), FullScreenActivity.class)
                .putExtra("packageName", "com.teltario.themes.th00000000001")
                .putExtra("networkPictureList", new String[] {"https://cdn.example/a.jpg", "https://cdn.example/b.jpg"})
                .putExtra("previewPicturePosition", 1);
        final FullScreenActivity activity = Robolectric.buildActivity(FullScreenActivity.class, intent).setup().get();
        final ViewPager pager = activity.findViewById(R.id.asus_themechooser_pager);
        // Position 1 comes from the extra. Both pages exist as children because a ViewPager keeps
        // one neighbour page created by default.
        assertEquals(1, pager.getCurrentItem());
        assertEquals(2, pager.getChildCount());
        for (int i = 0; i < pager.getChildCount(); i++) {
            assertTrue(((ViewGroup) pager.getChildAt(i)).getChildAt(0) instanceof ImageView);
        }
    }
}
