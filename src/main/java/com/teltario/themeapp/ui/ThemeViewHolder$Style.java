/*
 * Two constants, Online and Locale, with no behaviour attached.
 */
package com.teltario.themeapp.ui;

public enum  ThemeViewHolder$Style {
    Online,
    Locale;
}
