package com.teltario.themeapp;

import static org.junit.Assert.assertNotNull;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;

import com.teltario.themeapp.testing.ContentFixture;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {
    static void dump(View v, String ind) {
        String txt = v instanceof android.widget.TextView ? " '" + ((android.widget.TextView) v).getText() + "'" : "";
        String id = v.getId() > 0 ? v.getResources().getResourceEntryName(v.getId()) : "";
        System.out.println("VIEW " + ind + v.getClass().getSimpleName() + " " + id + " vis=" + v.getVisibility() + " a=" + v.getAlpha() + " @" + v.getLeft() + "," + v.getTop() + " sx=" + v.getScrollX() + " " + v.getWidth() + "x" + v.getHeight() + txt);
        if (v instanceof android.view.ViewGroup) { android.view.ViewGroup g = (android.view.ViewGroup) v; for (int i = 0; i < g.getChildCount(); i++) dump(g.getChildAt(i), ind + "  "); }
    }

    private static byte[] png(int color) {
        Bitmap bitmap = Bitmap.createBitmap(64, 36, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    @Test
    public void launches() throws Exception {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        ContentFixture fx = new ContentFixture();
        fx.write("Rel/App/c1.png", png(0xFF1E88E5));
        fx.write("Rel/App/cover/th00000000001.png", png(0xFF43A047));
        fx.write("Rel/App/cover/th00000000002.png", png(0xFF5E35B1));
        fx.write("Rel/App/cover/tw00000000003.png", png(0xFFFB8C00));
        ThemeAppActivity activity = Robolectric.buildActivity(ThemeAppActivity.class).setup().get();
        for (int i = 0; i < 40; i++) { Shadows.shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100)); Thread.sleep(100); }
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        dump(root, "");
        Bitmap bmp = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bmp));
        new File("target/screenshots").mkdirs();
        try (FileOutputStream out = new FileOutputStream("target/screenshots/home.png")) { bmp.compress(Bitmap.CompressFormat.PNG, 100, out); }
        java.util.ArrayList<View> found = new java.util.ArrayList<>();
        root.findViewsWithText(found, "Blue", View.FIND_VIEWS_WITH_TEXT);
        for (View f : found) {
            int[] loc = new int[2]; f.getLocationInWindow(loc);
            System.out.println("BLUE at " + loc[0] + "," + loc[1] + " shown=" + f.isShown() + " px=" + Integer.toHexString(bmp.getPixel(loc[0] - 5, loc[1])));
            for (View p = f; p != null && p.getParent() instanceof View; p = (View) p.getParent()) {
                Bitmap b2 = Bitmap.createBitmap(Math.max(1, p.getWidth()), Math.max(1, p.getHeight()), Bitmap.Config.ARGB_8888);
                p.draw(new Canvas(b2));
                int[] l2 = new int[2]; p.getLocationInWindow(l2);
                int x = loc[0] - 5 - l2[0], y = loc[1] - l2[1];
                System.out.println("  draw " + p.getClass().getSimpleName() + " px=" + (x >= 0 && y >= 0 && x < b2.getWidth() && y < b2.getHeight() ? Integer.toHexString(b2.getPixel(x, y)) : "out"));
            }
            for (View p = f; p != null && p.getParent() instanceof View; p = (View) p.getParent()) System.out.println("  up " + p.getClass().getSimpleName() + " tx=" + p.getTranslationX() + " ty=" + p.getTranslationY() + " clip=" + p.getClipBounds() + " a=" + p.getAlpha() + " dirty=" + p.isDirty() + " vis=" + p.getVisibility());
        }
        for (Object o : app.product.data.ProductRepository.INSTANCE.getProducts(app.catalog.Product.ProductType.Theme)) System.out.println("COVER " + ((app.catalog.Product) o).getCoverPath());
        for (Object o : app.product.data.ProductRepository.INSTANCE.getMetadata(app.catalog.Product.ProductType.Theme)) System.out.println("COVER " + ((app.catalog.CatalogCategory) o).getCoverUrl());
        System.out.println("BASE " + fx.server.getBaseUrl());
        fx.close();
    }
}
