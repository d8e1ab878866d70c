package app.support;

import android.content.Context;
import android.widget.Toast;

import java.util.concurrent.atomic.AtomicReference;

public final class ToastUtils {
  public static final ToastUtils instance = new ToastUtils();
  
  /**
   * Holds the last toast shown, so the next call can cancel it and at most one toast from here
   * stays visible.
   */
  private static final AtomicReference<Toast> currentToast = new AtomicReference<Toast>(null);
  
  private ToastUtils() {}
  
  public static final void show(Context context, int messageId) {
    instance.showToast(context, messageId, Toast.LENGTH_SHORT);
  }
  
  /**
   * A null context does nothing. The message is read from a string resource and parsed as HTML.
   * show() passes Toast.LENGTH_SHORT.
   */
  public final void showToast(Context context, int messageId, int duration) {
    if (context == null)
      return; 
    Object object;
    try {
      // The new toast is built before the old one is cancelled, so a failure to build it leaves
      // the current toast showing.
      Toast toast1 = Toast.makeText(context, TextSpans.fromHtml(context.getString(messageId)), duration);
      Toast toast2 = currentToast.get();
      if (toast2 != null) {
        Object object3;
        try {
          // Dismiss the previously shown toast
          toast2.cancel();
          object3 = kotlin.Unit.INSTANCE;
        } catch (Throwable throwable) {
          object3 = kotlin.ResultKt.createFailure(throwable);
        } 
        // A toast that fails to cancel is ignored.
      } 
      currentToast.set(toast1);
      toast1.show();
      object = kotlin.Unit.INSTANCE;
    } catch (Throwable throwable) {
      object = kotlin.ResultKt.createFailure(throwable);
    } 
    // A toast that fails to show is ignored.
  }
}
