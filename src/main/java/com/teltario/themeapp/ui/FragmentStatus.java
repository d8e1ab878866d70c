package com.teltario.themeapp.ui;

/**
 * One state of a ReplaceableFragment; the tag names the child fragment shown for it.
 */
public interface FragmentStatus {
    String getTag();
}
