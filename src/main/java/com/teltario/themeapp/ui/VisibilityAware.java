package com.teltario.themeapp.ui;

/**
 * A child page that wants to know when its container page is shown.
 */
public interface VisibilityAware {
    void setVisible(boolean visible);
}
