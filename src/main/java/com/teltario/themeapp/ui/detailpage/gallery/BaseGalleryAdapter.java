/*
 * Builds and sizes the gallery's preview cards, while subclasses fill each card's content in
 * loadItem. Each bind finds the card's content view and sizes it from getItemWidth and
 * getItemHeight. It then sets the corner radius, loads the content, and starts or pauses a video
 * by comparing the position with selectedPosition. Toggling full screen or rounding rebinds every
 * item, since both feed into the size and radius.
 */
package com.teltario.themeapp.ui.detailpage.gallery;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.util.Size;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.teltario.themeapp.R;
import com.teltario.themeapp.ThemeProduct;
import com.teltario.themeapp.ui.VideoView;

import app.support.ViewUtils;

/**
 * Items of the phone-frame gallery: one preview card per path, an image or (view type 1) a video,
 * sized to a share of the window height with the screen's aspect, or to the whole window in full
 * screen. The subclass loads each item's content.
 */
public abstract class BaseGalleryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    protected ThemeProduct detail;
    /**
     * -1 matches no position, so every bound video is paused until a position is set.
     */
    private int selectedPosition = -1;
    private boolean productMode = false;
    private boolean fullScreenMode = false;
    private boolean rounded = true;

    public abstract void loadItem(View itemView, int position);

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        final View card = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.product_detail_gallery_preview_layout, parent, false);
        ((ViewStub) card.findViewById(viewType == 1 ? R.id.product_detail_gallery_video_stub
                : R.id.product_detail_gallery_preview_stub)).inflate();
        return new RecyclerView.ViewHolder(card) {
        };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        final Context context = holder.itemView.getContext();
        // Cards with an image preview have no video view, so this lookup gives null there and the
        // preview id is tried next.
        View content = holder.itemView.findViewById(R.id.product_detail_gallery_video);
        if (content == null) {
            content = holder.itemView.findViewById(R.id.product_detail_gallery_preview);
        }
        ViewUtils.setSize(content, getItemWidth(context), getItemHeight(context));
        if (holder.itemView instanceof CardView) {
            ((CardView) holder.itemView).setRadius(rounded && !fullScreenMode
                    ? context.getResources().getDimension(R.dimen.product_preview_gallery_radius) : 0);
        }
        loadItem(content, position);
        if (content instanceof VideoView) {
            // Only the selected card plays, and a card rebound at any other position is paused.
            if (position == selectedPosition) {
                ((VideoView) content).start();
            } else {
                ((VideoView) content).pause();
            }
        }
    }

    /** The centred item; -1 while the user drags. Its video plays when bound. */
    public void setSelectedPosition(int position) {
        selectedPosition = position;
    }

    protected void setStartPosition(int position) {
        selectedPosition = position;
    }

    public void setProductMode(boolean product) {
        productMode = product;
    }

    /** Whether the previews are a wallpaper's, as the gallery's product type says. */
    public boolean isWallpaperPreview(Context context) {
        return productMode;
    }

    public void setFullScreenMode(boolean fullScreen) {
        // A rebind happens only on a real change, because every item's size and radius depend on
        // this flag.
        if (fullScreenMode != fullScreen) {
            fullScreenMode = fullScreen;
            notifyDataSetChanged();
        }
    }

    void setRounded(boolean round) {
        if (rounded != round) {
            rounded = round;
            notifyDataSetChanged();
        }
    }

    public int getItemHeight(Context context) {
        // The context must be an Activity, or this cast throws.
        final Size window = ViewUtils.getWindowSize((Activity) context);
        if (fullScreenMode) {
            return window.getHeight();
        }
        final TypedValue ratio = new TypedValue();
        final boolean portrait = context.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE;
        context.getResources().getValue(portrait ? R.dimen.product_preview_gallery_ratio_port
                : R.dimen.product_preview_gallery_ratio_land, ratio, true);
        // For example, a window 2000 pixels high with a ratio of 0.6 gives items 1200 pixels high.
        return Math.round(window.getHeight() * ratio.getFloat());
    }

    public int getItemWidth(Context context) {
        if (fullScreenMode) {
            return ViewUtils.getWindowSize((Activity) context).getWidth();
        }
        final Size display = ViewUtils.getDisplaySize(context);
        // Width takes the display's aspect: height 1200 on a 1080 by 2400 display gives
        // 1200*1080/2400 = 540. A display height of zero or less returns 0 instead of dividing by
        // zero.
        return display.getHeight() <= 0 ? 0
                : Math.round((float) getItemHeight(context) * display.getWidth() / display.getHeight());
    }

    /** True when an item is as wide as the window, as in full screen or a landscape screen. */
    public boolean isWidePreview(Context context) {
        return getItemWidth(context) >= ViewUtils.getWindowSize((Activity) context).getWidth();
    }
}
