/*
 * Supplies the page-indicator dots for a gallery: the adapter reports `count` items, and the one
 * at `selectedPosition` shows the "on" drawable while the rest show "off". `getIndicatorSize`
 * gives a size large enough for either drawable, so a caller can size each cell the same way.
 * `getView` reuses views and swaps the drawable only when a dot's state changed, tracking the
 * shown state in the view's tag. Neither setter notifies observers, so dots redraw with the new
 * state only when the host asks for views again.
 */
package com.teltario.themeapp.ui.detailpage.gallery;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.Size;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.teltario.themeapp.R;

public class IndicatorAdapter extends BaseAdapter {
    /**
     * Index 0 is the "off" dot and index 1 the "on" dot; the tag stored on each indicator view is
     * this index.
     */
    private static final int[] INDICATOR_DRAWABLES = new int[]{R.drawable.asus_theme_store_indicator_off, R.drawable.asus_theme_store_indicator_on};
    private int selectedPosition;
    private int count;

    public IndicatorAdapter(int count) {
        this.count = count;
    }

    /**
     * Takes the larger width and larger height separately, and counts a missing drawable as 0 by
     * 0; for example, on 12x8 and off 10x10 give Size(12, 10).
     */
    public static Size getIndicatorSize(Context context) {
        Drawable onDrawable = ContextCompat.getDrawable(context, INDICATOR_DRAWABLES[1]);
        Drawable offDrawable = ContextCompat.getDrawable(context, INDICATOR_DRAWABLES[0]);

        int onWidth = (onDrawable == null ? 0 : onDrawable.getIntrinsicWidth());
        int onHeight = (onDrawable == null ? 0 : onDrawable.getIntrinsicHeight());
        int offWidth = (offDrawable == null ? 0 : offDrawable.getIntrinsicWidth());
        int offHeight = (offDrawable == null ? 0 : offDrawable.getIntrinsicHeight());

        return new Size(onWidth > offWidth ? onWidth : offWidth, onHeight > offHeight ? onHeight : offHeight);
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    public void setCount(int count) {
        this.count = count;
    }

    @Override
    public int getCount() {
        return count;
    }

    @Override
    public Object getItem(int position) {
        // Returns the boxed drawable resource id for the dot's state, not a view.
        int indicatorIndex = position == selectedPosition ? 1 : 0;
        return INDICATOR_DRAWABLES[indicatorIndex];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            Context context = parent.getContext();
            ImageView indicator = new ImageView(context);
            // MATCH_PARENT fills the cell, and CENTER_INSIDE below keeps the dot centred and never
            // scaled up.
            indicator.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT));

            int indicatorIndex = position == selectedPosition ? 1: 0;
            indicator.setImageDrawable(ContextCompat.getDrawable(context, INDICATOR_DRAWABLES[indicatorIndex]));
            indicator.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            // Recording the shown index lets a recycled view skip reloading a drawable it already
            // shows.
            indicator.setTag(indicatorIndex);

            convertView = indicator;
        } else {
            // The cast assumes every recycled view came from this adapter with an Integer tag; any
            // other view would throw here.
            int indicatorIndex = (Integer) convertView.getTag();
            int updatedIndex = position == selectedPosition ? 1 : 0;
            if (indicatorIndex != updatedIndex) {
                Drawable drawable = ContextCompat.getDrawable(parent.getContext(), INDICATOR_DRAWABLES[updatedIndex]);
                ((ImageView)convertView).setImageDrawable(drawable);
                convertView.setTag(updatedIndex);
            }
        }

        return convertView;
    }
}
