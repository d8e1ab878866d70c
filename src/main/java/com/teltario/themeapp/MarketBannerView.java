/*
 * Shows a looping, auto-advancing banner pager with a GridView page indicator and opens a banner's
 * link when it is tapped. The code treats the adapter's first and last positions as extra end
 * pages: position 0 stands for the last real page and the last position for the first. The
 * page-change listener maps pager positions onto indicator positions and, once scrolling settles
 * on an end page, jumps to the matching real page. A Handler-posted runnable advances one page per
 * period set by pageSwitcher, and touches and window visibility stop and restart it. A scroller
 * inserted by reflection stretches automatic scrolls while touch scrolls keep normal speed.
 */
package com.teltario.themeapp;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import android.util.AttributeSet;
import android.util.Size;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Scroller;

import com.teltario.themeapp.downloader.MarketBannerData;

import java.lang.reflect.Field;

/**
 * The banner view for market market home page
 */

public class MarketBannerView extends ViewPager {
    public static final int FAKE_VIEW_NUM = 2;
    /**
     * Multipliers that MarketBannerScroller applies to the scroll duration ViewPager requests, so
     * an automatic advance animates six times longer than a touch-driven settle.
     */
    private static final double AUTO_SCROLL_FACTOR = 6.0;
    private static final double TOUCH_SCROLL_FACTOR = 1.0;
    public static final int VIEWPAGER_SWITCH_PERIOD_SECOND = 5;
    /**
     * Auto-advance period in milliseconds. It stays 0 until pageSwitcher is called, and
     * startAutoSwitch does nothing while it is not positive.
     */
    private int mAutoChangePagePeriod = 0;

    private GridView mMarketBannerIndicator;
    private GestureDetector mGestureDetector;
    /**
     * Installed into ViewPager by init so the duration factor can be switched between automatic
     * and touch scrolls; it stays null if the reflection fails.
     */
    private MarketBannerScroller mScroller;

    private Handler mAutoChangePageHandler;
    private Runnable mAutoChangePageRunnable;

    public MarketBannerView(Context context) {
        super(context);
        init();
    }

    public MarketBannerView(Context context, AttributeSet iAttr) {
        super(context, iAttr);
        init();
    }

