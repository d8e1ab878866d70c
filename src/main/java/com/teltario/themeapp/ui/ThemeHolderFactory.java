package com.teltario.themeapp.ui;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.recyclerview.widget.RecyclerView;

import com.teltario.themeapp.R;

/**
 * The jump-button card of MyWallpaperAdapter outside the wallpaper picker: it opens the system's
 * wallpaper chooser.
 */
final class ThemeHolderFactory {
    private ThemeHolderFactory() {}

    static RecyclerView.ViewHolder createThemeHolder(ViewGroup parent, int columnWidth) {
        return createJumpCard(parent, columnWidth, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    v.getContext().startActivity(Intent.createChooser(new Intent(Intent.ACTION_SET_WALLPAPER), null));
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /** The jump card itself, a column-wide button; the picker's card differs only in its click. */
    static RecyclerView.ViewHolder createJumpCard(ViewGroup parent, int columnWidth, View.OnClickListener listener) {
        final Button button = new Button(parent.getContext());
        button.setLayoutParams(new ViewGroup.LayoutParams(columnWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
        button.setText(R.string.asus_theme_diy_button_pick_wallpaper);
        button.setOnClickListener(listener);
        return new RecyclerView.ViewHolder(button) {};
    }
}
