/*
 * Backs a row of page-indicator dots, one per page, where the dot at the current position shows
 * the "on" drawable and every other dot shows "off". A caller stores the selected page with
 * setCurrentPosition. The adapter then picks the drawable for each position whenever views are
 * requested. getIndicatorSize gives a cell size large enough for either drawable.
 */
package com.teltario.themeapp;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.Size;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

/**
 * The indicator adapter.
 */
class BottomIndicatorAdapter extends BaseAdapter {
    /**
     * Index 0 is the off dot and index 1 the on dot. Both getItem and getView choose between them
     * by comparing the position with mCurrentPosition.
     */
    private static final int[] THUMB_IDS = {R.drawable.asus_theme_store_indicator_off, R.drawable.asus_theme_store_indicator_on};

    /**
     * Starts at 0, so the first dot is lit until a position is set.
     */
    private int mCurrentPosition;
    private int mSize = 1;

    /**
     * The constructor.
     * @param size
     */
    public BottomIndicatorAdapter(int size) {
        mSize = size;
    }

    /**
     * Get the item count.
     * @return count
     */
    @Override
    public int getCount() {
        return mSize;
    }

    /**
     * Get the item in position.
     * @param position
     * @return object
     */
    @Override
    public Object getItem(int position) {
        // Returns the drawable resource id as a boxed Integer, not the row's data.
        int thumbIndex = position == mCurrentPosition ? 1 : 0;
        return THUMB_IDS[thumbIndex];
    }

    /**
     * Get item ID.
     * @param position
     * @return id
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     *Set Current Position.
     * @param currentPosition
     */
    public void setCurrentPosition(int currentPosition) {
        // Only stores the value. Visible dots change only when the adapter's views are rebuilt,
        // for example after notifyDataSetChanged.
        mCurrentPosition = currentPosition;
    }

    /**
     * Get specific position view.
     * @param position
     * @param convertView
     * @param parent
     * @return ImageView
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Context context = parent.getContext();
        // convertView is ignored, so a new ImageView is built for every call.
        ImageView img = new ImageView(context);
        img.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT));
        int thumbIndex = position == mCurrentPosition ? 1 : 0;
        Drawable drawable = context.getResources().getDrawable(THUMB_IDS[thumbIndex]);

        img.setImageDrawable(drawable);
        img.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        return img;
    }

    /**
     * Get Indicator size
     * @param context
     * @return size
     */
    public static Size getIndicatorSize(Context context) {
        Drawable indicatorOn = context.getResources().getDrawable(THUMB_IDS[1]);
        Drawable indicatorOff = context.getResources().getDrawable(THUMB_IDS[0]);

        // A drawable that resolves to null counts as 0 in that dimension.
        int indicatorOnW = indicatorOn == null ? 0 : indicatorOn.getIntrinsicWidth();
        int indicatorOnH = indicatorOn == null ? 0 : indicatorOn.getIntrinsicHeight();

        int indicatorOffW = indicatorOff == null ? 0 : indicatorOff.getIntrinsicWidth();
        int indicatorOffH = indicatorOff == null ? 0 : indicatorOff.getIntrinsicHeight();

        // Takes the larger of each dimension separately, so an on dot of 12x12 and an off dot of
        // 8x10 give 12x12.
        int width = indicatorOnW > indicatorOffW ? indicatorOnW : indicatorOffW;
        int height = indicatorOnH > indicatorOffH ? indicatorOnH : indicatorOffH;
        return new Size(width, height);
    }
}
