/*
 * ViewPager that ignores user swipes until setSwipeEnabled(true) is called, and whose one-argument
 * setCurrentItem animates only while the stored animation flag is true.
 */
package com.teltario.themeapp.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class SwipeControllableViewPager extends ViewPager {

  private boolean swipeEnabled = false;
  private boolean swipeAnimationEnabled = true;

  public SwipeControllableViewPager(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  @Override
  public boolean onInterceptTouchEvent(MotionEvent event) {
    // While swiping is off, the superclass never sees the event, so drags pass through to child
    // views and the pages do not move.
    return this.swipeEnabled && super.onInterceptTouchEvent(event);
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    return this.swipeEnabled && super.onTouchEvent(event);
  }

  @Override
  public void setCurrentItem(int item) {
    super.setCurrentItem(item, swipeAnimationEnabled);
  }

  public void setSwipeAnimationEnable(boolean animationEnable) {
    this.swipeAnimationEnabled = animationEnable;
  }

  public void setSwipeEnabled(boolean enabled) {
    this.swipeEnabled = enabled;
  }
}
