/*
 * A Toolbar whose onTouchEvent always returns false, so it never consumes touches itself and they
 * go back to its parent for handling.
 */
package com.teltario.themeapp.util.menu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.Toolbar;

public class UntouchableToolbar extends Toolbar {

    public UntouchableToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return false;
    }
}
