/*
 * Main activity of the theme store. It gates startup on network consent and hands navigation to a
 * lazily created FragmentController. onCreate finishes at once on China carrier builds and shows
 * the consent dialog while network use is not allowed. Otherwise it runs initializeApp, which the
 * dialog's positive button can also trigger later. initializeApp runs at most once per instance:
 * it restores the saved back stack, handles the launching intent or shows home, and registers the
 * default-theme receiver. Back, actions, intents and lifecycle events are forwarded to the
 * controller, and onDestroy releases caches, listeners and that receiver.
 */
package com.teltario.themeapp;

import android.accounts.Account;
import android.accounts.OnAccountsUpdateListener;
import android.app.ActionBar;
import android.content.BroadcastReceiver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.StrictMode;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import app.support.AccountUtils;
import app.support.AppLog;
import app.support.DeviceInfo;
import app.support.MiscPreferences;
import app.support.Refreshable;
import app.support.ThemePreferences;
import app.support.WindowInsetsHelper;

import app.catalog.Product;

import app.theme.ThemePackManager;

import common.NavigationHost;
import app.store.fragment.SafeDialogFragment;
import app.store.fragment.ThemeDialogFragment;

import app.cta.CtaDialogFragment;
import app.cta.CtaManager;

import app.database.DowngradeDialogFragment;

import app.imageloader.ImageLoader;

import app.product.data.DeviceInfoCache;

import billing.PurchaseManager;

import notification.NotificationHelper;

import com.teltario.themeapp.ui.search.SearchFragment;

import com.teltario.themeapp.downloader.Downloader;

/**
 * The main activity of Themes.
 */

public final class ThemeAppActivity extends ThemedActivity implements NavigationHost, FragmentManager.OnBackStackChangedListener, ThemeDialogFragment.DialogListener, OnAccountsUpdateListener {

    /** Debug logging switch that the older screens and analytics read. */
    public static final boolean DEBUG = BuildConfig.DEBUG;

    /**
     * Holds the orientation recorded at pause, or when an intent opened the first page, and
     * onResume compares it with the current one. While it holds 0, as after an initialization that
     * showed home, the first onResume normally passes true.
     */
    private int lastOrientation;

    /**
     * ControllerFactory builds the controller on the first getFragmentController call and passes
     * it this activity.
     */
    private final Lazy fragmentController;
    /**
     * getAndSet makes the setup in initializeApp run only once per instance, whichever of onCreate
     * or the consent dialog reaches it first.
     */
    private final AtomicBoolean initialized = new AtomicBoolean(false);
    private final BroadcastReceiver applyThemeReceiver = new ApplyDefaultThemeReceiver();

    public ThemeAppActivity() {
        final class ControllerFactory extends Lambda implements Function0 {
            ControllerFactory() {
                super(0);
            }

            @Override
            public final FragmentController invoke() {
                return new FragmentController(ThemeAppActivity.this);
            }
        }
        fragmentController = LazyKt.lazy(new ControllerFactory());
    }

    private final void refreshAccountState() {
        PurchaseManager purchaseManager = PurchaseManager.Companion.getExistingInstance();
        if (purchaseManager != null) {
            purchaseManager.clearCache();
        }
    }

