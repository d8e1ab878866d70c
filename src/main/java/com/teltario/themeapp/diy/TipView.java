/*
 * A full-screen translucent overlay with a centred white message. setTexts picks the message by
 * type and remembers that type. dismiss, which also runs on any tap, records the type as shown in
 * ThemePreferences, hides the view and detaches it from its parent.
 */
package com.teltario.themeapp.diy;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.teltario.themeapp.R;

import app.support.ThemePreferences;

/**
 * A tip over the whole DIY screen: type 0 explains the crop, type 1 the preview. A tap, or
 * dismiss, closes it for good.
 */
public class TipView extends FrameLayout {
    private final TextView text;
    private int type;

    public TipView(Context context) {
        super(context);
        // A black backdrop with alpha 0xB3, about 70% opaque, so the screen stays faintly visible
        // behind the tip.
        setBackgroundColor(0xB3000000);
        text = new TextView(context);
        text.setTextColor(Color.WHITE);
        text.setGravity(Gravity.CENTER);
        addView(text, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public void setTexts(int type) {
        // Without a call to setTexts the type stays 0, so dismiss would record the crop tip as
        // shown.
        this.type = type;
        // Any type other than 0 gets the preview text.
        text.setText(type == 0 ? R.string.asus_theme_diy_tip_crop : R.string.asus_theme_diy_tip_preview);
    }

    public void dismiss() {
        ThemePreferences.setDiyTipShown(getContext(), type);
        setVisibility(GONE);
        // The view is hidden first, so it disappears even when its parent is not a ViewGroup and
        // it cannot be removed.
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }
}
