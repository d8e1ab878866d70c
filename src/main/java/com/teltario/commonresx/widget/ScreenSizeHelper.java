/*
 * Compares the screen height in dp with a minimum dimension, converting that dimension from pixels
 * to dp by dividing by the display density.
 */
package com.teltario.commonresx.widget;

import android.content.Context;

import res.Dimens;

import java.lang.ref.WeakReference;

public abstract class ScreenSizeHelper {
    protected static boolean isScreenHeightAboveMin(WeakReference appContext) {
        int screenHeight = ((Context) appContext.get()).getResources().getConfiguration().screenHeightDp;
        float minHeight = ((Context) appContext.get()).getResources().getDimension(Dimens.asusresx_allow_expanded_title_min_height);
        float dp = ((Context) appContext.get()).getResources().getDisplayMetrics().density;
        // For example, a 840px minimum at density 2.0 is 420dp, so a screenHeightDp of 500 returns
        // true and 420 returns false.
        return (screenHeight > (minHeight / dp)) ? true : false;
    }
}
