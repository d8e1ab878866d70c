/*
 * Shows product preview pages in a horizontal RecyclerView above a grid of page dots, and toggles
 * a scaled full-screen mode. The constructor inflates the layout and forces the lazy RecyclerView,
 * which wires in the layout manager, adapter, item decoration and scroll listener. setPreviews
 * derives previewSize from the item size and container, submits it, then re-centers and rebuilds
 * the indicator after a post. Tapping the centered page toggles full screen, which scales this
 * whole view about its top center and changes item offsets; tapping another page scrolls to it.
 */
package com.teltario.themeapp.ui.detailpage.gallery;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.util.Size;
import android.util.SizeF;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Pair;
import kotlin.TuplesKt;
import kotlin.Unit;

import com.teltario.themeapp.R;

import java.util.List;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.DefaultConstructorMarker;

import app.product.gallery.PreviewAdapter;

import ui.dialog.ProductInfo;

import kotlin.math.MathKt;

import kotlin.ranges.ClosedFloatingPointRange;
import kotlin.ranges.IntRange;
import kotlin.ranges.RangesKt;

import app.support.ViewUtils;

/**
 * Preview gallery view
 */
public final class PreviewGallery extends RelativeLayout {

    public static final Companion Companion = new Companion(null);

    /**
     * Called after a tap on the centered page, once full screen has already been toggled.
     */
    private Function0 onClickPreviewListener;
    /**
     * Changed only through setFullScreen; the item decoration reads it to choose full-screen or
     * normal spacing.
     */
    private boolean fullScreen;
    /**
     * Top margin used at scale 1; updateScale zeroes the margin while scaled and restores this
     * value afterwards.
     */
    private int topPadding;
    /**
     * When set, isSinglePage returns true, the full-screen scale fits height, and the indicator
     * shrinks in landscape.
     */
    private boolean stretchPreview;

    private final PreviewAdapter adapter = new PreviewAdapter(new Function1() {
        @Override
        public Object invoke(Object p1) {
            // The Kotlin Function1 delivers the tapped position boxed, so it is unboxed through
            // Number.
            this.onPreviewClick(((Number)p1).intValue());
            return Unit.INSTANCE;
        }

        // For example, with page 2 centered, tapping page 3 smooth-scrolls it to the middle, and
        // tapping page 2 again toggles full screen.
        final void onPreviewClick(int position) {
            if (position == getCurrentPosition()) {
                setFullScreen(!fullScreen);
                Function0 l = PreviewGallery.this.getOnClickPreviewListener();
                if (l != null) {
                    l.invoke();
                }
            } else {
                moveToPosition(position, true);
            }
        }
    });

    /**
     * A single instance, added once when the RecyclerView is first set up; its offsets change with
     * fullScreen and scale rather than being replaced.
     */
    private final GalleryItemDecoration itemDecoration = new GalleryItemDecoration();
    private final Lazy layoutManager;
    private final Lazy recyclerView;
    /**
     * Lazy because findViewById only finds these views after the constructor's inflate call.
     */
    private final Lazy indicatorLayout = LazyKt.lazy(new Function0() {
        @Override
        public final View invoke() {
            return findViewById(R.id.recycler_view_gallery_indicator_layout);
        }
    });
    private final Lazy indicator = LazyKt.lazy(new Function0() {
        @Override
        public final GridView invoke() {
            return findViewById(R.id.recycler_view_gallery_indicator);
        }
    });

    /**
     * Starts at -1 until the RecyclerView setup reads the device orientation; setPreviews
     * overwrites it. isSinglePage compares it with the current device orientation.
     */
    private int orientation = -1; // 1: landscape, 0: portrait
    /**
     * The scale currently applied to this view; updateScale does nothing when its target equals
     * this.
     */
    private float scale = 1.0F;
    /**
     * 1x1 until setPreviewRatio runs; handed to the adapter with every submitPreviews call.
     */
    private Size previewSize = new Size(1, 1);
    /**
     * Read once at construction and never reassigned; every size and offset here is derived from
     * it.
     */
    private final SizeF containerSize;

