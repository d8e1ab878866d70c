/*
 * Fills a RecyclerView with one preview image per DIY page. The item count and each position's
 * page flag come from the ThemeFeatures singleton. Each bound ImageView gets the
 * WallpaperProcessor's current render for that flag. Nothing is cached here, so every bind asks
 * the processor again.
 */
package com.teltario.themeapp.diy;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.teltario.themeapp.R;
import com.teltario.themeapp.ThemeFeatures;

/** One preview per DIY page, in page order, each the processor's render for that page's flag. */
public class CoverFlowAdapter extends RecyclerView.Adapter<CoverFlowAdapter.PreviewHolder> {
    private final WallpaperProcessor processor;

    public CoverFlowAdapter(WallpaperProcessor processor) {
        this.processor = processor;
    }

    /** Shows the latest renders. */
    public void refresh() {
        // Rebinds every visible item and re-reads the page count, so each item pulls its preview
        // from the processor again.
        notifyDataSetChanged();
    }

    @Override
    public PreviewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new PreviewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.asus_theme_diy_preview_item, parent, false));
    }

    @Override
    public void onBindViewHolder(PreviewHolder holder, int position) {
        // For a preview flag, getBitmap only returns what an earlier process stored, so a page not
        // yet rendered shows an empty image.
        processor.loadInto(ThemeFeatures.getInstance(null).getPageFlag(position), holder.preview);
    }

    @Override
    public int getItemCount() {
        return ThemeFeatures.getInstance(null).getPageCount();
    }

    static class PreviewHolder extends RecyclerView.ViewHolder {
        final ImageView preview;

        PreviewHolder(View itemView) {
            super(itemView);
            preview = itemView.findViewById(R.id.asus_theme_diy_preview_image);
        }
    }
}
