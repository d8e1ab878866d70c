/*
 * ViewPager whose swipe gestures can be switched off and whose programmatic page changes can skip
 * the scroll animation.
 */
package com.teltario.themeapp.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public final class SwipeControllableViewPager extends ViewPager {
    private boolean swipeAnimationEnable = true;
    /**
     * Defaults to false, so swiping stays off until setSwipeEnable(true) is called.
     */
    private boolean swipeEnable;

    public SwipeControllableViewPager(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public final boolean getSwipeAnimationEnable() {
        return this.swipeAnimationEnable;
    }

    public final boolean getSwipeEnable() {
        return this.swipeEnable;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // With swiping off, both touch hooks return false without calling the pager, so it neither
        // intercepts nor consumes events and child views still receive them.
        return this.swipeEnable && super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return this.swipeEnable && super.onTouchEvent(event);
    }

    @Override
    public void setCurrentItem(int position) {
        // Every single-argument page change goes through the animation flag, which defaults to
        // true.
        super.setCurrentItem(position, this.swipeAnimationEnable);
    }

    public final void setSwipeAnimationEnable(boolean swipe_anim) {
        this.swipeAnimationEnable = swipe_anim;
    }

    public final void setSwipeEnable(boolean swipe_enable) {
        this.swipeEnable = swipe_enable;
    }
}
