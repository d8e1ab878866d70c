package com.teltario.themeapp;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.teltario.themeapp.ui.detailpage.ProductStatusHandler;

import java.util.List;

import app.catalog.Product;
import app.download.DownloadInfo;
import app.theme.ThemePack;
import app.theme.ThemePackManager;
import ui.dialog.ProductInfo;

/**
 * The product the old detail page shows: the local theme pack, its package info and the catalog
 * item, joined by the current page's ProductInfo, plus the purchase state the page last worked
 * out.
 */
public class ThemeProduct {
    private final ProductInfo info = new ProductInfo();
    private ProductStatusHandler.Status purchaseState = null;

    /**
     * How the page loads a package: 1 for a theme pack in the app's store of packs, else -1 (not
     * installed).
     */
    public static int getThemeType(Context context, String packageName) {
        return ThemePackManager.queryPack(context, packageName) != null ? 1 : -1;
    }

    public void setThemeInfo(ThemePack pack) {
        info.setLocalInfo(pack);
    }

    public ThemePack getThemeInfo() {
        return info.getLocalInfo();
    }

    public void setPackageInfo(PackageInfo packageInfo) {
        info.setPackageInfo(packageInfo);
    }

    public void setThemeItem(Product product) {
        info.setOnlineInfo(product);
    }

    public boolean isEmpty() {
        return info.isEmpty();
    }

    /** 1 with a local theme pack (this version keeps every pack as a zip), else -1. */
    public int getContentType() {
        return info.getLocalInfo() != null ? 1 : -1;
    }

    public String getPackageName() {
        return info.getPackageName();
    }

    public String getSku() {
        return info.getSlug();
    }

    public String getProductId() {
        return info.getSlug();
    }

    public Product.ProductType getType() {
        return info.getPricing();
    }

    public String getName(Context context) {
        return info.getName();
    }

    public String getVersionName() {
        return info.getVersionName();
    }

    /** The catalog author, else the pack's. */
    public String getAuthor() {
        return info.getTitle();
    }

    public String getSize(Context context) {
        return info.getFormattedSize(context);
    }

    public String getDescription(Context context) {
        return info.getDescription();
    }

    /** The author's e-mail in the catalog. */
    public String getDeveloperName() {
        return info.getSubtitle();
    }

    /** The author's web site in the catalog. */
    public String getDeveloperInfo() {
        return info.getPreviewUrl();
    }

    /** The modules of the local pack that a partial apply can leave out. */
    public List<String> getUnsupportedParts() {
        return info.getExtras();
    }

    /** The catalog tags. */
    public List getSubtitle() {
        return info.getPermissions();
    }

    /** The labels of the catalog tags. */
    public List getSummary() {
        return info.getReviews();
    }

    /** The catalog's preview URLs for an orientation (0 portrait, 1 landscape). */
    public List<String> getScreenshots(int orientation) {
        return info.getScreenshots(orientation);
    }

    /** The catalog cover colour, which the image loader keeps with each preview. */
    public String getCacheTag() {
        return info.getThumbnailUrl();
    }

    public String getDownloadUrl() {
        return info.getAuthorUrl();
    }

    public boolean isUpdated() {
        return info.isUpToDate();
    }

    public boolean isFree() {
        final Product product = info.getOnlineInfo();
        return product != null && product.isFree();
    }

    /** The catalog price. */
    public String getPrice() {
        final Product product = info.getOnlineInfo();
        return product == null ? null : product.getDefaultPrice();
    }

    /** The price the buy button shows: Play's price for the SKU once known, else the catalog's. */
    public String getPriceText() {
        final PurchaseItem item = ThemePurchaseManager.getExistingInstance().getPurchaseCache().getItem(getSku());
        return item != null && item.mPrice != null ? item.mPrice : getPrice();
    }

    public ProductStatusHandler.Status getPurchaseState() {
        return purchaseState;
    }

    public void setPurchaseState(ProductStatusHandler.Status state) {
        purchaseState = state;
    }

    /** The download the current downloader takes for this product. */
    public DownloadInfo toDownloadInfo() {
        return info.toModel();
    }
}
