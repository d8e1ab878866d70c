/*
 * Wraps a view's context with the materialThemeOverlay theme named in its attributes or default
 * style. It then reapplies any android:theme or app:theme from the same attributes on top, so an
 * explicit theme still wins over the overlay. wrapWithOverlay is the entry point; each private
 * reader obtains a TypedArray and recycles it before returning.
 */
package app.theme2;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.view.ContextThemeWrapper;

public abstract class ThemeOverlays {

    private static final int[] themeAttrs = {
            android.R.attr.theme, com.google.android.material.R.attr.theme
    };
    private static final int[] overlayAttrs = {
            com.google.android.material.R.attr.materialThemeOverlay
    };

    private static int readThemeResId(Context context, AttributeSet attrs) {
        TypedArray array = context.obtainStyledAttributes(attrs, themeAttrs);
        // Index 0 is android:theme and index 1 is app:theme; 0 means unset, and the android value
        // wins when both are set.
        int androidThemeResId = array.getResourceId(0, 0);
        int appThemeResId = array.getResourceId(1, 0);
        array.recycle();
        return androidThemeResId == 0 ? appThemeResId : androidThemeResId;
    }

    private static int readOverlayResId(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        TypedArray array = context.obtainStyledAttributes(attrs, overlayAttrs, defStyleAttr, defStyleRes);
        int overlayResId = array.getResourceId(0, 0);
        array.recycle();
        return overlayResId;
    }

    public static Context wrapWithOverlay(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        int overlayResId = readOverlayResId(context, attrs, defStyleAttr, defStyleRes);
        boolean alreadyWrapped;
        // A context that already wraps this overlay is returned unchanged instead of being wrapped
        // a second time.
        if (context instanceof ContextThemeWrapper && ((ContextThemeWrapper) context).getThemeResId() == overlayResId) {
            alreadyWrapped = true;
        } else {
            alreadyWrapped = false;
        }

        if (overlayResId != 0 && !alreadyWrapped) {
            ContextThemeWrapper wrapper = new ContextThemeWrapper(context, overlayResId);
            int themeResId = readThemeResId(context, attrs);
            if (themeResId != 0) {
                // The force flag true lets the explicit theme override values the overlay already
                // set.
                wrapper.getTheme().applyStyle(themeResId, true);
            }

            context = (Context) wrapper;
        }

        return context;
    }
}
