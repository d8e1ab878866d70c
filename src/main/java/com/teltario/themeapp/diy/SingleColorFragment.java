/*
 * Builds a vertical layout with an optional title and a centred row of round swatches. The colours
 * live in the arguments under "colors"; setColors replaces them and rebuilds the row in place.
 * Subclasses can supply a title and leading extra colours. The listener is a plain field set by
 * newInstance, not kept in the arguments, so a fragment recreated by the system has none, and
 * clicks reach only an overriding onColorSelected.
 */
package com.teltario.themeapp.diy;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

/**
 * A row of round colour swatches. A zero colour is an empty slot and gets no swatch. A click goes
 * to onColorSelected.
 */
public class SingleColorFragment extends Fragment {
    private LinearLayout swatchRow;
    private OnColorSelectedListener listener;

    public static SingleColorFragment newInstance(int[] colors, OnColorSelectedListener listener) {
        SingleColorFragment fragment = new SingleColorFragment();
        Bundle arguments = new Bundle();
        arguments.putIntArray("colors", colors);
        fragment.setArguments(arguments);
        fragment.listener = listener;
        return fragment;
    }

    public void setColors(int[] colors) {
        // A fragment without arguments does not keep the new colours, and the rebuilt row then
        // shows only the extras.
        if (getArguments() != null) {
            getArguments().putIntArray("colors", colors);
        }
        // Before onCreateView, swatchRow is null, so the colours are only stored and are drawn
        // once the view is built.
        bindSwatches();
    }

    /** The title shown above the swatches; none by default. */
    protected String getTitle() {
        return null;
    }

    /** Colours offered besides the given ones, before them. */
    protected int[] getExtraColors() {
        // Extras keep zero entries, so an extra 0 shows as a white "default" swatch that reports 0
        // when tapped.
        return new int[0];
    }

    /**
     * Subclasses can override this to handle picks themselves; the default forwards to the
     * listener when one is set.
     */
    protected void onColorSelected(int color) {
        if (listener != null) {
            listener.onColorSelected(color);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout layout = new LinearLayout(inflater.getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        if (getTitle() != null) {
            TextView title = new TextView(inflater.getContext());
            title.setText(getTitle());
            title.setTextColor(Color.WHITE);
            title.setGravity(Gravity.CENTER);
            layout.addView(title);
        }
        swatchRow = new LinearLayout(inflater.getContext());
        swatchRow.setGravity(Gravity.CENTER);
        layout.addView(swatchRow);
        bindSwatches();
        return layout;
    }

    private void bindSwatches() {
        // Called from setColors too, which may run before the view exists.
        if (swatchRow == null) {
            return;
        }
        swatchRow.removeAllViews();
        // Null colours leave only the extra swatches.
        int[] colors = getArguments() == null ? null : getArguments().getIntArray("colors");
        // Extras are added first, so they come before the given colours.
        addSwatches(getExtraColors(), true);
        addSwatches(colors, false);
    }

    private void addSwatches(int[] colors, boolean keepZero) {
        if (colors == null) {
            return;
        }
        // 40dp in pixels: at density 3 that is 120 px, with a 12 px ring and 24 px margins on each
        // side.
        int size = (int) (40 * getResources().getDisplayMetrics().density);
        for (final int color : colors) {
            // A zero in the given colours is an empty slot and is skipped entirely.
            if (color == 0 && !keepZero) {
                continue;
            }
            View swatch = new View(swatchRow.getContext());
            GradientDrawable shape = new GradientDrawable();
            shape.setShape(GradientDrawable.OVAL);
            // Only an extra can reach here with 0; it is drawn white.
            shape.setColor(color == 0 ? Color.WHITE : color);
            shape.setStroke(size / 10, Color.WHITE);
            swatch.setBackground(shape);
            // Only the low 24 bits are shown: 0xFF3366CC is described as "#3366CC", with alpha
            // dropped.
            swatch.setContentDescription(color == 0 ? "default" : String.format("#%06X", color & 0xFFFFFF));
            swatch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener gets the original int, alpha included, not the white used for a
                    // zero swatch.
                    onColorSelected(color);
                }
            });
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            params.setMargins(size / 5, size / 5, size / 5, size / 5);
            swatchRow.addView(swatch, params);
        }
    }
}
