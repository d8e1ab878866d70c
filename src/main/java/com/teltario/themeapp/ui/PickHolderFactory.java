package com.teltario.themeapp.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.recyclerview.widget.RecyclerView;

import com.teltario.themeapp.PickWallpaperActivity;
import com.teltario.themeapp.R;

/**
 * The jump-button card of MyWallpaperAdapter inside the wallpaper picker: it opens the picker's
 * image chooser.
 */
final class PickHolderFactory {
    private PickHolderFactory() {}

    static RecyclerView.ViewHolder createPickHolder(ViewGroup parent, int columnWidth) {
        final Button button = new Button(parent.getContext());
        button.setLayoutParams(new ViewGroup.LayoutParams(columnWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
        button.setText(R.string.asus_theme_diy_button_pick_wallpaper);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PickWallpaperActivity.pickImage(v.getContext());
            }
        });
        return new RecyclerView.ViewHolder(button) {};
    }
}
