package com.teltario.themeapp.ui;

import android.content.Context;
import android.view.View;

import com.teltario.themeapp.PickWallpaperActivity;

/**
 * In the wallpaper picker, selects the clicked wallpaper of MyWallpaperAdapter: the picker keeps
 * it as its selection and only this card shows as checked.
 */
class PackageClickListener implements View.OnClickListener {
    private final MyWallpaperAdapter adapter;
    private final WallpaperViewHolder holder;
    private final String packageName;

    PackageClickListener(MyWallpaperAdapter adapter, WallpaperViewHolder holder, String packageName) {
        this.adapter = adapter;
        this.holder = holder;
        this.packageName = packageName;
    }

    @Override
    public void onClick(View v) {
        final Context context = v.getContext();
        if (context instanceof PickWallpaperActivity) {
            ((PickWallpaperActivity) context).setSelectedPath(packageName);
            if (adapter.selectedHolder != null && adapter.selectedHolder != holder) {
                adapter.selectedHolder.setChecked(false);
            }
            holder.setChecked(true);
            adapter.selectedHolder = holder;
        }
    }
}
