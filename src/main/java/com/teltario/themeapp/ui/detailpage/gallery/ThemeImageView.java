/*
 * Image view whose scale mode and size are set together: crop-to-fill or fit-inside scaling, with
 * width and height truncated from float to whole pixels before ViewUtils applies them.
 */
package com.teltario.themeapp.ui.detailpage.gallery;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatImageView;

import app.support.ViewUtils;

public class ThemeImageView extends AppCompatImageView {
    public ThemeImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScaleAndSize(boolean scaleCrop, float width, float height) {
        setScaleType(scaleCrop ? ImageView.ScaleType.CENTER_CROP : ImageView.ScaleType.FIT_CENTER);
        ViewUtils.setSize(this, (int)width, (int)height);
    }
}