    private void init() {
        try {
            // Swaps ViewPager's private scroller for one that scales durations, reusing
            // ViewPager's own static interpolator so the motion curve is unchanged. If either
            // field is missing or inaccessible, the exception is only printed and the stock
            // scroller remains.
            Field mScrollerField = ViewPager.class.getDeclaredField("mScroller");
            mScrollerField.setAccessible(true);
            Field mInterpolator = ViewPager.class.getDeclaredField("sInterpolator");
            mInterpolator.setAccessible(true);
            mScroller = new MarketBannerScroller(getContext(), (Interpolator)mInterpolator.get(null));
            mScrollerField.set(this, mScroller);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

        // The listener keeps the indicator in step and performs the end-page jumps; the gesture
        // detector is fed from onTouchEvent to recognise taps.
        setOnPageChangeListener(new MarketBannerOnPageChangeListener());
        mGestureDetector = new GestureDetector(getContext(), new TapGestureListener());
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        // To prevent auto-scrolling will make touch event reacts slowly, set auto-scroll factor after user touch the screen
        // This way will enquickly response to user's touch.
        mScroller.setScrollDurationFactor(TOUCH_SCROLL_FACTOR);

        // In order to handle parent intercept evens.
         return super.onInterceptTouchEvent(e);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        // Any touch action other than the final up or cancel removes the pending advance, so the
        // banner never moves under the finger. On release the timer restarts with a full period.
        if (e.getAction() == MotionEvent.ACTION_UP || e.getAction() == MotionEvent.ACTION_CANCEL) {
            startAutoSwitch();
        } else {
            stopAutoSwitch();
        }

        // Detect taps on the banner
        mGestureDetector.onTouchEvent(e);
        return super.onTouchEvent(e);
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        // Hiding the window removes the pending advance, and showing it schedules a new one.
        if (visibility == VISIBLE){
            startAutoSwitch();
        } else {
            stopAutoSwitch();
        }
        super.onWindowVisibilityChanged(visibility);
    }

    public void setIndicatorView(GridView iIndicatorView){
        mMarketBannerIndicator = iIndicatorView;
    }

    /**
     * Sizes and fills the indicator grid before handing the adapter to ViewPager. setIndicatorView
     * must therefore have been called first, and the indicator's layout params must be FrameLayout
     * params.
     */
    public void setAdapter(MarketBannerAdapter adapter) {

        BottomIndicatorAdapter indicatorAdapter = adapter.getIndicatorAdapter();

        int IndicatorItemSize;
        int IndicatorItemCountNum;
        int IndicatorViewLen;
        int IndicatorViewHeight;

        Size IndicatorSize = indicatorAdapter.getIndicatorSize(getContext());
        IndicatorItemSize = IndicatorSize.getWidth();    //原始大小
        IndicatorViewHeight = IndicatorSize.getHeight();
        IndicatorItemCountNum = indicatorAdapter.getCount();

        FrameLayout.LayoutParams indicatorViewLayoutParams = (FrameLayout.LayoutParams) mMarketBannerIndicator.getLayoutParams();
        // The width is every item plus one side margin per item, less one pixel, truncated to int:
        // items 20 px wide, 3 items and an 8 px margin give 60 + 24 - 1 = 83.
        IndicatorViewLen = (int) (IndicatorItemSize * IndicatorItemCountNum +
                IndicatorItemCountNum * getResources().getDimension(R.dimen.market_banner_indicator_marginSide) - 1);

        indicatorViewLayoutParams.width = IndicatorViewLen;
        indicatorViewLayoutParams.height = IndicatorViewHeight;
        mMarketBannerIndicator.setLayoutParams(indicatorViewLayoutParams);

        // One column per indicator item keeps all the dots on a single row.
        mMarketBannerIndicator.setNumColumns(IndicatorItemCountNum);
        mMarketBannerIndicator.setColumnWidth(IndicatorItemSize);
        mMarketBannerIndicator.setAdapter(indicatorAdapter);

        super.setAdapter(adapter);
    }

    class MarketBannerOnPageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int iPosition, float iPositionOffset, int iPositionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int iPosition) {
            BottomIndicatorAdapter indicatorAdapter = (BottomIndicatorAdapter) mMarketBannerIndicator.getAdapter();
            int adapterCount = getAdapter().getCount();
            int indicatorCount = indicatorAdapter.getCount();
            int lastViewID = adapterCount - 1;
            int lastIndicatorID = indicatorCount - 1;
            // Pager position 1 is the first real page, so a real page maps to its position minus
            // one. With 5 pager pages and 3 indicators, positions 1 to 3 give 0 to 2, the last
            // position 4 gives 0, and position 0 gives 2.
            int indicatorID = iPosition - 1;

            if(iPosition == lastViewID) {
                indicatorID = 0;
            }
            else if(iPosition == 0) {
                indicatorID = lastIndicatorID;
            }

