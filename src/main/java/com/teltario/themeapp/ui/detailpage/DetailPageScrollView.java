/*
 * Hosts a product detail page: a phone-frame image gallery above a product dashboard, with a
 * toolbar and header background taken from the owning fragment. Callers use setPageData, then
 * bindViews, then setGalleryData. setGalleryData fills the gallery and calls bindProductDetails,
 * which fills the dashboard, may load similar products asynchronously and posts the first scroll.
 * That posted scroll sets loaded, and until then scroll callbacks, exit tracking and
 * getScrollViewY do nothing. Tapping the current gallery image toggles full screen, which scales
 * the gallery, hides the bars and blocks vertical scrolling; handleBackPressed leaves full screen
 * first.
 */
package com.teltario.themeapp.ui.detailpage;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;

import callback.ProductCallbacks;

import analytics.tracking.EventTracker;
import com.teltario.themeapp.R;
import com.teltario.themeapp.ThemeProduct;
import com.teltario.themeapp.theme.ThemeUtils;
import com.teltario.themeapp.ui.detailpage.gallery.PhoneFrameGallery;

import androidx.appcompat.content.res.AppCompatResources;

import app.product.data.ProductRepository;

import java.util.List;

import app.toolbarmenu.ToolbarMenuController;

import app.catalog.Product;
import app.catalog.ProductList;

import app.support.TextSpans;

import app.support.ViewUtils;
import app.support.AppLog;
import app.support.WindowInsetsHelper;

public class DetailPageScrollView extends ScrollView implements PhoneFrameGallery.OnGalleryListener {
    private ProductDashboard dashboard;
    private ThemeProduct theme;
    private Product.ProductType pageType;
    private PhoneFrameGallery gallery;
    private NestedScrollView nestedScrollView;
    /**
     * When true, the page shows an owned theme: no tags or similar products are bound, exit
     * tracking is skipped and screen views use the "Detail Page My" name.
     */
    private boolean myThemeMode = false;
    /**
     * Set true only inside the runnable posted by scrollToInitialPosition, and reset by
     * onConfigurationChanged.
     */
    private boolean loaded = false;
    private View overlayView;
    /**
     * Action bar height plus the status bar height when the status bar is translucent; used as the
     * gallery's top margin at scale 1 and dropped while the gallery is scaled up.
     */
    private int galleryTopOffset = 0;
    /**
     * A negative value means resolveInitialPosition picks the start image.
     */
    private int previewPosition = -1;
    private Toolbar toolbar;
    private View headerBackground;
    private View imageOverlay;
    private View bottomView;
    private ToolbarMenuController headerHelper;
    private ButtonDashboard buttonDashboard;
    /**
     * A negative value means the first scroll goes to the top.
     */
    private int initialScrollY = -1;
    /**
     * Stays 0 until updateDashboardHeight runs; while it is below 1, bindProductDetails does the
     * full dashboard binding, and after that it only scrolls again.
     */
    private int dashboardTop = 0;

    /**
     * Sticky flag, OR-ed in on every loaded scroll; once true it stays true for this view.
     */
    private boolean hasSimilarProducts = false;
    /**
     * Compares the scroll to the maximum scroll (content minus viewport) less 66% of the
     * similar-products height. With content 3000, viewport 1000 and section 600 the limit is 2000
     * - 396 = 1604, so scrollY 1605 returns true.
     */
    private boolean isNearSimilarProducts() {
        int similarProductsLayoutHeight = dashboard == null ? 0 : dashboard.getSimilarProductsLayoutHeight();
        if(similarProductsLayoutHeight > 0) {
            final View contentView = getChildAt(0);
            int contentHeight = contentView == null ? 0 : contentView.getHeight();
            int scrollViewHeight = getMeasuredHeight();

            return getScrollY() > (contentHeight - scrollViewHeight - (similarProductsLayoutHeight * 0.66));
        } else {
            return false;
        }
    }