    /**
     * Positive records network consent and continues startup with no saved state, so the
     * controller handles the intent or shows home. Negative closes the activity, and any other
     * button only logs.
     */
    private static final void onDialogButtonClick(ThemeAppActivity activity, DialogInterface dialog, int which) {
        Intrinsics.checkNotNullParameter(activity, "this$0");
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
                CtaManager.allowNetwork(activity);
                activity.initializeApp(null);
                break;
            case DialogInterface.BUTTON_NEGATIVE:
                activity.finish();
                break;
            default:
                AppLog.debug(AppLog.LogTag.ThemeActivity, "Undefined button is click");
                break;

        }
    }

    /**
     * The same listener instance goes both to a new consent dialog and to one the fragment manager
     * already holds, so either dialog reports to this activity.
     */
    private final DialogInterface.OnClickListener dialogClickListener = (dialog, which) -> onDialogButtonClick(this, dialog, which);

    private final void handleSearchIntent(Intent intent) {
        String keyword = null;
        if (intent != null) {
            // Only search intents with a non-empty query pass; the query is given to the current
            // fragment if it is the search page and is otherwise dropped.
            intent = Intrinsics.areEqual("android.intent.action.SEARCH", intent.getAction()) ? intent : null;
            if (intent != null) {
                String query = intent.getStringExtra("query");
                if (query != null) {
                    if (query.length() <= 0) {
                        query = null;
                    }
                    if (query != null) {
                        keyword = query;
                    }
                }
            }
        }
        if (keyword != null) {
            Object searchFragment = this.getFragmentController().getCurrentFragment();
            if (searchFragment instanceof SearchFragment) {
                ((SearchFragment) searchFragment).setSearchQuery(keyword);
            }
        }
    }

    private final void initializeApp(Bundle savedInstanceState) {
        if (!this.initialized.getAndSet(true)) {
            this.getSupportFragmentManager().addOnBackStackChangedListener(this);
            this.lastOrientation = 0;
            // Saved state takes priority over the intent: after recreation the controller rebuilds
            // its back stack, and the launching intent is not handled again.
            if (savedInstanceState != null) {
                this.getFragmentController().restoreBackStack(savedInstanceState);
            } else if (this.getFragmentController().handleIntent(this.getIntent())) {
                // When the intent opened a page, its orientation is recorded so that the next
                // onResume reports no change.
                this.lastOrientation = this.getResources().getConfiguration().orientation;
            } else {
                this.getFragmentController().showHome();
            }
            this.updateHomeButton();
            ThemePackManager.clearAll();
            Downloader.syncDownloads(this, false);
            BroadcastHelper.getInstance(this).registerReceiver(this.applyThemeReceiver, ApplyDefaultThemeReceiver.companion.createIntentFilter());
            (new NotificationHelper(this)).clearTransientNotifications();
            // RescheduleJobReceiver reads this flag to stop first-launch tracking and to drop the
            // badge notification delay to 0.
            if (!ThemePreferences.isThemeAppActivityLaunched(this)) {
                ThemePreferences.setThemeAppActivityLaunched(this);
            }
        }
    }

    private final void releaseCaches() {
        // Every fragment implementing Refreshable releases its resources first, then both the
        // memory and disk caches of the image loader are cleared.
        List<Fragment> fragments = this.getSupportFragmentManager().getFragments();
        Intrinsics.checkNotNullExpressionValue(fragments, "supportFragmentManager.fragments");
        for (Fragment fragment : fragments) {
            if (fragment instanceof Refreshable) {
                ((Refreshable) fragment).release();
            }
        }
        ImageLoader imageLoader = ImageLoader.getInstance(null);
        imageLoader.clearMemoryCache();
        imageLoader.clearDiskCache();
    }

    private final void updateHomeButton() {
        ActionBar actionBar = this.getActionBar();
        if (actionBar != null) {
            // The up arrow is shown only while the fragment back stack has entries.
            actionBar.setDisplayHomeAsUpEnabled(this.getSupportFragmentManager().getBackStackEntryCount() > 0);
        }
    }

    private final void showDefaultDialog() {
        FragmentManager manager = this.getSupportFragmentManager();
        String tag = CtaDialogFragment.TAG;
        // A consent dialog that is already present, for example one restored after recreation, is
        // reused and only given the click listener again.
        Fragment existing = manager.findFragmentByTag(tag);
        if (existing == null) {
            CtaDialogFragment dialogFragment = CtaDialogFragment.newInstance();
            // The dialog cannot be cancelled, so startup waits until one of its buttons decides
            // between continuing and finishing.
            dialogFragment.setCancelable(false);
            dialogFragment.setClickListener(this.dialogClickListener);
            FragmentManager supportFragmentManager = this.getSupportFragmentManager();
            Intrinsics.checkNotNullExpressionValue(supportFragmentManager, "supportFragmentManager");
            dialogFragment.show(supportFragmentManager, tag);
        } else if (existing instanceof CtaDialogFragment) {
            ((CtaDialogFragment) existing).setClickListener(this.dialogClickListener);
        }
    }

    private final void showDowngradeDialog() {
        // The tag check keeps a second downgrade dialog from stacking on one that is already
        // showing.
        if (this.getSupportFragmentManager().findFragmentByTag("DatabaseDowngradeDialogFragment") == null) {
            SafeDialogFragment dialogFragment = new DowngradeDialogFragment();
            FragmentManager supportFragmentManager = this.getSupportFragmentManager();
            Intrinsics.checkNotNullExpressionValue(supportFragmentManager, "supportFragmentManager");
            dialogFragment.show(supportFragmentManager, "DatabaseDowngradeDialogFragment");
        }
    }

    @Override
    public void onAction(int action) {
        // Action codes map to controller navigation; for 3 and 4 handleBack is called before the
        // theme or wallpaper store opens. Codes without a case, such as 2 and 7, do nothing.
        switch (action) {
            case 0:
                this.getFragmentController().refreshCurrent();
                break;
            case 1:
                this.getFragmentController().openMyProducts(Product.ProductType.Theme);
                break;
            case 3:
                this.getFragmentController().handleBack();
                this.getFragmentController().showThemeStore();
                break;
            case 4:
                this.getFragmentController().handleBack();
                this.getFragmentController().showWallpaperStore();
                break;
            case 5:
                this.getFragmentController().showCurrentPage();
                break;
            case 8:
                this.getFragmentController().openMyProducts(Product.ProductType.Wallpaper);
                break;
            case 6:
                this.getFragmentController().openPurchaseHistoryPage();
                break;
            case 9:
                this.getFragmentController().openSearchPage();
                break;
        }

    }

    @Override
    public void onBackStackChanged() {
        this.updateHomeButton();
    }

    @Override
    public boolean hasSingleEntry() {
        // The answer comes entirely from the controller.
        return this.getFragmentController().hasSingleEntry();
    }

    @Override
    public void onAccountsUpdated(Account[] accounts) {
        // Any change to the device accounts clears the purchase cache, if a PurchaseManager
        // exists.
        this.refreshAccountState();
    }

    @Override
    public void onBackInvoked() {
        try {
            // The controller gets the first chance at back. The superclass runs when the
            // controller reports it did not handle it, or after logging when the controller
            // throws.
            if (!this.getFragmentController().handleBack()) {
                super.onBackInvoked();
            }
        } catch (Exception ex) {
            AppLog.errorWithThrowable(AppLog.LogTag.ThemeActivity, "Fail to go back. " + ex.getMessage(), ex);
            super.onBackInvoked();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Intrinsics.checkNotNullParameter(newConfig, "newConfig");
        // System bar appearance is refreshed before the superclass sees the change; the device
        // info cache is then cleared and the current page shown again for the new configuration.
        WindowInsetsHelper.setSystemBarsAppearance(this);
        super.onConfigurationChanged(newConfig);
        DeviceInfoCache.INSTANCE.clear();
        this.getFragmentController().showCurrentPage();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        StrictMode.ThreadPolicy threadPolicy = (new StrictMode.ThreadPolicy.Builder()).permitAll().build();
        StrictMode.setThreadPolicy(threadPolicy);
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.asus_theme_chooser_activity_collection);
        // The account listener is registered on every path, including the early China-carrier
        // finish, so onDestroy always has one to unregister.
        AccountUtils.Instance.registerAccountsListener(this, this);
        if (ThemePreferences.isDatabaseDowngraded(this)) {
            this.showDowngradeDialog();
        }
        final class BackCallbackUpdater extends Lambda implements Function0 {
            BackCallbackUpdater() {
                super(0);
            }

            public final void update() {
                ThemeAppActivity.this.updateBackCallback();
            }

            @Override
            public Object invoke() {
                this.update();
                return Unit.INSTANCE;
            }
        }

        // The listener is set before initializeApp, so navigation done while the first page is
        // shown already reaches updateBackCallback.
        this.getFragmentController().setListener(new BackCallbackUpdater());
        if (DeviceInfo.isChinaCarrier()) {
            this.finish();
        } else {
            // Without network consent, startup waits for the dialog instead of initializing.
            if (!CtaManager.canUseNetwork(this)) {
                this.showDefaultDialog();
            } else {
                this.initializeApp(savedInstanceState);
            }
        }
    }

    @Override
    protected void onDestroy() {
        this.releaseCaches();
        this.getFragmentController().clearListener();
        ThemePackManager.clearAll();
        (new MiscPreferences(this)).setReminderNotificationShownTime(System.currentTimeMillis());
        BroadcastHelper broadcast = BroadcastHelper.getInstance(this);
        // The receiver is only registered once the app has been initialized.
        try {
            broadcast.unregisterReceiver(this.applyThemeReceiver);
        } catch (Throwable e) {
            // Ignored.
        }
        AccountUtils accountUtils = AccountUtils.Instance;
        accountUtils.unregisterAccountsListener(this, this);
        // On exit the purchase cache is dropped only when no Google account remains.
        if (!accountUtils.hasGoogleAccount(this)) {
            this.refreshAccountState();
        }
        // BroadcastHelper is released only after this activity's receiver has been unregistered
        // from it.
        BroadcastHelper.getInstance(this).release();
        super.onDestroy();
    }

    @Override
    public boolean onNavigateUp() {
        // Up navigation always pops one fragment entry and reports it handled, without asking the
        // controller's back handling.
        this.getSupportFragmentManager().popBackStack();
        return true;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The controller handles the new intent first, then a search query goes to the search page
        // if that page is current afterwards.
        this.getFragmentController().handleIntent(intent);
        this.handleSearchIntent(intent);
    }

    @Override
    protected void onPause() {
        UpdateBadgeJobService.Companion.logSkipClear(this);
        super.onPause();
        // Recorded after the superclass pause, for comparison in the next onResume.
        this.lastOrientation = this.getResources().getConfiguration().orientation;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Passes true when the orientation differs from the one recorded at pause or during
        // initialization.
        this.getFragmentController().onResume(this.lastOrientation != this.getResources().getConfiguration().orientation);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        Intrinsics.checkNotNullParameter(outState, "outState");
        // The controller's back stack goes into the same bundle that initializeApp later hands to
        // restoreBackStack.
        this.getFragmentController().saveBackStack(outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        UpdateBadgeJobService.Companion.logSkipClear(this);
    }

    @Override
    protected void onStop() {
        // Stopping pauses the controller, then refreshes and schedules the update-badge job before
        // the superclass stops.
        this.getFragmentController().onPause();
        UpdateBadgeJobService.Companion.refreshAndSchedule(this);
        super.onStop();
    }

    @Override
    public void onTrimMemory(int level) {
        // Only levels strictly above 20 release caches: level 20 does not and level 40 does, and
        // every level still reaches the superclass.
        if (level > 20) {
            this.releaseCaches();
        }
        super.onTrimMemory(level);
    }

    public final FragmentController getFragmentController() {
        // The first call creates the controller through the lazy holder, and later calls return
        // that same instance.
        return (FragmentController) this.fragmentController.getValue();
    }

    @Override
    public void onDialogDismissed() {
    }
}
