/*
 * A Material tab bar built under an AppCompat light theme wrapper, with its selected-tab indicator
 * drawable tinted by the accent color.
 */
package com.teltario.themeapp.theme;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;

import com.teltario.themeapp.R;
import com.google.android.material.tabs.TabLayout;

import app.theme.ThemeUtils;

public class ThemeTabLayout extends TabLayout {
    public ThemeTabLayout(Context context, AttributeSet attrs) {
        // The wrapper supplies the AppCompat theme Material tabs expect, while the accent color is
        // still read from the caller's context.
        super(new ContextThemeWrapper(context, R.style.Theme_AppCompat_Light), attrs);

        applyIndicatorStyle(context);
    }

    private void applyIndicatorStyle(Context context) {
        setSelectedTabIndicator(R.drawable.asus_theme_tab_indicator);
        setSelectedTabIndicatorColor(ThemeUtils.accentColor(context));
    }
}
