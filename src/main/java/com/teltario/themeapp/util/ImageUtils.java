package com.teltario.themeapp.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.Size;

import com.teltario.themeapp.R;

/**
 * Image helpers for theme previews: clipping a bitmap to rounded top corners, dividing a width
 * into grid columns, and picking the target pixel size for each preview context named by the
 * PREVIEW_SIZE_ constants. Sizes come from dimension resources, except in the full-screen case,
 * which is derived from the display.
 */
public class ImageUtils {

    public static final int PREVIEW_SIZE_ONLINE_THEME_ITEM = 0;
    public static final int PREVIEW_SIZE_MY_THEME_ITEM = 1;
    public static final int PREVIEW_SIZE_DETAIL_PAGE_ONLINE = 2;
    public static final int PREVIEW_SIZE_DETAIL_PAGE_MY_THEME = 3;
    public static final int PREVIEW_SIZE_MARKET_BANNER = 4;
    public static final int PREVIEW_SIZE_FULL_SCREEN = 5;

    /**
     * Returns a new ARGB_8888 bitmap of the same size and only reads the input; pixels is used as
     * both the horizontal and the vertical corner radius.
     */
    public static Bitmap getRoundedCornerBitmap(Bitmap bitmap, int pixels) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();

        Paint paint = new Paint();
        Rect src = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        RectF rectF = new RectF(src);

        int roundPx = pixels;

        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config
                .ARGB_8888);
        Canvas canvas = new Canvas(output);

        paint.setAntiAlias(true);
        // Starting fully transparent keeps everything outside the mask see-through in the result.
        canvas.drawARGB(0, 0, 0, 0);

        // Only the alpha of this opaque colour matters: SRC_IN later keeps source pixels only
        // where this mask was drawn.
        paint.setColor(0xff424242);
        canvas.drawRoundRect(rectF, roundPx, roundPx, paint);
        // Square off the bottom corners so only the top ones stay rounded
        canvas.drawRect(0, h/2, w/2, h, paint);
        // Together with the previous rect this fills the bottom half and hides any rounding there.
        // For example, on a 200x100 bitmap the two rects are (0,50,100,100) and (100,50,200,100).
        canvas.drawRect(w/2, h/2, w, h, paint);

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, 0, 0, paint);

        return output;
    }

    /**
     * Width of one of spanCount columns across totalWidth, each column keeping the gap on both of
     * its sides. No columns gives the whole width.
     */
    public static int calculateColumnWidth(int totalWidth, int gap, int spanCount) {
        // Example: 1000 wide, gap 8, 3 columns gives 1000/3 = 333, minus 16, so 317. Integer
        // division drops the remainder, and negative counts also fall back to the whole width.
        return spanCount > 0 ? totalWidth / spanCount - 2 * gap : totalWidth;
    }

    public static Size getTargetSize(Context context, int previewSize) {
        // Unknown preview codes keep this 1x1 default.
        int width = 1;
        int height = 1;

        Resources res = context.getResources();

        switch (previewSize) {
            case PREVIEW_SIZE_ONLINE_THEME_ITEM:
                // getDimension returns scaled pixels as a float, and the cast truncates the
                // fraction.
                width = (int) res.getDimension(R.dimen.all_grid_item_image_width);
                height = (int) res.getDimension(R.dimen.all_grid_item_image_height);
                break;
            case PREVIEW_SIZE_MY_THEME_ITEM:
                width = (int) res.getDimension(R.dimen.my_grid_item_image_width);
                height = (int) res.getDimension(R.dimen.my_grid_item_image_height);
                break;
            case PREVIEW_SIZE_DETAIL_PAGE_ONLINE:
                width = (int) res.getDimension(R.dimen.gallery_item_width);
                height = (int) res.getDimension(R.dimen.gallery_item_height);
                break;
            case PREVIEW_SIZE_DETAIL_PAGE_MY_THEME:
                width = (int) res.getDimension(R.dimen.gallery_item_width);
                height = (int) res.getDimension(R.dimen.gallery_item_height);
                break;
            case PREVIEW_SIZE_MARKET_BANNER:
                width = (int) res.getDimension(R.dimen.market_banner_width);
                height = (int) res.getDimension(R.dimen.market_banner_height);
                break;
            case PREVIEW_SIZE_FULL_SCREEN:
                // Half the display in each direction; for example, a 1080x2340 display gives
                // 540x1170.
                width = res.getDisplayMetrics().widthPixels / 2;
                height = res.getDisplayMetrics().heightPixels / 2;
                break;
            default:
                break;
        }

        final Size size = new Size(width, height);
        return size;
    }
}
