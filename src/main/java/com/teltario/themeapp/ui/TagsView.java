/*
 * Lays out tag labels as a wrapping flow: setTags inflates one TextView per tag, places them in
 * horizontal rows stacked in this vertical container, and starts a new row when the next tag would
 * exceed maxWidth. Each tag stores its list index as its view tag, and a click reports that index
 * to the listener set through setTagOnClickListener.
 */
package com.teltario.themeapp.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teltario.themeapp.R;

import java.util.List;

import app.support.ViewUtils;

public class TagsView extends LinearLayout {
    private OnTagClickListener tagClickListener;

    public interface OnTagClickListener {
        void onTagClick(View view, int position);
    }

    public TagsView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        setOrientation(LinearLayout.VERTICAL);
    }

    private LinearLayout createTagRow(Context context) {
        LinearLayout ll = new LinearLayout(context);
        ll.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        ll.setOrientation(LinearLayout.HORIZONTAL);
        // Turning off motion event splitting keeps a multi-touch gesture from reaching two tags in
        // one row at once.
        ll.setMotionEventSplittingEnabled(false);
        return ll;
    }

    public void setTags(final List<? extends CharSequence> tags, int maxWidth) {
        removeAllViews();
        final Context context = getContext();
        int paddingHorizontal = getResources().getDimensionPixelSize(R.dimen.product_tag_column_gap);

        final LayoutInflater inflater = LayoutInflater.from(context);
        int count = 0;

        // Works for wrapping row.
        ViewGroup wrappingRow = createTagRow(context);

        boolean needFirstSpace = false;
        for (int i = 0; i < tags.size(); i++) {
            TextView tagTextView = (TextView) inflater.inflate(R.layout.asus_theme_button_tag, this, false);
            tagTextView.setText(tags.get(i));
            // Measuring with unspecified specs gives each tag its natural width, which drives the
            // wrapping.
            tagTextView.measure(0, 0);
            count += tagTextView.getMeasuredWidth() + (needFirstSpace ? paddingHorizontal : 0);
            // A row's first tag never wraps, so a tag wider than maxWidth still gets a row of its
            // own. With maxWidth 300, gap 10 and widths 120, 120, 80, the running totals are 120
            // and 250, then 340 exceeds 300, so the third tag starts a new row with count 80.
            if (needFirstSpace && count > maxWidth) {
                // wrapping line
                addView(wrappingRow);
                needFirstSpace = false;
                count = tagTextView.getMeasuredWidth();
                wrappingRow = createTagRow(context);
            }

            // Only tags after the first in a row get the gap as a left margin.
            if (needFirstSpace)
                ViewUtils.setMargins(tagTextView, paddingHorizontal, null, null, null);

            wrappingRow.addView(tagTextView);
            tagTextView.setTag(i);
            tagTextView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // If no listener has been set, the click is ignored.
                    if (tagClickListener == null || !(v.getTag() instanceof Integer))
                        return;

                    tagClickListener.onTagClick(v, (Integer) v.getTag());
                }
            });

            needFirstSpace = true;
        }
        // The last row is always added, so an empty tag list still leaves one empty row.
        addView(wrappingRow);
    }

    public void setTagOnClickListener(OnTagClickListener listener) {
        tagClickListener = listener;
    }
}
