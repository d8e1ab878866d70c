/*
 * Shows the detail page for one theme or wallpaper, opened either by package name for a theme
 * already on the device or by sku for a catalog product; the static start helpers pack these into
 * intent extras. onCreate reads the extras, binds local package data through loadPackageInfo,
 * builds the views and then matches the catalog product in loadTheme, all writing into the one
 * shared themeInfo object. refreshLayout then either shows the offline screen or binds the
 * dashboard, starts a background detail load and posts a UI update. The fromPackageName flag, set
 * only when a package name was given, switches between local behaviour (finish on missing
 * permission, no tags, never offline) and store behaviour. Receivers are registered in onStart and
 * removed in onStop, and onResume reloads package data and refreshes the layout on every return to
 * the foreground.
 */
package com.teltario.themeapp;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import analytics.tracking.EventTracker;
import app.catalog.Product;
import app.download.DownloadInfo;
import app.imageloader.ImageLoader;
import app.product.data.ProductRepository;
import app.product.data.RemoteThemeData;
import app.store.fragment.InstallErrorDialog;
import app.store.fragment.SafeDialogFragment;
import app.store.fragment.ThemeDialogFragment;
import app.support.ApkUtils;
import app.support.AppLog;
import app.support.FileUtils;
import app.support.ThemeIntents;
import app.system.SystemTheme;
import app.theme.ThemeInstaller;
import app.theme.ThemePack;
import app.theme.ThemePackManager;
import app.wallpaper.dialog.ApplyThemeDialogFragment;
import permission.PermissionManager;

import com.teltario.themeapp.downloader.ContentDownloader;
import com.teltario.themeapp.ui.detailpage.ButtonDashboard;
import com.teltario.themeapp.ui.detailpage.ProductDashboard;
import com.teltario.themeapp.ui.detailpage.gallery.PhoneFrameGallery;
import com.teltario.themeapp.util.ThemeUtils;
import com.teltario.themeapp.util.menu.ShareActionToolbarActivity;

import java.io.Serializable;
import java.util.Collection;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Detail page of a theme or wallpaper product.
 */
public class ProductDetailPageActivity extends ShareActionToolbarActivity implements ThemeDialogFragment.DialogListener {

    final AtomicBoolean loadingFlag = new AtomicBoolean(false);
    /**
     * Created eagerly so the null checks below pass from the start; loadPackageInfo and loadTheme
     * fill this object in place instead of replacing it.
     */
    ThemeProduct themeInfo = new ThemeProduct();
    ImageLoader memoryManager;
    PhoneFrameGallery previewGallery;
    /**
     * Stays -1 until onPause stores the gallery's current position here.
     */
    int savedGalleryPosition = -1;
    ProductDashboard productDashboard;
    ButtonDashboard buttonDashboard;
    View mixThemeTutorial;
    /**
     * True only when onCreate received a non-empty package name extra; it selects the local-theme
     * behaviour in loadPackageInfo, refreshLayout, bindDashboard, downloadTheme and the screen
     * name logged in onResume.
     */
    boolean fromPackageName = false;
    private View offlineLayout;
    private View normalLayout;
    int mMinHeight = -1;
    /**
     * Built lazily by showMixedThemeDialog and reused on later calls.
     */
    private SafeDialogFragment mixedThemeDialog;
    /**
     * Each receiver is created once per activity, so the same instance registered in onStart is
     * the one unregistered in onStop.
     */
    private final BroadcastReceiver packageReceiver = new PackageChangeReceiver(this);
    private final BroadcastReceiver contentReceiver = new ContentChangeReceiver(this);

    /**
     * Relies on the purchase manager created in onCreate through getInstance; isAppStartUp is only
     * passed through to the listener, and the permission result path calls this with false.
     */
    final void checkPurchase(final boolean isAppStartUp) {
        ThemePurchaseManager purchaseManager = ThemePurchaseManager
                .getExistingInstance();
        purchaseManager.queryPurchases(new PurchaseCheckListener(this, isAppStartUp));
    }

