package com.teltario.themeapp.ui.detailpage;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import androidx.lifecycle.ViewModelProvider;

import app.catalog.Product;
import app.product.data.ProductRepository;
import app.support.FileUtils;
import billing.PurchaseManager;
import com.android.billingclient.api.ProductDetails;
import com.teltario.themeapp.R;
import com.teltario.themeapp.ThemeAppActivity;
import com.teltario.themeapp.testing.ContentFixture;
import com.teltario.themeapp.testing.Screens;
import com.teltario.themeapp.testing.PackZip;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;
import java.util.zip.GZIPOutputStream;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;

/**
 * Opens the detail page the way the app does, on a theme catalog where Aurora is at version 0,
 * Nebula carries a price, and Orbit has no download URL.
 */
final class DetailPageHarness {
    static final String NO_URL_THEME = "th00000000004";

    private DetailPageHarness() {
    }

    static String pkg(String sku) {
        return "com.teltario.themes.th" + sku.substring(2);
    }

    /** Rewrites the fixture's theme list; a paid product needs defaultPrice to count as paid. */
    static void writeCatalog(ContentFixture fixture) throws IOException {
        final String json = "{\"version\":\"2\",\"locale\":\"en\",\"onsale_regions\":[\"TW\"],\"data\":["
                + product(ContentFixture.FREE_THEME, "Aurora", 0, true, "") + ","
                + product(ContentFixture.PAID_THEME, "Nebula", 2, true, ",\"price\":true,\"defaultPrice\":\"US$1.99\"") + ","
                + product(NO_URL_THEME, "Orbit", 2, false, "") + "]}";
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (GZIPOutputStream out = new GZIPOutputStream(bytes)) {
            out.write(json.getBytes(StandardCharsets.UTF_8));
        }
        fixture.write("Rel/App/ThemeData/ThemeApp/theme_list.json.gz", bytes.toByteArray());
    }

    private static String product(String sku, String name, int version, boolean url, String extra) {
        return "{\"sku_id\":\"" + sku + "\",\"package_name\":\"" + pkg(sku) + "\",\"name\":\"" + name + "\","
                + "\"desc\":\"" + name + " description\",\"author\":\"Studio\",\"published\":true,"
                + "\"version_code\":" + version + ",\"version_name\":\"" + version + ".0\",\"template_id\":21,"
                + "\"size\":1024,\"previews\":[\"preview/" + sku + ".png\"]"
                + (url ? ",\"download_url\":\"packs/" + pkg(sku) + ".zip\"" : "") + extra + "}";
    }

    /** Puts a downloaded pack (archive version 0) where the app keeps its theme zips. */
    static void install(Context context, String sku) throws IOException {
        Files.write(FileUtils.INSTANCE.getThemeZipFile(context, pkg(sku)).toPath(), PackZip.of(pkg(sku), sku, sku));
    }

    /** Launches the activity and waits until the catalog of this fixture (not one kept from an earlier test) is loaded. */
    static ThemeAppActivity launch(ContentFixture fixture, Intent intent) throws Exception {
        // Statics outlive a Robolectric test: AndroidX's view-model factory keeps the first test's
        // Application, and the billing manager its purchase cache. Start as a new process would.
        for (Field field : new Field[] {ViewModelProvider.AndroidViewModelFactory.class.getDeclaredField("sInstance"),
                PurchaseManager.class.getDeclaredField("instance")}) {
            field.setAccessible(true);
            field.set(null, null);
        }
        final ThemeAppActivity activity = Robolectric.buildActivity(ThemeAppActivity.class, intent).setup().get();
        await(() -> {
            final Product product = ProductRepository.instance.findProductBySku(Product.ProductType.Theme, ContentFixture.FREE_THEME);
            return product != null && product.getDownloadPath().startsWith(fixture.server.getBaseUrl());
        });
        Screens.awaitStartupSync();
        return activity;
    }

    static ThemeDetailFragment openStore(ThemeAppActivity activity, String sku) throws InterruptedException {
        activity.getFragmentController().openStoreDetail(Product.ProductType.Theme, sku);
        return shown(activity);
    }

    /** Waits until the page on top has its buttons set from the product's state. */
    static ThemeDetailFragment shown(ThemeAppActivity activity) throws InterruptedException {
        await(() -> activity.getFragmentController().getCurrentFragment() instanceof ThemeDetailFragment
                && current(activity).getView() != null && dashboard(current(activity)).getState() != null);
        return current(activity);
    }

    static ThemeDetailFragment current(ThemeAppActivity activity) {
        return (ThemeDetailFragment) activity.getFragmentController().getCurrentFragment();
    }

    static ButtonDashboard dashboard(ThemeDetailFragment fragment) {
        return fragment.requireView().findViewById(R.id.button_dashboard);
    }

    static void click(ThemeDetailFragment fragment, int id) throws InterruptedException {
        dashboard(fragment).findViewById(id).performClick();
        settle();
    }

    /** Runs the main looper while background loads finish. */
    static void settle() throws InterruptedException {
        for (int i = 0; i < 10; i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(30);
        }
    }

    /** Runs the main looper until the condition holds, for at most five seconds. */
    static void await(BooleanSupplier condition) throws InterruptedException {
        Screens.until(condition);
        settle();
    }

    /** The store's details of a product; the stand-in builds them from JSON only. */
    static ProductDetails productDetails(String sku) throws Exception {
        final Constructor<ProductDetails> details = ProductDetails.class.getDeclaredConstructor(String.class);
        details.setAccessible(true);
        return details.newInstance("{\"productId\":\"" + sku + "\",\"oneTimePurchaseOfferDetails\":{\"priceCurrencyCode\":\"USD\",\"formattedPrice\":\"$1.00\"}}");
    }
}
