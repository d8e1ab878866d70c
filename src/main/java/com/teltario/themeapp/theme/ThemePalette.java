/*
 * Holds four ARGB colors and a light flag, where a color of 0 means that role is unset, and
 * parcels them so a palette can be passed through a Parcel. Derived colors come from two helpers:
 * brighten lifts each RGB channel, and mergeAlpha replaces the alpha byte.
 */
package com.teltario.themeapp.theme;

import android.os.Parcel;
import android.os.Parcelable;

public class ThemePalette implements Parcelable {
    private int themeColor = 0, textColor = 0, backgroundColor = 0,
            highlightColor = 0;

    private boolean light = true;

    public static final Parcelable.Creator<ThemePalette> CREATOR =
            new Parcelable.Creator<ThemePalette>() {
                @Override
                public ThemePalette createFromParcel(Parcel in) {
                    return new ThemePalette(in);
                }

                @Override
                public ThemePalette[] newArray(int size) {
                    return new ThemePalette[size];
                }
            };

    /**
     * Every color 0 and light true, so the palette reports isDefault().
     */
    public ThemePalette() {
    }

    public ThemePalette(int theme, int text, int background, int highlight, boolean light) {
        this.themeColor = theme;
        this.textColor = text;
        this.backgroundColor = background;
        this.highlightColor = highlight;
        this.light = light;
    }

    /**
     * Reads fields in the exact order writeToParcel writes them; changing one order without the
     * other scrambles the colors.
     */
    protected ThemePalette(Parcel in) {
        themeColor = in.readInt();
        textColor = in.readInt();
        backgroundColor = in.readInt();
        highlightColor = in.readInt();
        light = in.readByte() != 0;
    }

    /**
     * Adds value to red, green and blue, capping each at 255, and keeps the alpha byte. Example:
     * brighten(0xFF102030, 0x19) gives 0xFF293949; a channel of 0xF0 becomes 0xF0 + 0x19 = 0x109,
     * capped to 0xFF.
     */
    static int brighten(int color, int value) {
        int red = ((color & 0x00ff0000) >> 16) + value;
        int green = ((color & 0x0000ff00) >> 8) + value;
        int blue = (color & 0x000000ff) + value;

        if (red > 255)
            red = 255;
        if (green > 255)
            green = 255;
        if (blue > 255)
            blue = 255;

        return (color & 0xFF000000) | (red << 16) | (green << 8) | blue;
    }

    static int mergeAlpha(int color, int alpha) {
        // alpha is taken from its top byte, not as 0 to 255: mergeAlpha(0xFF336699, 0x99000000)
        // gives 0x99336699, while passing 0x99 yields alpha 0.
        return (color & 0x00FFFFFF) | (alpha & 0xFF000000);
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public int getBackgroundColorWithAlpha(int alpha) {
        return mergeAlpha(backgroundColor, alpha);
    }

    public int getBrightBackgroundColor() {
        return brighten(backgroundColor, 0x19);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public int getHighlightColor() {
        return highlightColor;
    }

    public int getTextColor() {
        return textColor;
    }

    public int getTextColorWithAlpha(int alpha) {
        return mergeAlpha(textColor, alpha);
    }

    public int getThemeColor() {
        return themeColor;
    }

    /**
     * Any nonzero value counts, so a background of exactly 0x00000000 reads as no background.
     */
    public boolean hasBackground() {
        return backgroundColor != 0;
    }

    public boolean hasHighlight() {
        return highlightColor != 0;
    }

    public boolean isDefault() {
        // The light flag is ignored, so all colors 0 with light false is still default.
        return !hasTheme() && !hasText() && !hasBackground() && !hasHighlight();
    }

    public boolean hasText() {
        return textColor != 0;
    }

    public boolean hasTheme() {
        return themeColor != 0;
    }

    public boolean isLight() {
        return light;
    }

    @Override
    public String toString() {
        return String.format("Theme = #%08X; Text = #%08X; Background = #%08X; Highlight = #%08X; Light = %B",
                themeColor,
                textColor,
                backgroundColor,
                highlightColor,
                light);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(themeColor);
        dest.writeInt(textColor);
        dest.writeInt(backgroundColor);
        dest.writeInt(highlightColor);
        // Stored as one byte and read back as true for any nonzero value.
        dest.writeByte((byte) (light ? 1 : 0));
    }
}
