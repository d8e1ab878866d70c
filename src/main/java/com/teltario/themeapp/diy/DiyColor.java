package com.teltario.themeapp.diy;

import android.graphics.Color;

/**
 * A colour taken from the wallpaper, and the second colour that goes with it: a darker shade of a
 * light colour, a lighter shade of a dark one.
 */
public class DiyColor {
    private final int color;

    public DiyColor(int color, boolean normalize) {
        this.color = normalize ? normalize(color) : color;
    }

    /** Opaque, with the saturation and brightness kept where a theme colour stays readable. */
    public static int normalize(int color) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        hsv[2] = Math.max(0.2f, Math.min(0.9f, hsv[2]));
        return Color.HSVToColor(255, hsv);
    }

    public int getColor() {
        return color;
    }

    public int getPairedColor() {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        hsv[2] = hsv[2] > 0.5f ? hsv[2] - 0.35f : hsv[2] + 0.35f;
        return Color.HSVToColor(255, hsv);
    }
}
