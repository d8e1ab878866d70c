package app.tips;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltario.themeapp.R;

import app.support.ColorUtil;
import app.theme.ThemeUtils;

import kotlin.ranges.RangesKt;

/**
 * A card drawn as a rounded rectangle with a triangular tail on one side. The view's transparent
 * margin leaves room for the tail and the shadow.
 */
public final class TipsBalloonView extends FrameLayout {

    /**
     * Each rotation turns the tail triangle, which is built pointing up, so its tip faces away
     * from the balloon on that side.
     */
    public enum TailOrientation {

        /**
         * The tail is placed at the top pointing ↑.
         */
        Top(0f),

        /**
         * The tail is placed at the bottom pointing ↓.
         */
        Bottom(180f),

        /**
         * The tail is placed at the left side pointing ←.
         */
        Left(270f),

        /**
         * The tail is placed at the right side pointing →.
         */
        Right(90f),

        /**
         * No visible tail.
         */
        None(0f);

        /**
         * Rotation in degrees applied to the tail path.
         */
        private final float rotation;

        private TailOrientation(float rotation) {
            this.rotation = rotation;
        }

        public final float getRotation() {
            return rotation;
        }

    }

    public TipsBalloonView(Context context) {
        this(context, null);
    }

    public TipsBalloonView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TipsBalloonView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        paint = new Paint(Paint.DITHER_FLAG);
        paint.setColor(ThemeUtils.resolveThemeAttrColor(context, android.R.attr.colorBackground));
        paint.setStyle(Paint.Style.FILL);

        balloonPath = new Path();
        tailPath = new Path();
        tailOrientation = TailOrientation.Bottom;
        // -1 keeps the tail centered until setTailOffset is called.
        tailOffset = -1f;

        setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        setBackground(new ColorDrawable(Color.TRANSPARENT));

        addView(View.inflate(context, R.layout.tips_balloon_layout, null));
        // A software layer makes the paint's shadow layer draw for the path. Hardware rendering
        // before API 28 draws shadow layers only for text.
        setLayerType(LAYER_TYPE_SOFTWARE, paint);

