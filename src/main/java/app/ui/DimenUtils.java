/*
 * Converts two dimensions into pixels through the Context held by a WeakReference: the platform
 * status bar height, looked up by name, and the action bar height from DimenRes.
 */
package app.ui;

import android.content.Context;

import java.lang.ref.WeakReference;

public abstract class DimenUtils {

  public static int getStatusBarHeight(final WeakReference<Context> contextRef) {
    int result = 0;
    // getIdentifier returns 0 when no such resource exists, so the method then returns 0 and skips
    // getDimensionPixelSize.
    int resourceId = contextRef.get().getResources().getIdentifier("status_bar_height", "dimen", "android");
    if (resourceId > 0) {
      result = contextRef.get().getResources().getDimensionPixelSize(resourceId);
    }
    return result;
  }

  public static int getActionBarHeight(final WeakReference<Context> contextRef) {
    return contextRef.get().getResources().getDimensionPixelSize(
            DimenRes.asusres_actionbar_height);
  }
}
