/*
 * A nested scroll view that a lock flag can freeze. While locked it reports that it cannot scroll
 * vertically, turns nested scrolling off, refuses to intercept touches, ignores touch-downs and
 * forces zero padding.
 */
package com.teltario.themeapp.ui.detailpage;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.core.widget.NestedScrollView;

public final class LockableScrollView extends NestedScrollView {

    private boolean locked;

    public LockableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public final boolean getLock() {
        return locked;
    }

    public final void setLock(boolean lock) {
        locked = lock;
    }

    @Override
    public void setPadding(int left, int top, int right, int bottom) {
        // Padding asked for while locked is dropped and not stored, so unlocking does not bring it
        // back.
        if (locked) {
            super.setPadding(0, 0, 0, 0);
        }
        else {
            super.setPadding(left, top, right, bottom);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return canScrollVertically(0) && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Only a touch-down is filtered by the lock; the rest of a gesture still reaches the base
        // class.
        return ev.getAction() == MotionEvent.ACTION_DOWN
                ? (canScrollVertically(0) && super.onTouchEvent(ev))
                : super.onTouchEvent(ev);
    }

    @Override
    public boolean canScrollVertically(int direction) {
        // The direction is ignored. Each scroll query also brings nested scrolling in line with
        // the lock, so locking takes effect on the next check.
        final boolean result = !locked;

        if (isNestedScrollingEnabled() != result) {
            setNestedScrollingEnabled(result);
        }
        return result;
    }
}