    public PreviewGallery(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.layoutManager = LazyKt.lazy(new LayoutManagerFactory(context));
        this.recyclerView = LazyKt.lazy(new Function0() {
            @Override
            public final RecyclerView invoke() {
                final PreviewGallery gallery = PreviewGallery.this;
                // May be null if the layout lacks the view; every getRecyclerView caller checks
                // for null.
                final RecyclerView view = findViewById(R.id.recycler_view_gallery);
                if (view != null) {
                    LinearLayoutManager layout = gallery.getLayoutManager();
                    view.setLayoutManager(layout);
                    PreviewAdapter adapter = gallery.getAdapter();
                    int orientation = !ViewUtils.isPortrait(context) ? 1 : 0;
                    gallery.orientation = orientation;
                    // With no item size, the full container is used as the fit size, so
                    // previewSize is set before the first, empty submit.
                    gallery.setPreviewRatio(null);
                    adapter.submitPreviews(null, gallery.previewSize, "", "", null);
                    view.setAdapter(adapter);
                    // FOCUS_BLOCK_DESCENDANTS keeps page views from taking focus.
                    view.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
                    view.addItemDecoration(itemDecoration);
                    // Without an item animator, the full-range change notify in updateScale
                    // rebinds pages without change animations.
                    view.setItemAnimator(null);
                    view.addOnScrollListener(new GalleryScrollListener(gallery));
                }
                return view;
            }
        });
        // Must be set before getRecyclerView below, because the RecyclerView setup calls
        // setPreviewRatio, which reads containerSize.
        this.containerSize = ViewUtils.instance.getSizeF(context);

        inflate(getContext(), R.layout.asus_theme_phone_frame_gallery, this);
        // Forces the lazy setup now, after inflate so the RecyclerView can be found.
        getRecyclerView();
    }

    /**
     * Static accessor so GalleryScrollListener can reach the private indicator adapter.
     */
    public static final IndicatorAdapter getIndicatorAdapterOf(PreviewGallery gallery) {
        return gallery.getIndicatorAdapter();
    }

    private final GridView getIndicator() {
        return (GridView)indicator.getValue();
    }

    /**
     * Reuses the grid's IndicatorAdapter if one is installed, otherwise creates one and installs
     * it, so every later call shares one adapter.
     */
    private final IndicatorAdapter getIndicatorAdapter() {
        ListAdapter adapter = getIndicator().getAdapter();
        if (!(adapter instanceof IndicatorAdapter)) {
            adapter = null;
        }
        IndicatorAdapter indicator;
        if (adapter != null) {
            indicator = (IndicatorAdapter)adapter;
        } else {
            indicator = new IndicatorAdapter(1);
            getIndicator().setAdapter(indicator);
        }
        return indicator;
    }

    /**
     * Only in landscape with stretching, the indicator gives up the height the smaller landscape
     * ratio frees: e.g. with ratios 0.8 and 0.7 and a 1000px container, 100px is subtracted.
     */
    private final int getIndicatorHeight() {
        int offset = 0;
        int indicatorHeight = getResources().getDimensionPixelSize(R.dimen.product_preview_gallery_indicator_height);
        if (stretchPreview && !ViewUtils.isPortrait(getContext())) {
            TypedValue port = new TypedValue();
            getResources().getValue(R.dimen.product_preview_gallery_ratio_port, port, true);
            float ratioPort = port.getFloat();

            TypedValue land = new TypedValue();
            getResources().getValue(R.dimen.product_preview_gallery_ratio_land, land, true);
            float ratioLand = land.getFloat();

            offset = MathKt.roundToInt((ratioPort - ratioLand) * containerSize.getHeight());
        }
        return indicatorHeight - offset;
    }

    private final View getIndicatorLayout() {
        return (View)indicatorLayout.getValue();
    }

    private final LinearLayoutManager getLayoutManager() {
        return (LinearLayoutManager)layoutManager.getValue();
    }

    private final RecyclerView getRecyclerView() {
        return (RecyclerView)recyclerView.getValue();
    }

