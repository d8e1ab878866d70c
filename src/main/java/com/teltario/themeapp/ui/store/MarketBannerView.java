/*
 * A ViewPager that shows the looping pages of BannerPagerAdapter, sizes its height from a resource
 * aspect ratio, advances itself on a timer, keeps a separate GridView indicator in step, and logs
 * banner taps. initScroller uses reflection to put SpeedScroller in place of the pager's private
 * scroller. The timer sets the scroll factor to 6 before each automatic move, and touch
 * interception sets it back to 1, so automatic moves animate more slowly than swipes. Auto-scroll
 * runs on a Handler: it stops on touch-down and while the window is hidden, and it resumes on
 * touch-up or cancel and when the window becomes visible again. setIndicatorView has to be called
 * before setAdapter with a non-null adapter, and before any page is selected.
 */
package com.teltario.themeapp.ui.store;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Size;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Interpolator;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Scroller;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.teltario.themeapp.R;
import com.teltario.themeapp.ThemeAppActivity;

import java.lang.reflect.Field;

import analytics.tracking.EventTracker;
import app.catalog.Banner;
import com.teltario.themeapp.ui.detailpage.gallery.IndicatorAdapter;
import app.support.AppLog;
import app.support.ViewUtils;

/** Banner Viewpager with indicator. */
public class MarketBannerView extends ViewPager {

    /**
     * Used only to get the page name for banner click tracking. It stays null if setActivity
     * received a different activity type.
     */
    private ThemeAppActivity activity;
    private Handler handler;
    /**
     * Milliseconds between automatic advances. A value of 0 or less disables auto-scroll.
     */
    private int autoScrollInterval = 0;
    private Runnable autoScrollRunnable;
    private GridView indicatorView;
    private SpeedScroller scroller;
    private GestureDetector gestureDetector;

