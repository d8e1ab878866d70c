/*
 * Return codes a fragment passes to its host through handleCallback.
 */
package com.teltario.themeapp;

public interface IFragmentCallbackListener {
    int CALLBACK_MY_THEME_FRAGMENT_DESTORYED = 0;
    int CALLBACK_RETRY_NETWORK = 1;
    int CALLBACK_SWITCH_TO_MY_THEME_FRAGMENT = 2;
    public void handleCallback(int returnCode);
}
