package com.teltario.themeapp.ui;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.teltario.themeapp.PickWallpaperActivity;

/**
 * The jump-button card of MyWallpaperAdapter inside the wallpaper picker: it opens the picker's
 * image chooser.
 */
final class PickHolderFactory {
    private PickHolderFactory() {}

    static RecyclerView.ViewHolder createPickHolder(ViewGroup parent, int columnWidth) {
        return ThemeHolderFactory.createJumpCard(parent, columnWidth, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PickWallpaperActivity.pickImage(v.getContext());
            }
        });
    }
}
