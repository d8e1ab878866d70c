package app.product;

import android.os.Looper;

import app.catalog.Product;
import com.teltario.themeapp.ThemeAppActivity;
import com.teltario.themeapp.testing.ContentFixture;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class P2mineScratchTest {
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
    public void myThemes() throws Exception {
        try (ContentFixture fx = new ContentFixture()) {
            android.content.Intent in = new android.content.Intent(org.robolectric.RuntimeEnvironment.getApplication(), ThemeAppActivity.class).putExtra("switchToMyTheme", true);
            ThemeAppActivity a = Robolectric.buildActivity(ThemeAppActivity.class, in).setup().get();
            settle();
            settle();
            System.out.println("CURRENT=" + a.getFragmentController().getCurrentFragment());
            dump(a.getWindow().getDecorView(), "");
        }
    }
    @Test
    public void search() throws Exception {
        try (ContentFixture fx = new ContentFixture()) {
            ThemeAppActivity a = Robolectric.buildActivity(ThemeAppActivity.class).setup().get();
            settle();
            a.onAction(9);
            settle();
            System.out.println("CURRENT=" + a.getFragmentController().getCurrentFragment());
            dump(a.getWindow().getDecorView(), "");
        }
    }
    @Test
    public void purchases() throws Exception {
        try (ContentFixture fx = new ContentFixture()) {
            ThemeAppActivity a = Robolectric.buildActivity(ThemeAppActivity.class).setup().get();
            settle();
            a.onAction(6);
            settle();
            System.out.println("CURRENT=" + a.getFragmentController().getCurrentFragment());
            dump(a.getWindow().getDecorView(), "");
        }
    }
}
