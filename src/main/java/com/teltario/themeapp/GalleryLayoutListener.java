package com.teltario.themeapp;

import android.view.ViewTreeObserver;

import app.support.ViewUtils;

/**
 * Once the gallery has its width, it takes the height of its phone-frame items and is laid out
 * again; the listener then removes itself.
 */
class GalleryLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    private final ProductDetailPageActivity activity;

    GalleryLayoutListener(ProductDetailPageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onGlobalLayout() {
        if (activity.previewGallery.getWidth() <= 0) {
            return;
        }
        activity.previewGallery.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        final int height = activity.previewGallery.getPhoneFrameGalleryHeight();
        if (activity.mMinHeight != height) {
            activity.mMinHeight = height;
            ViewUtils.setSize(activity.previewGallery, null, height);
            activity.previewGallery.refresh();
        }
    }
}
