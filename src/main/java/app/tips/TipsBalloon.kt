package app.tips

import android.content.Context
import android.graphics.Point
import android.util.Size
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.WindowManager
import android.widget.PopupWindow
import androidx.lifecycle.findViewTreeLifecycleOwner
import androidx.lifecycle.lifecycleScope
import app.support.isRtl
import com.teltario.themeapp.R
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlin.math.min

/**
 *
 *        ┌────────────────────────────────────────┐
 *     ┌──┤ Cross Axis "Start"                     │
 *     │  │                                        │
 *     │  │                                        │
 *     │  └────────────────────────────────────────┘
 *     │
 * ┌───▼────────────────┐     ┌────────────────────────────────────────┐
 * │     Anchor View    │     │ Cross Axis "Center"                    │
 * └───▲────────────────┘     │                                        │
 *     │                      │                                        │
 *     │                      │                                        │
 *     │                      └────────────────────────────────────────┘
 *     │
 *     │         ┌────────────────────────────────────────┐
 *     └─────────┤ Cross Axis "End"                       │
 *               │                                        │
 *               │                                        │
 *               └────────────────────────────────────────┘
 *               │                                        │
 *               │       to Main Axis "Right" side        │
 *               │                                        │
 *               └────────────────────────────────────────┘
 */
class TipsBalloon(private val context: Context) : PopupWindow() {
    // Safe gap: Minimum spacing from both ends of the cross axis when attaching the balloon
    // to the side of the anchor view (Main axis side).
    // The tail remains at the center (or anchor width / 2).
    // When there is a margin, the tail retreats from the center toward the gap.
    //
    //      ┌────────────────────────────────────────┐
    // Gap  │                                        │  Gap
    // ◄───►│                                        │◄───►
    //      └────────────────────────────────────────┘
    // Anchor View
    // ┌────────────────────────────────────────┐
    // │                                        │
    // ▼                                        ▼
    // ──────────────────────────────────────────── Cross Axis ────►

    private val balloonView = TipsBalloonView(context)

    init {
        width = ViewGroup.LayoutParams.WRAP_CONTENT
        height = ViewGroup.LayoutParams.WRAP_CONTENT
        isFocusable = true
        // Clipping is off so the window is placed at the computed screen coordinates without being
        // pushed back inside the screen.
        isClippingEnabled = false
        contentView = balloonView

        balloonView.closeButton.setOnClickListener {
            dismiss()
        }
    }

    /**
     * Calculate the distance from the anchor to the balloon on the main axis (the axis perpendicular to the cross axis).
     * This is equivalent to the width for left/right gravity and the height for top/bottom gravity.
     *
     * v Anchor
     * ┌────┐ ▲
     * │    │ │ Main Axis (Perpendicular to Cross Axis, derived from Gravity)
     * └────┘ ▼
     */
    private fun mainAxisOffset(anchor: Int, balloon: Int, alignment: Alignment): Int = when (alignment.gravity) {
        // Left and top place the balloon wholly before the anchor. Right and bottom start it at
        // the anchor's far edge.
        Gravity.LEFT -> -balloon
        Gravity.RIGHT -> anchor
        Gravity.TOP -> -balloon
        Gravity.BOTTOM -> anchor
        else -> 0
    }

    /**
     * Calculate the offset for the cross axis (the axis perpendicular to the Gravity direction).
     * The position is determined by applying secondaryGravity to the length of the anchor.
     *
     *            gap
     *             │
     *    Start ───┼───────────────┐
     *             │               │
     * ┌────────┐  │  Anchor View  │
     * └────────┘  │               │
     *             ▼       ▼       │
     *           Center    End ────┘
     */
    private fun crossAxisOffset(anchorSide: Int, balloonSide: Int, gap: Int, alignment: Alignment): Int = when (alignment.secondaryGravity) {
        // Start alignment lets the balloon overhang the anchor's start edge by gap.
        Gravity.LEFT -> -gap // Align Start
        Gravity.CENTER -> (anchorSide - balloonSide) / 2
        // End alignment puts the balloon's end gap past the anchor's end. For example, anchor 100,
        // balloon 300 and gap 16 give -184.
        Gravity.RIGHT -> anchorSide - balloonSide + gap
        else -> -gap
    }