    /**
     * True when stretching, or when the previews' orientation matches the device's; landscape
     * previews (1) on a portrait device give false.
     */
    private final boolean isSinglePage() {
        if (stretchPreview) {
            return true;
        }
        boolean portrait = ViewUtils.isPortrait(getContext());
        return orientation == 0 && portrait || orientation == 1 && !portrait;
    }

    private final View findViewByPosition(int position) {
        return getLayoutManager().findViewByPosition(position);
    }

    /**
     * The full-screen target fits width when the preview is relatively wider than the container,
     * otherwise height. E.g. container 1080x2340 and preview 800x1600: 2.0 < 2.17, so the scale is
     * 1080/800 = 1.35.
     */
    private final void updateScale(boolean fullScreen) {
        float targetScale;
        if (fullScreen) {
            float containerWidth = containerSize.getWidth();
            float containerHeight = containerSize.getHeight();
            float previewWidth = previewSize.getWidth();
            float previewHeight = previewSize.getHeight();
            targetScale = !stretchPreview && !(previewHeight / previewWidth >= containerHeight / containerWidth)
                    ? containerWidth / previewWidth
                    : containerHeight / previewHeight;
        } else {
            targetScale = 1.0F;
        }
        Number s = targetScale;
        // Targets below 1 or equal to the current scale are dropped, so the view is never scaled
        // down and repeat calls are no-ops.
        if (!(s.floatValue() >= 1.0F) || s.floatValue() == scale) {
            s = null;
        }
        if (s != null) {
            float scale = s.floatValue();

            int height;
            int topOffset;
            // Back at scale 1 the size and topPadding margin are restored; when scaled, the height
            // becomes the container height with no top margin.
            if (1.0F == scale) {
                height = -2;
                topOffset = topPadding;
            } else {
                height = (int)containerSize.getHeight();
                topOffset = 0;
            }
            ViewUtils.setSize(this, null, height);
            ViewUtils.setMargins(this, null, null, topOffset, null);

            // A top-center pivot makes the scaled view grow downward and evenly to both sides.
            setPivotX(getMeasuredWidth() * 0.5F);
            setPivotY(0.0F);
            setScaleX(scale);
            setScaleY(scale);

            // Reads the field, which setFullScreen has already updated; every page is rebound to
            // reflect the selection state.
            adapter.setSelectionActive(this.fullScreen);
            adapter.notifyItemRangeChanged(0, adapter.getItemCount());
            // Stored before refreshPreviews, because the decoration offsets it triggers are
            // computed from scale.
            this.scale = scale;
            refreshPreviews();
        }
    }

    /**
     * Centers an item already laid out: e.g. a 1080px gallery and an 800px item give 140, minus a
     * 54px leading decoration (right side in RTL) gives offset 86. Afterwards the indicator and
     * video follow the position.
     */
    private final void scrollToPositionDelayed(int position, int retry) {
        View view = findViewByPosition(position);
        if (view != null) {
            int viewCenter = (int)((getWidth() - view.getWidth()) / 2.0F);
            int offset = viewCenter - (ViewUtils.isRtl(getRecyclerView())
                    ? getLayoutManager().getRightDecorationWidth(view)
                    : getLayoutManager().getLeftDecorationWidth(view));
            getLayoutManager().scrollToPositionWithOffset(position, offset);

            IndicatorAdapter adapter = getIndicatorAdapter();
            adapter.setSelectedPosition(position);
            adapter.notifyDataSetChanged();

            this.adapter.playVideoAt(position);
        } else {
            // Jumping to the position first lets the next layout create its view; callers pass
            // retry 2, allowing three attempts in all.
            getLayoutManager().scrollToPosition(position);
            RecyclerView recyclerView = getRecyclerView();
            // the item is not laid out yet, try again after the next layout pass
            if (recyclerView != null && retry > 0) {
                recyclerView.post(() -> scrollToPositionDelayed(position, retry - 1));
            }
        }
    }

