/*
 * Shows a horizontal strip of preview items (images, or mp4 videos) with a row of indicator dots
 * below it, and keeps one item centred. A horizontal RecyclerView draws the items and
 * GalleryItemDecoration spaces them. A scroll listener snaps to the item nearest the window centre
 * when scrolling stops and moves the indicator when that item changes. The adapter and layout
 * manager are created lazily on first use. After data changes, refresh() re-binds the items and
 * then, in a posted task, recomputes the spacing and resizes the indicator from the measured
 * width. The hosting context must be an Activity, because the window size is read through a cast.
 */
package com.teltario.themeapp.ui.detailpage.gallery;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Size;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.teltario.themeapp.R;
import com.teltario.themeapp.ThemeProduct;
import com.teltario.themeapp.ui.VideoView;

import java.util.List;

import app.imageloader.ImageLoader;
import app.support.FileUtils;
import app.support.ViewUtils;
import app.theme.ThemePack;

/**
 * Frame gallery
 */
public class PhoneFrameGallery extends RelativeLayout {

    /**
     * Created once in initViews; every later step uses it without a null check except
     * setFullScreen, refresh and scrollToPosition.
     */
    private RecyclerView recyclerView;
    private View indicatorLayout;
    private GridView indicatorView;
    private GalleryItemDecoration itemDecoration = null;
    private OnGalleryListener listener;

    /**
     * Last centred position pushed to the indicator, so onScrolled redraws the dots only when the
     * centre item really changes.
     */
    private int lastPosition = 0;
    /**
     * Lazily cached by getDividerWidth; 0 means not computed yet.
     */
    private int dividerWidth = 0;
    /**
     * Read by the custom layout manager's canScrollHorizontally; refresh resets it to true.
     */
    private boolean scrollEnabled = true;
    private boolean fullScreen = false;
    /**
     * Passed to the adapter on refresh and also shrinks the indicator height on small screens.
     */
    private boolean productType = false;

