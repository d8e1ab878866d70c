package com.teltario.themeapp.ui;

/**
 * A parent of ThemeAppTabbedFragment that is told which bottom tab the user selected.
 */
public interface TabSelectionListener {
    void onTabSelected(ThemeAppTabbedFragment$PageId pageId);
}
