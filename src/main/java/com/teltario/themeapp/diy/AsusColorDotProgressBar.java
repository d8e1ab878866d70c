/*
 * Draws a horizontal row of circular dots that pulse in size one after another, and their fill
 * colours can be set at once or faded. initDots builds the Dot views from the current radius,
 * scale and count, and it must run before any colour, animation or detach call, since all of them
 * use the dots array. startAnimation builds one combined animator the first time it runs and
 * reuses it afterwards. Detaching from the window cancels that animator and removes the dots.
 */
package com.teltario.themeapp.diy;

import android.animation.AnimatorSet;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

public class AsusColorDotProgressBar extends LinearLayout {

    private Dot[] dots;
    private int dotSize;

    private Context context;

    private AnimatorSet animatorSet;

    // Inner Class
    class Dot extends View {
        /**
         * radius is the circle radius in pixels; size is the side of the square view, and the
         * circle is centred at size/2.
         */
        private float radius, size;
        private Paint fillPaint = new Paint();
        private Paint strokePaint = new Paint();

        public Dot(Context context, float radius, float size, int fillColor, int strokeColor) {
            super(context);
            this.radius = radius;
            this.size = size;

            // Fill the circle.
            fillPaint.setColor(fillColor);
            fillPaint.setStyle(Paint.Style.FILL);

            // Draw border.
            strokePaint.setColor(strokeColor);
            strokePaint.setStyle(Paint.Style.STROKE);
            // Stroke width is 20% of the radius, cut down to a whole number; a 60 px radius gives
            // a 12 px border.
            strokePaint.setStrokeWidth((int) (this.radius * 0.2f));

            fillPaint.setAntiAlias(true);
            strokePaint.setAntiAlias(true);
        }

        public void setColor(int color) {
            fillPaint.setColor(color);
            invalidate(); // force to re-draw
        }