    /**
     * In landscape the item's width and height are swapped before fitting. The fit factor is
     * height-limited when the container is relatively wider than the image, otherwise
     * width-limited. E.g. container 1080x2340 (0.46) and image 1080x1920 (0.56) give a factor of
     * 1080/1080 = 1.
     */
    private final void setPreviewRatio(Size s) {
        TypedValue ratio = new TypedValue();
        getContext().getResources().getValue(orientation == 1
                        ? R.dimen.product_preview_gallery_ratio_land
                        : R.dimen.product_preview_gallery_ratio_port,
                ratio,
                true);
        float previewRatio = ratio.getFloat();

        float containerWidth = containerSize.getWidth();
        float containerHeight = containerSize.getHeight();

        Pair fitSize;
        if (s != null) {
            float sizeWidth;
            float sizeHeight;
            if (ViewUtils.isPortrait(getContext())) {
                sizeWidth = s.getWidth();
                sizeHeight = s.getHeight();
            } else {
                sizeWidth = s.getHeight();
                sizeHeight = s.getWidth();
            }

            float imgRatio = sizeWidth / sizeHeight;
            float containerRatio = containerWidth / containerHeight;
            float fit = containerRatio > imgRatio
                    ? containerHeight / sizeHeight
                    : containerWidth / sizeWidth;

            fitSize = TuplesKt.to(sizeWidth * fit, sizeHeight * fit);
            if (fitSize == null) {
                fitSize = TuplesKt.to(containerWidth, containerHeight);
            }
        } else {
            fitSize = TuplesKt.to(containerWidth, containerHeight);
        }

        float fitWidth = ((Number)fitSize.getFirst()).floatValue();
        float fitHeight = ((Number)fitSize.getSecond()).floatValue();
        // A single page scales the fit box by the ratio. Otherwise the box is flipped to the other
        // aspect along its short side: a 1000x2000 fit becomes 1000x500 before the ratio.
        previewSize = isSinglePage()
                ? new Size((int)(fitWidth * previewRatio), (int)(fitHeight * previewRatio))
                : fitWidth < fitHeight
                ? new Size((int)(fitWidth * previewRatio), (int)(fitWidth * fitWidth / fitHeight * previewRatio))
                : new Size((int)(fitHeight * fitHeight / fitWidth * previewRatio), (int)(fitHeight * previewRatio));
    }

    /**
     * Reads the centered position before invalidating decorations, so the same page is re-centered
     * once the offsets change.
     */
    private final void refreshPreviews() {
        RecyclerView v = getRecyclerView();
        if (v != null) {
            int position = getCurrentPosition();
            v.invalidateItemDecorations();
            scrollToPositionDelayed(position, 2);
        }
    }

    /**
     * The whole layout is INVISIBLE, keeping its space, for zero or one page. The dots are rebuilt
     * only while the grid is visible, which setFullScreen prevents in full screen.
     */
    private final void updateIndicator() {
        int count = adapter.getItemCount();

        View v = getIndicatorLayout();
        if (v != null) {
            v.setVisibility(count > 1 ? View.VISIBLE : View.INVISIBLE);
            v.getLayoutParams().height = getIndicatorHeight();
        }

        v = getIndicator();
        if (v != null && v.getVisibility() == View.VISIBLE) {
            IndicatorAdapter adapter = getIndicatorAdapter();
            adapter.setCount(count);
            adapter.notifyDataSetChanged();

            v = getIndicator();
            if (v != null) {
                GridView view = (GridView)v;
                view.setNumColumns(count);
            }

            Size indicatorSize = IndicatorAdapter.getIndicatorSize(getContext());
            int indicatorWidth = indicatorSize.getWidth();
            int indicatorHeight = indicatorSize.getHeight();
            int indicatorSpace = (int)getResources().getDimension(R.dimen.themeapp_bottom_indicator_adapter_space);
            // One column per page, sized to fit all dots and the gaps between them: e.g. 4 dots of
            // 24px with 8px gaps give 4*24 + 3*8 = 120px.
            ViewUtils.setSize(getIndicator(), indicatorWidth * count + indicatorSpace * (count - 1), indicatorHeight);

            v = getIndicator();
            if (v != null) {
                GridView indicator = (GridView)v;
                indicator.setColumnWidth(indicatorWidth);
            }
        }
    }

