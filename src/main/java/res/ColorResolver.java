package res;

import android.content.Context;
import android.content.res.TypedArray;

/**
 * Reads a colour attribute from a style rather than from the context's own theme.
 */
public final class ColorResolver {
    private ColorResolver() {
    }

    /**
     * Returns the colour the style gives the attribute, or 0 when it gives none.
     */
    public static int resolveColor(Context context, int styleRes, int attr) {
        final TypedArray array = context.obtainStyledAttributes(styleRes, new int[]{attr});
        try {
            return array.getColor(0, 0);
        } finally {
            array.recycle();
        }
    }
}