        public void animateColor(int color, int duration) {
            // Animates the Paint's colour through its getColor/setColor, starting from the current
            // fill, and ArgbEvaluator blends each channel.
            ObjectAnimator animation = ObjectAnimator.ofObject(fillPaint, "color", new ArgbEvaluator(), fillPaint.getColor(), color);
            animation.setDuration(duration);
            // The Paint is not a view, so each frame must invalidate the Dot for the new colour to
            // be drawn.
            animation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animator) {
                    invalidate();
                }
            });
            animation.start();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            canvas.drawCircle(size / 2f, size / 2f, radius, fillPaint);
            // The border is drawn after the fill so it stays visible on top.
            canvas.drawCircle(size / 2f, size / 2f, radius, strokePaint);
        }

    }

    /**
     * Used as the border colour of every dot.
     */
    public static final int BACKGROUND_COLOR = Color.rgb(245,227,208);
    /**
     * resetColors applies these by dot index; any dot past the fourth gets 0xFF444444.
     */
    private static final int[] DOT_COLORS = new int[]{
            0xFF424242, 0xFF757575, 0xFFBDBDBD, 0xFFEEEEEE
    };

    private int numberOfDot = 3;
    private float dotRadiusDp = 20f; // 20 dp
    /**
     * The code scales each dot from 1.0 up to dotScale and back, so it never shrinks below its
     * normal size.
     */
    private float dotScale = 1.5f; // Dot will shrink and expand between current size * dotScale
    private int animationDuration = 500; // in millisecond

    public AsusColorDotProgressBar(Context context) {
        super(context);
        this.context = context;
    }

    public AsusColorDotProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public AsusColorDotProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    public AsusColorDotProgressBar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.context = context;
    }

    private AnimatorSet createDotAnimator(Dot dot, float scale, int duration) {
        // Three keyframes over duration*2 mean each grow or shrink half takes one duration; 500 ms
        // gives a 1000 ms pulse.
        float scales[] = new float[]{1.0f, scale, 1.0f};
        ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(dot, "scaleX", scales);
        scaleXAnimator.setDuration(duration * 2);
        // Repeats forever, so the set never finishes by itself and only end or cancel stops it.
        scaleXAnimator.setRepeatCount(ValueAnimator.INFINITE);

        ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(dot, "scaleY", scales);
        scaleYAnimator.setDuration(duration * 2);
        scaleYAnimator.setRepeatCount(ValueAnimator.INFINITE);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(scaleXAnimator).with(scaleYAnimator);
        return animatorSet;
    }

    public void initDots() {
        removeAllViews();

        setOrientation(HORIZONTAL);
        // dotSize holds the dot radius converted to pixels.
        dotSize = (int) com.teltario.themeapp.util.DisplayUtils.dpToPx(dotRadiusDp, context);
        // enlarge view size from dot size
        int imageViewSize = (int) ((int) (dotSize * 2 * dotScale) * 1.2f);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(imageViewSize, imageViewSize);
        // Every dot shares this one params object, with a gap of one radius to its right.
        layoutParams.rightMargin = dotSize;

        dots = new Dot[numberOfDot];
        for (int i = 0; i < numberOfDot; i++) {
            dots[i] = new Dot(context, dotSize, imageViewSize, 0xFF444444, BACKGROUND_COLOR);
        }
        // resetColors walks the dots array, so it must run after every Dot exists.
        resetColors();

        for (Dot view : dots) {
            view.setLayoutParams(layoutParams);
            addView(view);
        }
    }

    public void animateColors(int[] colors, int duration) {
        for (int i = 0; i < dots.length; i++) {
            // Dots without a matching entry in colors fade to 0xFF444444, and any extra colours
            // are ignored.
            dots[i].animateColor(i < colors.length ? colors[i] : 0xFF444444, duration);
        }
    }

    public void resetColors() {
        for (int i = 0; i < dots.length; i++) {
            dots[i].setColor(i < DOT_COLORS.length ? DOT_COLORS[i] : 0xFF444444);
        }
    }

    public void startAnimation() {
        // The set is built once and reused, so later changes to duration, scale or count do not
        // change it.
        if (animatorSet == null) {
            animatorSet = new AnimatorSet();
            AnimatorSet[] animatorSets = new AnimatorSet[dots.length];
            for (int i = 0; i < dots.length; i++) {
                AnimatorSet subAnimatorSet = createDotAnimator(dots[i], dotScale, animationDuration);
                // Staggers the dots evenly across 1.5 durations; for 500 ms and 3 dots the delays
                // are 0, 250 and 500 ms.
                subAnimatorSet.setStartDelay((long) (animationDuration * 1.5f / numberOfDot * i));
                animatorSets[i] = subAnimatorSet;
            }
            animatorSet.playTogether(animatorSets);
        }
        animatorSet.start();
    }

    public void stopAnimation() {
        // end() jumps each scale to its last keyframe, 1.0, so the dots stop at normal size.
        if (animatorSet != null) {
            // END mean go to animation end state
            animatorSet.end();
        }
    }

    public boolean isAnimating() {
        // Is false before the first startAnimation call.
        return animatorSet != null && animatorSet.isRunning();
    }

    public int getAnimationDuration() {
        return animationDuration;
    }

    public float getDotRadiusDp() {
        return dotRadiusDp;
    }

    public float getDotScale() {
        return dotScale;
    }

    public int getNumberOfDot() {
        return numberOfDot;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (animatorSet != null) {
            // cancel leaves each dot at whatever scale it had reached.
            animatorSet.cancel();
        }
        for (Dot dot : dots) {
            dot.clearAnimation();
        }
        // The dots leave the layout here, so initDots must run again for them to show after
        // reattaching.
        removeAllViews();
    }

    /**
     * Takes effect only when startAnimation first builds its animator.
     */
    public void setAnimationDuration(int animationDuration) {
        this.animationDuration = animationDuration;
    }

    /**
     * Takes effect at the next initDots.
     */
    public void setDotRadiusDp(float dotRadiusDp) {
        this.dotRadiusDp = dotRadiusDp;
    }

    /**
     * Changes the view size at the next initDots and the pulse peak when the animator is first
     * built.
     */
    public void setDotScale(float dotScale) {
        this.dotScale = dotScale;
    }

    /**
     * Takes effect at the next initDots.
     */
    public void setNumberOfDot(int numberOfDot) {
        this.numberOfDot = numberOfDot;
    }
}