    public PhoneFrameGallery(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public interface OnGalleryListener {
        void onCurrentItemClick();
    }

    private IndicatorAdapter getIndicatorAdapter() {
        // Installs a one-dot adapter when the grid has none or has a different type, so callers
        // can always cast.
        if (!(indicatorView.getAdapter() instanceof IndicatorAdapter))
            indicatorView.setAdapter(new IndicatorAdapter(1));
        return (IndicatorAdapter) indicatorView.getAdapter();
    }

    private void initViews() {
        inflate(getContext(), R.layout.asus_theme_phone_frame_gallery, this);
        recyclerView = findViewById(R.id.recycler_view_gallery);
        indicatorLayout = findViewById(R.id.recycler_view_gallery_indicator_layout);
        indicatorView = findViewById(R.id.recycler_view_gallery_indicator);
        // With no item animator, notifyItemChanged and notifyDataSetChanged rebind in place
        // without change animations.
        recyclerView.setItemAnimator(null);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Snapping starts from where the scroll ended, so a fling always comes to rest
                // with one item centred.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    scrollToPosition(getCurrentPosition(), true);
                } else if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    // While a finger drags, no item stays marked as selected.
                    getGalleryAdapter().setSelectedPosition(-1);
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                final int position = getCurrentPosition();
                // Compare first so notifyDataSetChanged on the grid runs only when the centred
                // item changes, not on every pixel scrolled.
                if (lastPosition != position) {
                    lastPosition = position;
                    getIndicatorAdapter().setSelectedPosition(position);
                    getIndicatorAdapter().notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Center the gallery on a position and update the indicator
     */
    private void centerOnPosition(int position) {
        // Left inset that centres the item, e.g. width 1080 and item width 800 give (1080 - 800) /
        // 2 = 140, so the item is laid out 140 px from the left.
        int offset = (getWidth() - getGalleryAdapter().getItemWidth(getContext())) / 2;
        getGalleryLayoutManager().scrollToPositionWithOffset(position, offset);
        // This jump produces no onScrolled position change the listener can rely on, so the
        // indicator and selection are set here directly.
        getIndicatorAdapter().setSelectedPosition(position);
        getIndicatorAdapter().notifyDataSetChanged();
        getGalleryAdapter().setSelectedPosition(position);
    }

    /**
     * Update space between items
     */
    private void updateItemDecoration() {
        // Only one decoration is ever added; later calls just change its offset.
        if (null == itemDecoration) {
            itemDecoration = new GalleryItemDecoration();
            recyclerView.addItemDecoration(itemDecoration);
        }
        int newOffset;
        if (isFullScreen()) {
            // In full screen the gap equals half the free width, e.g. (1080 - 800) / 2 = 140. The
            // centred item's right edge is then at 940, and 940 + 140 puts the next item exactly
            // at the right screen edge, so no neighbour is visible. Wide previews get no gap.
            newOffset = getGalleryAdapter().isWidePreview(getContext()) ? 0 : (getWidth() - getGalleryAdapter().getItemWidth(getContext())) / 2;
        } else {
            newOffset = getDividerWidth();
        }
        itemDecoration.setOffset(newOffset);
    }

    private void updateIndicator() {
        if (null == indicatorView || null == indicatorLayout)
            return;
        final int itemCount = getGalleryAdapter().getItemCount();
        // INVISIBLE rather than GONE keeps the indicator's space, so the gallery height stays the
        // same with zero or one item.
        indicatorLayout.setVisibility(itemCount > 1 ? View.VISIBLE : View.INVISIBLE);
        ViewGroup.LayoutParams params = indicatorLayout.getLayoutParams();
        params.height = getPhoneFrameIndicatorHeight();
        indicatorLayout.setLayoutParams(params);
        // The dots are only sized when the grid itself is visible; the layout height is set either
        // way.
        if (indicatorView.getVisibility() != View.VISIBLE)
            return;
        IndicatorAdapter adapter = getIndicatorAdapter();
        adapter.setCount(itemCount);
        adapter.notifyDataSetChanged();
        // One column per item keeps all dots on a single row.
        indicatorView.setNumColumns(itemCount);
        final Size indicatorSize = IndicatorAdapter.getIndicatorSize(getContext());
        final int width = indicatorSize.getWidth();
        final int height = indicatorSize.getHeight();
        final int space = (int) getResources().getDimension(R.dimen.themeapp_bottom_indicator_adapter_space);
        // Dots plus the gaps between them, e.g. 4 dots 8 px wide with 6 px spacing give 6 * 3 + 8
        // * 4 = 50 px.
        int indicatorWidth = (space * (itemCount - 1)) + (width * itemCount);
        ViewUtils.setSize(indicatorView, indicatorWidth, height);
        indicatorView.setColumnWidth(width);
    }

    /**
     * Set round corner on item view
     */
    private void setGalleryRound(boolean isRound) {
        // Walks every adapter position, not just the visible ones.
        for (int position = 0; position < getGalleryLayoutManager().getItemCount(); position++) {
            View itemView = getGalleryLayoutManager().findViewByPosition(position);
            if (null == itemView) {
                // Items without an attached view are marked changed, so they bind again when they
                // scroll in rather than being patched here.
                getGalleryAdapter().notifyItemChanged(position, null);
                continue;
            }
            itemView = itemView.findViewById(R.id.product_detail_gallery_preview_card);
            if (!(itemView instanceof CardView))
                continue;
            ((CardView) itemView).setRadius(!isRound ? 0 : getResources().getDimension(R.dimen.product_preview_gallery_radius));
        }
    }

    /**
     * Center view index
     */
    public int getCurrentPosition() {
        final LinearLayoutManager layoutManager = getGalleryLayoutManager();
        // Starts at the first visible item, which may still be RecyclerView.NO_POSITION (-1) when
        // nothing is laid out; that value is then returned unchanged.
        int position = layoutManager.findFirstVisibleItemPosition();
        View nowView = layoutManager.findViewByPosition(position);
        if (nowView == null)
            return position;
        float oldValue = nowView.getX();
        float nowValue = nowView.getX();
        // The middle is taken from the window width, not this view's width, so the result assumes
        // the gallery spans the window.
        float middle = (float) (ViewUtils.getWindowSize((Activity) getContext()).getWidth() / 2);
        // Walk forward until two neighbouring items lie on opposite sides of the middle
        while (((oldValue - middle) * (nowValue - middle)) > 0f
                && layoutManager.getItemCount() > (position + 1)) {
            final int tryPos = position + 1;
            View tryItemView = layoutManager.findViewByPosition(tryPos);
            if (null == tryItemView) {
                // A neighbour without a view stops the search; in RTL this returns 0.
                return ViewUtils.isRtl(recyclerView) ? 0 : position;
            }
            position = tryPos;
            oldValue = nowValue;
            nowValue = tryItemView.getX();
        }
        // Both values become left-edge distances from the middle; adding half the item width below
        // turns them into centre distances.
        oldValue -= middle;
        nowValue -= middle;
        float offset = getGalleryAdapter().getItemWidth(getContext()) / 2;
        // Picks the earlier item when its centre is closer. Example: middle 540, width 800, items
        // at x 254 and 1108. The loop stops on the second item, its centre distance is 968 against
        // 114, so the earlier item wins.
        if (Math.abs(oldValue + offset) < Math.abs(nowValue + offset)
                && position > 0)
            position--;
        return position;
    }

    public int getDividerWidth() {
        // Computed from the current width on first need, e.g. 1080 * 0.05 = 54 on a normal screen.
        // If called before layout the width is 0, so the cache stays 0 and is computed again next
        // time.
        if (0 == dividerWidth)
            dividerWidth = Math.round(getWidth() * (!ViewUtils.instance.isSmallScreen(getContext()) ? 0.05f : getGalleryAdapter().isWidePreview(getContext()) ? 0.02f : 0.04f));
        return dividerWidth;
    }

    public GalleryAdapter getGalleryAdapter() {
        // Any non-GalleryAdapter adapter is replaced, so the cast below cannot fail.
        if (!(recyclerView.getAdapter() instanceof GalleryAdapter))
            recyclerView.setAdapter(new GalleryAdapter());
        return (GalleryAdapter) recyclerView.getAdapter();
    }

    public LinearLayoutManager getGalleryLayoutManager() {
        if (recyclerView.getLayoutManager() == null) {
            // Horizontal, non-reversed list whose scrolling can be switched off through
            // scrollEnabled.
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext(),
                    LinearLayoutManager.HORIZONTAL, false) {
                @Override
                public boolean canScrollHorizontally() {
                    return scrollEnabled && super.canScrollHorizontally();
                }
            });
        }
        return (LinearLayoutManager) recyclerView.getLayoutManager();
    }