    /**
     * Without storage permission nothing is read: a page opened by package name cannot show
     * anything, so it toasts and finishes, while a store page just returns with themeInfo
     * unchanged. Called from onCreate, loadTheme and every onResume, so local data is re-read each
     * time the page comes back.
     */
    final void loadPackageInfo(final String packageName) {
        if (!PermissionManager.getInstance(this).hasPermission()) {
            // No file permission
            if (fromPackageName) {
                Toast.makeText(this, R.string.asus_permission_description_storage,
                        Toast.LENGTH_LONG).show();
                this.finish();
            }
            return;
        }
        ThemePack info = null;
        PackageInfo pkgInfo = null;
        // The logs below label 0 as an apk themepack, 1 as a zip themepack and 2 as a third party
        // apk themepack; type 3 only queries the pack, and any other value leaves both results
        // null.
        final int pkgType = ThemeProduct.getThemeType(this, packageName);
        Context context = getApplicationContext();
        switch (pkgType) {
            case 0:
                AppLog.debug(AppLog.LogTag.DetailPage, "Open " + packageName + ": apk themepack");
                info = ThemePackManager.queryPack(context, packageName);
                try {
                    // Flags 0 request only the basic package fields; a NameNotFoundException
                    // leaves pkgInfo null.
                    pkgInfo = this.getPackageManager().getPackageInfo(packageName,
                            0);
                } catch (PackageManager.NameNotFoundException e) {
                    // Package is not installed, package info stays null
                }
                break;
            case 1:
                AppLog.debug(AppLog.LogTag.DetailPage, "Open " + packageName + ": zip themepack");
                info = ThemePackManager.queryPack(context, packageName);
                // The zip variant has no installed package, so its package info is read from the
                // theme file on storage.
                pkgInfo = ApkUtils.getArchiveInfo(context,
                        FileUtils.INSTANCE.getExistingThemeFile(context, packageName));
                break;
            case 2:
                AppLog.debug(AppLog.LogTag.DetailPage, "Open " + packageName + ": third party apk themepack");
                info = ThemePackManager.queryPack(context, packageName);
                try {
                    pkgInfo = this.getPackageManager().getPackageInfo(packageName,
                            0);
                } catch (PackageManager.NameNotFoundException e) {
                    // Package is not installed, package info stays null
                }
                break;
            case 3:
                info = ThemePackManager.queryPack(context, packageName);
                break;
            default:
                break;
        }

        // Both setters run on every path, including with null, so a reload after the package has
        // gone hands null to themeInfo; isEmpty then decides whether the page closes.
        themeInfo.setThemeInfo(info);
        themeInfo.setPackageInfo(pkgInfo);
        if (themeInfo.isEmpty()) {
            ThemeUtils.showToast(ProductDetailPageActivity.this,
                    R.string.asus_theme_chooser_theme_not_found);
            this.finish();
        }
    }

    /**
     * Empty or null input becomes "", and newlines become <br> because Html.fromHtml collapses
     * plain line breaks; for example "a\nb" renders as two lines. Each link in the result is then
     * wrapped for the current package name.
     */
    private SpannableStringBuilder formatHtmlSpannable(String html) {
        if (TextUtils.isEmpty(html)) {
            html = "";
        }
        html = html.replace("\n", "<br>");
        CharSequence text = Html.fromHtml(html);
        SpannableStringBuilder ssb = new SpannableStringBuilder(text);
        // getSpans returns a new array, so replacing spans inside the loop does not disturb the
        // iteration.
        URLSpan[] spans = ssb.getSpans(0, text.length(), URLSpan.class);
        for (URLSpan span : spans) {
            replaceUrlSpan(ssb, span, themeInfo.getPackageName());
        }

        return ssb;
    }

