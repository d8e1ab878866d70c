/*
 * An AppCompat toolbar built under a light AppCompat theme, with no extra start inset beside the
 * navigation icon and a one-line title in the primary text color.
 */
package com.teltario.themeapp.theme;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;

import androidx.appcompat.widget.Toolbar;

import com.teltario.themeapp.R;

import app.theme.ThemeUtils;

public class ThemeToolbar extends Toolbar {
    public ThemeToolbar(Context context, AttributeSet attrs) {
        super(new ContextThemeWrapper(context, R.style.Theme_AppCompat_Light), attrs);

        applyThemeStyle(context);
    }

    private void applyThemeStyle(Context context) {
        setContentInsetStartWithNavigation(0);
        setTitleTextAppearance(context, R.style.TextAppearance_AsusRes_Widget_Toolbar_Title_Oneline);
        // The color comes from the original context, not the wrapped one passed to super.
        setTitleTextColor(ThemeUtils.primaryTextColor(context));
    }
}