    /**
     * Calculate the coordinates where the PopupWindow should be displayed,
     * using screen coordinates as the base.
     */
    private fun computePosition(
        anchorPosition: Point,
        anchorSize: Size,
        balloonSize: Size,
        gap: Int,
        alignment: Alignment
    ): Point = when (alignment.gravity) {
        // For left and right gravity, x follows the main axis and y the cross axis. For example,
        // Bottom with the anchor at (100,500), size 200x50 and balloon 300x120 gives (50,550).
        Gravity.LEFT, Gravity.RIGHT -> Point(
            anchorPosition.x + mainAxisOffset(anchorSize.width, balloonSize.width, alignment),
            anchorPosition.y + crossAxisOffset(anchorSize.height, balloonSize.height, gap, alignment)
        )
        Gravity.TOP, Gravity.BOTTOM -> Point(
            anchorPosition.x + crossAxisOffset(anchorSize.width, balloonSize.width, gap, alignment),
            anchorPosition.y + mainAxisOffset(anchorSize.height, balloonSize.height, alignment)
        )
        else -> anchorPosition
    }

    /**
     * Calculate the position of the tail along the cross axis of the balloon view.
     * Returns -1 when the balloon is centered on the anchor.
     *
     *
     * ┌────────┐ ▲
     * │        │ │ Main Axis (Perpendicular to Cross Axis, derived from Gravity)
     * └────────┘ ▼
     *      ▼
     *    Center
     *
     */
    private fun computeTailOffset(
        anchorSize: Size,
        balloonSize: Size,
        gap: Int,
        alignment: Alignment
    ): Float = when (alignment.secondaryGravity) {
        Gravity.LEFT -> when (alignment.gravity) {
            Gravity.LEFT, Gravity.RIGHT -> {
                // When the anchor is longer than the balloon minus both gaps, the tail is pinned
                // to the balloon's start edge (0).
                if (anchorSize.height > balloonSize.height - gap * 2) {
                    // Super large anchor
                    // ┌────────────────────────────────────────┐
                    // │                                        │
                    // │                                        │
                    // ▼                                        ▼
                    // ──────────────────────────────────────────── Cross Axis ────►

                    // Anchor View
                    // ┌────────────────────────────────────────┐
                    // │                                        │
                    // │                                        │
                    // │                                        │
                    // └────────────────────────────────────────┘
                    0f
                } else {
                    // The balloon starts gap before the anchor, so the anchor centre sits at gap +
                    // anchor / 2 from the balloon start. For example, anchor 40 and gap 16 give
                    // 36.
                    anchorSize.height / 2f + gap
                }
            }
            Gravity.TOP, Gravity.BOTTOM -> {
                if (anchorSize.width > balloonSize.width - gap * 2) {
                    // Super large anchor
                    // ┌────────────────────────────────────────┐
                    // │                                        │
                    // │                                        │
                    // ▼                                        ▼
                    // ──────────────────────────────────────────── Cross Axis ────►

                    // Anchor View
                    // ┌────────────────────────────────────────┐
                    // │                                        │
                    // │                                        │
                    // │                                        │
                    // └────────────────────────────────────────┘
                    0f
                } else {
                    anchorSize.width / 2f + gap
                }
            }
            else -> -1f
        }
        Gravity.RIGHT -> when (alignment.gravity) {
            Gravity.LEFT, Gravity.RIGHT -> {
                if (anchorSize.height > balloonSize.height - gap * 2) {
                    // Super large anchor
                    // ┌────────────────────────────────────────┐
                    // │                                        │
                    // │                                        │
                    // ▼                                        ▼
                    // ──────────────────────────────────────────── Cross Axis ────►

                    // Anchor View
                    // ┌────────────────────────────────────────┐
                    // │                                        │
                    // │                                        │
                    // │                                        │
                    // └────────────────────────────────────────┘
                    balloonSize.height.toFloat()
                } else {
                    // The balloon ends gap past the anchor's end, so the anchor centre is balloon
                    // - gap - anchor / 2 from the balloon start. For example, 300 - 16 - 20 gives
                    // 264.
                    balloonSize.height.toFloat() - gap - anchorSize.height / 2f
                }
            }

            Gravity.TOP, Gravity.BOTTOM -> {
                if (anchorSize.width > balloonSize.width - gap * 2) {
                    // Super large anchor
                    // ┌────────────────────────────────────────┐
                    // │                                        │
                    // │                                        │
                    // ▼                                        ▼
                    // ──────────────────────────────────────────── Cross Axis ────►

                    // Anchor View
                    // ┌────────────────────────────────────────┐
                    // │                                        │
                    // │                                        │
                    // │                                        │
                    // └────────────────────────────────────────┘
                    balloonSize.width.toFloat()
                } else {
                    balloonSize.width.toFloat() - gap - anchorSize.width / 2f
                }
            }
            else -> -1f
        }
        else -> -1f
    }

