package com.teltario.themeapp.ui.detailpage;

import static org.junit.Assert.assertEquals;

import android.os.Looper;

import app.catalog.Product;
import com.teltario.themeapp.ThemeAppActivity;
import com.teltario.themeapp.testing.ContentFixture;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class DetailPageTest {
    private ContentFixture fixture;

    @Before
    public void setUp() throws Exception {
        fixture = new ContentFixture();
    }

    @After
    public void tearDown() {
        fixture.close();
    }

    static void dump(android.view.View v, String ind) {
        String txt = v instanceof android.widget.TextView ? " '" + ((android.widget.TextView) v).getText() + "'" : "";
        String id = v.getId() > 0 ? v.getResources().getResourceEntryName(v.getId()) : "";
        System.out.println("VIEW " + ind + v.getClass().getSimpleName() + " " + id + " vis=" + v.getVisibility() + txt);
        if (v instanceof android.view.ViewGroup) { android.view.ViewGroup g = (android.view.ViewGroup) v; for (int i = 0; i < g.getChildCount(); i++) dump(g.getChildAt(i), ind + "  "); }
    }

    private static void settle() throws InterruptedException {
        for (int i = 0; i < 20; i++) { Shadows.shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(50); }
    }

    @Test
    public void storeDetail() throws Exception {
        ThemeAppActivity activity = Robolectric.buildActivity(ThemeAppActivity.class).setup().get();
        settle();
        activity.getFragmentController().openStoreDetail(Product.ProductType.Theme, ContentFixture.FREE_THEME);
        settle();
        System.out.println("CURRENT=" + activity.getFragmentController().getCurrentFragment());
        ThemeDetailFragment f = (ThemeDetailFragment) activity.getFragmentController().getCurrentFragment();
        dump(f.getView(), "");
        ButtonDashboard d = f.getView().findViewById(com.teltario.themeapp.R.id.button_dashboard);
        assertEquals(ButtonDashboard.ButtonState.Free, d.getState());
    }
}
