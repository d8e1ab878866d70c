package com.teltario.themeapp.diy;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Makes a horizontal list behave as a cover flow: items shrink and fade with their distance from
 * the center, a scroll ends with the nearest item centered, and the listener hears when the
 * centered item changes.
 */
public class CoverFlowScrollListener extends RecyclerView.OnScrollListener {

    public interface OnCenterChangedListener {
        void onCenterChanged(int position);
    }

    private OnCenterChangedListener listener;
    private int centerPosition = RecyclerView.NO_POSITION;

    public void setOnCenterChangedListener(OnCenterChangedListener listener) {
        this.listener = listener;
    }

    /**
     * Pads both ends so the first and last items can reach the center, with the side items showing
     * in the padding, and scrolls the centered item back into place. The layout already leaves room
     * for a navigation bar, so navigationBarFlag changes nothing here.
     */
    public void setUp(RecyclerView recyclerView, int navigationBarFlag, boolean animate) {
        View item = recyclerView.getChildAt(0);
        if (item != null) {
            int side = Math.max(0, (recyclerView.getWidth() - item.getWidth()) / 2);
            recyclerView.setPadding(side, recyclerView.getPaddingTop(), side, recyclerView.getPaddingBottom());
        }
        recyclerView.setClipToPadding(false);
        scrollToCenter(recyclerView, Math.max(0, centerPosition), animate);
    }

    public void scrollToCenter(RecyclerView recyclerView, int position) {
        scrollToCenter(recyclerView, position, false);
    }

    private void scrollToCenter(RecyclerView recyclerView, int position, boolean animate) {
        if (animate) {
            recyclerView.smoothScrollToPosition(position);
        } else if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
            ((LinearLayoutManager) recyclerView.getLayoutManager()).scrollToPositionWithOffset(position, 0);
        }
    }

    /** The adapter position of the item nearest the center; 0 when nothing is laid out. */
    public int getCenterPosition(RecyclerView recyclerView) {
        View center = findCenterView(recyclerView);
        return center == null ? 0 : recyclerView.getChildAdapterPosition(center);
    }

    public void updateItemViews(RecyclerView recyclerView) {
        float middle = recyclerView.getWidth() / 2f;
        for (int i = 0; i < recyclerView.getChildCount(); i++) {
            View child = recyclerView.getChildAt(i);
            float distance = Math.min(1f, Math.abs((child.getLeft() + child.getRight()) / 2f - middle) / Math.max(1, child.getWidth()));
            child.setScaleX(1f - 0.2f * distance);
            child.setScaleY(1f - 0.2f * distance);
            child.setAlpha(1f - 0.5f * distance);
        }
    }

    /** Tells the listener the centered item, if it changed. */
    public void dispatchCenterItem(RecyclerView recyclerView) {
        View center = findCenterView(recyclerView);
        int position = center == null ? RecyclerView.NO_POSITION : recyclerView.getChildAdapterPosition(center);
        if (position != RecyclerView.NO_POSITION && position != centerPosition) {
            centerPosition = position;
            if (listener != null) {
                listener.onCenterChanged(position);
            }
        }
    }

    private View findCenterView(RecyclerView recyclerView) {
        float middle = recyclerView.getWidth() / 2f;
        View nearest = null;
        float nearestDistance = Float.MAX_VALUE;
        for (int i = 0; i < recyclerView.getChildCount(); i++) {
            View child = recyclerView.getChildAt(i);
            float distance = Math.abs((child.getLeft() + child.getRight()) / 2f - middle);
            if (distance < nearestDistance) {
                nearest = child;
                nearestDistance = distance;
            }
        }
        return nearest;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        updateItemViews(recyclerView);
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
            View center = findCenterView(recyclerView);
            if (center != null) {
                int offset = (center.getLeft() + center.getRight()) / 2 - recyclerView.getWidth() / 2;
                if (offset != 0) {
                    recyclerView.smoothScrollBy(offset, 0);
                    return;
                }
            }
            dispatchCenterItem(recyclerView);
        }
    }
}
