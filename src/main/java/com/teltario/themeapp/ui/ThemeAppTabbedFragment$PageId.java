/*
 * Names the three tab pages used by ThemeAppTabbedFragment: Theme, Wallpaper and Me.
 */
package com.teltario.themeapp.ui;

public enum  ThemeAppTabbedFragment$PageId {
    Theme,
    Wallpaper,
    Me;
}
