package com.teltario.themeapp.ui.toolbar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.Toolbar;

/**
 * A Toolbar whose own touch handler always returns false, so touches that reach it are not
 * consumed and fall back to its parent's handling.
 */
public final class UntouchableToolbar extends Toolbar {

    public UntouchableToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return false;
    }
}
