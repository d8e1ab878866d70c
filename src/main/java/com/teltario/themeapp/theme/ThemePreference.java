/*
 * A settings preference whose title can be recolored; when a color is set, the summary uses the
 * same RGB with alpha byte 0x99.
 */
package com.teltario.themeapp.theme;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class ThemePreference extends Preference {
    /**
     * 0 means no custom color, leaving the default text colors.
     */
    private int titleColor = 0;

    public ThemePreference(Context context) {
        super(context);
    }

    public ThemePreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ThemePreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ThemePreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Used only in onCreateView, so it affects views created after this call, not one already
     * created.
     */
    public void setTitleColor(int color) {
        titleColor = color;
    }

    @Override
    protected View onCreateView(ViewGroup parent) {
        View view = super.onCreateView(parent);

        if (titleColor != 0) {
            TextView titleView = (TextView) view.findViewById(android.R.id.title);
            if (titleView != null) {
                titleView.setTextColor(titleColor);
            }

            TextView summaryView = (TextView) view.findViewById(android.R.id.summary);
            if (summaryView != null) {
                // Example: title color 0xFF202020 gives summary color 0x99202020.
                summaryView.setTextColor(ThemePalette.mergeAlpha(titleColor, 0x99000000));
            }
        }

        return view;
    }
}