    public final PreviewAdapter getAdapter() {
        return adapter;
    }

    /**
     * Scans visible items against this view's measured center. With no visible children both ends
     * are -1, and -1 is returned.
     */
    public final int getCurrentPosition() {
        LinearLayoutManager layout = getLayoutManager();

        int first = layout.findFirstVisibleItemPosition();
        int last = layout.findLastVisibleItemPosition();
        float centerX = getMeasuredWidth() * 0.5F;

        // the item under the horizontal center wins, otherwise the one closest to it
        int closest = first;
        float min = Float.MAX_VALUE;
        Integer selected = null;
        for (int position : new IntRange(first, last)) {
            View v = layout.findViewByPosition(position);
            boolean match = false;
            if (v != null) {
                // The span from the child's x to x plus width, ends included; misses are ranked by
                // distance to their nearer edge.
                ClosedFloatingPointRange range = RangesKt.rangeTo(v.getX(), v.getX() + v.getWidth());
                match = range.contains(centerX);
                if (!match) {
                    float distance = Math.min(
                            Math.abs(centerX - ((Number)range.getStart()).floatValue()),
                            Math.abs(centerX - ((Number)range.getEndInclusive()).floatValue()));
                    if (distance < min) {
                        min = distance;
                        closest = position;
                    }
                }
            }
            if (match) {
                selected = position;
                break;
            }
        }

        return selected != null ? selected.intValue() : closest;
    }

    /**
     * In landscape with several pages, starts on a middle page: 3 or 4 items give 1, 5 or more
     * give 2; otherwise 0.
     */
    public final int getInitPosition() {
        int position = 0;
        if (!ViewUtils.isPortrait(getContext()) && !isSinglePage()) {
            int count = adapter.getItemCount();
            if (count >= 3) {
                position = count < 5 ? 1 : 2;
            }
        }
        return position;
    }

    public final Function0 getOnClickPreviewListener() {
        return onClickPreviewListener;
    }

    public final int getTopPadding() {
        return topPadding;
    }

    public final boolean isFullScreen() {
        return fullScreen;
    }

    /**
     * adjust is the item's left edge minus its centered left edge: e.g. width 1080, item 800 at x
     * 300 gives 160. An off-by-one result is snapped instantly; otherwise a smooth scroll runs,
     * and the scroll listener moves the indicator while it scrolls.
     */
    public final void moveToPosition(int position, boolean smooth) {
        if (smooth) {
            View view = findViewByPosition(position);
            if (view != null) {
                getLayoutManager().getPosition(view);
                float viewCenter = (getWidth() - view.getWidth()) / 2.0F;
                int adjust = (int)(view.getX() - viewCenter);
                if (Math.abs(adjust) == 1) {
                    scrollToPositionDelayed(position, 2);
                } else {
                    RecyclerView recycler = getRecyclerView();
                    if (recycler != null) {
                        recycler.smoothScrollBy(adjust, 0);
                    }

                    adapter.playVideoAt(position);
                }
            } else {
                scrollToPositionDelayed(position, 2);
            }
        } else {
            scrollToPositionDelayed(position, 2);
        }
    }

    /**
     * Acts only on a change; full screen hides the dot grid (GONE), scales up and paints a black
     * background, and leaving it reverses all three.
     */
    public final void setFullScreen(boolean value) {
        if (fullScreen != value) {
            fullScreen = value;

            View indicator = getIndicator();
            if (indicator != null) {
                indicator.setVisibility(fullScreen ? View.GONE : View.VISIBLE);
            }

            updateScale(fullScreen);
            setBackground(fullScreen ? new ColorDrawable(Color.BLACK) : null);
        }
    }

    public final void setOnClickPreviewListener(Function0 onClickPreviewListener) {
        this.onClickPreviewListener = onClickPreviewListener;
    }

    /**
     * Applies the margin at once; updateScale reapplies the stored value when returning to scale
     * 1.
     */
    public final void setTopPadding(int topPadding) {
        if (this.topPadding != topPadding) {
            this.topPadding = topPadding;
            ViewUtils.setMargins(this, null, null, topPadding, null);
        }
    }

