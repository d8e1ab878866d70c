/*
 * Binds one theme card in a RecyclerView grid from one of four sources: a purchase record, a
 * queued download, a catalog product or an installed theme pack. Each public bind method first
 * calls resetViews, so badges, mask, delete icon and progress left by an earlier bind on a
 * recycled holder are cleared before the new state is drawn. Downloads run inside the
 * TextProgressBar, whose state callbacks go to the inner ProgressListener; it toggles the delete
 * icon and brings the name and price back when a download ends. The Factory inflates the layout
 * and sets the cover width from the requested height and an aspect ratio, and recycle releases the
 * cover image before the holder is reused.
 */
package com.teltario.themeapp.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.util.Size;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.teltario.themeapp.R;
import com.teltario.themeapp.downloader.Downloader;
import com.google.android.material.card.MaterialCardView;

import java.util.List;

import billing.PurchaseManager;

import app.catalog.Product;

import app.download.DownloadInfo;

import app.imageloader.ImageLoader;

import app.purchase.PurchaseInfo;

import app.support.TextSpans;
import app.support.ViewUtils;

import app.system.SystemTheme;

import app.theme.ThemeStatus;
import app.theme.ThemePack;
import app.theme.ThemePacks;
import app.theme.ThemeUtils;

public final class ThemeViewHolder extends RecyclerView.ViewHolder {

    /**
     * Fixed when the holder is created: in bindProductWithPrefix, Online adds the promo badge, the
     * applied border and the price, while Locale adds none of these.
     */
    public enum ItemStyle {
        Online,
        Locale
    }

    private final ItemStyle style;
    /**
     * True only while a non-null delete listener is set. The progress callbacks and a failed
     * download start show the delete icon only when this is true, so the icon never appears
     * without a click handler.
     */
    private boolean deleteEnabled;
    private final MaterialCardView coverCard;
    private final TextView nameText;
    /**
     * The two fake text views are changed only by setFakeTextVisible; no bind method touches them.
     */
    private final TextView fakeNameText;
    private final TextView priceText;
    private final TextView fakePriceText;
    private final ImageView coverImage;
    private final ImageView badgeTop;
    private final ImageView badgeBottom;
    private final TextProgressBar progressBar;
    private final ImageView deleteIcon;
    private final ImageView maskView;

    /**
     * findViewById returns null for an id missing from the inflated layout, and each method below
     * checks the view for null before using it.
     */
    private ThemeViewHolder(View itemView, ItemStyle style) {
        super(itemView);

        this.style = style;
        coverCard = itemView.findViewById(R.id.theme_item_cover);
        nameText = itemView.findViewById(R.id.theme_item_name);
        fakeNameText = itemView.findViewById(R.id.theme_item_fake_name);
        priceText = itemView.findViewById(R.id.theme_item_price);
        fakePriceText = itemView.findViewById(R.id.theme_item_fake_price);
        coverImage = itemView.findViewById(R.id.product_item_cover);
        badgeTop = itemView.findViewById(R.id.product_item_badge_top);
        badgeBottom = itemView.findViewById(R.id.product_item_badge_bottom);
        progressBar = itemView.findViewById(R.id.theme_item_progress_bar);
        deleteIcon = itemView.findViewById(R.id.product_item_delete_icon);
        maskView = itemView.findViewById(R.id.theme_item_mask);
    }

    private Context getContext() {
        return itemView.getContext();
    }

    /**
     * Asks the purchase manager for the localized price of the sku and passes it through
     * stripDecimalZeros. It returns an empty string when there is no manager instance, no price
     * for the sku, or the stripped result is null. Callers read the empty string as "use the
     * catalog price".
     */
    private String formatLocalizedPrice(String sku) {
        final PurchaseManager pm = PurchaseManager.Companion.getInstance();
        if (pm != null) {
            final String localized = pm.getProductCurrency(sku);
            if (localized != null) {
                final String ret = TextSpans.INSTANCE.stripDecimalZeros(localized);
                if (ret != null) return ret;
            }
        }
        return "";
    }