    public GridView getIndicatorView() {
        return this.indicatorView;
    }

    public int getPhoneFrameGalleryHeight() {
        // Total height the gallery needs: one item plus the indicator strip.
        return getGalleryAdapter().getItemHeight(getContext())
                + getPhoneFrameIndicatorHeight();
    }

    public int getPhoneFrameIndicatorHeight() {
        TypedValue portValue = new TypedValue();
        getResources().getValue(R.dimen.product_preview_gallery_ratio_port, portValue, true);
        TypedValue landValue = new TypedValue();
        getResources().getValue(R.dimen.product_preview_gallery_ratio_land, landValue, true);
        // The base indicator height, reduced for products on small screens by (portrait ratio -
        // landscape ratio) times window height. For example, ratios 0.6 and 0.5 with a 2000 px
        // window remove 200 px.
        return (getResources().getDimensionPixelSize(R.dimen.product_preview_gallery_indicator_height)
                - ((productType && !!ViewUtils.instance.isSmallScreen(getContext())) ? Math.round((portValue.getFloat() - landValue.getFloat()) * ViewUtils.getWindowSize((Activity) getContext()).getHeight()) : 0));
    }

    public void setFullScreen(boolean fs) {
        if (null == recyclerView)
            return;
        // Repeating the current mode does nothing, so the recentring below runs only on a real
        // change.
        if (fullScreen == fs)
            return;
        fullScreen = fs;
        // Spacing is updated before recentring, so the centring offset matches the new gaps.
        updateItemDecoration();
        centerOnPosition(getCurrentPosition());
        // Rounded corners are used only outside full screen.
        setGalleryRound(!fs);
        getGalleryAdapter().setFullScreenMode(fs);
    }

    public boolean isFullScreen() {
        return fullScreen;
    }

