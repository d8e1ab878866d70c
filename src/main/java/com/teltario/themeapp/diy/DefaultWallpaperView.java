/*
 * Shows the system's built-in wallpaper as a fixed-size preview centered on a white background.
 * Every constructor funnels into the four-argument one, which calls init() once to build the
 * single child ImageView.
 */
package com.teltario.themeapp.diy;

import android.app.WallpaperManager;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.teltario.themeapp.R;

public class DefaultWallpaperView extends RelativeLayout {

    public DefaultWallpaperView(Context context) {
        this(context, null);
    }

    public DefaultWallpaperView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DefaultWallpaperView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public DefaultWallpaperView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        setBackgroundColor(Color.WHITE);

        // The dimensions are read as pixels and truncated to int. The same size both scales the
        // built-in drawable and lays out the image view, so the picture fills its bounds exactly.
        int width = (int) getResources().getDimension(R.dimen.asus_theme_diy_preview_width);
        int height = (int) getResources().getDimension(R.dimen.asus_theme_diy_preview_height);

        // With scaleToFit true and both alignments at 0.5f, the default wallpaper is scaled to
        // width by height and cropped around its center.
        Drawable defaultWallpaper = WallpaperManager.getInstance(getContext())
                .getBuiltInDrawable(width, height, true, 0.5f, 0.5f);

        ImageView defaultWallpaperView = new ImageView(getContext());
        defaultWallpaperView.setImageDrawable(defaultWallpaper);
        LayoutParams layoutParams = new LayoutParams(width, height);
        // Centering keeps the preview in the middle when this layout is given more room than the
        // preview size.
        layoutParams.addRule(CENTER_IN_PARENT);
        addView(defaultWallpaperView, layoutParams);
    }

}