        // Dimensions are loaded here and again on every size change.
        loadDimens();
    }

    private float cornerRadius;

    private final Path balloonPath;

    /**
     * Inner padding.
     */
    private float padding;

    private final Paint paint;

    /**
     * The path of the tail.
     */
    private final Path tailPath;

    /**
     * The offset of the tail along its side. A negative value such as `-1` places the tail at the
     * center of that side. There is no negative offset after converting.
     */
    private float tailOffset;

    private TailOrientation tailOrientation;

    private float safeGap;

    private float tailGap;

    private float tailHeight;

    private float tailWidth;

    /**
     * Get the close button.
     *
     * @return The close button
     */
    public ImageView getCloseButton() {
        return findViewById(R.id.close);
    }

    /**
     * Get inner padding.
     *
     * @return The inner padding
     */
    public float getPadding() {
        return padding;
    }

    /**
     * Get the tail offset along its side. A negative value such as `-1` centers the tail.
     *
     * @return The offset of the tail
     */
    public float getTailOffset() {
        return tailOffset;
    }

    /**
     * Get tail orientation.
     *
     * @return The orientation of the tail
     */
    public TailOrientation getTailOrientation() {
        return tailOrientation;
    }

    /**
     * Get the text view that shows the tips.
     *
     * @return The text view
     */
    public TextView getTipsView() {
        return findViewById(R.id.tips);
    }

    /**
     * Rebuilds the cached balloon path from the current size, padding and tail settings. Before
     * the first layout the size is 0, so the frame is inverted until onSizeChanged rebuilds it.
     */
    private Path buildBubblePath() {
        final Path path = balloonPath;
        final RectF frame;

        path.rewind();

        // The body is inset by tailGap + tailHeight on the tail side and by max(safeGap, padding)
        // elsewhere. Example: safeGap 8, padding 12, tailGap 4 and tailHeight 10 on a 200×100 view
        // with a Bottom tail give a frame of (12, 12, 188, 86).
        frame = new RectF(
                TailOrientation.Left == tailOrientation ? getTailPadding() : getSidePadding(),
                TailOrientation.Top == tailOrientation ? getTailPadding() : getSidePadding(),
                getWidth() -
                        (TailOrientation.Right == tailOrientation ? getTailPadding() : getSidePadding()),
                getHeight() -
                        (TailOrientation.Bottom == tailOrientation ? getTailPadding() : getSidePadding())
        );

        path.addRoundRect(
                frame, cornerRadius, cornerRadius, Path.Direction.CW);

        // A None tail adds nothing. A null orientation passes this check and throws when the
        // matrix reads its rotation.
        if (TailOrientation.None != tailOrientation) {
            path.addPath(buildTailPath(), getTailMatrix());
        }

        return path;
    }

    /**
     * The tip is at the origin and the tailWidth-wide base lies tailHeight below it, so the
     * triangle rotates about its tip.
     */
    private Path buildTailPath() {
        final Path path = tailPath;
        final PointF tail;

        path.rewind();
        tail = new PointF(tailWidth / 2f, tailHeight);

        path.moveTo(0, 0);
        path.lineTo(tail.x, tail.y);
        path.lineTo(-tail.x, tail.y);
        path.close();

        return path;
    }

    /**
     * Keeps content clear of the tail. The tail side gets tailGap + tailHeight and the other sides
     * get the plain padding, both truncated to whole pixels.
     */
    private void applyPadding() {
        final int sidePadding = (int) padding;

        switch (tailOrientation) {
            case Top:
                setPadding(sidePadding, (int) getTailPadding(), sidePadding, sidePadding);
                break;
            case Bottom:
                setPadding(sidePadding, sidePadding, sidePadding, (int) getTailPadding());
                break;
            case Left:
                setPadding((int) getTailPadding(), sidePadding, sidePadding, sidePadding);
                break;
            case Right:
                setPadding(sidePadding, sidePadding, (int) getTailPadding(), sidePadding);
                break;
            case None:
                setPadding(sidePadding, sidePadding, sidePadding, sidePadding);
                break;
            default:
                break;
        }
    }

    private void loadDimens() {
        cornerRadius = getResources().getDimensionPixelSize(R.dimen.tips_balloon_corner_radius);
        safeGap = getResources().getDimensionPixelSize(R.dimen.tips_balloon_safe_gap);
        tailGap = getResources().getDimensionPixelSize(R.dimen.tips_balloon_tail_gap);
        tailWidth = getResources().getDimensionPixelSize(R.dimen.tips_balloon_tail_width);
        tailHeight = getResources().getDimensionPixelSize(R.dimen.tips_balloon_tail_height);
    }

    /**
     * Position of the tail's tip along its side, in pixels from the left or top edge.
     */
    private float getSafeTailOffset() {
        final float offset;
        float availableBegin;
        float availableEnd;

        // A non-negative offset is raised to at least the margin cornerRadius + tailWidth + side
        // padding. It is then capped at the size minus that margin, and the cap itself is never
        // below 0.
        if (tailOffset >= 0) {
            offset = RangesKt.coerceAtLeast(tailOffset, cornerRadius + tailWidth + getSidePadding());

            switch (tailOrientation) {
                case Top:
                case Bottom:
                    availableBegin = 0f;
                    availableEnd = getWidth() - (cornerRadius + tailWidth + getSidePadding());
                    break;
                case Left:
                case Right:
                    availableBegin = 0f;
                    availableEnd = getHeight() - (cornerRadius + tailWidth + getSidePadding());
                    break;
                default:
                    return 0;
            }

            // Example: with a margin of 36 on a 200-wide view the offset stays within 36..164. On
            // a 50-wide view the cap is 14, and it wins over the lower bound.
            return RangesKt.coerceAtMost(offset, RangesKt.coerceAtLeast(availableEnd, availableBegin));
        }

        // A negative offset centers the tail on its side.
        switch (tailOrientation) {
            case Top:
            case Bottom:
                return getWidth() / 2f;
            case Left:
            case Right:
                return getHeight() / 2f;
            default:
                return 0f;
        }
    }

    private float getSidePadding() {
        return Math.max(safeGap, padding);
    }

    /**
     * Rotating before translating turns the triangle about its tip, and the tip then moves tailGap
     * in from the view edge. The base therefore lands on the body's edge, e.g. at y = tailGap +
     * tailHeight for Top.
     */
    private Matrix getTailMatrix() {
        final Matrix mat = new Matrix();

        mat.postRotate(tailOrientation.getRotation());

        switch (tailOrientation) {
            case Top:
                mat.postTranslate(getSafeTailOffset(), tailGap);
                break;
            case Bottom:
                mat.postTranslate(getSafeTailOffset(), getHeight() - tailGap);
                break;
            case Left:
                mat.postTranslate(tailGap, getSafeTailOffset());
                break;
            case Right:
                mat.postTranslate(getWidth() - tailGap, getSafeTailOffset());
                break;
        }

        return mat;
    }

    private float getTailPadding() {
        return tailGap + tailHeight;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Draws the cached path, which changes only in onSizeChanged and the setters.
        canvas.drawPath(balloonPath, paint);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        loadDimens();

        // The blur radius is safeGap and the body is inset at least safeGap on every side, so the
        // shadow has room inside the view bounds. The shadow is black at 20% alpha.
        paint.setShadowLayer(
                safeGap,
                0f,
                0f,
                ColorUtil.INSTANCE.withAlphaFraction(Color.BLACK, 0.2F));

        buildBubblePath();
        applyPadding();
    }

    /**
     * This float overload is separate from View.setPadding(int, int, int, int). It sets the inner
     * padding that both the body inset and the content padding derive from.
     */
    public void setPadding(float padding) {
        this.padding = padding;

        buildBubblePath();
        applyPadding();
    }

    /**
     * Set the tail offset along its side. A negative value such as `-1` centers the tail.
     *
     * @param offset The offset of the tail
     */
    public void setTailOffset(float offset) {
        tailOffset = offset;
        // The offset does not change any inset, so only the path is rebuilt and redrawn, not the
        // padding.
        buildBubblePath();
        invalidate();
    }

    /**
     * Set tail orientation.
     *
     * @param value The orientation of the tail
     */
    public void setTailOrientation(TailOrientation value) {
        tailOrientation = value;

        buildBubblePath();
        applyPadding();
    }

}