    /**
     * Logs only when the page was loaded and is not in my-theme mode; the dashboard's clicked
     * index maps -1 to no click, 0 to a free product and anything else to a paid one. The overflow
     * menu is dismissed in every case.
     */
    public void trackPageExit() {
        if(!myThemeMode && loaded) {
            if(hasSimilarProducts) {
                int index = dashboard == null ? -1 : dashboard.getClickedSimilarProduct();

                if(index == -1) {
                    AppLog.info(AppLog.LogTag.Firebase, "Don't click any similar product");
                    EventTracker.INSTANCE.logSimilarProduct(false, false);
                } else {
                    if(index == 0) {
                        AppLog.info(AppLog.LogTag.Firebase, "Click a free similar product");
                        EventTracker.INSTANCE.logSimilarProduct(true, true);
                    } else {
                        AppLog.info(AppLog.LogTag.Firebase, "Click a paid similar product");
                        EventTracker.INSTANCE.logSimilarProduct(true, false);
                    }
                }
            } else {
                AppLog.info(AppLog.LogTag.Firebase, "Similar products aren't saw");
            }
        }

        if(headerHelper != null) {
            headerHelper.dismissOverflowMenu();
        }
    }

    public DetailPageScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private boolean isWallpaperType() {
        return Product.ProductType.Wallpaper == pageType;
    }

    /**
     * Only stores values; it must come before bindViews and setGalleryData, because
     * adjustGalleryLayout reads pageType and bindProductDetails reads theme.
     */
    public void setPageData(ThemeProduct theme, boolean myThemeMode, Product.ProductType pageType, int initPosition, int initialScrollY) {
        this.theme = theme;
        this.myThemeMode = myThemeMode;
        this.pageType = pageType;
        this.previewPosition = initPosition;
        this.initialScrollY = initialScrollY;
    }

