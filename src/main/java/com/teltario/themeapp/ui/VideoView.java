package com.teltario.themeapp.ui;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Video preview view of the detail gallery and the image loader's video tasks. Only the platform
 * VideoView API is used by its callers; this type lets layouts and loaders name the app's own view.
 */
public class VideoView extends android.widget.VideoView {
    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
