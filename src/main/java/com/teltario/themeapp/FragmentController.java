/*
 * Tracks the store screen's own back stack of page descriptions and swaps the matching fragment
 * into one container as the user moves between pages. Each public open method builds a PageStatus
 * and shows its fragment through showFragment, then records it with pushPage. handleBack and
 * onResume rebuild whatever is on top through showCurrentPage. The resumed flag and afterResume
 * work as a pair: while paused, no transaction is committed, and the wanted action is stored so
 * that onResume can replay it. The stack survives recreation by being parcelled through
 * saveBackStack and restoreBackStack, and handleIntent turns launch extras and theme links into
 * these same navigation calls.
 */
package com.teltario.themeapp;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import analytics.tracking.EventTracker;
import app.catalog.Product.ProductType;
import com.teltario.themeapp.ui.detailpage.ThemeDetailFragment;
import com.teltario.themeapp.ui.search.SearchFragment;
import app.listing.ProductListHostFragment;
import notification.NotificationHelper;
import notification.PersistedNotification;
import app.product.ProductListFragment;
import app.purchase.PurchaseHistoryFragment;
import app.store.fragment.ThemeAppFragment;
import app.support.AppLog;
import app.support.ThemeIntents;
import app.theme.ThemePacks;

import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Set;

import kotlin.NoWhenBranchMatchedException;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class FragmentController {
    public static final Companion Companion = new Companion(null);
    private final FragmentManager fragmentManager;
    /**
     * Ordered oldest first. The last element is the page on screen. Every add and remove goes
     * through pushPage, popPage or a clear.
     */
    private final LinkedList<PageStatus> backStack;
    private final androidx.fragment.app.FragmentActivity context;
    /**
     * Invoked after each push and pop so an observer can refresh, for example toolbar state that
     * depends on hasSingleEntry or the current page.
     */
    private Function0 listener;
    /**
     * Starts true. It is cleared by onPause and set again by onResume. While it is false,
     * showFragment and showCurrentPage commit nothing and only set afterResume.
     */
    private boolean resumed;
    /**
     * Records the deferred action that onResume must replay: nothing, the top page, or the store
     * with a chosen tab.
     */
    private StoreState afterResume;

    /**
     * The int code of each constant is what PageStatus writes to a Parcel, so a code must not
     * change once saved state may hold it.
     */
    private enum PageType {
        UNKNOWN(-1),
        THEME_APP(1),
        PURCHASE_HISTORY(2),
        MY_THEME(4),
        MY_WALLPAPER(6),
        CATEGORY_PRODUCT_LIST(7),
        PREFECTURE_PRODUCT_LIST(8),
        TAG_PRODUCT_LIST(9),
        STORE_DETAIL_PAGE(10),
        ME_DETAIL_PAGE(11),
        SEARCH_PAGE(12);
        private final int code;

        PageType(int i) {
            code = i;
        }

        public final int getCode() {
            return code;
        }

        public static final class Companion {
            public Companion(DefaultConstructorMarker marker) {
                this();
            }

            private Companion() {
            }

            /**
             * Linear scan over all constants. A code that matches none, such as 3, yields UNKNOWN
             * instead of throwing, and showCurrentPage then shows nothing for that entry.
             */
            public final PageType fromCode(int code) {
                PageType[] values = PageType.values();
                int length = values.length;
                for (int index = 0; index < length; ++index) {
                    PageType type = values[index];
                    if (type.getCode() == code) {
                        return type;
                    }
                }

                return PageType.UNKNOWN;
            }
        }

        public static final Companion Companion = new Companion(null);
    }

    /**
     * One back stack entry, holding enough to rebuild its fragment in showCurrentPage. Only
     * arguments is mutable, because showFragment fills it in after the first show.
     */
    private static final class PageStatus implements Parcelable {
        private final PageType page;
        private final ProductType product;
        /**
         * For store detail and all product list pages this holds the id. For the ME detail page it
         * holds the package name.
         */
        private final String idOrPackage;
        private final String prefectureOrTag;
        private final int errorCode;
        /**
         * Starts null. After the first showFragment it holds the fragment's argument Bundle, and
         * every rebuild of this entry reuses it.
         */
        private Bundle arguments;
        public static final Creator CREATOR = new Creator(null);

        public PageStatus(PageType page, ProductType product, String idOrPackage, String prefectureOrTag, int errorCode, Bundle arguments) {
            Intrinsics.checkNotNullParameter(page, "page");
            this.page = page;
            this.product = product;
            this.idOrPackage = idOrPackage;
            this.prefectureOrTag = prefectureOrTag;
            this.errorCode = errorCode;
            this.arguments = arguments;
        }

        /**
         * Each set mask bit replaces one argument with its default: 2 product, 4 idOrPackage, 8
         * prefectureOrTag, 16 errorCode (0), 32 arguments. Example: 62 = 2+4+8+16+32 keeps only
         * page, and 56 = 8+16+32 keeps product and idOrPackage.
         */
        public PageStatus(PageType page, ProductType product, String idOrPackage, String prefectureOrTag, int errorCode, Bundle arguments, int mask, DefaultConstructorMarker marker) {
            this(page,
                    (mask & 2) != 0 ? null : product,
                    (mask & 4) != 0 ? null : idOrPackage,
                    (mask & 8) != 0 ? null : prefectureOrTag,
                    (mask & 16) != 0 ? 0 : errorCode,
                    (mask & 32) != 0 ? null : arguments);
        }

        public final String getIdOrPackage() {
            return idOrPackage;
        }

        public final String getPrefectureOrTag() {
            return prefectureOrTag;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public final PageType getPage() {
            return page;
        }

        public final ProductType getProduct() {
            return product;
        }

        public final Bundle getArguments() {
            return arguments;
        }

        public final void setArguments(Bundle arguments) {
            this.arguments = arguments;
        }

        @Override
        public String toString() {
            return "PageStatus(" + this.page + "|" + this.product + "|" + this.idOrPackage + "|" + this.prefectureOrTag + "|" + this.errorCode + "|" + this.arguments + ")";
        }

        /**
         * The write order must match the read order in the Parcel constructor below: page code,
         * product, idOrPackage, prefectureOrTag, errorCode, then arguments.
         */
        @Override
        public void writeToParcel(Parcel parcel, int flags) {
            Intrinsics.checkNotNullParameter(parcel, "parcel");
            parcel.writeInt(this.page.getCode());
            parcel.writeSerializable(this.product);
            parcel.writeString(this.idOrPackage);
            parcel.writeString(this.prefectureOrTag);
            parcel.writeInt(this.errorCode);
            parcel.writeBundle(this.arguments);
        }

        public final int getErrorCode() {
            return errorCode;
        }

        public static final class Creator implements android.os.Parcelable.Creator {
            private Creator() {}

            @Override
            public PageStatus createFromParcel(Parcel parcel) {
                Intrinsics.checkNotNullParameter(parcel, "parcel");
                return new PageStatus(parcel);
            }

            @Override
            public PageStatus[] newArray(int size) {
                return new PageStatus[size];
            }

            public Creator(DefaultConstructorMarker defs) {
                this();
            }
        }

        /**
         * Reads the fields back in the order writeToParcel wrote them. An unknown page code
         * becomes UNKNOWN through fromCode.
         */
        public PageStatus(Parcel parcel) {
            this(PageType.Companion.fromCode(parcel.readInt()),
                    (ProductType) parcel.readSerializable(ProductType.class.getClassLoader(), ProductType.class),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readInt(),
                    parcel.readBundle(PageStatus.class.getClassLoader()));
        }
    }

    /**
     * NONE means nothing to replay, DEFAULT means showCurrentPage, and the two store values mean
     * showThemeStore or showWallpaperStore with their tab.
     */
    private enum StoreState {
        NONE,
        DEFAULT,
        THEME_STORE,
        WALLPAPER_STORE
    }

    // Pages that may be dropped from the back stack once it holds more than 128 entries.
    private static final Set removablePages;

    static {
        HashSet set = new HashSet();
        set.add(PageType.STORE_DETAIL_PAGE);
        set.add(PageType.ME_DETAIL_PAGE);
        set.add(PageType.CATEGORY_PRODUCT_LIST);
        set.add(PageType.PREFECTURE_PRODUCT_LIST);
        set.add(PageType.TAG_PRODUCT_LIST);
        removablePages = set;
    }

    /**
     * resumed starts true, so navigation requested before the first onPause is committed at once.
     */
    public FragmentController(androidx.fragment.app.FragmentActivity activity) {
        Intrinsics.checkNotNullParameter(activity, "activity");
        context = activity;
        FragmentManager supportFragmentManager = activity.getSupportFragmentManager();
        Intrinsics.checkNotNullExpressionValue(supportFragmentManager, "activity.supportFragmentManager");
        fragmentManager = supportFragmentManager;
        backStack = new LinkedList();
        resumed = true;
        afterResume = StoreState.NONE;
    }

    /**
     * Mask 40 (8+32) nulls prefectureOrTag and arguments but keeps errorCode, because a rebuilt ME
     * detail page passes it on to the fragment again.
     */
    private void pushMeDetail(ProductType product, String packageName, int errorCode) {
        PageStatus it = new PageStatus(PageType.ME_DETAIL_PAGE,
                product,
                packageName,
                null,
                errorCode,
                null,
                40,
                null);
        // The package name goes in openDetailFragment's third position, the same position
        // showCurrentPage uses when it rebuilds this entry.
        if (openDetailFragment(product, null, packageName, errorCode, ThemeDetailFragment.ProductSource.Me, it)) {
            pushPage(it);
        }
    }

    /**
     * Returns null on an empty stack without notifying the listener. Otherwise it drops the top
     * entry and notifies the listener, but it does not change the fragment on screen.
     */
    private PageStatus popPage() {
        PageStatus it;
        if (backStack.isEmpty()) {
            it = null;
        } else {
            it = backStack.removeLast();
            AppLog.debug(AppLog.LogTag.StoreFragment, "Back stack size = " + backStack.size()
                    + ", remove " + it);
            Function0 listener = this.listener;
            if (listener != null) {
                listener.invoke();
            }
        }
        return it;
    }

    /**
     * Never returns null. An empty stack yields a placeholder UNKNOWN entry (mask 62) that
     * showCurrentPage ignores.
     */
    private PageStatus peekTop() {
        PageStatus it = backStack.isEmpty() ? null : backStack.getLast();
        if (it == null) {
            it = new PageStatus(PageType.UNKNOWN, null, null, null, 0, null, 62, null);
        }
        return it;
    }

    /**
     * Trimming happens only when the stack already holds more than 128 entries and the new page is
     * itself removable. The scan starts from the oldest entry. Example: with 129 entries, pushing
     * a TAG_PRODUCT_LIST removes the earliest removable entry, leaving 128, then appends to reach
     * 129 again. If no removable entry exists, nothing is removed and the stack grows.
     */
    private void pushPage(PageStatus page) {
        if (backStack.size() > 128 && removablePages.contains(page.getPage())) {
            Iterator<PageStatus> iterator = backStack.iterator();
            Intrinsics.checkNotNullExpressionValue(iterator, "backStack.iterator()");
            while (iterator.hasNext()) {
                if (removablePages.contains(iterator.next().getPage())) {
                    iterator.remove();
                    AppLog.debug(AppLog.LogTag.StoreFragment,
                            "Back stack size = " + backStack.size()
                                    + ", remove " + page + " since stack is over 128");
                    break;
                }
            }
        }
        // Appended as the new top. Callers show the fragment before pushing, so the top entry and
        // the container already agree.
        backStack.add(page);
        AppLog.debug(AppLog.LogTag.StoreFragment, "Back stack size = " + backStack.size()
                + ", add " + page);
        Function0 listener = this.listener;
        if (listener != null) {
            listener.invoke();
        }
    }

    /**
     * Only a ThemeDetailFragment already on screen hands its Bundle to newInstance; any other
     * fragment passes null. The Store path reads the string in the second position and the Me path
     * the one in the third; showCurrentPage keeps those positions.
     */
    private boolean openDetailFragment(ProductType product, String packageName, String id, int errorCode, ThemeDetailFragment.ProductSource productSource, PageStatus page) {
        Fragment currentFragment = getCurrentFragment();
        // Only an existing detail fragment passes its arguments Bundle on to the new one; any other
        // current fragment passes null.
        if (!(currentFragment instanceof ThemeDetailFragment)) currentFragment = null;
        boolean result = false;
        Bundle bundle = null;
        if (currentFragment != null) {
            bundle = currentFragment.getArguments();
        }
        // With no source nothing is shown, and the callers then skip pushPage.
        if (productSource == null) {
            return false;
        }

        // Only the Me branch passes errorCode, so the -1 that store callers supply is never used.
        switch (productSource) {
            case Store:
                showFragment(ThemeDetailFragment.Companion.newInstance(packageName, id, product, productSource, bundle), page);
                result = true;
                break;
            case Me:
                showFragment(ThemeDetailFragment.Companion.newInstance(packageName, id, product, productSource, errorCode, bundle), page);
                result = true;
                break;
            default:
                result = false;
        }
        return result;
    }

    /**
     * Does not reuse any current Bundle. Restoring its arguments relies entirely on the page's
     * stored Bundle inside showFragment.
     */
    private void openMyProductList(ProductType product, PageStatus page) {

        showFragment(ProductListFragment.Companion.newInstance(product), page);

    }

    private void showFragment(Fragment fragment, PageStatus page) {
        // The Bundle is captured or reapplied before the resumed check. A fragment rebuilt later
        // from this PageStatus by showCurrentPage is therefore handed the same Bundle through
        // setArguments().
        Bundle bundle = page.getArguments();
        if (bundle == null) {
            page.setArguments(fragment.getArguments());
        } else {
            fragment.setArguments(bundle);
        }

        // The transaction is committed only while resumed. commitAllowingStateLoss lets it run
        // even if state was already saved.
        if (resumed) {
            afterResume = StoreState.NONE;
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            int transition;
            // Detail and store fragments get transition 4097; every other fragment gets 0, which
            // is no animation.
            if (fragment instanceof ThemeDetailFragment || fragment instanceof ThemeAppFragment) {
                transition = 4097;
            } else {
                transition = 0;
            }
            // replace removes whatever fragment was in the container, so getCurrentFragment
            // returns this fragment once the transaction has run.
            fragmentTransaction
                    .setTransition(transition)
                    .replace(R.id.all_theme_activity_layout, fragment)
                    .commitAllowingStateLoss();
        } else {
            // The fragment built here is dropped. onResume calls showCurrentPage, which builds a
            // fresh one from the top entry and its stored Bundle.
            afterResume = StoreState.DEFAULT;
        }
    }

    // state: 1 = prefecture list, 2 = category list, 3 = tag list.
    private boolean openProductList(ProductType product, String categoryId, String prefecture, int state, PageStatus page) {
        // An existing list host hands its Bundle to the new list, the same way openDetailFragment
        // reuses a detail page's Bundle.
        Fragment currentFragment = this.getCurrentFragment();
        if (!(currentFragment instanceof ProductListHostFragment)) {
            currentFragment = null;
        }

        ProductListHostFragment productListHostFragment = (ProductListHostFragment) currentFragment;

        Bundle opendBundle = null;
        if (productListHostFragment != null) {
            opendBundle = productListHostFragment.getArguments();
        }

        // categoryId is the id for all three kinds. The prefecture argument is read only by the
        // tag case, where callers pass the tag name.
        switch (state) {
            case 2: {
                showFragment(ProductListHostFragment.factory.createCategory(product, categoryId, opendBundle), page);
                break;
            }
            case 1: {
                showFragment(ProductListHostFragment.factory.createPrefecture(product, categoryId, opendBundle), page);
                break;
            }
            case 3: {
                showFragment(ProductListHostFragment.factory.createTag(product, categoryId, prefecture, opendBundle), page);
                break;
            }
            // Any other state shows nothing and returns false, so the caller pushes nothing.
            default: {
                return false;
            }
        }
        return true;
    }

    private void openThemeApp(PageStatus page) {
        showFragment(new ThemeAppFragment(), page);
    }

    private void openPurchaseHistory(PageStatus page) {
        showFragment(new PurchaseHistoryFragment(), page);
    }

    private void openSearch(PageStatus page) {
        showFragment(new SearchFragment(), page);
    }

    /**
     * When the store is already on screen, the existing stack is kept. Otherwise the stack is
     * reset to a single THEME_APP entry without showing it, so that going back from the page
     * opened next lands on the store.
     */
    private void resetToHome() {
        if (!isOnThemeStore()) {
            backStack.clear();
            pushPage(new PageStatus(PageType.THEME_APP, null, null, null, 0, null, 62, null));
        }
    }
    /**
     * errorCode -1 is the value used when a detail page is opened without one, as opposed to the
     * value an intent may carry.
     */
    public final void openMeDetail(ProductType productType, String packageName) {
        Intrinsics.checkNotNullParameter(productType, "productType");
        pushMeDetail(productType, packageName, -1);
    }

    public final void openStoreDetail(ProductType productType, String id) {
        Intrinsics.checkNotNullParameter(productType, "productType");
        // Mask 56 keeps productType and id and defaults prefectureOrTag, errorCode and arguments.
        PageStatus it = new PageStatus(PageType.STORE_DETAIL_PAGE,
                productType,
                id,
                null,
                0,
                null,
                56,
                null);
        if (openDetailFragment(productType, id, null, -1, ThemeDetailFragment.ProductSource.Store, it)) {
            pushPage(it);
        }
    }

    /**
     * Theme maps to MY_THEME and Wallpaper to MY_WALLPAPER; any other product type throws. Unlike
     * the detail and list pages, the entry is pushed whether or not the fragment was committed.
     */
    public final void openMyProducts(ProductType productType) {
        PageStatus it;
        Intrinsics.checkNotNullParameter(productType, "productType");
        switch (productType) {
            case Theme: {
                it = new PageStatus(PageType.MY_THEME, null, null, null, 0, null, 62, null);
                break;
            }
            case Wallpaper: {
                it = new PageStatus(PageType.MY_WALLPAPER, null, null, null, 0, null, 62, null);
                break;
            }
            default: {
                throw new NoWhenBranchMatchedException();
            }
        }
        openMyProductList(productType, it);
        pushPage(it);
    }

    /**
     * When the store is not on screen, showHome replaces it and resets the stack to the home
     * entry. Running pending transactions makes the new ThemeAppFragment findable at once so its
     * tab can be set in the same call.
     */
    public final void showThemeStore() {
        if (resumed) {
            Fragment currentFragment = getCurrentFragment();
            if (!(currentFragment instanceof ThemeAppFragment)) {
                showHome();

                // The current fragment is looked up again only when executePendingTransactions() returns true. Otherwise
                // the tab call below is skipped on this pass.
                if (fragmentManager.executePendingTransactions()) {
                    currentFragment = getCurrentFragment();
                }
            }

            if (currentFragment instanceof ThemeAppFragment) {
                ((ThemeAppFragment) currentFragment).setTabsToBanner();
            }
        } else {
            // While paused nothing is shown. onResume(false) replays this call once resumed is
            // true again.
            afterResume = StoreState.THEME_STORE;
        }
    }

    /**
     * Same flow as showThemeStore, but it selects the wallpaper tab and defers with
     * WALLPAPER_STORE.
     */
    public final void showWallpaperStore() {
        if (resumed) {
            Fragment currentFragment = getCurrentFragment();
            if (!(currentFragment instanceof ThemeAppFragment)) {
                showHome();
                if (fragmentManager.executePendingTransactions()) {
                    currentFragment = getCurrentFragment();
                }
            }

            if (currentFragment instanceof ThemeAppFragment) {
                ((ThemeAppFragment) currentFragment).setTabsToWallpaper();
            }
        } else {
            afterResume = StoreState.WALLPAPER_STORE;
        }
    }

    /**
     * Mask 56 keeps productType and id. State 1 selects the prefecture list in openProductList.
     */
    public final void openPrefectureList(ProductType productType, String id) {
        Intrinsics.checkNotNullParameter(productType, "productType");
        Intrinsics.checkNotNullParameter(id, "id");
        PageStatus it = new PageStatus(PageType.PREFECTURE_PRODUCT_LIST,
                productType,
                id,
                null,
                0,
                null,
                56,
                null
        );
        if (openProductList(productType, id, null, 1, it)) {
            pushPage(it);
        }
    }

    /**
     * Mask 62 keeps only the page type, because this page needs no parameters to rebuild.
     */
    public final void openPurchaseHistoryPage() {
        PageStatus it = new PageStatus(PageType.PURCHASE_HISTORY,
                null,
                null,
                null,
                0,
                null,
                62,
                null
        );
        openPurchaseHistory(it);
        pushPage(it);
    }

    /**
     * Like the purchase history page, this entry keeps only its page type.
     */
    public final void openSearchPage() {
        PageStatus it = new PageStatus(PageType.SEARCH_PAGE,
                null,
                null,
                null,
                0,
                null,
                62,
                null
        );
        openSearch(it);
        pushPage(it);
    }

    /**
     * Mask 48 (16+32) keeps tagName in prefectureOrTag so that showCurrentPage can rebuild the tag
     * list. State 3 selects the tag list.
     */
    public final void openTagProductList(ProductType productType, String id, String tagName) {
        Intrinsics.checkNotNullParameter(productType, "productType");
        Intrinsics.checkNotNullParameter(id, "id");
        PageStatus it = new PageStatus(PageType.TAG_PRODUCT_LIST,
                productType,
                id,
                tagName,
                0,
                null,
                48,
                null
        );
        if (openProductList(productType, id, tagName, 3, it)) {
            pushPage(it);
        }
    }

    /**
     * The current fragment may consume back first: a detail page leaving full screen, or a search
     * page resetting when it has no results. Otherwise one entry is popped and the new top is
     * shown. Returns false when the caller should handle back itself.
     */
    public final boolean handleBack() {
        try {
            PageStatus currentTop;
            Fragment currentFragment = getCurrentFragment();
            if (currentFragment instanceof ThemeDetailFragment) {
                if (((ThemeDetailFragment) currentFragment).exitFullScreen()) {
                    return true;
                }
            } else if (currentFragment instanceof SearchFragment) {
                if (((SearchFragment) currentFragment).resetIfNoResults()) {
                    return true;
                }
            }

            // The bottom entry is never popped. With one entry, back returns false and the
            // activity decides what to do.
            if (backStack.size() > 1) {
                currentTop = popPage();
            } else {
                currentTop = null;
            }

            if (currentTop != null) {
                // popPage only changed the stack; this rebuilds the fragment for the new top, or
                // defers it while paused.
                showCurrentPage();
                return true;
            } else {
                return false;
            }
        } catch (Exception ex) {
            AppLog.error(AppLog.LogTag.StoreFragment, "Fail to go back. " + ex.getMessage());
            return false;
        }
    }

    /**
     * Only a store fragment on screen is asked to recheck its limited offer; on any other page
     * this does nothing.
     */
    public final void refreshCurrent() {
        Fragment currentFragment = getCurrentFragment();
        if (currentFragment instanceof ThemeAppFragment) {
            ((ThemeAppFragment) currentFragment).checkLimitedOffer(true);
        }
    }

    /**
     * May be null before any fragment has been committed to the container.
     */
    public final Fragment getCurrentFragment() {
        return fragmentManager.findFragmentById(R.id.all_theme_activity_layout);
    }

    /**
     * Returns true only when the intent opened or switched to a page. Analytics events and
     * notification cleanup run even when it returns false. A null intent returns false and does
     * nothing.
     */
    public final boolean handleIntent(Intent intent) {
        if (intent == null) {
            return false;
        }

        boolean launchFromSettings;
        boolean result;
        Uri data = intent.getData();
        String from = intent.getStringExtra("from");
        // An empty "from" extra counts as absent, so the source is then taken from the launcher
        // category or the referrer.
        if (from == null || from.length() <= 0) {
            from = null;
        }

        // An explicit source and a launcher launch both set launchFromSettings. A source taken
        // from the referrer host does not, and that host may still be null.
        if (from != null) {
            launchFromSettings = true;
        } else {
            if (!intent.hasCategory("android.intent.category.LAUNCHER")) {
                Uri referrer = ActivityCompat.getReferrer(context);
                if (referrer != null) {
                    from = referrer.getHost();
                }
                launchFromSettings = false;
            } else {
                from = "launcher_icon";
                launchFromSettings = true;
            }
        }

        // Without data, the boolean extras are checked in a fixed order and only the first true
        // one acts. For example, an intent with both switchToOnlinetheme and switchToMyTheme only
        // shows the store.
        if (data == null) {
            if (intent.getBooleanExtra("switchToOnlinetheme", false)) {
                showThemeStore();
                EventTracker.INSTANCE.logProductView(from, "to_online_theme", null);
                result = true;
            } else if (intent.getBooleanExtra("switchToOnlineWallpaper", false)) {
                showWallpaperStore();
                EventTracker.INSTANCE.logProductView(from, "to_online_wallpaper", null);
                result = true;
            } else if (intent.getBooleanExtra("switchToMyTheme", false)) {
                // Coming from settings, the stack is cleared outright. My themes then becomes the
                // only entry, so back returns false at once.
                if (Intrinsics.areEqual("settings", from)) {
                    backStack.clear();
                } else {
                    resetToHome();
                }
                openMyProducts(ProductType.Theme);
                EventTracker.INSTANCE.logProductView(from, "to_my_theme", null);
                result = true;
            } else if (intent.getBooleanExtra("switchToMyWallpaper", false)) {
                resetToHome();
                openMyProducts(ProductType.Wallpaper);
                EventTracker.INSTANCE.logProductView(from, "to_my_wallpaper", null);
                result = true;
            } else if (intent.getBooleanExtra("enterDetailPage", false) || intent.getBooleanExtra("enterAllThemeItem", false)) {
                String packageName = intent.getStringExtra("packageName");
                ProductType productType = (ProductType) intent.getSerializableExtra("productType", ProductType.class);
                // errorCode defaults to -1 when the extra is missing, the same value openMeDetail
                // uses.
                if (packageName != null && packageName.length() > 0 && productType != null) {
                    int errorCode = intent.getIntExtra("errorCode", -1);
                    resetToHome();
                    pushMeDetail(productType, packageName, errorCode);
                    // The event label comes from the package name: to_theme, then to_wallpaper,
                    // else to_unknown.
                    String param = ThemePacks.isThemePackage(packageName) ? "to_theme" : (ThemePacks.isWallpaperPackage(packageName) ? "to_wallpaper" : "to_unknown");
                    EventTracker.INSTANCE.logProductView(from, param, packageName);
                    result = true;
                } else {
                    if (launchFromSettings) {
                        EventTracker.INSTANCE.logProductView(from, null, null);
                    }

                    result = false;
                }
            } else {
                // No navigation happens here. backToLauncher hands control back to the launcher,
                // and the launch is otherwise only logged.
                result = false;
                if (intent.getBooleanExtra("backToLauncher", false)) {
                    ThemeIntents.goBackToLauncher(context);
                } else if (launchFromSettings) {
                    EventTracker.INSTANCE.logProductView(from, null, null);
                }
            }
        } else {
            // The test is a plain prefix match on the whole URI string. Any other URI is logged as
            // deep_link and opens nothing.
            if (StringsKt.startsWith(String.valueOf(data), "asusthemes://themes/detail", false)) {
                resetToHome();

                // getQueryParameter requires a hierarchical URI, so an opaque one skips the query
                // and is logged as theme_link.
                if (!data.isHierarchical()) {
                    data = null;
                }

                if (data != null) {
                    String param = data.getQueryParameter("id");
                    result = false;

                    // A present but empty id is treated like a missing one and falls through to
                    // the page parameter.
                    if (param != null) {
                        if (param.length() <= 0) {
                            param = null;
                        }

                        // Wallpaper ids open a wallpaper detail page and every other id a theme
                        // detail page, so an id that is neither is opened as a theme.
                        if (param != null) {
                            if (ThemePacks.isWallpaperId(param)) {
                                openStoreDetail(ProductType.Wallpaper, param);
                            } else {
                                openStoreDetail(ProductType.Theme, param);
                            }
                            EventTracker.INSTANCE.logProductView(from, ThemePacks.isThemeId(param) ? "link_theme" : (ThemePacks.isWallpaperId(param) ? "link_wallpaper" : "link_unknown"), param);
                            result = true;
                        }
                    }

                    // page=store only picks the event name and leaves result false. page=my_theme
                    // opens my themes. Any other value is logged as theme_link.
                    if (!result) {
                        param = data.getQueryParameter("page");
                        String eventName = null;
                        if (param != null) {
                            switch (param) {
                                case "store":
                                    eventName = "link_store";
                                    break;
                                case "my_theme":
                                    openMyProducts(ProductType.Theme);
                                    eventName = "link_my_theme";
                                    result = true;
                                    break;
                            }
                        }

                        if (eventName == null) {
                            EventTracker.INSTANCE.logProductView(from, "theme_link", null);
                        } else {
                            EventTracker.INSTANCE.logProductView(from, eventName, null);
                        }
                    }
                } else {
                    EventTracker.INSTANCE.logProductView(from, "theme_link", null);
                    result = false;
                }
            } else {
                result = false;
                EventTracker.INSTANCE.logProductView(from, "deep_link", null);
            }
        }

        // Runs for every non-null intent, after navigation. A zero id means there is nothing to
        // cancel.
        int notificationId = NotificationHelper.sanitizeId(intent.getIntExtra("notificationId", 0));
        if (notificationId != 0) {
            new NotificationHelper(context).cancelNotification(notificationId);
        }

        // Cleared independently of the notification id above.
        if (intent.getBooleanExtra("removePersistedNotif", false)) {
            new PersistedNotification(context).clear();
        }

        return result;
    }

    /**
     * The page is shown before the stack is cleared, then pushed as the single entry. The listener
     * is notified once, by pushPage.
     */
    public final void showHome() {
        PageStatus it = new PageStatus(PageType.THEME_APP, null, null, null, 0, null, 62, null);
        openThemeApp(it);
        backStack.clear();
        pushPage(it);
    }

    /**
     * True when handleBack would not pop, because the only entry is the bottom of the stack.
     */
    public final boolean hasSingleEntry() {
        return 1 == backStack.size();
    }

    /**
     * The toolbar's search action shows on every page but the search page itself.
     */
    public final boolean isSearchVisible() {
        return !(getCurrentFragment() instanceof SearchFragment);
    }

    /**
     * Based on the fragment in the container, not on the back stack, so it reflects the last
     * committed transaction.
     */
    public final boolean isOnThemeStore() {
        return getCurrentFragment() instanceof ThemeAppFragment;
    }

    /**
     * Entries are appended to the existing stack, not replacing it. A missing Bundle or key leaves
     * the stack unchanged. It does not show a page; onResume does that.
     */
    public final void restoreBackStack(Bundle bundle) {
        if (bundle != null) {
            Parcelable[] parcelableArray = bundle.getParcelableArray("back_stack", PageStatus.class);
            if (parcelableArray != null) {
                for (Parcelable parcelable : parcelableArray) {
                    PageStatus parcelChild = (PageStatus) parcelable;
                    backStack.add(parcelChild);
                }
            }
        }
    }

    /**
     * resumed is set first so that the replayed call below takes its resumed path. pushFragment
     * true always rebuilds the top page.
     */
    public final void onResume(boolean pushFragment) {
        resumed = true;
        if (!pushFragment) {
            // NONE falls through to the return and shows nothing; the two store states replay
            // their tab switch.
            if (StoreState.DEFAULT != afterResume) {
                if (StoreState.THEME_STORE == afterResume) {
                    showThemeStore();
                } else if (StoreState.WALLPAPER_STORE == afterResume) {
                    showWallpaperStore();
                }
                return;
            }
        }

        // Reached for pushFragment true or a DEFAULT deferral. Both rebuild the top entry from the
        // back stack.
        showCurrentPage();
    }

    /**
     * Stored under the same key that restoreBackStack reads. Each entry is written through
     * PageStatus.writeToParcel, including its stored Bundle.
     */
    public final void saveBackStack(Bundle bundle) {
        if (bundle != null) {
            PageStatus[] array = backStack.toArray(new PageStatus[0]);
            bundle.putParcelableArray("back_stack", array);
        }
    }

    /**
     * From now until onResume, navigation only updates the back stack and afterResume.
     */
    public final void onPause() {
        this.resumed = false;
    }

    public final void clearListener() {
        listener = null;
    }

    /**
     * Replaces any earlier listener; only one is held at a time.
     */
    public final void setListener(Function0 listener) {
        Intrinsics.checkNotNullParameter(listener, "listener");
        this.listener = listener;
    }

    /**
     * Rebuilds the fragment for the top entry from its stored fields and Bundle. While paused it
     * only sets DEFAULT so that onResume calls it again.
     */
    public final void showCurrentPage() {
        if (resumed) {
            afterResume = StoreState.NONE;
            PageStatus currentTop = peekTop();
            AppLog.debug(AppLog.LogTag.StoreFragment, "Current page : " + currentTop);

            switch (currentTop.getPage()) {
                // Reached for an empty stack via peekTop's placeholder, or for a code fromCode did
                // not know. The container is left as it is.
                case UNKNOWN: {
                    break;
                }
                case THEME_APP: {
                    openThemeApp(currentTop);
                    break;
                }
                case PURCHASE_HISTORY: {
                    openPurchaseHistory(currentTop);
                    break;
                }
                case MY_THEME: {
                    openMyProductList(ProductType.Theme, currentTop);
                    break;
                }
                case MY_WALLPAPER: {
                    openMyProductList(ProductType.Wallpaper, currentTop);
                    break;
                }
                case SEARCH_PAGE: {
                    openSearch(currentTop);
                    break;
                }
                case CATEGORY_PRODUCT_LIST: {
                    // List entries restored without a product or id are skipped rather than
                    // rebuilt, so the old fragment stays.
                    if (currentTop.getProduct() != null && currentTop.getIdOrPackage() != null) {
                        openProductList(currentTop.getProduct(), currentTop.getIdOrPackage(), null, 2, currentTop);
                    }
                    break;
                }
                case PREFECTURE_PRODUCT_LIST: {
                    if (currentTop.getProduct() != null && currentTop.getIdOrPackage() != null)  {
                        openProductList(currentTop.getProduct(), currentTop.getIdOrPackage(), null, 1, currentTop);
                    }
                    break;
                }
                case TAG_PRODUCT_LIST: {
                    if (currentTop.getProduct() != null && currentTop.getIdOrPackage() != null) {
                        openProductList(currentTop.getProduct(), currentTop.getIdOrPackage(), currentTop.getPrefectureOrTag(), 3, currentTop);
                    }
                    break;
                }
                // Store detail passes the id in the second position, as openStoreDetail did when
                // it first opened this page.
                case STORE_DETAIL_PAGE: {
                    if (currentTop.getProduct() != null) {
                        openDetailFragment(currentTop.getProduct(), currentTop.getIdOrPackage(), null, -1,
                                ThemeDetailFragment.ProductSource.Store, currentTop);
                    }
                    break;
                }
                // ME detail passes the package name in the third position, with the errorCode
                // saved when the page was first opened.
                case ME_DETAIL_PAGE: {
                    if (currentTop.getProduct() != null) {
                        openDetailFragment(currentTop.getProduct(), null, currentTop.getIdOrPackage(), currentTop.getErrorCode(),
                                ThemeDetailFragment.ProductSource.Me, currentTop);
                    }
                    break;
                }
            }
        } else {
            // Replayed by onResume, where DEFAULT leads back here.
            afterResume = StoreState.DEFAULT;
        }
    }

    /**
     * Mask 56 keeps productType and id. State 2 selects the category list in openProductList.
     */
    public final void openCategoryList(ProductType productType, String id) {
        Intrinsics.checkNotNullParameter(productType, "productType");
        Intrinsics.checkNotNullParameter(id, "id");
        PageStatus it = new PageStatus(PageType.CATEGORY_PRODUCT_LIST,
                productType,
                id,
                null,
                0,
                null,
                56,
                null
        );
        if (openProductList(productType, id, null, 2, it)) {
            pushPage(it);
        }
    }

    public static final class Companion {
        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        private Companion() {}
    }

    /**
     * One tab of the old online store (OnlineThemeFragment): its page index, which is also the
     * page fragment's tag, its title and its themes.
     */
    public static class Page {
        public final int mIndex;
        public final String mTitle;
        /**
         * Starts null. Nothing in this class fills it.
         */
        public java.util.ArrayList<com.teltario.themeapp.downloader.ThemeNetData> mThemeListData;

        Page(int index, String title) {
            mIndex = index;
            mTitle = title;
        }
    }

    /** The tabs of the old online store, in display order. */
    public static class Pages {
        public final java.util.ArrayList<Page> mPageList = new java.util.ArrayList<>();

        public int getSize() {
            return mPageList.size();
        }

        /**
         * Inserts at position and shifts later pages one step, so display order follows insertion
         * positions, not index values.
         */
        public void addPage(int position, int index, String title) {
            mPageList.add(position, new Page(index, title));
        }

        /** The position of the page whose index is the given fragment tag, or -1. */
        public int getIndexByTag(int tag) {
            for (int i = 0; i < mPageList.size(); i++) {
                if (mPageList.get(i).mIndex == tag) {
                    return i;
                }
            }
            return -1;
        }
    }
}