    /**
     * Puts the sku and product type under the keys onCreate reads; a failing startActivity is only
     * logged, so the caller is not told the page did not open.
     */
    public static void startWithSku(Context context, String sku,
                                    Product.ProductType type) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        intent.setClass(context, ProductDetailPageActivity.class);
        bundle.putString("intent_sku", sku);
        bundle.putSerializable("intent_product_type", type);
        intent.putExtras(bundle);
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            AppLog.errorWithThrowable(AppLog.LogTag.DetailPage, e.getMessage(), e);
        }
    }

    /**
     * An errCode of -1 means no error; any other value is added as the "errorCode" extra, which
     * onCreate turns into a one-time install error dialog.
     */
    public static void startWithPackage(Context context, String packageName,
                                        Product.ProductType type, int errCode) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        intent.setClass(context, ProductDetailPageActivity.class);
        bundle.putString("intent_package_name", packageName);
        bundle.putSerializable("intent_product_type", type);
        intent.putExtras(bundle);

        if (errCode != -1) {
            intent.putExtra("errorCode", errCode);
        }

        try {
            context.startActivity(intent);
        } catch (Exception e) {
            AppLog.errorWithThrowable(AppLog.LogTag.DetailPage, e.getMessage(), e);
        }
    }

    /**
     * Copies start, end and flags so the replacement span covers exactly the same characters with
     * the same span behaviour; the original span is handed to the wrapper before being removed.
     */
    private void replaceUrlSpan(SpannableStringBuilder ssb, URLSpan urlSpan,
                                final String packageName) {
        int start = ssb.getSpanStart(urlSpan);
        int end = ssb.getSpanEnd(urlSpan);
        int flags = ssb.getSpanFlags(urlSpan);
        ssb.setSpan(new PackageUrlSpan(this, urlSpan, packageName), start, end, flags);
        ssb.removeSpan(urlSpan);
    }

    /**
     * Looks up every view from the current content view, so it must run after setContentView, as
     * onCreate and onConfigurationChanged both do. Wallpapers are previewed without the phone
     * frame; any other type, including null, gets it. It ends with refreshLayout, so each call
     * also rebinds the content.
     */
    private void initViews(Product.ProductType themeType) {
        offlineLayout = findViewById(R.id.theme_detail_page_offline_layout);
        normalLayout = findViewById(R.id.theme_detail_page_normal_layout);
        previewGallery = (PhoneFrameGallery) findViewById(R.id.theme_detail_page_preview_gallery_view);
        productDashboard = (ProductDashboard) findViewById(R.id.theme_detail_page_product_dashboard);
        buttonDashboard = (ButtonDashboard) findViewById(R.id.theme_detail_page_button_dashboard);
        mixThemeTutorial = findViewById(R.id.asus_theme_mix_theme_tutorial);
        mixThemeTutorial.setVisibility(View.GONE);

        // set gallery frame
        if (Product.ProductType.Wallpaper == themeType) {
            previewGallery.setPhoneFrame(false);
        } else {
            previewGallery.setPhoneFrame(true);
        }
        // set button listener
        Button reloadButton = (Button) findViewById(R.id.theme_detail_page_retry_button);
        Button tutorialOkButton = (Button) findViewById(R.id.asus_theme_mix_theme_tutorial_button);
        TextView tutorialTextView = (TextView) findViewById(R.id.asus_theme_mix_theme_tutorial_text);
        Toolbar mToolbar = (Toolbar) this.findViewById(R.id.theme_item_toolbar);
        reloadButton.setOnClickListener(new RetryClickListener(this));
        // In onCreate this runs before loadTheme, so a page opened by sku gets whatever package
        // name themeInfo holds at that moment.
        initToolbar(mToolbar, themeInfo == null ? null : themeInfo.getPackageName());
        tutorialOkButton.setOnClickListener(new TutorialClickListener(this));
        tutorialTextView
                .setText(Html.fromHtml(getString(R.string.asus_mix_theme_tutorial_text)));
        refreshLayout();
    }

    /**
     * Does nothing for an empty sku or a null type. Themes are found by a linear scan of the
     * repository products for an equal sku; only the first match is bound, and a miss leaves
     * themeInfo unchanged. Wallpapers are looked up directly by sku and the result, whatever it
     * is, goes to ProductLoadCallback.
     */
    private void loadTheme(String sku, Product.ProductType themeType) {
        if (TextUtils.isEmpty(sku) || themeType == null) {
            return;
        }
        switch (themeType) {
            case Theme:
                Collection<Product> items = ProductRepository.INSTANCE.getProducts(themeType);
                // A null collection is replaced by an empty list, so a repository with nothing
                // loaded simply yields no match.
                for (Product themeItem : items == null ? java.util.Collections.<Product>emptyList() : items) {
                    if (TextUtils.equals(themeItem.getSku(), sku)) {
                        themeInfo.setThemeItem(themeItem);
                        // Only when no local pack was bound yet; a page opened by package name
                        // already has it from onCreate.
                        if (themeInfo.getThemeInfo() == null) {
                            // Also bind the local package info of the matched item
                            final String pkgName = themeItem.getPackageName();
                            loadPackageInfo(pkgName);
                        }
                        refreshLayout();
                        break;
                    }
                }
                break;
            case Wallpaper:
                // Wallpapers are looked up by sku in the catalog the store has loaded. Themes are
                // matched against the local theme cache.
                new ProductLoadCallback(this).onProductLoaded(ProductRepository.INSTANCE.findProductBySku(themeType, sku));
                break;
            default:
                break;
        }

    }

    /**
     * Opens the page by package name with -1, so no error dialog is shown.
     */
    public static void start(Context context, String packageName, Product.ProductType type) {
        startWithPackage(context, packageName, type, -1);
    }

    /**
     * The theme's display name serves both as the lookup tag and as the show tag, so a second call
     * while a dialog with that name is attached does nothing; nothing is shown unless ThemeUtils
     * reports the activity alive.
     */
    final void showErrorDialog(int errorCode) {
        if (themeInfo != null) {
            FragmentManager fm = getSupportFragmentManager();
            String tag = themeInfo.getName(this);
            if (null == fm.findFragmentByTag(tag) && ThemeUtils.isActivityAlive(this)) {
                InstallErrorDialog.Companion.newInstance(tag, errorCode).show(fm, tag);
            }
        }
    }

    /**
     * Required by ThemeDialogFragment.DialogListener; dismissal needs no action on this page.
     */
    @Override
    public void onDialogDismissed() {

    }

    /**
     * Results go first to the purchase manager when one exists. For content types 0 and 2, the
     * installed-app kinds, the package is looked up again: if the lookup throws, a page opened by
     * package name closes, while a store page refreshes to show its non-installed state.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (ThemePurchaseManager.getExistingInstance().getPurchaseManager() != null) {
            ThemePurchaseManager.getExistingInstance().getPurchaseManager()
                    .handleActivityResult(requestCode, resultCode, data);
        }

        if (themeInfo != null) {
            switch (themeInfo.getContentType()) {
                case 0:
                case 2:
                    final String packageName = themeInfo.getPackageName();
                    try {
                        this.getPackageManager().getPackageInfo(packageName, 0);
                    } catch (Exception e) {
                        if (fromPackageName) {
                            finish();
                        } else {
                            refreshLayout();
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Re-inflates the layout so resources for the new configuration are used; initViews must
     * follow because the old view fields point at the discarded views.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        setContentView(R.layout.product_detail_page_activity);
        initViews(themeInfo == null ? null : themeInfo.getType());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppLog.debug(AppLog.LogTag.DetailPage, AppLog.describe(this) + " onCreate");
        // Creates the purchase manager so later getExistingInstance calls in checkPurchase and
        // onActivityResult find an instance.
        ThemePurchaseManager.getInstance(getApplication());

        // When recreated from saved state, a restored dialog tagged ThirdPartyWarningDialog is
        // dismissed and the activity is finished; the statements below still run.
        if (null != savedInstanceState) {
            Fragment fragment = getSupportFragmentManager().findFragmentByTag(
                    "ThirdPartyWarningDialog");
            if (null != fragment && fragment instanceof DialogFragment) {
                ((DialogFragment) fragment).dismiss();
            }
            finish();
        }

        this.setContentView(R.layout.product_detail_page_activity);

        // Phone-sized devices are locked to portrait.
        if (ThemeUtils.isPhoneMode(getApplicationContext())) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        final Intent intent = getIntent();
        Product.ProductType themeType = null;
        final Serializable extra = intent
                .getSerializableExtra("intent_product_type");
        // The instanceof check turns a missing or wrongly typed extra into null, which the next
        // check treats as invalid.
        if (extra instanceof Product.ProductType) {
            themeType = (Product.ProductType) extra;
        }
        final String packageName = intent
                .getStringExtra("intent_package_name");
        final String sku = intent.getStringExtra("intent_sku");

        AppLog.debug(AppLog.LogTag.DetailPage,
                AppLog.describe(this)
                        + " onCreate : "
                        + themeType
                        + "(package name : " + packageName + " | sku : " + sku
                        + ")");

        // A type plus at least one of package name or sku is needed; otherwise a toast is shown
        // and the activity is finished.
        if ((TextUtils.isEmpty(packageName) && TextUtils.isEmpty(sku))
                || (themeType == null)) {
            ThemeUtils.showToast(ProductDetailPageActivity.this,
                    R.string.asus_theme_chooser_theme_not_found);
            this.finish();
        }

        Bundle bundle = intent.getExtras();

        // Show error dialog
        if (bundle.containsKey("errorCode")) {
            // The extra is removed and the intent stored back so later getIntent calls do not see
            // it, which keeps the dialog to a single showing.
            int errorCode = intent.getIntExtra("errorCode",
                    -1);
            intent.removeExtra("errorCode");
            this.setIntent(intent);
            showErrorDialog(errorCode);
        }

        // The package name takes precedence: local data is loaded before initViews, so the first
        // refreshLayout already sees it.
        if (!TextUtils.isEmpty(packageName)) {
            fromPackageName = true;
            loadPackageInfo(packageName);
        }
        initViews(themeType);
        memoryManager = ImageLoader.getInstance(getApplication());
        // Prefer the sku of the loaded local theme
        loadTheme(themeInfo.getThemeInfo() != null ? themeInfo.getSku() : sku, themeType);
    }

    @Override
    protected void onDestroy() {
        AppLog.debug(AppLog.LogTag.DetailPage,
                AppLog.describe(this) + " is onDestroy");

        // Releases images held for this page's gallery.
        memoryManager.clearMemoryCache();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        AppLog.debug(AppLog.LogTag.DetailPage,
                AppLog.describe(this) + " is onPause");

        super.onPause();
        // Read after super.onPause, while the gallery still holds its position.
        savedGalleryPosition = previewGallery.getCurrentPosition();
    }

    /**
     * First scan: each flag becomes true only when that permission appears with a granted result.
     * Then by request code: 4 resumes a download that needed storage, provided themeInfo has a
     * download URL; 5 runs a purchase check when online, otherwise a no-network toast; 2 needs no
     * action here; other codes go to the superclass.
     */
    @SuppressLint("Override")
    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        boolean requestStorage = false;
        boolean requestAccount = false;
        for (int i = 0; i < permissions.length; i++) {
            if (TextUtils.equals(permissions[i],
                    android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    && grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                requestStorage = true;
            } else if (TextUtils.equals(permissions[i],
                    android.Manifest.permission.GET_ACCOUNTS)
                    && grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                requestAccount = true;
            }
        }
        switch (requestCode) {
            case 2:
                break;
            case 4:
                if (requestStorage) {
                    if (themeInfo != null
                            && !TextUtils.isEmpty(themeInfo.getDownloadUrl())) {
                        downloadTheme();
                        updateUi();
                    }
                }
                break;
            case 5:
                if (requestAccount) {
                    if (RemoteThemeData.isNetworkConnected(ProductDetailPageActivity.this)) {
                        checkPurchase(false);
                    } else {
                        ThemeUtils.showToast(
                                ProductDetailPageActivity.this,
                                R.string.asus_theme_chooser_no_network_warning);
                    }
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions,
                        grantResults);
                break;
        }
        // Sent for any request code, so other components in the process learn of the grant even
        // when this page did not ask for it; for example code 4 with storage granted both starts
        // the download and sends UPDATE_PAGE_ADAPTER.
        if (requestStorage) {
            Intent intent = new Intent("com.teltario.themeapp.UPDATE_PAGE_ADAPTER");
            LocalBroadcastManager.getInstance(this)
                    .sendBroadcast(intent);
        }
        if (requestAccount) {
            Intent intent = new Intent("com.teltario.themeapp.ADD_ACCOUNT_LISTENER");
            LocalBroadcastManager.getInstance(this)
                    .sendBroadcast(intent);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The screen name tells local-theme pages apart from store pages.
        EventTracker.logScreenView(
                this,
                fromPackageName ? "My Themes Detail Page"
                        : "Themes Detail Page");

        // Reload package info in case the theme package was updated or removed
        if (themeInfo != null) {
            // Re-reads local data because the package may have been installed, replaced or removed
            // while the page was paused.
            loadPackageInfo(themeInfo.getPackageName());
        }
        refreshLayout();
    }

    // register broadcast receiver in onStart, remove it in onStop.
    @Override
    public void onStart() {
        super.onStart();

        // register broadcast of package installation
        IntentFilter thirdPartyFilter = new IntentFilter();
        thirdPartyFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
        thirdPartyFilter.addAction(Intent.ACTION_PACKAGE_REPLACED);
        thirdPartyFilter.addAction(Intent.ACTION_PACKAGE_CHANGED);
        thirdPartyFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        // Package broadcasts carry a package: data URI, and a filter without a data scheme would
        // not match them.
        thirdPartyFilter.addDataScheme("package");

        registerReceiver(packageReceiver, thirdPartyFilter);

        // register broadcast of theme/wallpaper installation
        IntentFilter miyFilter = new IntentFilter();
        miyFilter.addAction("com.teltario.themeapp.CONTENT_INSTALL_SUCCEEDED");
        miyFilter.addAction("com.teltario.themeapp.CONTENT_INSTALL_FAILED");
        miyFilter.addAction("com.teltario.themeapp.CONTENT_DOWNLOAD_STATUS_CHANGED");
        miyFilter.addAction("com.teltario.themeapp.REMOVE_PACKAGE");
        miyFilter.addAction("com.teltario.themeapp.THEME_APPLIED");

        // The content actions are in-app broadcasts, so they go through LocalBroadcastManager
        // rather than the system registry.
        LocalBroadcastManager.getInstance(this)
                .registerReceiver(contentReceiver, miyFilter);
    }

    @Override
    protected void onStop() {
        AppLog.debug(AppLog.LogTag.DetailPage,
                AppLog.describe(this) + " is onStop");
        super.onStop();
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered; it is logged so onStop always reaches releaseAdapter.
        try {
            unregisterReceiver(packageReceiver);
        } catch (IllegalArgumentException e) {
            AppLog.errorWithThrowable(AppLog.LogTag.DetailPage, e.getMessage(), e);
        }
        try {
            LocalBroadcastManager.getInstance(this)
                    .unregisterReceiver(contentReceiver);
        } catch (IllegalArgumentException e) {
            AppLog.errorWithThrowable(AppLog.LogTag.DetailPage, e.getMessage(), e);
        }
        // Drops the gallery data while the page is not visible; the next onResume refreshes the
        // layout.
        releaseAdapter();
    }

    @Override
    public void onTrimMemory(int level) {
        // Only at TRIM_MEMORY_UI_HIDDEN and higher levels, when the UI is no longer shown, are the
        // image cache and gallery data dropped.
        if (level >= TRIM_MEMORY_UI_HIDDEN) {
            memoryManager.clearMemoryCache();
            releaseAdapter();
        }
        super.onTrimMemory(level);
    }

    private void releaseAdapter() {
        PhoneFrameGallery.GalleryAdapter gAdapter = previewGallery.getAdapter();
        // Skips an absent or already empty adapter; setData with nulls and 0 clears it.
        if (gAdapter != null && gAdapter.getItemCount() > 0) {
            gAdapter.setData(null, null, false, 0);
        }
    }

    /**
     * Each call registers a fresh GalleryLayoutListener on the gallery's tree observer. Store
     * pages without network show only the offline layout and start no loading; pages opened by
     * package name never show it, since their data is local.
     */
    final void refreshLayout() {
        // Observe width update
        previewGallery.getViewTreeObserver().addOnGlobalLayoutListener(
                new GalleryLayoutListener(this));

        // check network connection for store theme
        if (!(RemoteThemeData.isNetworkConnected(this)) && !fromPackageName) {
            offlineLayout.setVisibility(View.VISIBLE);
            normalLayout.setVisibility(View.GONE);
        } else {
            offlineLayout.setVisibility(View.GONE);
            normalLayout.setVisibility(View.VISIBLE);
            loadDetailsInBackground();
            bindDashboard();
            updateUi();
        }
    }

    private void loadDetailsInBackground() {
        // THREAD_POOL_EXECUTOR runs the load in parallel instead of queueing it behind other tasks
        // on AsyncTask's serial default executor.
        new DetailLoadTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Content types map to a warning prefix: -1 gives none; 2 gives the third-party warning, plus
     * the mix-theme note where mixing is supported; 3 gives the DIY note; any other type except 1
     * gives the apk note unless it is the default theme package or mixing is unsupported; 1 gives
     * the partial-support note only when some parts are unsupported.
     */
    private void bindDashboard() {
        if (themeInfo != null) {
            productDashboard.setName(themeInfo.getName(this));
            productDashboard.setVersion(themeInfo.getVersionName());
            productDashboard.setAuthor(themeInfo.getAuthor());
            productDashboard.setSize(themeInfo.getSize(this));
            final int contentType = themeInfo.getContentType();
            String tutorialMessage = "";
            if (contentType != -1) {
                if (contentType == 2) {
                    tutorialMessage = getString(R.string.asus_theme_third_party_theme_discription_warning)
                            + "<br><br>";
                    if (ThemeUtils.isMixThemeSupported()) {
                        tutorialMessage = tutorialMessage
                                + getString(R.string.asus_mix_theme_not_support_unofficial)
                                + "<br><br>";
                    }
                } else if (contentType == 3) {
                    tutorialMessage = getString(R.string.asus_mix_theme_not_support_diy)
                            + "<br><br>";
                } else if (contentType != 1
                        && !TextUtils.equals(themeInfo.getPackageName(),
                        "com.teltario.res.defaulttheme")
                        && ThemeUtils.isMixThemeSupported()) {
                    tutorialMessage = getString(R.string.asus_mix_theme_not_support_apk)
                            + "<br><br>";
                } else if (contentType == 1
                        && themeInfo.getUnsupportedParts().size() > 0) {
                    tutorialMessage = getString(R.string.asus_mix_theme_partial_support)
                            + "<br><br>";
                }
            }

            String descriptionStr = "";
            if (!TextUtils.isEmpty(tutorialMessage)) {
                // The warning is shown in red ahead of the description; for example type 3 with
                // description "Blue" yields "<font color=#e72c2d>note<br><br></font>Blue" before
                // HTML parsing.
                descriptionStr = "<font color=#e72c2d>" + tutorialMessage
                        + "</font>";
            }
            descriptionStr += themeInfo.getDescription(this);

            SpannableStringBuilder description = formatHtmlSpannable(descriptionStr);

            productDashboard.setDescription(description);
            String author = themeInfo.getDeveloperName();
            String authorInfo = themeInfo.getDeveloperInfo();
            // Author and info are joined with <br> when both exist; only one gives that one alone;
            // neither gives an empty entry, since formatHtmlSpannable maps null to "".
            if (!TextUtils.isEmpty(author)) {
                if (TextUtils.isEmpty(authorInfo)) {
                    authorInfo = author;
                } else {
                    authorInfo = author + "<br>" + authorInfo;
                }
            }
            productDashboard.setAuthorInfo(formatHtmlSpannable(authorInfo));
            if (fromPackageName) {
                // Local pages show no type, subtitle or summary tags.
                productDashboard.setTags(null, null, null);
            } else {
                productDashboard.setTags(themeInfo.getType(), themeInfo.getSubtitle(), themeInfo.getSummary());
            }
        } else {
            productDashboard.removeAllViews();
        }
    }

    final void updateUi() {
        // Posted with runOnUiThread so callers off the UI thread can request it; on the UI thread
        // it runs at once.
        runOnUiThread(new UiUpdateRunnable(this));
    }

    /**
     * For content type 0 the package is really looked up and appInfo filled; every other type
     * counts as installed without a lookup. hasOtaFlag needs the FLAG_INSTALLED bit in that filled
     * appInfo, so for other types the fresh appInfo with flags 0 gives false.
     */
    final void bindButtons() {
        if (themeInfo != null) {
            ApplicationInfo appInfo = new ApplicationInfo();
            final int contentType = themeInfo.getContentType();
            final boolean isInstalled = contentType != 0
                                        || ThemeUtils.loadApplicationInfo(this, themeInfo.getPackageName(), appInfo);
            final boolean hasOtaFlag = isInstalled && (0 != (appInfo.flags & ApplicationInfo.FLAG_INSTALLED));

            // Apply-all is offered only for content type 1 products that are not wallpapers.
            final boolean applyAllButtonVisibility = (1 == contentType)
                    && (Product.ProductType.Wallpaper != themeInfo.getType());

            // The last argument is true for any package that SystemTheme does not report as a
            // system theme.
            buttonDashboard.bindState(themeInfo.getPurchaseState(),
                    themeInfo.getPriceText(), themeInfo.getDownloadUrl(),
                    isInstalled,
                    applyAllButtonVisibility,
                    !SystemTheme.isSystemTheme(themeInfo.getPackageName()));

            buttonDashboard.setApplyAllOnClickListener(new ApplyAllClickListener(this));

            buttonDashboard.setPurchaseOnClickListener(new PurchaseClickListener(this));
            buttonDashboard.setDownloadOnClickListener(new DownloadClickListener(this));

            // Mixed theme button
            buttonDashboard
                    .setMixedThemeOnClickListener(new MixedThemeClickListener(this));

            buttonDashboard.setDownloadCancelOnClickListener(new DownloadCancelClickListener(this));

            buttonDashboard
                    .setDeleteOnClickListener(new DeleteClickListener(this, hasOtaFlag));

            buttonDashboard
                    .setDownloadProgressBarListener(new ProgressFinishedListener(
                            this));
        }
    }

    /**
     * Offline gives a toast only. Online, a product without a download URL opens its store page,
     * while one with a URL is converted to DownloadInfo and handed to ContentDownloader together
     * with fromPackageName.
     */
    final void downloadTheme() {
        if (!(RemoteThemeData.isNetworkConnected(this))) {
            ThemeUtils.showToast(ProductDetailPageActivity.this,
                    R.string.asus_theme_chooser_no_network_warning);
        } else if (themeInfo != null) {
            EventTracker.INSTANCE.logDownload(themeInfo.getPackageName());

            if (TextUtils.isEmpty(themeInfo.getDownloadUrl())) {
                ThemeIntents.INSTANCE.openStorePage(this, themeInfo.getPackageName());

            } else {
                DownloadInfo downloadTheme = themeInfo.toDownloadInfo();
                ContentDownloader.getInstance().startDownload(downloadTheme, fromPackageName);
            }
        }
    }

    final void showMixedThemeDialog() {
        // Built once with the items ThemeInstaller loads for this package, then reused on later
        // calls.
        if (mixedThemeDialog == null && themeInfo != null) {
            mixedThemeDialog = ApplyThemeDialogFragment.Companion
                    .newInstance(themeInfo.getPackageName(), themeInfo.getName(this),
                            new ThemeInstaller(this).loadItems(themeInfo.getPackageName()));
        }
        // isAdded prevents showing the same fragment twice, and the alive check keeps it from
        // being shown on a finishing activity.
        if (mixedThemeDialog != null && !mixedThemeDialog.isAdded()) {
            if (ThemeUtils.isActivityAlive(this)) {
                mixedThemeDialog.show(this.getSupportFragmentManager(),
                        "MixedThemeDialogFragment");
            }
        }
    }
}
