package com.teltario.themeapp;

import android.graphics.RectF;
import android.net.Uri;

/**
 * What the user has chosen so far in the DIY editor: the pictures, the crop, the style and the
 * colours. A collage result, while set, stands in for the picture it was made from.
 */
public class ThemeConfig {
    public int styleId;
    public Uri wallpaperUri;
    public Uri lockWallpaperUri;
    public Uri wallpaperCollageUri;
    public Uri lockCollageUri;
    /** The part of the picture to use, as fractions of its size (CropView.getState). */
    public RectF cropState;

    private final int features;
    private int optionValue;
    private int keyboardColor;
    private int themeColor;
    private int themeSecondaryColor;
    private long startTime;

    public ThemeConfig(int features) {
        this.features = features;
    }

    public int getFeatures() {
        return features;
    }

    public void resetColors() {
        keyboardColor = 0;
        themeColor = 0;
        themeSecondaryColor = 0;
    }

    public void setKeyboardColor(int color) {
        keyboardColor = color;
    }

    public int getKeyboardColor() {
        return keyboardColor;
    }

    public void setThemeColor(int color) {
        themeColor = color;
    }

    public int getThemeColor() {
        return themeColor;
    }

    public void setThemeSecondaryColor(int color) {
        themeSecondaryColor = color;
    }

    public int getThemeSecondaryColor() {
        return themeSecondaryColor;
    }

    /** The home-screen icon shape index. */
    public void setOptionValue(int value) {
        optionValue = value;
    }

    public int getOptionValue() {
        return optionValue;
    }

    public void setStyleValue(int value) {
        styleId = value;
    }

    public void markStartTime() {
        startTime = System.currentTimeMillis();
    }

    public long getStartTime() {
        return startTime;
    }

    /** The name the saved theme is stored under: one per editing session. */
    public String getThemePackageName() {
        return "com.teltario.themeapp.diy.t" + startTime;
    }

    public Uri getWallpaperUri() {
        return wallpaperCollageUri != null ? wallpaperCollageUri : wallpaperUri;
    }

    /** Without a lock-screen picture of its own, the lock screen shows the home picture. */
    public Uri getLockWallpaperUri() {
        if (lockCollageUri != null) {
            return lockCollageUri;
        }
        return lockWallpaperUri != null ? lockWallpaperUri : getWallpaperUri();
    }
}