            indicatorAdapter.setCurrentPosition(indicatorID);
            indicatorAdapter.notifyDataSetInvalidated();
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // The jump waits until the scroll has fully settled, so the animation onto an end page
            // finishes first, and it is unanimated so the switch to the matching real page shows
            // no movement. With 5 pages, landing on 4 jumps to 1 and landing on 0 jumps to 3.
            if(state == SCROLL_STATE_IDLE){
                int adapterCount = getAdapter().getCount();
                int lastViewID = adapterCount - 1;
                int currentID = getCurrentItem();

                if(currentID == lastViewID) {
                    setCurrentItem(1, false);
                }
                else if(currentID == 0) {
                    setCurrentItem(adapterCount - 2, false);
                }
            }
        }
    }

    /**
     * Takes the period in seconds and converts it to milliseconds, so 5 becomes 5000, then starts
     * the timer.
     */
    public void pageSwitcher(int iTime) {
        mAutoChangePagePeriod = iTime * 1000;
        startAutoSwitch();
    }

    public void startAutoSwitch() {
        if (mAutoChangePagePeriod > 0) {
            // Removing any pending post first keeps a single runnable queued however often this is
            // called.
            stopAutoSwitch();
            if (mAutoChangePageRunnable == null) {
                // Created once and then reused, so stopAutoSwitch can remove this same instance
                // from the handler.
                mAutoChangePageRunnable = new Runnable() {
                    @Override
                    public void run() {
                        int currentPosition = getCurrentItem();
                        PagerAdapter adapter = getAdapter();
                        int count = adapter.getCount();

                        // Steps one page forward, and the modulo wraps the last position back to
                        // 0: with 5 pages, position 4 goes to 0.
                        int nextItem = (currentPosition + 1) % count;
                        // Sets the slow factor for the automatic move; the next touch resets the
                        // shared factor in onInterceptTouchEvent.
                        mScroller.setScrollDurationFactor(AUTO_SCROLL_FACTOR);
                        setCurrentItem(nextItem, true);

                        // We have to check the visibility before post a Runnable. If the banner has gone out of screen,
                        // we should stop auto switching and restart it after the banner appears in screen again.
                        if(getVisibility() == View.VISIBLE) {
                            mAutoChangePageHandler.postDelayed(this, mAutoChangePagePeriod);
                        }
                    }
                };
            }

            if (mAutoChangePageHandler == null) {
                // Created without an explicit looper, so it binds to the looper of the thread that
                // first starts auto switching, and the runnable runs on that thread.
                mAutoChangePageHandler = new Handler();
            }

            // The first advance after every start or restart waits a full period.
            mAutoChangePageHandler.postDelayed(mAutoChangePageRunnable, mAutoChangePagePeriod);
        }
    }

    public void stopAutoSwitch() {
        // Does nothing if auto switching never started, because neither the handler nor the
        // runnable exists yet.
        if (mAutoChangePageHandler != null && mAutoChangePageRunnable != null) {
            mAutoChangePageHandler.removeCallbacks(mAutoChangePageRunnable);
        }
    }

    public int getCurrentPage() {
        return getCurrentItem();
    }

    public void setCurrentPage(int iPage) {
        setCurrentItem(iPage);
    }

    /**
     * Drops bitmaps only from children that are ImageViews, walking from the last child to the
     * first; other child views are left as they are.
     */
    public void onRecycleMemory() {
        for(int i = getChildCount() - 1; i >= 0; i--){
            View iView = getChildAt(i);
            if(iView instanceof ImageView){
                ((ImageView) iView).setImageBitmap(null);
            }
        }
    }

    public void hideIndicator(){
        if(mMarketBannerIndicator != null){
            mMarketBannerIndicator.setVisibility(View.GONE);
        }
    }

    public void displayIndicator(){
        if(mMarketBannerIndicator != null){
            mMarketBannerIndicator.setVisibility(View.VISIBLE);
        }
    }

    class TapGestureListener extends GestureDetector.SimpleOnGestureListener {

        /**
         * Opens the link of the banner at the current pager position. The adapter receives the raw
         * pager position, end pages included.
         */
        private void onBannerClick() {
            Context context = getContext();
            MarketBannerAdapter adapter = (MarketBannerAdapter) getAdapter();

            MarketBannerData bannerData = adapter.getMarketBannerData(getCurrentItem());
            if (bannerData != null) {
                // A web link opens BannerWebActivity with the link in the extra "url". An in-app
                // link opens AllThemeItemActivity with it in the bundle key "packageName". Any
                // other type, or missing data, does nothing.
                if (MarketBannerData.UrlType.WEB_URL == bannerData.getUrlType()) {
                    Intent intent = new Intent();
                    intent.setClass(context, BannerWebActivity.class);
                    intent.putExtra("url", bannerData.getLink());
                    context.startActivity(intent);
                } else if (MarketBannerData.UrlType.IN_APP_URL == bannerData.getUrlType()) {
                    Intent intent = new Intent();
                    intent.setClass(context, AllThemeItemActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("packageName", bannerData.getLink());
                    intent.putExtras(bundle);
                    context.startActivity(intent);
                }
            }
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            onBannerClick();
            return super.onSingleTapConfirmed(e);
        }

        /**
         * A detected double tap does not also deliver a confirmed single tap, so a double tap
         * opens the banner once as well.
         */
        @Override
        public boolean onDoubleTap(MotionEvent e) {
            onBannerClick();
            return super.onDoubleTap(e);
        }
    }

    /**
     * Customized Scroller to handle the scrolling speed of market banner view
     */

    class MarketBannerScroller extends Scroller {
        /**
         * Multiplies every duration ViewPager requests; 1.0 keeps the stock timing.
         */
        private double mScrollFactor = 1.0;

        public MarketBannerScroller(Context context, Interpolator interpolator) {
            super(context, interpolator);
        }

        public void setScrollDurationFactor(double scrollFactor) {
            mScrollFactor = scrollFactor;
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy, int duration) {
            // Scales the requested duration and truncates it: a 250 ms scroll with factor 6.0 runs
            // for 1500 ms.
            super.startScroll(startX, startY, dx, dy, (int)(duration * mScrollFactor));
        }
    }
}
