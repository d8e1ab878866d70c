/*
 * Draws a floating tip card: a rounded rectangle filled with the theme background color and ringed
 * by a soft black shadow, behind an inflated layout holding the tip text, an action label and a
 * close button. The constructor prepares the paint and loads dimensions. onSizeChanged reloads
 * them, sets the shadow and rebuilds the path, and onDraw only paints that cached path. The action
 * and close buttons both hide the whole view before running their callback.
 */
package app.tips;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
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

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class TipsView extends FrameLayout {

    public TipsView(Context context) {
        this(context, null);
    }

    public TipsView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TipsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        paint = new Paint(Paint.DITHER_FLAG);
        paint.setColor(ThemeUtils.resolveThemeAttrColor(context, android.R.attr.colorBackground));
        paint.setStyle(Paint.Style.FILL);

        path = new Path();

        setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        // A view group with no background skips onDraw; a transparent background lets the path be
        // painted while adding nothing visible.
        setBackground(new ColorDrawable(Color.TRANSPARENT));

        addView(View.inflate(context, R.layout.tips_layout, null));
        // Software layer so the paint's shadow layer is rendered around the filled path.
        setLayerType(LAYER_TYPE_SOFTWARE, paint);

        loadDimens();
    }

    private float cornerRadius;

    private final Path path;

    /**
     * Inner padding.
     */
    private float padding;

    private final Paint paint;

    private float safeGap;

    /**
     * Each call replaces the previous click listener.
     */
    public void setAction(String text, Function0<Unit> onClick) {
        getActionView().setText(text);
        getActionView().setOnClickListener(v -> {
            this.setVisibility(View.GONE);
            onClick.invoke();
        });
    }

    /**
     * Get inner padding.
     *
     * @return The inner padding
     */
    public float getPadding() {
        return padding;
    }

    private Path buildPath() {
        final Path path = this.path;
        final RectF frame;

        path.rewind();

        // Inset equally on every side; for example, width 300, safeGap 8 and padding 12 give left
        // 12 and right 288.
        frame = new RectF(
                getSidePadding(),
                getSidePadding(),
                getWidth() - getSidePadding(),
                getHeight() - getSidePadding()
        );

        path.addRoundRect(
                frame, cornerRadius, cornerRadius, Path.Direction.CW);

        return path;
    }

    private TextView getActionView() {
        return findViewById(R.id.action);
    }

    /**
     * Get the close button.
     *
     * @return The close button
     */
    private ImageView getCloseButton() {
        return findViewById(R.id.close);
    }

    /**
     * The inset never falls below safeGap, the shadow blur radius, so the shadow stays inside the
     * view bounds.
     */
    private float getSidePadding() {
        return Math.max(safeGap, padding);
    }

    /**
     * Get the text view that shows the tips.
     *
     * @return The text view
     */
    private TextView getTipsView() {
        return findViewById(R.id.tips);
    }

    private void loadDimens() {
        cornerRadius = getResources().getDimensionPixelSize(R.dimen.tips_balloon_corner_radius);
        safeGap = getResources().getDimensionPixelSize(R.dimen.tips_balloon_safe_gap);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawPath(path, paint);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        loadDimens();

        paint.setShadowLayer(
                safeGap,
                0f,
                0f,
                ColorUtil.INSTANCE.withAlphaFraction(Color.BLACK, 0.2F));

        // The frame depends on width and height, so it is rebuilt on every size change.
        buildPath();
    }

    public void setOnClose(Function0<Unit> block) {
        getCloseButton().setOnClickListener(v -> {
            this.setVisibility(View.GONE);
            block.invoke();
        });
    }

    /**
     * Changes only the inset of the drawn frame, not the padding of the child layout. Before the
     * first layout the width is 0, so the frame stays inverted until onSizeChanged rebuilds it.
     */
    public void setPadding(float padding) {
        this.padding = padding;
        buildPath();
    }

    public void setTips(String text) {
        getTipsView().setText(text);
    }

}