    /**
     * Only stores the flag and forwards it to the adapter; sizes change on the next setPreviews,
     * scale change or decoration pass.
     */
    public final void setStretchPreview(boolean stretch, boolean animate) {
        stretchPreview = stretch;
        adapter.setDisplayOptions(stretch, animate);
    }

    public final void setPreviews(List items, ProductInfo product, Size itemSize, int newOrientation) {
        // Assigned before setPreviewRatio, which reads orientation both for the ratio resource and
        // through isSinglePage.
        orientation = newOrientation;
        setPreviewRatio(itemSize);

        // A null product or null fields become empty title and version strings and a null
        // thumbnail.
        String title = product != null ? product.getDisplayName() : null;
        if (title == null) {
            title = "";
        }
        String version = product != null ? product.getVersionName() : null;
        if (version == null) {
            version = "";
        }
        adapter.submitPreviews(items, previewSize, title, version, product != null ? product.getThumbnailUrl() : null);

        RecyclerView recyclerView = getRecyclerView();
        if (recyclerView != null) {
            // Posted so re-centering and indicator sizing run after the RecyclerView has handled
            // the new data.
            recyclerView.post(() -> {
                refreshPreviews();
                updateIndicator();
            });
        }
    }

    public static final class Companion {
        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        private Companion() {
        }
    }

    /**
     * The first item gets a centering offset on its leading side and the last on its trailing
     * side, so either end can sit centered. Each other gap sits only on the right in LTR, or left
     * in RTL.
     */
    private final class GalleryItemDecoration extends RecyclerView.ItemDecoration {
        public GalleryItemDecoration() {
        }

        /**
         * In full screen the gap is (container width - scaled item width) / scale, in unscaled
         * units because the whole view is scaled; e.g. 1080 - 800*1.35 gives 0. Otherwise it is a
         * fraction of the container width. Negative gaps clamp to 0.
         */
        private final int getHorizontalOffset(View view) {
            double width = fullScreen
                    ? (containerSize.getWidth() - view.getMeasuredWidth() * scale) / scale
                    : containerSize.getWidth() *
                    (ViewUtils.isPortrait(view.getContext())
                            ? 0.05F // 5%
                            : isSinglePage()
                            ? 0.02F // 2%
                            : 0.04F); // 4%
            return RangesKt.coerceAtLeast((int)width, 0);
        }

        /**
         * Half the width left beside the item: 1080 - 800 gives 140.
         */
        private final int getCenterOffset(View view) {
            double offset = (containerSize.getWidth() - view.getMeasuredWidth()) * 0.5;
            return RangesKt.coerceAtLeast((int)offset, 0);
        }

        /**
         * Centers the scaled page vertically in full screen: (2340 - 1600*1.35) * 0.5 / 1.35 gives
         * 66.
         */
        private final int getVerticalOffset(View view) {
            double offset = fullScreen
                    ? (containerSize.getHeight() - view.getMeasuredHeight() * scale) * 0.5 / scale
                    : 0.0;
            return RangesKt.coerceAtLeast((int)offset, 0);
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            boolean rtl = ViewUtils.isRtl(parent);
            int position = getLayoutManager().getPosition(view);

            // In RTL the flags are swapped, so isFirst always means the leftmost item on screen.
            Pair flags = rtl
                    ? TuplesKt.to(position == getLayoutManager().getItemCount() - 1, position == 0)
                    : TuplesKt.to(position == 0, position == getLayoutManager().getItemCount() - 1);
            boolean isFirst = (Boolean)flags.component1();
            boolean isLast = (Boolean)flags.component2();

            if (!state.isPreLayout()) {
                // Both specs 0 are UNSPECIFIED, so the item reports its natural size before the
                // offset helpers read it; pre-layout passes skip this.
                view.measure(0, 0);
            }

            int left = isFirst ? getCenterOffset(view) : (rtl ? getHorizontalOffset(view) : 0);
            int right = isLast ? getCenterOffset(view) : (rtl ? 0 : getHorizontalOffset(view));

            outRect.set(left, getVerticalOffset(view), right, 0);
        }
    }
}
