// Stand-in for the wallpaper picker's crop view (AOSP WallpaperPicker's com.android.launcher3.CropView),
// used by the DIY editor. It shows one image filling the view, lets the user pan it with one finger and
// zoom it with two, and reports the part of the image that is shown.
package com.android.launcher3;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

public class CropView extends View {

    /** Touch callbacks: a() a touch starts, b() it ends, c() the touch moved the image; d() is the owner's own reset. */
    public interface b {
        void a();

        void b();

        void c();

        void d();
    }

    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final ScaleGestureDetector scaleDetector;
    /** The shown part of the image, in image pixels. */
    private final RectF crop = new RectF();
    private Bitmap image;
    private b touchCallback;
    private boolean touching;
    private boolean moved;
    private float lastX;
    private float lastY;

    public CropView(Context context) {
        this(context, null);
    }

    public CropView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoom(detector.getScaleFactor());
                return true;
            }
        });
    }

    /** Shows the image, cropped to the view's shape around its center. */
    public void setImage(Bitmap bitmap) {
        image = bitmap;
        resetCrop();
        invalidate();
    }

    public void setTouchCallback(b callback) {
        touchCallback = callback;
    }

    /** True while a finger is down. */
    public boolean e() {
        return touching;
    }

    /** The shown part of the image as fractions of its width and height; the whole image before one is shown. */
    public RectF getState() {
        if (image == null || crop.isEmpty()) {
            return new RectF(0f, 0f, 1f, 1f);
        }
        return new RectF(crop.left / image.getWidth(), crop.top / image.getHeight(),
                crop.right / image.getWidth(), crop.bottom / image.getHeight());
    }

    private void resetCrop() {
        if (image == null) {
            crop.setEmpty();
            return;
        }
        float imageWidth = image.getWidth();
        float imageHeight = image.getHeight();
        float viewRatio = getWidth() > 0 && getHeight() > 0 ? (float) getWidth() / getHeight() : imageWidth / imageHeight;
        float width = Math.min(imageWidth, imageHeight * viewRatio);
        float height = width / viewRatio;
        crop.set((imageWidth - width) / 2f, (imageHeight - height) / 2f, (imageWidth + width) / 2f, (imageHeight + height) / 2f);
    }

    private void zoom(float factor) {
        if (image == null || crop.isEmpty()) {
            return;
        }
        float width = crop.width() / factor;
        float height = crop.height() / factor;
        // never larger than the image, never smaller than a tenth of it
        float limit = Math.min(image.getWidth() / crop.width(), image.getHeight() / crop.height());
        if (width > crop.width() * limit) {
            width = crop.width() * limit;
            height = crop.height() * limit;
        }
        if (width < image.getWidth() / 10f) {
            return;
        }
        crop.set(crop.centerX() - width / 2f, crop.centerY() - height / 2f, crop.centerX() + width / 2f, crop.centerY() + height / 2f);
        pan(0f, 0f);
    }

    /** Moves the crop by image pixels, kept inside the image. */
    private void pan(float dx, float dy) {
        float x = Math.max(0f, Math.min(crop.left + dx, image.getWidth() - crop.width()));
        float y = Math.max(0f, Math.min(crop.top + dy, image.getHeight() - crop.height()));
        crop.offsetTo(x, y);
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        resetCrop();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (image != null && !crop.isEmpty()) {
            Rect source = new Rect();
            crop.round(source);
            canvas.drawBitmap(image, source, new Rect(0, 0, getWidth(), getHeight()), paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                touching = true;
                moved = false;
                lastX = event.getX();
                lastY = event.getY();
                if (touchCallback != null) {
                    touchCallback.a();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (image != null && !crop.isEmpty() && !scaleDetector.isInProgress() && getWidth() > 0) {
                    float scale = crop.width() / getWidth();
                    pan((lastX - event.getX()) * scale, (lastY - event.getY()) * scale);
                    moved = true;
                }
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                touching = false;
                if (touchCallback != null) {
                    if (moved) {
                        touchCallback.c();
                    }
                    touchCallback.b();
                }
                break;
            default:
                break;
        }
        return true;
    }
}
