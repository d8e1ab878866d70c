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
        final Button button = new Button(parent.getContext());
        button.setLayoutParams(new ViewGroup.LayoutParams(columnWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
        button.setText(R.string.asus_theme_diy_button_pick_wallpaper);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    v.getContext().startActivity(Intent.createChooser(new Intent(Intent.ACTION_SET_WALLPAPER), null));
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
            }
        });
        return new RecyclerView.ViewHolder(button) {};
    }
}