    /**
     * Puts the card back into its neutral state at the start of every bind. The border, the top
     * badge image and the fake texts are not reset here.
     */
    private void resetViews() {
        if (badgeTop != null) {
            badgeTop.setVisibility(View.GONE);
        }
        if (badgeBottom != null) {
            badgeBottom.setVisibility(View.GONE);
            badgeBottom.setTag(null);
        }
        if (deleteIcon != null) {
            deleteIcon.setVisibility(View.GONE);
        }
        if (maskView != null) {
            maskView.setVisibility(View.GONE);
        }
        setPriceVisible(false);
        // This runs after setPriceVisible(false), so it sets the name and price views back to
        // VISIBLE and hides the progress bar; the price view still keeps the zero line count set
        // just above.
        setDownloading(false);
    }

    private void setPriceVisible(boolean visible) {
        if (priceText != null) {
            priceText.setVisibility(visible ? View.VISIBLE : View.GONE);
            // A line count of 0 lets the hidden price view take no height even when a later
            // visibility change shows it again without text.
            priceText.setLines(visible ? 1 : 0);
        }
    }

    private void setDownloading(boolean downloading) {
        if (nameText != null) {
            nameText.setVisibility(downloading ? View.GONE : View.VISIBLE);
        }
        if (priceText != null) {
            priceText.setVisibility(downloading ? View.GONE : View.VISIBLE);
        }
        if (progressBar != null) {
            // The download is stopped only when leaving the downloading state, so a bar that
            // starts right after a reset is not interrupted by its own setup.
            if (!downloading) progressBar.stopDownload();
            progressBar.setVisibility(downloading ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * The border marks whether this package is the applied theme. The top badge follows a priority
     * order: sale beats new, and new beats hot. With none of the three, the badge is hidden again.
     */
    private void bindOnlineBadges(Product theme) {
        // cover border
        final ThemeStatus checker = new ThemeStatus(getContext());
        updateBorder(checker.isApplied(theme.getPackageName()));

        // top-left badge
        final ImageView badge = badgeTop;
        if (badge != null) {
            // The badge art comes from the background resource, so any foreground drawable from an
            // earlier bind is cleared first.
            badge.setImageDrawable(null);
            badge.setVisibility(View.VISIBLE);
            if (theme.isValuable()) {
                badge.setBackgroundResource(R.drawable.theme_promo_badge_sale);
            } else if (theme.isNewProduct()) {
                badge.setBackgroundResource(R.drawable.theme_promo_badge_new);
            } else if (theme.isHot()) {
                badge.setBackgroundResource(R.drawable.theme_promo_badge_hot);
            } else {
                badge.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Installed packs never show a promo badge. They only get the applied-or-not border.
     */
    private void bindLocalBadges(ThemePack theme) {
        // top-left badge
        if (badgeTop != null) badgeTop.setVisibility(View.GONE);

        // cover border
        final ThemeStatus checker = new ThemeStatus(getContext());
        updateBorder(checker.isApplied(theme.getPackageName()));
    }

    /**
     * When applied, the stroke is the applied border width in the theme accent colour. Otherwise
     * it is the normal width in the fixed border colour. Each call sets both values, so a recycled
     * card never keeps the border of its previous item.
     */
    private void updateBorder(boolean applied) {
        if (coverCard != null) {
            coverCard.setStrokeWidth(
                coverCard.getResources().getDimensionPixelSize(applied ?
                    R.dimen.product_item_applied_border_width : R.dimen.product_item_border_width));
            coverCard.setStrokeColor(applied ? ThemeUtils.accentColor(coverCard.getContext()) :
                coverCard.getResources().getColor(R.color.product_item_border_color, coverCard.getContext().getTheme()));
        }
    }

    /**
     * Picks the price text by priority: free text, then a struck-through original price for sale
     * items, then the localized store price, then the catalog default. For example, a sale item
     * with original price "3.99", no localized price and default "1.99" gets
     * formatStrikethrough("3.99", "1.99", null).
     */
    private void bindPrice(Product theme) {
        final TextView price = priceText;
        if (price != null) {
            setPriceVisible(true);
            // fall back to the server defined price when no localized price is available
            final CharSequence defaultPrice = theme.getDefaultPrice()
                .length() > 0 ? theme.getDefaultPrice() : "";
            final CharSequence s;
            if (theme.isFree()) {
                s = price.getResources().getString(R.string.asus_theme_chooser_btn_free);
            } else if (theme.isValuable()) {
                final CharSequence originalPrice = theme.getOriginalPrice()
                        .length() > 0 ? theme.getOriginalPrice() : defaultPrice;
                final String localizedPrice = formatLocalizedPrice(theme.getSku());
                s = TextSpans.INSTANCE.formatStrikethrough(originalPrice,
                        localizedPrice.length() > 0 ? localizedPrice : defaultPrice,
                        null
                );
            } else {
                final String localizedPrice = formatLocalizedPrice(theme.getSku());
                s = localizedPrice.length() > 0 ? localizedPrice : defaultPrice;
            }
            price.setText(s);
        }
    }

    /**
     * Shows at most one feature badge by priority: a living module, then an animated-wallpaper
     * module, then a template id that ThemePacks accepts as supported. A null module list skips
     * straight to the template check, and bindDownloadTheme passes -1 as the template id.
     */
    private void bindFeatureBadge(List<String> modules, int templateId) {
        // bottom-left badge
        final ImageView badge = badgeBottom;
        if (badge != null) {
            badge.setVisibility(View.VISIBLE);

            if (modules != null && true == modules.contains("com.teltario.living")) {
                badge.setImageResource(R.drawable.theme_feature_badge_living);

            } else if (modules != null && true == modules.contains("com.android.systemui.animationwallpaper")) {
                badge.setImageResource(R.drawable.theme_feature_badge_animated);

            } else if (ThemePacks.isSupportedVersion(templateId)) {
                badge.setImageResource(R.drawable.theme_feature_badge_video);

            } else {
                badge.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Binds a purchased theme by download status. NotDownloaded dims the cover with the mask and
     * shows the download badge; Downloading also dims it and starts the progress bar; Downloaded
     * clears both. Any other status keeps the reset state.
     */
    public void bindTheme(PurchaseInfo theme) {
        resetViews();

        // name
        if (nameText != null) {
            nameText.setText(theme.getName());
        }

        // states
        switch (theme.getStatus()) {
            case NotDownloaded: {
                // cover mask
                if (maskView != null) {
                    maskView.setVisibility(View.VISIBLE);
                }

                // bottom-left badge
                if (badgeBottom != null) {
                    badgeBottom.setVisibility(View.VISIBLE);
                    badgeBottom.setImageResource(R.drawable.theme_badge_download);
                }
                break;
            }

            case Downloading: {
                // cover mask
                if (maskView != null) {
                    maskView.setVisibility(View.VISIBLE);
                }

                // progress
                setDownloading(true);
                if (progressBar != null) {
                    progressBar.setDownloadUrl(theme.getUrl());
                    progressBar.setTextOnFinished(R.string.asus_theme_chooser_download_installation_running);
                    // A new listener is attached on each bind, so callbacks always act on this
                    // holder's current views and deleteEnabled value.
                    progressBar.setProgressStateListener(new ProgressListener());
                    progressBar.startDownload();
                }
                break;
            }

            case Downloaded: {
                // cover mask
                if (maskView != null) {
                    maskView.setVisibility(View.GONE);
                }

                // bottom-left badge
                if (badgeBottom != null) {
                    badgeBottom.setVisibility(View.GONE);
                }
                break;
            }
        }

        // cover image
        ImageLoader.getInstance(null)
                .displayUrl(theme.getPreview(), coverImage, ViewUtils.getLayoutSize(coverImage));
    }

    /**
     * Binds a queued download; it always enters the downloading state first and then tries to
     * start the transfer on the bar.
     */
    public void bindDownloadTheme(DownloadInfo info) {
        resetViews();

        bindFeatureBadge(info.getModules(), -1);

        ImageLoader.getInstance(null).displayUrl(info.getThumbnail(), coverImage, ViewUtils.getLayoutSize(coverImage));
        if (nameText != null) nameText.setText(info.getName());
        setDownloading(true);
        if (progressBar != null) {
            progressBar.setDownloadUrl((info.getUrl()));
            progressBar.setTextOnFinished(R.string.asus_theme_chooser_download_installation_running);
            progressBar.setProgressStateListener(new ProgressListener());
            // When startDownload returns false, the card goes back to showing the name and price,
            // and the delete icon appears if a delete listener is set, so the entry can still be
            // removed.
            if (!progressBar.startDownload()) {
                setDownloading(false);
                if (deleteIcon != null) {
                    deleteIcon.setVisibility(deleteEnabled ? View.VISIBLE : View.GONE);
                }
            }
        }
    }

    public void bindProduct(Product theme) {
        bindProductWithPrefix(theme, null);
    }

    /**
     * Binds a catalog product, highlighting the prefix inside the name when it is non-empty. A
     * null or empty name shows empty text, and a null highlight result also falls back to empty
     * text, not the plain name.
     */
    public void bindProductWithPrefix(Product theme, String prefix) {
        resetViews();

        // name
        if (nameText != null) {
            final String name = theme.getName();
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

        // feature badge
        bindFeatureBadge(theme.getSupportApps(), theme.getTemplateId());

        // badges and price
        switch (style) {
            case Online:
                bindOnlineBadges(theme);
                bindPrice(theme);
                break;

            case Locale:
                // No specific UI for locale themes
                break;
        }

        // Loads the cover by its path and passes the product's cover colour along with the target
        // view size.
        ImageLoader.getInstance(null).displayUrlNamed(
            theme.getCoverPath(), coverImage, ViewUtils.getLayoutSize(coverImage), theme.getCoverColor()
        );
    }

    /**
     * Binds an installed pack with one of three naming rules. The built-in default package gets
     * the default-theme string plus the tag unless SystemTheme hides the tag, and its cover is the
     * lock-screen wallpaper. Other system default packages get their own name plus the tag. All
     * remaining packs get their plain name.
     */
    public void bindLocalTheme(ThemePack theme) {
        resetViews();

        bindFeatureBadge(theme.getModules(), theme.getTemplateId());
        bindLocalBadges(theme);

        // name and cover
        if ("com.teltario.res.defaulttheme".equals(theme.getPackageName())) {
            final String nameText = getContext().getString(R.string.asus_default_theme_name)
                    + (SystemTheme.hidesDefaultTag() ? "" : getContext().getString(R.string.asus_default_theme_tag));
            if (this.nameText != null) this.nameText.setText(nameText);
            ImageLoader.getInstance(null).displayLockWallpaper("com.teltario.res.defaulttheme",
                coverImage, ViewUtils.getLayoutSize(coverImage));
        } else if (SystemTheme.isDefaultThemePackage(theme.getPackageName())) {
            final String nameText = theme.getName() + getContext().getString(R.string.asus_default_theme_tag);
            if (this.nameText != null) this.nameText.setText(nameText);
            ImageLoader.getInstance(null).displaySource(theme, coverImage, ViewUtils.getLayoutSize(coverImage));
        } else {
            if (this.nameText != null) this.nameText.setText(theme.getName());
            ImageLoader.getInstance(null).displaySource(theme, coverImage, ViewUtils.getLayoutSize(coverImage));
        }
    }

    /**
     * Cancels any pending image load for the cover and drops its bitmap, so a recycled holder
     * cannot briefly show the previous item's cover.
     */
    public void recycle() {
        if (coverImage != null) {
            ImageLoader.getInstance(null).clearView(coverImage);
            coverImage.setImageBitmap(null);
        }
    }

    public void setFakeTextVisible(boolean visible) {
        // INVISIBLE keeps the fake texts' space in the layout while they are visible-off; GONE
        // removes that space entirely.
        final int fakeVisible = visible ? View.INVISIBLE : View.GONE;
        if (fakeNameText != null) fakeNameText.setVisibility(fakeVisible);
        if (fakePriceText != null) fakePriceText.setVisibility(fakeVisible);
    }

    public void setItemClickListener(View.OnClickListener listener) {
        itemView.setOnClickListener(listener);
        // The cover card gets the same listener, because its own click handling would otherwise
        // stop taps on the cover from reaching the item.
        if (coverCard != null) { coverCard.setOnClickListener(listener); }
    }

    public void setDeleteClickListener(View.OnClickListener listener) {
        if (deleteIcon != null) deleteIcon.setOnClickListener(listener);
        deleteEnabled = listener != null;
    }

    public void setProgressListener(Downloader.DownloadListener listener) {
        if (progressBar != null) progressBar.setProgressListener(listener);
    }

    /**
     * Reacts to the progress bar's states. While waiting for the network, the delete icon shows
     * when enabled. While bytes are flowing, it is hidden.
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

        /**
         * After a finished download, the delete icon shows only on failure with delete enabled,
         * and the card leaves the downloading state either way.
         */
        @Override
        public void onDownloadFinished(boolean isSuccess, int fileId) {
            if (deleteIcon != null) {
                deleteIcon.setVisibility((!isSuccess && deleteEnabled) ? View.VISIBLE : View.GONE);
            }
            setDownloading(false);
        }
    }

    /////////////////////////////////////////////////////////////////////////////////////////////

    public static final Factory factory = new Factory();

    /**
     * Shortcut to the shared Factory instance.
     */
    public static ThemeViewHolder create(
        ViewGroup parent, ItemStyle style, int itemHeight, boolean customSize) {
        return factory.createViewHolder(parent, style, itemHeight, customSize);
    }

    public static final class Factory {

        private Factory() {}

        /**
         * Inflates the item without attaching it to the parent and derives the cover width from
         * coverHeight using scaleToInt. With customSize, the aspect ratio comes from resources.
         * Otherwise it is the screen's short side over its long side: a 1080 by 2400 display gives
         * ratioW 1080 and ratioH 2400 in either orientation, because min and max ignore rotation.
         */
        public ThemeViewHolder createViewHolder(
            final ViewGroup parent, final ItemStyle style, final int coverHeight, final boolean customSize) {
            final View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.theme_item_layout, parent, false);
            final ThemeViewHolder holder = new ThemeViewHolder(view, style);
            // resize cover image
            final float ratioW;
            final float ratioH;
            if (customSize) {
                final Resources res = parent.getContext().getResources();
                ratioW = (float) res.getInteger(R.integer.theme_item_cover_aspect_ratio_width);
                ratioH = (float) res.getInteger(R.integer.theme_item_cover_aspect_ratio_height);
            } else {
                ImageView cover = getCoverImage(holder);
                if (cover != null) {
                    // Screen-ratio covers are letterboxed: FIT_CENTER keeps the whole image
                    // visible, and the black background fills the margins.
                    cover.setBackgroundColor(Color.BLACK);
                    cover.setScaleType(ImageView.ScaleType.FIT_CENTER);
                }
                final Size size = ViewUtils.getDisplaySize(parent.getContext());
                ratioW = (float) Math.min(size.getWidth(), size.getHeight());
                ratioH = (float) Math.max(size.getWidth(), size.getHeight());
            }
            final int coverWidth = ViewUtils.scaleToInt(coverHeight, ratioW, ratioH);
            ViewUtils.setSize(getCoverImage(holder), null, coverWidth);
            return holder;
        }
    }

    private static ImageView getCoverImage(ThemeViewHolder holder) {
        return holder.coverImage;
    }
}
