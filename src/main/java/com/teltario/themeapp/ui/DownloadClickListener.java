package com.teltario.themeapp.ui;

import android.content.Intent;
import android.view.View;

import com.teltario.themeapp.AllThemeItemActivity;
import com.teltario.themeapp.MyThemeChooserGridAdapter.Item;
import com.teltario.themeapp.MyThemeChooserGridAdapter.MyThemeItem;
import com.teltario.themeapp.MyThemeItemActivity;

/**
 * Opens the detail page of a wallpaper of MyWallpaperAdapter, as the older My Themes list does: the
 * local page when the package is tracked in the list, else the store page.
 */
class DownloadClickListener implements View.OnClickListener {
    private final MyWallpaperAdapter adapter;
    private final String packageName;
    private final int position;
    private final boolean tracked;

    DownloadClickListener(MyWallpaperAdapter adapter, String packageName, int position, boolean tracked) {
        this.adapter = adapter;
        this.packageName = packageName;
        this.position = position;
        this.tracked = tracked;
    }

    @Override
    public void onClick(View v) {
        final Intent detailIntent = new Intent(v.getContext(),
                tracked ? MyThemeItemActivity.class : AllThemeItemActivity.class);
        detailIntent.putExtra("packageName", packageName);
        final Item item = adapter.items.get(position);
        if (item instanceof MyThemeItem) {
            detailIntent.putExtra("themePackContentType", ((MyThemeItem) item).getThemePackInfo().getContentType());
        }
        v.getContext().startActivity(detailIntent);
    }
}