    public void refresh() {
        if (null == recyclerView)
            return;
        scrollEnabled = true;
        // Called for its side effect of creating the layout manager before the adapter is
        // notified.
        getGalleryLayoutManager();
        getGalleryAdapter().setProductMode(productType);
        if (null == recyclerView.getAdapter())
            recyclerView.setAdapter(getGalleryAdapter());
        getGalleryAdapter().notifyDataSetChanged();
        // Deferred to a later pass on the UI thread, so the width-based spacing and indicator
        // sizes are computed after this call returns.
        post(new Runnable() {
            @Override
            public void run() {
                updateItemDecoration();
                updateIndicator();
            }
        });
    }

    /**
     * Scroll to view index
     */
    public void scrollToPosition(final int p, boolean smooth) {
        if (null == recyclerView)
            return;
        // Only an attached view can be measured; otherwise the list jumps straight to the
        // position.
        View v = getGalleryLayoutManager().findViewByPosition(p);
        if (null != v) {
            // Distance from the centred spot, e.g. width 1080, view width 800 and x 994 give 994 -
            // 140 = 854 px to scroll.
            int pos = (getWidth() - v.getWidth()) / 2;
            pos = (int) v.getX() - pos;
            // A drift of exactly 1 px, or a non-smooth request, is handled by a jump. Larger
            // distances animate, and a distance of 0 ends the snap loop started by the idle
            // callback.
            if (Math.abs(pos) < 2 && Math.abs(pos) > 0 || !smooth) {
                centerOnPosition(p);
            } else {
                recyclerView.smoothScrollBy(pos, 0);
                // Selection is set at once in the smooth case; the indicator follows through
                // onScrolled.
                getGalleryAdapter().setSelectedPosition(p);
            }
            return;
        }
        centerOnPosition(p);
    }

    @Override
    protected void onDetachedFromWindow() {
        clearAnimation();
        // Drops the listener on detach, so a re-attached gallery needs setOnGalleryListener again.
        listener = null;
        // The decoration stays on the recycler view; the next updateItemDecoration reuses it.
        super.onDetachedFromWindow();
    }

    public void setOnGalleryListener(OnGalleryListener l) {
        listener = l;
    }

    /** Themes show their previews in a rounded phone-like frame; wallpapers show them plain. */
    public void setPhoneFrame(boolean frame) {
        getGalleryAdapter().setRounded(frame);
    }

    public GalleryAdapter getAdapter() {
        return getGalleryAdapter();
    }

    public void setProductType(boolean product) {
        // Affects the indicator height immediately but reaches the adapter only on the next
        // refresh.
        productType = product;
    }

    /**
     * Binds the path list to item views, choosing video or image loading and remote or local-pack
     * sources.
     */
    public class GalleryAdapter extends BaseGalleryAdapter {

        /**
         * Holds the caller's list itself, so the reordering in setData changes the caller's list
         * too.
         */
        private List<String> paths;
        /**
         * True loads paths as URLs; false reads them from the local package through a ThemePack
         * request.
         */
        private boolean remote = false;

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            super.onBindViewHolder(holder, position);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position captured at bind time is compared with the centred item: a tap
                    // on the centred item reaches the listener, and a tap on any other item
                    // scrolls it to the centre.
                    if (position == getCurrentPosition()) {
                        if (null != listener)
                            listener.onCurrentItemClick();
                    }
                    else {
                        scrollToPosition(position, true);
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            // A null list means an empty gallery.
            return null == paths ? 0 : paths.size();
        }

        @Override
        public int getItemViewType(int position) {
            String path = paths.get(position);
            // View type 1 marks an mp4 path and 0 anything else; loadItem then dispatches on the
            // class of the view it receives.
            if (FileUtils.INSTANCE.isMp4File(path))
                return 1;
            return 0;
        }

