/*
 * Binds one wallpaper card, or a section header in the grid of the older wallpaper list, from a
 * queued download, a catalog product, an installed pack or a plain image url. Bind methods begin
 * with resetViews, which makes the name and cover visible again and stops any running progress.
 * The header methods hideAll, showSectionHeader and showCover toggle those same views, so one
 * holder can switch between header and card. Download progress goes through the TextProgressBar to
 * the inner ProgressListener, which shows the delete icon and brings the name back on failure. The
 * Factory sets the cover width from the requested height and an aspect ratio taken from resources.
 */
package com.teltario.themeapp.ui;

import android.app.Application;
import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.teltario.themeapp.FileManager;
import com.teltario.themeapp.R;
import com.teltario.themeapp.ThemePackInfo;
import com.teltario.themeapp.downloader.Downloader;

import app.catalog.Product;

import app.download.DownloadInfo;

import app.imageloader.ImageLoader;

import app.support.TextSpans;
import app.support.ViewUtils;

import app.theme.ThemePack;
import app.theme.ThemeUtils;

public final class WallpaperViewHolder extends RecyclerView.ViewHolder {

    /**
     * Online shows the hot or new badge and the live-wallpaper badge in bindWallpaperWithPrefix.
     * Locale hides both badges.
     */
    public enum ItemStyle {
        Online,
        Locale
    }

    private final ItemStyle style;
    /**
     * True only while a non-null listener is set through setDeleteClickListener; the progress
     * callbacks read it before showing the delete icon.
     */
    private boolean deleteEnabled;
    private final TextView nameText;
    private final ImageView coverImage;
    private final ImageView badgeTop;
    private final ImageView badgeBottom;
    private final ImageView deleteIcon;
    private final TextProgressBar progressBar;
    private final TextView sectionTitle;
    private final View sectionSeparator;
    private final ImageView checkMark;
    private final View retryButton;
    /** False while the retry button of a failed download shows; the next showCover hides it. */
    public boolean retryHidden = true;

    private WallpaperViewHolder(View itemView, final ItemStyle style) {
        super(itemView);

        this.style = style;
        nameText = itemView.findViewById(R.id.wallpaper_item_name);
        coverImage = itemView.findViewById(R.id.product_item_cover);
        badgeTop = itemView.findViewById(R.id.product_item_badge_top);
        badgeBottom = itemView.findViewById(R.id.product_item_badge_bottom);
        deleteIcon = itemView.findViewById(R.id.product_item_delete_icon);
        progressBar = itemView.findViewById(R.id.wallpaper_item_progress_bar);
        sectionTitle = itemView.findViewById(R.id.wallpaper_item_section_title);
        sectionSeparator = itemView.findViewById(R.id.wallpaper_item_section_separator);
        checkMark = itemView.findViewById(R.id.wallpaper_item_check);
        retryButton = itemView.findViewById(R.id.wallpaper_item_retry);
    }

    private Context getContext() {
        return itemView.getContext();
    }