    /**
     * Inflates the layout into this view and pulls the toolbar, header background, image overlay,
     * bottom view and button dashboard from the fragment, which must be a ThemeDetailFragment or
     * the cast throws. The bottom view starts invisible and is shown only in full screen.
     */
    public void bindViews(final Fragment fragment) {
        inflate(getContext(), R.layout.asus_theme_detail_page_scroll_view, this);
        nestedScrollView = (NestedScrollView) findViewById(R.id.detail_page_scroll_view);
        overlayView = findViewById(R.id.layout_scroll_view_overlay);
        dashboard = (ProductDashboard) findViewById(R.id.theme_detail_page_product_dashboard);
        gallery = (PhoneFrameGallery)findViewById(R.id.gallery_recycler_view);
        gallery.setOnGalleryListener(this);
        ThemeDetailFragment themeDetailPageFragment = ((ThemeDetailFragment) fragment);
        buttonDashboard = themeDetailPageFragment.getButtonDashboard();
        toolbar = themeDetailPageFragment.getToolbar();
        headerBackground = themeDetailPageFragment.getHeaderBackground();
        imageOverlay = themeDetailPageFragment.getImageOverlay();
        bottomView = themeDetailPageFragment.getBottomView();
        bottomView.setAlpha(0.0f);

        headerHelper = new ToolbarMenuController(fragment);
        headerHelper.setupMainToolbar(toolbar, R.drawable.asus_theme_store_ic_menu_white_with_outline);
        // Starts with the white outlined icons, which suit the page scrolled to the top over the
        // gallery.
        setHeaderColor(false);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                fragment.requireActivity().onBackPressed();
            }
        });

        adjustGalleryLayout();
    }

    /**
     * Returns early if bindViews has not run yet.
     */
    private void bindProductDetails() {
        if(gallery == null || dashboard == null) {
            return;
        }

        gallery.setProductType(isWallpaperType());
        gallery.refresh();
        // Deferred with post so the start position is resolved and applied after the current
        // message, once the refreshed gallery has been queued.
        post(new Runnable() {
            @Override
            public void run() {
                previewPosition = resolveInitialPosition(previewPosition);
                gallery.scrollToPosition(previewPosition, false);
            }
        });

        // First pass: reset the dashboard to wrap its content, fill it, then measure it in a
        // posted runnable.
        if(dashboardTop < 1) {
            // Wrap content so the measured height reflects the new content instead of a height
            // fixed by an earlier updateDashboardHeight.
            ViewUtils.setSize(dashboard,null, ViewGroup.LayoutParams.WRAP_CONTENT);
            if(theme != null) {
                fillProductInfo();
                if(myThemeMode) {
                    // My-theme mode clears the tags and similar products by passing nulls.
                    bindProductData(null, null, null);
                    dashboard.setSimilarProducts(null, null, null);
                } else {
                    bindProductData(theme.getType(), theme.getSubtitle(), theme.getSummary());

                    // The callback resets the height to wrap, adds the similar products, and posts
                    // a height recalculation so it runs after the dashboard lays out the new rows.
                    ProductRepository.instance.loadProductInfo(pageType, theme.getProductId(), new ProductCallbacks.OnProductInfoLoaded() {
                        @Override
                        public void onProductInfoLoaded(ProductList info) {
                            ViewUtils.setSize(dashboard, null, ViewGroup.LayoutParams.WRAP_CONTENT);
                            dashboard.setSimilarProducts(theme.getProductId(), pageType, info);
                            dashboard.post(new Runnable() {
                                @Override
                                public void run() {
                                    updateDashboardHeight();
                                }
                            });
                        }
                    });
                }
            } else {
                dashboard.removeAllViews();
            }
            // Posted so the dashboard is measured before updateDashboardHeight reads it;
            // scrollToInitialPosition posts once more, so loaded becomes true one message later
            // still.
            post(new Runnable() {
                @Override
                public void run() {
                    updateDashboardHeight();
                    scrollToInitialPosition();
                }
            });
        } else {
            scrollToInitialPosition();
        }
    }

    /**
     * Callers check that theme is not null before calling this.
     */
    private void fillProductInfo() {
        dashboard.setName(theme.getName(getContext()));
        dashboard.setVersion(theme.getVersionName());
        dashboard.setAuthor(theme.getAuthor());
        dashboard.setSize(theme.getSize(getContext()));
        dashboard.setClickable(true);

        if(isWallpaperType()) {
            dashboard.setThemeReminderView(false);
        }

        // description
        {
            // When the theme lists unsupported parts, a partial-support notice followed by two
            // breaks is put in front of the description in red; the result is HTML for
            // toSpannedText.
            String partialSupport = "";
            List<String> modules = theme.getUnsupportedParts();
            if(modules != null && modules.size()>0) {
                partialSupport = getContext().getString(R.string.asus_mix_theme_partial_support) + "<br><br>";
            }

            String description = "";
            if(!TextUtils.isEmpty(partialSupport)) {
                description += "<font color=#e72c2d>" + partialSupport + "</font>";
            }
            description += theme.getDescription(getContext());

            dashboard.setDescription(toSpannedText(description));
        }

        // author info
        {
            // Uses the developer name, or the developer info alone when the name is empty; when
            // both are present they are joined with a line break. If both are empty, toSpannedText
            // turns the value into an empty string.
            String authorInfo = theme.getDeveloperName();
            String authorMore = theme.getDeveloperInfo();
            if(TextUtils.isEmpty(authorInfo)) {
                authorInfo = authorMore;
            } else if(!TextUtils.isEmpty(authorMore)) {
                authorInfo += "<br>";
                authorInfo += authorMore;
            }

            dashboard.setAuthorInfo(toSpannedText(authorInfo));
        }
    }

    /**
     * Does nothing until bindViews has supplied the gallery, header background and toolbar.
     */
    private void adjustGalleryLayout() {
        if(gallery == null || headerBackground == null || toolbar == null) {
            return;
        }

        // adjust header, gallery layout
        int actionBarHeight = getResources().getDimensionPixelSize(R.dimen.themeapp_action_bar_height);
        int statusBarHeight = ViewUtils.isTranslucentStatusBar(getContext()) ? ViewUtils.instance.getStatusBarHeight(getContext()) : 0;
        // Example: an action bar of 168 px and a translucent status bar of 72 px give a 240 px
        // header and a 240 px gallery top margin; without translucency both are 168 px.
        int headerBackgroundHeight = actionBarHeight + statusBarHeight;
        galleryTopOffset = actionBarHeight + statusBarHeight;

        ViewUtils.setSize(toolbar, null, actionBarHeight);
        ViewUtils.setSize(headerBackground, null, headerBackgroundHeight);
        gallery.setProductType(isWallpaperType());
        ViewUtils.setSize(gallery, null, gallery.getPhoneFrameGalleryHeight());
        ViewUtils.setMargins(gallery, null, null, galleryTopOffset, null);
    }

    /**
     * Toggles full screen, logs the screen name for the new state, then scrolls to the top with
     * the scale-in mode so the header and scale are updated even when already at the top.
     */
    @Override
    public void onCurrentItemClick() {
        boolean isFullScreen = !gallery.isFullScreen();
        EventTracker.logScreenView(
                this,
                isFullScreen ? "Detail Full Screen" : myThemeMode ? "Detail Page My" : "Detail Page"
        );
        gallery.setFullScreen(isFullScreen);
        scrollByMode(0, 2);
    }

    /**
     * Refuses vertical scrolling in full screen, and each time the framework asks, it switches the
     * inner NestedScrollView's nested scrolling to match so it stops as well.
     */
    @Override
    public boolean canScrollVertically(int direction) {
        boolean isCanScrollVertically = !gallery.isFullScreen() && super.canScrollVertically(direction);

        // keep nested scrolling in sync
        if(nestedScrollView != null && nestedScrollView.isNestedScrollingEnabled() != isCanScrollVertically) {
            nestedScrollView.setNestedScrollingEnabled(isCanScrollVertically);
        }

        return isCanScrollVertically;
    }

    // for supporting scale effect
    private float imageScale = 1;

    /**
     * Compares the image aspect ratio (height over width) with the display's. Wallpapers and
     * images at least as tall fit the view height; others fit the width. Outside full screen the
     * target is 1. Example: a 500x1000 image (ratio 2.0) on a 1080x2400 display (ratio 2.22) fits
     * width, so a 1080 px wide view gives 2.16.
     */
    private void updateGalleryScale() {
        if(gallery == null) {
            return;
        }

        final float imageHeight = getImageHeight();
        final float imageWidth = getImageWidth();
        final float imageAspectRatio = imageHeight / imageWidth;
        final float screenAspectRatio = (float)ViewUtils.getDisplaySize(getContext()).getHeight() / ViewUtils.getDisplaySize(getContext()).getWidth();

        float scale = 1;
        if(isWallpaperType() || imageAspectRatio >= screenAspectRatio) {
            // full screen: fit to height
            if(gallery.isFullScreen()) {
                scale = (float) getMeasuredHeight() / imageHeight;
            }
        } else {
            // full screen: fit to width
            if(gallery.isFullScreen()) {
                scale = (float) getMeasuredWidth() / imageWidth;
            }
        }

        // Targets below 1 are never applied, and an unchanged scale starts no animation.
        if(scale >= 1f && Math.abs(scale - imageScale) > 0) {
            animateGalleryScale(scale);
        }

    }

    /**
     * The zero duration makes the scale jump at once. The pivot at top centre grows the gallery
     * downward, and the layout height is scaled too so the scroll content matches what is drawn:
     * 900 px at 2.16 becomes 1944 px, truncated to an int.
     */
    private void animateGalleryScale(float toScale) {
        if(gallery == null)
            return;

        AnimatorSet animatorSet = new AnimatorSet();

        ObjectAnimator animX = ObjectAnimator.ofFloat(gallery, View.SCALE_X, imageScale, toScale);

        ObjectAnimator animY = ObjectAnimator.ofFloat(gallery, View.SCALE_Y, imageScale, toScale);
        gallery.setPivotX(getMeasuredWidth() / 2f);
        gallery.setPivotY(0f);

        animatorSet.playTogether(animX, animY);
        animatorSet.setDuration(0);
        animatorSet.start();

        final int galleryHeight = (int)(gallery.getPhoneFrameGalleryHeight() * toScale);
        ViewUtils.setSize(gallery, null, galleryHeight);
        // The top margin is dropped while scaled and restored at scale 1.
        ViewUtils.setMargins(gallery, null, null, toScale == 1 ? galleryTopOffset : 0, null);

        imageScale = toScale;
    }

    public void refreshDashboard() {
        if(dashboard != null) {
            dashboard.refresh();
        }
    }

    /**
     * Only a negative position is resolved. A translucent status bar or a wallpaper preview gives
     * 0; otherwise fewer than 3 images give 0, 3 or 4 give 1 and 5 or more give 2, so 4 images
     * start at 1 and 7 start at 2.
     */
    private int resolveInitialPosition(int defaultPosition) {
        if(defaultPosition < 0) {

            if (ViewUtils.isTranslucentStatusBar(getContext()) || gallery.getGalleryAdapter().isWallpaperPreview(getContext())) {
                defaultPosition = 0;
            } else {
                // start further in when there are enough images
                if (gallery.getGalleryAdapter().getItemCount() >= 3) {
                    defaultPosition = gallery.getGalleryAdapter().getItemCount() < 5 ? 1 : 2;
                } else {
                    defaultPosition = 0;
                }
            }
        }
        return defaultPosition;
    }

    /**
     * Clearing loaded stops scroll updates and exit tracking until scrollToInitialPosition runs
     * again, and the cleared scroll position sends that next load to the top.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        loaded = false;
        initialScrollY = -1;

        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);

        // Runs for programmatic scrolls as well as user drags.
        updateOnScroll();
    }

    private void updateOnScroll() {
        if(!loaded) {
            return;
        }

        updateHeaderAlpha();
        updateGalleryScale();
        hasSimilarProducts |= isNearSimilarProducts();
    }

    /**
     * Full screen hides the system bars, button dashboard, toolbar, header background and page
     * indicator, and shows the bottom view. Otherwise these are restored and the header background
     * fades in with the scroll. The context is cast to Activity, so this view needs an Activity
     * context.
     */
    public void updateHeaderAlpha() {
        if(gallery == null
                || buttonDashboard == null
                || toolbar == null
                || imageOverlay == null) {
            return;
        }

        final int scrollY = getScrollY();

        float ratio = 0.5f;
        float alpha;
        if(gallery.isFullScreen()) {
            WindowInsetsHelper.INSTANCE.hideSystemBars((Activity) getContext());

            alpha = (ratio-(float)scrollY)/ratio;
            buttonDashboard.setAlpha(0);
            buttonDashboard.setVisibility(View.INVISIBLE);
            if(isWallpaperType()) {
                imageOverlay.setAlpha(alpha);
            }
            toolbar.setAlpha(0);
            if(View.GONE != toolbar.getVisibility()) {
                toolbar.setVisibility(View.GONE);
            }
            if(headerBackground != null) {
                headerBackground.setAlpha(0);
            }
            if(bottomView != null) {
                bottomView.setAlpha(1);
            }
            if(gallery.getIndicatorView() != null) {
                gallery.getIndicatorView().setAlpha(0f);
            }

        } else {
            // Header alpha is 3 times the scroll over the dashboard plus button-dashboard height.
            // With 1200 + 300 = 1500 px, scrollY 250 gives 0.5 and 500 gives 1.
            float factor = 3;

            // dashboard height + button dashboard height (holder)
            alpha = factor * (float) scrollY / (dashboard.getMeasuredHeight() + buttonDashboard.getMeasuredHeight());

            // SystemUI Tint (Status bar)
            WindowInsetsHelper.setSystemBarsAppearance((Activity) getContext());
            // Light system bar appearance is requested only when scrolled away from the top and
            // the app theme is light.
            WindowInsetsHelper.INSTANCE.setSystemBarsAppearance((Activity) getContext(), alpha > 0 && ThemeUtils.getInstance(getContext()).isLightTheme());

            buttonDashboard.setAlpha(1);
            buttonDashboard.setVisibility(View.VISIBLE);
            imageOverlay.setAlpha(0);

            toolbar.setAlpha(1);
            if(View.VISIBLE != toolbar.getVisibility()) {
                toolbar.setVisibility(View.VISIBLE);
            }

            if(headerBackground != null) {
                headerBackground.setAlpha(alpha);
            }
            if(bottomView != null) {
                bottomView.setAlpha(gallery.isFullScreen() ? 0 : 0);
            }
            if(gallery.getIndicatorView() != null) {
                gallery.getIndicatorView().setAlpha(1f);
            }

            // Any scroll away from the top switches to the dark icons.
            setHeaderColor(alpha > 0);
        }
    }

    /**
     * Takes effect at the next bindProductDetails and scrollToInitialPosition.
     */
    public void setInitialPosition(int initialPosition, int initialScrollY) {
        previewPosition = initialPosition;
        this.initialScrollY = initialScrollY;
    }

    public boolean isReady() {
        return loaded;
    }

    public View getOverLayView() {
        return overlayView;
    }

    /**
     * Returns true when it consumed the press by leaving full screen, so the caller should not
     * navigate; this needs a gallery adapter with at least one item.
     */
    public boolean handleBackPressed() {
        boolean hasData = gallery!=null && gallery.getGalleryAdapter() != null
                && gallery.getGalleryAdapter().getItemCount() > 0;
        if(hasData && gallery.isFullScreen()) {
            EventTracker.logScreenView(
                    this,
                    myThemeMode ? "Detail Page My" : "Detail Page"
            );
            gallery.setFullScreen(false);
            scrollByMode(0, 2);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns -1 before bindViews has supplied a gallery.
     */
    public int getPreviewPosition() {
        return gallery == null ? -1 : gallery.getCurrentPosition();
    }

    /**
     * Mode 0 jumps and mode 2 is used by both full-screen toggles.
     */
    private static final int SCROLL_BY_IMMEDIATE = 0;
    private static final int SCROLL_BY_FORCE_SMOOTH_SCROLL_TO = 1;
    private static final int SCROLL_BY_FORCE_SCALE_IN = 2;
    /**
     * Mode 0 jumps with scrollTo. In mode 2, if the view already sits at the target no scroll
     * event would fire, so updateOnScroll is called directly; otherwise the smooth scroll reaches
     * updateOnScroll through onScrollChanged. Any other mode does nothing.
     */
    private void scrollByMode(int position, int mode) {
        switch (mode) {
            case SCROLL_BY_IMMEDIATE:
                scrollTo(0, position);
                break;

            case SCROLL_BY_FORCE_SMOOTH_SCROLL_TO:
                smoothScrollTo(0, position);
            case SCROLL_BY_FORCE_SCALE_IN:
                if(getScrollViewY() == position) {
                    updateOnScroll();
                } else {
                    smoothScrollTo(0, position);
                }
                break;

            default:
                break;
        }
    }

    /**
     * The scrollTo happens while loaded is still false, so its onScrollChanged is ignored. Setting
     * loaded and then calling updateOnScroll applies the header and scale state once, after the
     * loading overlay is hidden.
     */
    private void scrollToInitialPosition() {
        post(new Runnable() {
            @Override
            public void run() {
                final int y = initialScrollY > -1 ? initialScrollY : 0;
                scrollByMode(y, SCROLL_BY_IMMEDIATE);
                if(overlayView != null) {
                    overlayView.setVisibility(GONE);
                }
                loaded = true;

                updateOnScroll();
            }
        });
    }

    /**
     * Returns -1 before load, so scrollByMode's at-target check never matches until the page has
     * loaded.
     */
    public int getScrollViewY() {
        return !loaded ? -1 : getScrollY();
    }

    /**
     * Dark icons are the plain drawables for a visible header; otherwise the white outlined ones
     * are drawn over the gallery.
     */
    private void setHeaderColor(boolean isDarkIcon) {
        if(toolbar != null && headerHelper != null && getContext()!=null) {
            headerHelper.setMenuIcon(toolbar,
                    isDarkIcon ? R.drawable.asus_theme_store_ic_menu : R.drawable.asus_theme_store_ic_menu_white_with_outline);
            toolbar.setNavigationIcon(
                    AppCompatResources.getDrawable(getContext(),
                                    isDarkIcon ? R.drawable.asusresx_ic_ab_back_material : R.drawable.ic_arrow_with_outline
                    ));
        }
    }

    /**
     * Both sizes come from the gallery adapter and are 0 without a gallery.
     */
    public int getImageHeight() {
        if(gallery != null) {
            return gallery.getGalleryAdapter().getItemHeight(getContext());
        }

        return 0;
    }

    public int getImageWidth() {
        if(gallery != null) {
            return gallery.getGalleryAdapter().getItemWidth(getContext());
        }

        return 0;
    }


    /**
     * dashboardTop is the window height, less the status bar when it is translucent, minus the
     * gallery and action bar, plus the navigation bar. The dashboard is sized to the larger of
     * that and its content plus holder plus navigation bar. Example: 2400 - 1500 - 168 + 0 = 732
     * against 500 + 200 = 700 gives 732, so the dashboard at least fills the space below the
     * gallery.
     */
    private void updateDashboardHeight() {
        final int actionBarHeight = getResources().getDimensionPixelSize(R.dimen.themeapp_action_bar_height);
        final int topOffset = ViewUtils.isTranslucentStatusBar(getContext()) ? ViewUtils.instance.getStatusBarHeight(getContext()) : 0;
        final int screenHeight = ViewUtils.getWindowSize((Activity) getContext()).getHeight() - topOffset;
        final int galleryHeight = gallery.getPhoneFrameGalleryHeight();
        final int holderHeight = getResources().getDimensionPixelSize(R.dimen.button_dashboard_height);
        final int dashboardContentHeight = dashboard.getMeasuredHeight();

        dashboardTop = screenHeight - galleryHeight - actionBarHeight + ViewUtils.instance.getNavigationBarHeight(getContext());
        ViewUtils.setSize(dashboard, null, Math.max(dashboardTop, dashboardContentHeight + holderHeight + ViewUtils.instance.getNavigationBarHeight(getContext())));
    }

    /**
     * Null or empty input becomes an empty string, and line feeds become HTML breaks so they
     * survive parsing.
     */
    private SpannableStringBuilder toSpannedText(String content) {
        if(TextUtils.isEmpty(content)) {
            content = "";
        }
        // replace line feed with break line
        content = content.replace("\n", "<br>");

        final CharSequence text = TextSpans.fromHtml(content);
        SpannableStringBuilder spannableBuilder = new SpannableStringBuilder(text);
        URLSpan[] spans = spannableBuilder.getSpans(0, text.length(), URLSpan.class);
        // Each link span is swapped for a tracked clickable span.
        for (URLSpan span : spans) {
            replaceUrlSpan(spannableBuilder, span);
        }

        return spannableBuilder;
    }

    // replaces a URL span with a clickable span that tracks the click and opens the link
    private void replaceUrlSpan(SpannableStringBuilder spannableBuilder, final URLSpan urlSpan) {
        // The new span reuses the old start, end and flags so it covers the same text, and the old
        // span is removed only after the new one is set.
        int s = spannableBuilder.getSpanStart(urlSpan);
        int f = spannableBuilder.getSpanEnd(urlSpan);
        int flag = spannableBuilder.getSpanFlags(urlSpan);

        ClickableSpan newSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                String url = urlSpan.getURL();
                EventTracker.logExternalLink(url);

                try {
                    // A missing handler for the link is logged and not rethrown.
                    getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                }catch (ActivityNotFoundException e) {
                    AppLog.errorWithThrowable(AppLog.LogTag.DetailPage, e.getMessage(), e);
                }
            }
        };

        spannableBuilder.setSpan(newSpan, s, f, flag);
        spannableBuilder.removeSpan(urlSpan);
    }

    /**
     * Loads the adapter with the images and theme, passing !myThemeMode, then re-sizes the gallery
     * and runs the dashboard binding. Nothing happens if bindViews has not supplied the gallery.
     */
    public void setGalleryData(List<String> images, int initialPosition) {
        if(gallery != null) {
            gallery.getGalleryAdapter().setData(images, theme, !myThemeMode, initialPosition);
            gallery.getGalleryAdapter().notifyDataSetChanged();

            adjustGalleryLayout();
            bindProductDetails();
        }
    }

    /**
     * Needs bindViews to have set the dashboard; my-theme mode passes nulls for all three values.
     */
    public void bindProductData(
            Product.ProductType pageType,
            List<String> downloadInfo,
            List<String> likeInfo
    ) {
        dashboard.setTags(pageType, downloadInfo, likeInfo);
    }
}
