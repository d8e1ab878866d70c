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
            android.content.Intent in = new android.content.Intent(org.robolectric.RuntimeEnvironment.getApplication(), ThemeAppActivity.class).putExtra("switchToMyWallpaper", true);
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
            android.content.Intent in = new android.content.Intent(org.robolectric.RuntimeEnvironment.getApplication(), ThemeAppActivity.class).putExtra("switchToMyTheme", true);
            org.robolectric.android.controller.ActivityController<ThemeAppActivity> ctl = Robolectric.buildActivity(ThemeAppActivity.class, in).setup();
            ThemeAppActivity a = ctl.get();
            settle();
            a.onAction(9);
            settle();
            dump(a.getWindow().getDecorView(), "");
            ctl.newIntent(new android.content.Intent("android.intent.action.SEARCH").putExtra("query", "aur"));
            settle();
            System.out.println("CURRENT=" + a.getFragmentController().getCurrentFragment());
            dump(a.getWindow().getDecorView(), "");
        }
    }
    @Test
    public void purchases() throws Exception {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        try (ContentFixture fx = new ContentFixture()) {
            android.content.Intent in = new android.content.Intent(org.robolectric.RuntimeEnvironment.getApplication(), ThemeAppActivity.class).putExtra("switchToMyTheme", true);
            ThemeAppActivity a = Robolectric.buildActivity(ThemeAppActivity.class, in).setup().get();
            settle();
            a.onAction(6);
            settle();
            dump(a.getWindow().getDecorView(), "");
            Shadows.shadowOf(android.accounts.AccountManager.get(a)).addAccount(new android.accounts.Account("u@example.com", "com.google"));
            com.android.billingclient.api.BillingClient.answerForTest(0, null, java.util.List.of(new com.android.billingclient.api.Purchase("{\"productId\":\"th00000000002\",\"purchaseState\":0}", "x")));
            java.io.ByteArrayOutputStream bo = new java.io.ByteArrayOutputStream();
            try (java.util.zip.GZIPOutputStream g = new java.util.zip.GZIPOutputStream(bo)) { g.write(("{'version':'1','locale':'en','onsale_regions':['TW'],'data':[{'sku_id':'th00000000002','package_name':'com.teltario.themes.th00000000002','name':'Nebula','published':true,'price':true,'defaultPrice':'1.99','version_code':1,'download_url':'packs/com.teltario.themes.th00000000002.zip','cover':'c.png'}]}").replace('\'', '"').getBytes()); }
            fx.write("Rel/App/ThemeData/ThemeApp/theme_list.json.gz", bo.toByteArray());
            Thread t = new Thread(() -> { try { kotlinx.coroutines.BuildersKt.runBlocking(kotlin.coroutines.EmptyCoroutineContext.INSTANCE, (scope, c) -> app.product.data.ProductRepository.INSTANCE.refreshAll(a.getApplication(), false, c)); } catch (InterruptedException e) { } });
            t.start(); while (t.isAlive()) settle();
            a.getFragmentController().handleBack();
            settle();
            a.onAction(6);
            settle();
            System.out.println("CURRENT=" + a.getFragmentController().getCurrentFragment());
            dump(a.getWindow().getDecorView(), "");
        }
    }
}