    private fun screenSize(): Size {
        val metrics = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        // These are the bounds of the current window, used as the screen extent.
        // currentWindowMetrics needs API 30.
        val bounds = metrics.currentWindowMetrics.bounds
        return Size(bounds.width(), bounds.height())
    }

    /**
     * This is the room the balloon may use along the cross axis, given where crossAxisOffset will
     * start or end it.
     */
    private fun computeAvailableSpan(position: Int, extent: Int, screen: Int, gap: Int,  alignment: Alignment): Int = when (alignment.secondaryGravity) {
        // Start alignment begins gap before the anchor, so it may run from there to the far screen
        // edge.
        Gravity.LEFT -> screen - position + gap
        // End alignment ends gap past the anchor's end, so it may run back to coordinate 0.
        Gravity.RIGHT -> position + extent + gap
        else -> (2f * min((screen - (position + (extent / 2f))), (position + (extent / 2f)))).toInt()
    }

    private fun buildMeasureSpecs(
        anchorPosition: Point,
        anchorSize: Size,
        gap: Int,
        alignment: Alignment
    ): Pair<Int, Int> {
        val screen = screenSize()

        // On the main axis, the limit is the space between the anchor and the screen edge on the
        // gravity side.
        val width = when (alignment.gravity) {
            Gravity.LEFT ->  anchorPosition.x
            Gravity.RIGHT -> screen.width - anchorPosition.x - anchorSize.width
            Gravity.TOP, Gravity.BOTTOM -> {
                computeAvailableSpan(anchorPosition.x, anchorSize.width, screen.width, gap, alignment)
            }

            else -> null
        }?.let {
            // For unknown gravity the value stays 0, which equals an UNSPECIFIED spec, so that
            // axis is measured unconstrained.
            View.MeasureSpec.makeMeasureSpec(it, View.MeasureSpec.AT_MOST)
        } ?: 0

        val height = when (alignment.gravity) {
            Gravity.LEFT, Gravity.RIGHT -> {
                computeAvailableSpan(anchorPosition.y, anchorSize.height, screen.height, gap, alignment)
            }
            Gravity.TOP -> anchorPosition.y
            Gravity.BOTTOM -> screen.height - anchorPosition.y - anchorSize.height
            else -> null
        }?.let {
            View.MeasureSpec.makeMeasureSpec(it, View.MeasureSpec.AT_MOST)
        } ?: 0

        return Pair(width, height)
    }

    fun show(anchorView: View, alignment: Alignment, text: String) {
        // showAtLocation does nothing while the popup is already showing, so it is dismissed first
        // to apply the new anchor and text.
        if (isShowing) {
            dismiss()
        }

        // In RTL, only the horizontal sides swap, and top, bottom and centred alignments stay the
        // same.
        val rtlAlignment = if (anchorView.isRtl) {
            alignment.mirror()
        } else {
            alignment
        }

        // Get the absolute coordinates of the anchor view on the screen.
        val anchorPosition = IntArray(2).apply {
            anchorView.getLocationOnScreen(this)
        }.let { Point(it[0], it[1]) }

        val gap = context.resources.getDimensionPixelSize(R.dimen.tips_balloon_safe_gap)
        val anchorSize = Size(anchorView.width, anchorView.height)

        // 1. Set properties
        balloonView.tipsView.text = text
        // The tail side and padding are set before measuring because they can change the measured
        // size.
        balloonView.tailOrientation = rtlAlignment.anchorSide
        balloonView.setPadding(gap.toFloat())

        // 2. Force measurement, limited to the space available on the screen
        val screenSpec = buildMeasureSpecs(anchorPosition, anchorSize, gap, rtlAlignment)
        // Measuring must come before the tail offset and the position, since both depend on the
        // balloon size.
        contentView.measure(screenSpec.first, screenSpec.second)

        // 3. Retrieve the completed size (balloonSize)
        val balloonSize = Size(contentView.measuredWidth, contentView.measuredHeight)

        // 4. Calculate and determine tailOffset
        balloonView.tailOffset = computeTailOffset(anchorSize, balloonSize, gap, rtlAlignment)

        // 5. Set the window size (to draw the calculated results).
        width = balloonSize.width
        // The window uses the measured size so the drawn tail offset matches the real window size.
        height = balloonSize.height

        // 6. Calculate the position coordinates (using the absolute coordinates of the anchor).
        val position = computePosition(anchorPosition, anchorSize, balloonSize, gap, rtlAlignment)

        // 7. Finally, display it.
        runCatching {
            // Any failure while showing is swallowed and the balloon does not appear. onShowed in
            // showOnLayout still runs.
            showAtLocation(
                anchorView,
                Gravity.NO_GRAVITY,
                position.x,
                position.y
            )
        }
    }

