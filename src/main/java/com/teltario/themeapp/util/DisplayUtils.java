/*
 * Converts dp to pixels using the display metrics of the context's resources; for example, 8 dp at
 * density 2.0 gives 16 px.
 */
package com.teltario.themeapp.util;

import android.content.Context;
import android.util.TypedValue;

public final class DisplayUtils {
    private DisplayUtils() {
    }

    /** Density-independent pixels to pixels on this screen. */
    public static float dpToPx(float dp, Context context) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }
}