    /**
     * Brings back the name and cover and hides the top badge, delete icon and progress. The bottom
     * badge, check mark, section views and retry button keep their state here; showCover clears
     * them through hideAll.
     */
    private void resetViews() {
        if (badgeTop != null) {
            badgeTop.setVisibility(View.GONE);
        }

        if (nameText != null) {
            nameText.setVisibility(View.VISIBLE);
        }
        if (coverImage != null) {
            coverImage.setVisibility(View.VISIBLE);
        }
        if (deleteIcon != null) {
            deleteIcon.setVisibility(View.GONE);
        }
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
            // Stopping the download on reset keeps a recycled holder from carrying on an earlier
            // item's transfer.
            progressBar.stopDownload();
        }
    }

    /**
     * Binds an item from the download queue. The name is hidden while the progress bar is shown
     * and comes back if the download fails.
     */
    public void bindDownloadWallpaper(DownloadInfo info) {
        resetViews();

        if (nameText != null) {
            nameText.setText(info.getName());
            nameText.setVisibility(View.GONE);
        }

        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
            progressBar.setDownloadUrl(info.getUrl());
            progressBar.setTextOnFinished(R.string.asus_theme_chooser_download_installation_running);
            progressBar.setProgressStateListener(new ProgressListener());
            // If the download cannot start, the bar is hidden again, and the delete icon appears
            // when enabled. The name stays hidden, as set just above.
            if (!progressBar.startDownload()) {
                progressBar.setVisibility(View.GONE);
                if (deleteIcon != null) {
                    deleteIcon.setVisibility(deleteEnabled ? View.VISIBLE : View.GONE);
                }
            }
        }

        if (badgeTop != null) {
            badgeTop.setVisibility(View.GONE);
        }

        ImageLoader.getInstance(null).displayUrlNamed(
            info.getThumbnail(), coverImage, ViewUtils.getLayoutSize(coverImage), null
        );
    }

    public void bindProduct(Product wallpaper) {
        bindWallpaperWithPrefix(wallpaper, null);
    }

    /**
     * Name handling matches the theme card: a non-empty prefix is highlighted in the accent
     * colour, and a null or empty name, or a null highlight, gives empty text.
     */
    public void bindWallpaperWithPrefix(Product wallpaper, String prefix) {
        resetViews();

        // name
        if (nameText != null) {
            final String name = wallpaper.getName();
            final CharSequence text;
            if (name != null && name.length() > 0) {
                if (prefix != null && prefix.length() > 0) {
                    final CharSequence highlighted =
                        TextSpans.INSTANCE.highlight(name, prefix, ThemeUtils.accentColor(getContext()));
                    text = highlighted != null ? highlighted : "";
                } else {
                    text = name;
                }
            } else {
                text = "";
            }
            nameText.setText(text);
        }

        // style
        switch (style) {
            case Online:
                if (badgeTop != null) {
                    badgeTop.setVisibility(View.VISIBLE);

                    // The priority here is hot before new, and sale is not checked.
                    if (wallpaper.isHot()) {
                        badgeTop.setBackgroundResource(R.drawable.theme_promo_badge_hot);
                    } else if (wallpaper.isNewProduct()) {
                        badgeTop.setBackgroundResource(R.drawable.theme_promo_badge_new);
                    } else {
                        badgeTop.setVisibility(View.GONE);
                    }
                }
                if (badgeBottom != null) {
                    boolean visible = false;
                    // The live-wallpaper badge shows only when the product has no download path.
                    // For example, a null or "" path shows the badge, while any non-empty path
                    // hides it.
                    final String path = wallpaper.getDownloadPath();
                    if (path == null || path.length() <= 0) {
                        visible = true;
                        badgeBottom.setImageResource(R.drawable.theme_feature_badge_live_wallpaper);
                    }
                    badgeBottom.setVisibility(visible ? View.VISIBLE : View.GONE);
                }
                break;

            case Locale:
                if (badgeTop != null) {
                    badgeTop.setVisibility(View.GONE);
                }
                if (badgeBottom != null) {
                    badgeBottom.setVisibility(View.GONE);
                }
                break;
        }

        ImageLoader.getInstance(null).displayUrlNamed(
            wallpaper.getCoverPath(), coverImage, ViewUtils.getLayoutSize(coverImage), wallpaper.getCoverColor()
        );
    }

    /**
     * Installed packs show only their name and the cover loaded from the pack's source; no badges
     * are set.
     */
    public void bindLocalWallpaper(ThemePack info) {
        resetViews();

        if (nameText != null) {
            nameText.setText(info.getName());
        }
        ImageLoader.getInstance(null).displaySource(info, coverImage, ViewUtils.getLayoutSize(coverImage));
    }

    /**
     * Cancels the pending cover load and clears the bitmap before the holder is reused.
     */
    public void recycle() {
        if (coverImage != null) {
            ImageLoader.getInstance(null).clearView(coverImage);
            coverImage.setImageBitmap(null);
        }
    }

    // The older My Wallpaper list (MyWallpaperAdapter) puts section headers and cards in one grid.

    /** Hides every view, so the row takes no room: an empty header or a hidden item. */
    public void hideAll() {
        // The array holds every view field except nothing; each entry is dereferenced directly, so
        // this relies on the layout defining all ten ids.
        for (View view : new View[] {sectionSeparator, sectionTitle, coverImage, badgeTop, badgeBottom,
                deleteIcon, checkMark, nameText, progressBar, retryButton}) {
            view.setVisibility(View.GONE);
        }
    }

    /**
     * A header shows only the separator line and the title; hideAll first removes any card views
     * left from an earlier bind.
     */
    public void showSectionHeader() {
        hideAll();
        sectionSeparator.setVisibility(View.VISIBLE);
        sectionTitle.setVisibility(View.VISIBLE);
    }

    public void hideSectionSeparator() {
        sectionSeparator.setVisibility(View.GONE);
    }

    public void setTitle(String title) {
        sectionTitle.setText(title);
    }

    /** Shows the card of an item with its cover and name, and nothing of a previous bind. */
    public void showCover() {
        // The order matters: hideAll clears every view, and resetViews then brings back only the
        // name and cover, giving a bare card.
        hideAll();
        resetViews();
        retryHidden = true;
    }

    /**
     * Unlike the other bind methods, this does not call resetViews. Relative padding puts start
     * and end on the right and left sides in right-to-left layouts.
     */
    public void bindWallpaper(ThemePackInfo info, int start, int end, int top, int bottom) {
        nameText.setText(info.getName());
        itemView.setPaddingRelative(start, top, end, bottom);
        // FileManager takes the Application, so the view's context is widened to the application
        // context before the cast.
        FileManager.getInstance((Application) getContext().getApplicationContext()).loadBitmap(info, coverImage, ViewUtils.getLayoutSize(coverImage));
    }

    public void bindImageUrl(String url, int start, int end, int top, int bottom) {
        itemView.setPaddingRelative(start, top, end, bottom);
        FileManager.getInstance((Application) getContext().getApplicationContext()).loadBitmap(url, coverImage, ViewUtils.getLayoutSize(coverImage));
    }

    public void setOnClickListener(View.OnClickListener listener) {
        itemView.setOnClickListener(listener);
    }

    public void setChecked(boolean checked) {
        checkMark.setVisibility(checked ? View.VISIBLE : View.GONE);
    }

    /**
     * Resolves the string resource, then shows the progress the same way as the text version.
     */
    public void showProgressResource(int max, int progress, boolean indeterminate, int textId) {
        showProgress(max, progress, indeterminate, getContext().getString(textId));
    }

    /** Shows the given progress in place of the name. */
    public void showProgress(int max, int progress, boolean indeterminate, String text) {
        nameText.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        // progressBar is a composite view, so its inner ProgressBar and label are looked up by id
        // inside it.
        final ProgressBar bar = progressBar.findViewById(R.id.text_progress_bar_progress_bar);
        bar.setIndeterminate(indeterminate);
        // Max and progress are applied only in determinate mode; an indeterminate bar keeps
        // whatever values it already had.
        if (!indeterminate) {
            bar.setMax(max);
            bar.setProgress(progress);
        }
        ((TextView) progressBar.findViewById(R.id.text_progress_bar_text)).setText(text);
    }

    /**
     * Registers the listener as setDeleteClickListener does, and also makes the icon visible right
     * away.
     */
    public void setDeleteListener(View.OnClickListener listener) {
        setDeleteClickListener(listener);
        deleteIcon.setVisibility(View.VISIBLE);
    }

    public void setRetryListener(View.OnClickListener listener) {
        retryButton.setOnClickListener(listener);
        retryButton.setVisibility(View.VISIBLE);
        // Clearing retryHidden records that the retry button is on screen until the next
        // showCover.
        retryHidden = false;
    }

    public void setTitleMultiline(boolean isMulti) {
        if (nameText != null) {
            // Two minimum lines reserve space for a wrapped title, so cards in the same row stay
            // the same height.
            nameText.setMinLines(isMulti ? 2 : 0);
        }
    }

    public void setItemClickListener(View.OnClickListener listener) {
        itemView.setOnClickListener(listener);
    }

    public void setDeleteClickListener(View.OnClickListener listener) {
        if (deleteIcon != null) deleteIcon.setOnClickListener(listener);
        deleteEnabled = listener != null;
    }

    public void setProgressListener(Downloader.DownloadListener listener) {
        if (progressBar != null) progressBar.setProgressListener(listener);
    }

    /**
     * Unlike the theme card, a successful finish leaves the progress bar showing. The name comes
     * back only on failure.
     */
    private final class ProgressListener implements TextProgressBar.ProgressStateListener {
        @Override
        public void onNetworkWaiting() {
            if (deleteIcon != null) {
                deleteIcon.setVisibility(deleteEnabled ? View.VISIBLE : View.GONE);
            }
        }

        @Override
        public void onDownloading() {
            if (deleteIcon != null) {
                deleteIcon.setVisibility(View.GONE);
            }
        }

        @Override
        public void onDownloadFinished(boolean isSuccess, int fileId) {
            if (deleteIcon != null) {
                deleteIcon.setVisibility((!isSuccess && deleteEnabled) ? View.VISIBLE : View.GONE);
            }
            if (progressBar != null && !isSuccess) {
                progressBar.setVisibility(View.GONE);
                if (nameText != null) {
                    nameText.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /////////////////////////////////////////////////////////////////////////////////////////////

    public static final Factory factory = new Factory();

    /**
     * Shortcut to the shared Factory instance.
     */
    public static WallpaperViewHolder create(ViewGroup parent, ItemStyle style, int itemHeight) {
        return factory.createViewHolder(parent, style, itemHeight);
    }

    public static final class Factory {

        private Factory() {}

        /**
         * Inflates the item without attaching it and sets the cover width from coverHeight using
         * the wallpaper aspect-ratio integers from resources. No screen-size option exists here.
         */
        public WallpaperViewHolder createViewHolder(
            final ViewGroup parent, final ItemStyle style, final int coverHeight) {
            final View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.wallpaper_item_layout, parent, false);
            final WallpaperViewHolder holder = new WallpaperViewHolder(view, style);
            // resize cover image
            final Resources res = parent.getContext().getResources();
            final float ratioW = (float) res.getInteger(R.integer.wallpaper_item_cover_aspect_ratio_width);
            final float ratioH = (float) res.getInteger(R.integer.wallpaper_item_cover_aspect_ratio_height);
            final int coverWidth = ViewUtils.scaleToInt(coverHeight, ratioW, ratioH);
            ViewUtils.setSize(getCoverImage(holder), null, coverWidth);
            return holder;
        }
    }

    private static ImageView getCoverImage(WallpaperViewHolder holder) {
        return holder.coverImage;
    }
}