    /**
     * Shows the balloon after the anchor has been laid out, waiting briefly for layout passes to settle.
     */
    fun showOnLayout(
        anchorView: View,
        alignment: Alignment,
        text: String,
        onShowed: () -> Unit
    ) {
        val observer = anchorView.viewTreeObserver
        observer.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            // Inside the coroutine, `this` is the CoroutineScope, so the listener is captured here
            // for removal.
            val self = this
            var job: Job? = null

            override fun onGlobalLayout() {
                // Every layout pass restarts the timer, so the balloon only shows after 100 ms
                // with no further layout.
                job?.cancel()
                // With no lifecycle owner nothing is shown and the listener stays registered.
                // Destroying the lifecycle cancels a pending show.
                job = anchorView.findViewTreeLifecycleOwner()?.lifecycleScope?.launch {
                    delay(100L)

                    // The listener is removed before showing, so the balloon is shown once per
                    // call.
                    anchorView.viewTreeObserver.removeOnGlobalLayoutListener(self)
                    show(anchorView, alignment, text)
                    onShowed.invoke()
                }
            }
        })
    }

    /**
     * Coordinates:
     *
     *           Top
     *     ┌───┬──┬───┬───┐
     *  L  │   │  │   │   │
     *  e  ├───┼──┼───┼───┤
     *  f  │   │  │   │   │
     *  t  ├───┼──┼───┼───┤
     *     │   │  │   │   │
     *     └───┴──┴───┴───┘
     *          Bottom
     *
     */
    enum class Alignment(val gravity: Int, val secondaryGravity: Int) {
        /**
         * secondaryGravity LEFT and RIGHT mean start and end of the cross axis. For left and right
         * gravity these are top and bottom.
         */
        Top(Gravity.TOP, Gravity.CENTER),
        TopLeft(Gravity.TOP, Gravity.LEFT),
        TopRight(Gravity.TOP, Gravity.RIGHT),
        Bottom(Gravity.BOTTOM, Gravity.CENTER),
        BottomLeft(Gravity.BOTTOM, Gravity.LEFT),
        BottomRight(Gravity.BOTTOM, Gravity.RIGHT),
        Left(Gravity.LEFT, Gravity.CENTER),
        LeftTop(Gravity.LEFT, Gravity.LEFT),
        LeftBottom(Gravity.LEFT, Gravity.RIGHT),
        Right(Gravity.RIGHT, Gravity.CENTER),
        RightTop(Gravity.RIGHT, Gravity.LEFT),
        RightBottom(Gravity.RIGHT, Gravity.RIGHT)
        ;

        fun mirror(): Alignment = when (this) {
            TopLeft -> TopRight
            TopRight -> TopLeft
            BottomLeft -> BottomRight
            BottomRight -> BottomLeft
            Left -> Right
            LeftTop -> RightTop
            LeftBottom -> RightBottom
            Right -> Left
            RightTop -> LeftTop
            RightBottom -> LeftBottom
            else -> this
        }

        // The tail sits on the balloon side facing the anchor.
        val anchorSide: TipsBalloonView.TailOrientation
            get() = when (gravity) {
                // The tail sits on the side opposite the gravity, which is the side facing the
                // anchor.
                Gravity.LEFT -> TipsBalloonView.TailOrientation.Right
                Gravity.RIGHT -> TipsBalloonView.TailOrientation.Left
                Gravity.TOP -> TipsBalloonView.TailOrientation.Bottom
                Gravity.BOTTOM -> TipsBalloonView.TailOrientation.Top
                else -> TipsBalloonView.TailOrientation.None
            }
    }
}
