/*
 * Holds one grid entry, either a section heading or a theme pack. isTitle only checks that a title
 * is set, so theme entries must be built with a null title.
 */
package com.teltario.themeapp;

public class MyThemeGridItem {
    private String mTitle;
    private ThemePackInfo mThemePackInfo;
    public MyThemeGridItem(String title, ThemePackInfo themePackInfo) {
        mTitle = title;
        mThemePackInfo = themePackInfo;
    }
    public String getTitle() {
        return mTitle;
    }
    public ThemePackInfo getThemePackInfo() {
        return mThemePackInfo;
    }
    public boolean isTitle() {
        return mTitle != null;
    }
}