        @Override
        public void loadItem(View itemView, int position) {
            // Without product details nothing is loaded, because the cache tag and package data
            // come from them.
            if (null == detail)
                return;
            Size screenSize = ViewUtils.getDisplaySize(getContext());
            String path = paths.get(position);
            if (remote) {
                if (itemView instanceof VideoView) {
                    ImageLoader.getInstance(null).displayVideoUrl(path,
                            (VideoView) itemView, detail.getCacheTag());
                } else if (itemView instanceof ImageView) {
                    ImageLoader.getInstance(null).displayUrlNamed(path,
                            (ImageView) itemView, screenSize, detail.getCacheTag());
                }
            } else {
                // A preview inside the local pack is read through a request for that asset
                ThemePack asset = new ThemePack(detail.getPackageName(), null, null, null, null, null, null, null, 0, 0L,
                        detail.getVersionName(), 0L, path, 0, null, null, 60414, null);
                // The same asset request serves both video and image views; only the loader call
                // differs.
                if (itemView instanceof VideoView) {
                    ImageLoader.getInstance(null).displayVideoSource(asset,
                            (VideoView) itemView, detail.getCacheTag());
                } else if (itemView instanceof ImageView) {
                    ImageLoader.getInstance(null).displaySourceNamed(asset,
                            (ImageView) itemView, screenSize, detail.getCacheTag());
                }
            }
        }

        /**
         * Moves the first non-video path to the front of the list
         */
        public void setData(List<String> _paths, ThemeProduct detail, boolean remote, int nowPos) {
            paths = _paths;
            // Example: [a.mp4, b.png, c.png] becomes [b.png, a.mp4, c.png]. A list of only videos,
            // or of one or no paths, keeps its order.
            if (null != paths && paths.size() > 1) {
                for (int i = 0; i < paths.size(); i++) {
                    String path = paths.get(i);
                    if (!FileUtils.INSTANCE.isMp4File(path)) {
                        if (i != 0) {
                            paths.remove(i);
                            paths.add(0, path);
                        }
                        // Stops after the first non-video, so the list is changed at most once and
                        // the removal never disturbs the loop index.
                        break;
                    }
                }
            }
            this.detail = detail;
            this.remote = remote;
            // The start position applies to the reordered list.
            setStartPosition(nowPos);
            notifyDataSetChanged();
        }
    }

    /**
     * Gives each item a trailing gap of offset pixels and the end items half the free width, so
     * the first and last can be centred.
     */
    private class GalleryItemDecoration extends RecyclerView.ItemDecoration {

        private int offset = 0;
        /**
         * The gap fill is transparent, so drawing it leaves the background visible.
         */
        private final Drawable divider = new ColorDrawable(Color.TRANSPARENT);

        private void setOffset(int value) {
            offset = value;
            // Makes the list ask for offsets again and lay out, so a new gap takes effect without
            // new data.
            recyclerView.invalidateItemDecorations();
        }

        /**
         * The first and last items get half the free width so they can be centered
         */
        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // Example: width 1080 and view width 800 give 140 px at the outer side of the end
            // items.
            final int edgeWidth = (getWidth() - view.getWidth()) / 2;

            // In LTR the first item gets the edge on its left and every item except the last gets
            // offset on its right; RTL mirrors this. A lone item gets the edge on both sides.
            int left = ViewUtils.isRtl(recyclerView)
                    ? (getGalleryLayoutManager().getPosition(view)
                    == getGalleryLayoutManager().getItemCount() - 1 ? edgeWidth : offset)
                    : (getGalleryLayoutManager().getPosition(view) == 0 ? edgeWidth : 0);
            int right = ViewUtils.isRtl(recyclerView)
                    ? (getGalleryLayoutManager().getPosition(view) == 0 ? edgeWidth : 0)
                    : (getGalleryLayoutManager().getPosition(view)
                    == getGalleryLayoutManager().getItemCount() - 1 ? edgeWidth : offset);

            outRect.set(left, 0, right, 0);
        }

        @Override
        public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
            // Each gap is filled over the full padded height of the list.
            int top = parent.getPaddingTop();
            int bottom = parent.getHeight() - parent.getPaddingBottom();
            int childCount = parent.getChildCount();
            for (int i = 0; i < childCount; i++) {
                final View view = parent.getChildAt(i);
                final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) view.getLayoutParams();
                int left, right;
                // The gap lies on the trailing side of each child: right of it in LTR, left of it
                // in RTL.
                if (ViewUtils.isRtl(recyclerView)) {
                    right = view.getLeft() + params.leftMargin;
                    left = right + offset;
                } else {
                    left = view.getRight() + params.rightMargin;
                    right = left + offset;
                }
                divider.setBounds(left, top, right, bottom);
                divider.draw(canvas);
            }
        }
    }

}