    public MarketBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initScroller();
    }

    private void initScroller() {
        try {
            // If either field lookup fails, the exception is only printed and the pager keeps its
            // default scroller.
            Field scrollerField = ViewPager.class.getDeclaredField("mScroller");
            scrollerField.setAccessible(true);
            Field interpolatorField = ViewPager.class.getDeclaredField("sInterpolator");
            interpolatorField.setAccessible(true);

            // The interpolator is read from a static field, hence get(null). Reusing ViewPager's
            // own interpolator means only the duration changes.
            scroller = new SpeedScroller(super.getContext(), (Interpolator) interpolatorField.get(null));
            scrollerField.set(this, scroller);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

        // This listener performs the wrap-around jumps and keeps the indicator selection in step.
        addOnPageChangeListener(new PageChangeListener());
        setOverScrollMode(View.OVER_SCROLL_NEVER);
        gestureDetector = new GestureDetector(getContext(), new BannerTapListener());
    }

    public void showIndicator() {
        if (indicatorView != null) indicatorView.setVisibility(View.VISIBLE);
    }

    public void hideIndicator() {
        if (indicatorView != null) indicatorView.setVisibility(View.GONE);
    }

    /** Clean up. */
    public void recycle() {
        // recycle all image views
        for (int i = getChildCount() - 1; i >= 0; i--) {
            View v = getChildAt(i);
            if (v instanceof ImageView) {
                ((ImageView) v).setImageBitmap(null);
            }
        }
        // This call goes through the override below, which skips indicator setup for a null
        // adapter and passes null on to ViewPager.
        setAdapter(null);
    }

    public void setAutoScrollSeconds(int seconds) {
        // Seconds are converted to milliseconds and the timer starts immediately. For example, 5
        // gives a first advance 5000 ms later.
        autoScrollInterval = seconds * 1000;
        startAutoScroll();
    }

    public void startAutoScroll() {
        if (autoScrollInterval > 0) {
            // Clears any pending run so that repeated starts do not queue several advances.
            stopAutoScroll();
            // The runnable is created once and reused, so stopAutoScroll can remove it by
            // identity.
            if (autoScrollRunnable == null) {
                autoScrollRunnable = new Runnable() {
                    @Override
                    public void run() {
                        ViewPager pager = MarketBannerView.this;
                        PagerAdapter adapter = pager.getAdapter();
                        if (adapter == null || adapter.getCount() <= 1) {
                            return;
                        }
                        int current = pager.getCurrentItem();
                        int count = pager.getAdapter().getCount();
                        // In right-to-left layouts, adding count - 1 modulo count steps one page
                        // backward. With 5 pages at position 3, that gives (3+4)%5 = 2. Otherwise
                        // the step is (3+1)%5 = 4, the wrap copy, which the idle handler then
                        // swaps for page 1.
                        int offset = ViewUtils.isRtl(indicatorView) ? count - 1 : 1;
                        int next = (current + offset) % count;
                        // A factor of 6 makes this animated move take six times ViewPager's normal
                        // duration.
                        scroller.setScrollFactor(6.0);
                        pager.setCurrentItem(next, true);
                        // The timer reposts only while the pager is visible, so hiding it ends the
                        // chain until startAutoScroll runs again.
                        if (pager.getVisibility() == View.VISIBLE) {
                            handler.postDelayed(this, autoScrollInterval);
                        }
                    }
                };
            }
            if (handler == null) handler = new Handler();
            handler.postDelayed(autoScrollRunnable, autoScrollInterval);
        }
    }

    public void stopAutoScroll() {
        if (handler != null && autoScrollRunnable != null) {
            handler.removeCallbacks(autoScrollRunnable);
        }
    }

    /**
     * Get current page index. (Since PagerAdapter will get count plus 2 for looping view pager in {@link BannerPagerAdapter},
     * we should convert index from ViewPager to its real value.)
     *
     * @return Current page index.
     */
    public int getCurrentPage() {
        if (super.getAdapter() != null) {
            // Maps wrap copies to their real pages. With 5 pages, 4 becomes 1 and 0 becomes 3, and
            // other indexes are returned unchanged. The result is therefore a pager position in
            // 1..count-2, not a zero-based list index.
            int count = getAdapter().getCount();
            int index = getCurrentItem();
            if (index == count - 1) {
                index = 1;
            } else if (index == 0) {
                index = count - 2;
            }
            return index;
        }
        return 0;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Interception starts every touch gesture, so the normal duration is restored before any
        // user swipe.
        scroller.setScrollFactor(1.0);
        return super.onInterceptTouchEvent(event);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Resources res = getContext().getResources();
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int aspectHeight = res.getInteger(R.integer.banner_aspect_ratio_height);
        int aspectWidth = res.getInteger(R.integer.banner_aspect_ratio_width);
        // The width comes from the parent and the height is forced to match. For example, a width
        // of 1080 with a height:width ratio of 1:2 gives 540. Integer division truncates the
        // result.
        int height = width * aspectHeight / aspectWidth;
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Up and cancel restart the timer. Every other action, such as down or move, pauses it, so
        // the banner does not advance under the finger.
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            startAutoScroll();
        } else {
            stopAutoScroll();
        }
        // The gesture detector sees every event so that taps can be reported, but ViewPager's
        // result still decides whether the event is consumed.
        gestureDetector.onTouchEvent(event);
        return super.onTouchEvent(event);
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        // Auto-scroll pauses while the window is hidden and resumes when it is shown.
        if (visibility == View.VISIBLE) {
            startAutoScroll();
        } else {
            stopAutoScroll();
        }
        super.onWindowVisibilityChanged(visibility);
    }

    public void setActivity(Activity activity) {
        if (activity instanceof ThemeAppActivity) {
            this.activity = (ThemeAppActivity) activity;
        } else {
            AppLog.error(AppLog.LogTag.StoreFragment, "Bad activity for MarketBannerView.");
        }
    }

    public void setAdapter(BannerPagerAdapter adapter) {
        if (adapter != null) {
            IndicatorAdapter indicatorAdapter = adapter.getIndicatorAdapter();
            Size indicatorSize = IndicatorAdapter.getIndicatorSize(getContext());
            int size = indicatorSize.getWidth(), height = indicatorSize.getHeight();
            int count = indicatorAdapter.getCount();
            int margin = getResources().getDimensionPixelSize(R.dimen.market_banner_indicator_marginSide);
            int dividerWidth = 1;
            // For example, an indicator width of 10, a count of 3 and a margin of 4 give 10*3 +
            // 3*4 - 1 = 41 pixels. The count comes from the indicator adapter.
            int indicatorWidth = size * count + count * margin - dividerWidth;
            ViewUtils.setSize(indicatorView, indicatorWidth, height);
            // With one banner or none, the indicator is hidden.
            if (count > 1) {
                indicatorView.setVisibility(View.VISIBLE);
                indicatorView.setNumColumns(count);
                indicatorView.setColumnWidth(size);
                indicatorView.setAdapter(indicatorAdapter);
            } else {
                indicatorView.setVisibility(View.GONE);
            }
        }
        super.setAdapter(adapter);
    }

    public void setCurrentPage(int newPage) {
        // The value is used directly as a pager position, so real pages are 1..n, the same
        // numbering that getCurrentPage returns.
        setCurrentItem(newPage);
    }

    public void setIndicatorView(GridView indicatorView) {
        this.indicatorView = indicatorView;
    }

    // Scales the duration of item scroll animations; automatic scrolling uses a longer one
    private class SpeedScroller extends Scroller {
        /**
         * Multiplies the duration passed to startScroll. The default of 1.0 keeps ViewPager's own
         * duration.
         */
        private double scrollFactor = 1.0;

        SpeedScroller(Context context, Interpolator interpolator) {
            super(context, interpolator);
        }

        void setScrollFactor(double scrollFactor) {
            this.scrollFactor = scrollFactor;
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy, int duration) {
            // For example, 200 ms with a factor of 6 becomes 1200 ms. The product is truncated to
            // an int.
            super.startScroll(startX, startY, dx, dy, (int) (duration * scrollFactor));
        }
    }

    private class PageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            PagerAdapter adapter = getAdapter();
            // Once a scroll settles on a wrap copy, the pager jumps without animation to the real
            // page showing the same banner, so the loop looks endless. With 5 pages, 4 jumps to 1
            // and 0 jumps to 3.
            if (state == SCROLL_STATE_IDLE && adapter != null) {
                int count = adapter.getCount();
                int index = getCurrentItem();
                if (index == count - 1) {
                    setCurrentItem(1, false);
                } else if (index == 0) {
                    setCurrentItem(count - 2, false);
                }
            }
        }

        @Override
        public void onPageSelected(int position) {
            IndicatorAdapter indicatorAdapter = (IndicatorAdapter) indicatorView.getAdapter();
            PagerAdapter pagerAdapter = getAdapter();
            if (indicatorAdapter != null && pagerAdapter != null) {
                int pagerCount = pagerAdapter.getCount();
                int indicatorCount = indicatorAdapter.getCount();
                // Pager position p maps to indicator p - 1, and the wrap copies map to the first
                // and last dots. With 3 banners, pager position 4 selects dot 0 and position 0
                // selects dot 2.
                int indicatorPosition = position - 1;
                if (position == pagerCount - 1) {
                    indicatorPosition = 0;
                } else if (position == 0) {
                    indicatorPosition = indicatorCount - 1;
                }
                indicatorAdapter.setSelectedPosition(indicatorPosition);
                // Invalidating the data makes the grid rebuild its cells so the new selection is
                // drawn.
                indicatorAdapter.notifyDataSetInvalidated();
            }
        }
    }

    private class BannerTapListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDoubleTap(MotionEvent event) {
            // A double tap and a confirmed single tap both count as one banner click.
            reportBannerClick();
            return super.onDoubleTap(event);
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent event) {
            reportBannerClick();
            return super.onSingleTapConfirmed(event);
        }

        private void reportBannerClick() {
            BannerPagerAdapter adapter = (BannerPagerAdapter) getAdapter();
            // getBannerItem resolves wrap copies, so the logged banner is the one on screen. The
            // raw pager position is logged as a string.
            Banner bannerItem = adapter == null ? null : adapter.getBannerItem(getCurrentItem());
            if (bannerItem != null)
                EventTracker.logBanner(bannerItem.getId(), bannerItem.getPageName(activity), String.valueOf(getCurrentItem()));
        }
    }
}
