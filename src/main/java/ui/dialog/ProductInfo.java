/*
 * Combines three nullable sources for one theme: the online catalog Product, the local ThemePack
 * and the installed PackageInfo. Each source can be replaced through its setter. Some getters read
 * the online product first and fall back to the local pack when the product is missing or its
 * value is empty. The others read a single source and return an empty string, list or map when it
 * is missing. isUpToDate compares online and installed version codes, toModel gathers getters into
 * a DownloadInfo, and equals and hashCode cover all three fields.
 */
package ui.dialog;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.util.Size;

import app.catalog.Product;
import app.download.DownloadInfo;
import app.support.ApkUtils;
import app.support.FileUtils;
import app.theme.ThemePack;

import java.io.File;
import java.util.List;
import java.util.Map;

import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class ProductInfo {
    /**
     * Nullable; every getter treats null as absent.
     */
    private Product onlineInfo;

    /**
     * The fields are mutable through the setters, so equals and hashCode change after any setter
     * call.
     */
    private ThemePack localInfo;
    private PackageInfo packageInfo;

    /**
     * Default-argument form: each set bit in mask replaces the matching argument with null (1 for
     * the product, 2 for the pack, 4 for the package info). For example, mask 5 keeps only the
     * pack.
     */
    public ProductInfo(Product product, ThemePack themePack, PackageInfo packageInfo, int mask, DefaultConstructorMarker defaultConstructorMarker) {
        this((mask & 1) != 0 ? null : product, (mask & 2) != 0 ? null : themePack, (mask & 4) != 0 ? null : packageInfo);
    }

    /** An empty instance, filled in later through the setters. */
    public ProductInfo() {
        this(null, null, null);
    }

    public ProductInfo(Product onlineInfo, ThemePack localInfo, PackageInfo packageInfo) {
        this.onlineInfo = onlineInfo;
        this.localInfo = localInfo;
        this.packageInfo = packageInfo;
    }

    /**
     * Prefers a non-empty installed versionName, then the online version name. Unlike the
     * installed value, an empty online name is returned as it is. With neither available the
     * result is an empty string.
     */
    public final String getVersionName() {
        String value;
        if (this.packageInfo != null && (value = this.packageInfo.versionName) != null && value.length() > 0) {
            return value;
        }
        Product product = this.onlineInfo;
        if (product == null || (value = product.getVersionName()) == null) {
            value = "";
        }
        return value;
    }

    /**
     * Package info does not count here: an instance with only packageInfo set is still empty.
     */
    public final boolean isEmpty() {
        return this.onlineInfo == null && this.localInfo == null;
    }

    /**
     * Reports true without an online product; otherwise the result is the product's isFree value.
     */
    public final boolean isAvailable() {
        Product product = this.onlineInfo;
        if (product != null) {
            return product.isFree();
        }
        return true;
    }

    /**
     * True unless both the product and the package info are present and the online code is higher.
     * For example, online 12 against installed 11 gives false, and 12 against 12 gives true.
     */
    public final boolean isUpToDate() {
        PackageInfo packageInfo;
        Product product = this.onlineInfo;
        if (product != null && (packageInfo = this.packageInfo) != null) {
            return product.getVersionCode() <= ApkUtils.instance.getVersionCode(packageInfo);
        }
        return true;
    }

    public final void setLocalInfo(ThemePack localInfo) {
        this.localInfo = localInfo;
    }

    public final void setOnlineInfo(Product product) {
        this.onlineInfo = product;
    }

    public final void setPackageInfo(PackageInfo packageInfo) {
        this.packageInfo = packageInfo;
    }

    /**
     * Each value comes through its getter, so the same fallbacks and empty defaults apply; only
     * the support-app list is read directly, with an empty list when it is absent.
     */
    public final DownloadInfo toModel() {
        String displayName = getDisplayName();
        String slug = getSlug();
        Product.ProductType pricing = getPricing();
        String name = getName();
        long size = getSize();
        String author = getAuthor();
        Product product = this.onlineInfo;
        List items;
        if (product == null || (items = product.getSupportApps()) == null) {
            items = CollectionsKt.emptyList();
        }
        String authorUrl = getAuthorUrl();
        return new DownloadInfo(displayName, slug, pricing, name, size, author, items, authorUrl);
    }

    public String toString() {
        return "ProductInfo(onlineInfo=" + this.onlineInfo + ", localInfo=" + this.localInfo + ", packageInfo=" + this.packageInfo + ")";
    }

    /**
     * Multiplies by 31 and uses 0 for a null field, over the same three fields that equals
     * compares.
     */
    public int hashCode() {
        Product onlineInfo = this.onlineInfo;
        return ((((onlineInfo == null ? 0 : onlineInfo.hashCode()) * 31) + (this.localInfo == null ? 0 : this.localInfo.hashCode())) * 31) + (this.packageInfo != null ? this.packageInfo.hashCode() : 0);
    }

    public boolean equals(Object o) {
        if (this == o) {
            return true;
        } else if (!(o instanceof ProductInfo)) {
            return false;
        } else {
            ProductInfo productInfo = (ProductInfo) o;
            if (!Intrinsics.areEqual(this.onlineInfo, productInfo.onlineInfo)) {
                return false;
            }
            if (!Intrinsics.areEqual(this.localInfo, productInfo.localInfo)) {
                return false;
            }

            return Intrinsics.areEqual(this.packageInfo, productInfo.packageInfo);
        }
    }

    /**
     * A non-empty online author wins. An empty one becomes null so the local pack's author is
     * used, and with no local pack the result is null, not an empty string.
     */
    public final String getTitle() {
        String value;
        Product product = this.onlineInfo;
        if (product != null && (value = product.getAuthor()) != null) {
            if (value.length() <= 0) {
                value = null;
            }
            if (value != null) {
                return value;
            }
        }
        ThemePack themePack = this.localInfo;
        if (themePack != null) {
            return themePack.getAuthor();
        }
        return null;
    }

    /**
     * Reads the online product only, and defaults to an empty string; the getters that share this
     * shape never consult the local pack.
     */
    public final String getSubtitle() {
        String value;
        Product product = this.onlineInfo;
        if (product == null || (value = product.getAuthorEmail()) == null) {
            value = "";
        }
        return value;
    }

    public final String getPreviewUrl() {
        String value;
        Product product = this.onlineInfo;
        if (product == null || (value = product.getAuthorWebsite()) == null) {
            value = "";
        }
        return value;
    }

    public final String getThumbnailUrl() {
        String value;
        Product product = this.onlineInfo;
        if (product == null || (value = product.getCoverColor()) == null) {
            value = "";
        }
        return value;
    }

    public final String getAuthor() {
        String value;
        Product product = this.onlineInfo;
        if (product == null || (value = product.getCoverPath()) == null) {
            value = "";
        }
        return value;
    }

    public final String getCategory() {
        String value;
        Product product = this.onlineInfo;
        if (product == null || (value = product.getDefaultPrice()) == null) {
            value = "";
        }
        return value;
    }

    /**
     * An empty online description falls through to the local pack; with neither the result is an
     * empty string.
     */
    public final String getDescription() {
        String value;
        Product product = this.onlineInfo;
        if (product != null && (value = product.getDesc()) != null) {
            if (value.length() <= 0) {
                value = null;
            }
            if (value != null) {
                return value;
            }
        }
        ThemePack themePack = this.localInfo;
        return themePack != null ? themePack.getDescription() : "";
    }

    public final String getAuthorUrl() {
        String value;
        Product product = this.onlineInfo;
        if (product == null || (value = product.getDownloadPath()) == null) {
            value = "";
        }
        return value;
    }

    public final String getDetailUrl() {
        String value;
        Product product = this.onlineInfo;
        if (product == null || (value = product.getGameIcon()) == null) {
            value = "";
        }
        return value;
    }

    public final String getInstallUrl() {
        String value;
        Product product = this.onlineInfo;
        if (product == null || (value = product.getGameLink()) == null) {
            value = "";
        }
        return value;
    }

    public final String getShareUrl() {
        String value;
        Product product = this.onlineInfo;
        if (product == null || (value = product.getGameName()) == null) {
            value = "";
        }
        return value;
    }

    /**
     * Any online product decides the result, even when its value is zero. The local pack is read
     * only without a product, and 0 is returned when neither exists.
     */
    public final long getSize() {
        Product product = this.onlineInfo;
        if (product != null) {
            return product.getLimitedTimeOfferExp();
        }
        ThemePack themePack = this.localInfo;
        if (themePack != null) {
            return themePack.getLimitedTimeOfferExp();
        }
        return 0L;
    }

    public final ThemePack getLocalInfo() {
        return this.localInfo;
    }

    /**
     * Same fallback as getDescription: the non-empty online name, else the local pack's name, else
     * an empty string.
     */
    public final String getName() {
        String value;
        Product product = this.onlineInfo;
        if (product != null && (value = product.getName()) != null) {
            if (value.length() <= 0) {
                value = null;
            }
            if (value != null) {
                return value;
            }
        }
        ThemePack themePack = this.localInfo;
        return themePack != null ? themePack.getName() : "";
    }

    public final Product getOnlineInfo() {
        return this.onlineInfo;
    }

    public final String getDeveloperName() {
        String value;
        Product product = this.onlineInfo;
        if (product == null || (value = product.getOriginalPrice()) == null) {
            value = "";
        }
        return value;
    }

    /** The package name, as the detail page reads it; the same value as getDisplayName. */
    public final String getPackageName() {
        return getDisplayName();
    }

    /**
     * The online package name if it is non-empty, else the local pack's, else an empty string;
     * getPackageName and toModel both read this.
     */
    public final String getDisplayName() {
        String value;
        Product product = this.onlineInfo;
        if (product != null && (value = product.getPackageName()) != null) {
            if (value.length() <= 0) {
                value = null;
            }
            if (value != null) {
                return value;
            }
        }
        ThemePack themePack = this.localInfo;
        return themePack != null ? themePack.getPackageName() : "";
    }

    /**
     * Passes index straight to the product; with no product or a null list it returns an empty
     * list, never null.
     */
    public final List getScreenshots(int index) {
        List previews;
        Product product = this.onlineInfo;
        if (product != null && (previews = product.getPreviewPath(index)) != null) {
            return previews;
        }
        return CollectionsKt.emptyList();
    }

    /**
     * Returns null when there is no online product, so callers must check the result.
     */
    public final Size getImageSize() {
        Product product = this.onlineInfo;
        if (product != null) {
            return product.getPreviewRatio();
        }
        return null;
    }
    /**
     * The online type first, then the local pack's type; null when both are missing.
     */
    public final Product.ProductType getPricing() {
        Product.ProductType type;
        Product product = this.onlineInfo;
        if (product != null && (type = product.getType()) != null) {
            return type;
        }
        ThemePack themePack = this.localInfo;
        if (themePack != null) {
            return themePack.getType();
        }
        return null;
    }

    /**
     * Reads only the local pack; returns an empty list when the pack or its list is missing.
     */
    public final List getExtras() {
        List rroModules;
        ThemePack themePack = this.localInfo;
        if (themePack != null && (rroModules = themePack.getRroModules()) != null) {
            return rroModules;
        }
        return CollectionsKt.emptyList();
    }

    /**
     * The local length is used only when the pack has a package name and FileUtils finds a file
     * for it. A found file decides the result even if an online size also exists.
     */
    public final String getFormattedSize(Context context) {
        String packageName;
        File themeFile;
        Long size = null;
        ThemePack themePack = this.localInfo;
        // Prefer the size of the local theme file, fall back to the online size.
        if (themePack != null && (packageName = themePack.getPackageName()) != null && (themeFile = FileUtils.findThemeFile(context, packageName)) != null) {
            size = themeFile.length();
        } else {
            Product product = this.onlineInfo;
            if (product != null) {
                size = product.getSize();
            }
        }
        // Gives an empty string when neither source supplied a size, or when formatting returns
        // null.
        String value = size != null ? FileUtils.INSTANCE.formatMegabytes(size) : null;
        return value == null ? "" : value;
    }

    /**
     * Same fallback order as getName: the non-empty online SKU, else the local pack's, else an
     * empty string.
     */
    public final String getSlug() {
        String value;
        Product product = this.onlineInfo;
        if (product != null && (value = product.getSku()) != null) {
            if (value.length() <= 0) {
                value = null;
            }
            if (value != null) {
                return value;
            }
        }
        ThemePack themePack = this.localInfo;
        return themePack != null ? themePack.getSku() : "";
    }

    /**
     * Returns the product's map, or an empty map when there is no product or it has none.
     */
    public final Map getMetadata() {
        Map soundPath;
        Product product = this.onlineInfo;
        if (product != null && (soundPath = product.getSoundPath()) != null) {
            return soundPath;
        }
        return MapsKt.emptyMap();
    }

    public final List getReviews() {
        List tagLabel;
        Product product = this.onlineInfo;
        if (product != null && (tagLabel = product.getTagLabel()) != null) {
            return tagLabel;
        }
        return CollectionsKt.emptyList();
    }

    public final List getPermissions() {
        List tag;
        Product product = this.onlineInfo;
        if (product != null && (tag = product.getTag()) != null) {
            return tag;
        }
        return CollectionsKt.emptyList();
    }
}
