/*
 * Keeps the gallery's page state in step with its RecyclerView's scrolling. When scrolling settles
 * (state 0, idle) it re-centers the page nearest the middle; when a drag starts (state 1) it calls
 * playVideoAt(-1). While scrolling, it updates the indicator selection only when the centered
 * position changes.
 */
package com.teltario.themeapp.ui.detailpage.gallery;

import androidx.recyclerview.widget.RecyclerView;

public final class GalleryScrollListener extends RecyclerView.OnScrollListener {

    final PreviewGallery gallery;
    /**
     * Last position pushed to the indicator; starting at -1 makes the first scroll with a centered
     * item update it.
     */
    private int lastPosition = -1;

    GalleryScrollListener(PreviewGallery gallery) {
        super();
        this.gallery = gallery;
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        if (newState == 0) {
            gallery.moveToPosition(gallery.getCurrentPosition(), true);
        }
        if (newState == 1) {
            gallery.getAdapter().playVideoAt(-1);
        }
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        Integer currentPosition = gallery.getCurrentPosition();

        // Maps an unchanged position to null, so the indicator is rebuilt only on an actual page
        // change, not on every scroll pixel.
        currentPosition = currentPosition == lastPosition ? null : currentPosition;
        if (currentPosition != null) {
            int position = lastPosition = currentPosition;

            IndicatorAdapter adapter = PreviewGallery.getIndicatorAdapterOf(gallery);
            adapter.setSelectedPosition(position);
            adapter.notifyDataSetChanged();
        }
    }
}
