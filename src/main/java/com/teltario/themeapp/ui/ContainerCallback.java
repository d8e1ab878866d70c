package com.teltario.themeapp.ui;

/**
 * The activity that hosts an older container page: told how a child's load ended, and which
 * item of a group the user picked.
 */
public interface ContainerCallback {
    void onResult(int errorCode);

    void onItemSelected(int groupId, int itemId);
}
