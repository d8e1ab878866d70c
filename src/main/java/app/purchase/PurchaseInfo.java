/*
 * Describes one purchased theme: package name, SKU, display name, preview, URL and a mutable
 * download status. The list adapter reads the status to decide whether an item is clickable, and a
 * failed download sets it back to NotDownloaded. toProductItem turns the purchase into a
 * DownloadInfo of product type Theme.
 */
package app.purchase;

import app.catalog.Product;
import app.download.DownloadInfo;
import kotlin.jvm.internal.Intrinsics;

public final class PurchaseInfo {
    private final String name;
    private final String packageName;
    private final String preview;
    private final String sku;
    /**
     * The only mutable field. equals and hashCode both use it, so changing it changes both
     * results; do not change it while the object is a key in a hash-based collection.
     */
    private PurchaseInfo.DownloadStatus status;
    private final String url;

    public enum DownloadStatus {
        Downloaded, NotDownloaded, Downloading;

        DownloadStatus() {
        }
    }

    public PurchaseInfo(PurchaseInfo.DownloadStatus status, String packageName, String sku, String name, String preview, String url) {
        super();
        this.status = status;
        this.packageName = packageName;
        this.sku = sku;
        this.name = name;
        this.preview = preview;
        this.url = url;
    }

    public final PurchaseInfo.DownloadStatus getStatus() {
        return status;
    }

    public final String getPackageName() {
        return packageName;
    }

    public final String getSku() {
        return sku;
    }

    public final String getName() {
        return name;
    }

    public final String getPreview() {
        return preview;
    }

    public final String getUrl() {
        return url;
    }

    public final void setStatus(PurchaseInfo.DownloadStatus downloadStatus) {
        status = downloadStatus;
    }

    @Override
    public String toString() {
        return "PurchaseInfo(status=" + status + ", packageName=" + packageName + ", sku=" + sku + ", name=" + name + ", preview=" + preview + ", url=" + url + ")";
    }

    @Override
    public int hashCode() {
        // Calls hashCode on every field, so all six must be non-null for this to return. It folds
        // fields in order with factor 31, matching the fields equals compares.
        return (((((status.hashCode() * 31 + packageName.hashCode()) * 31) + sku.hashCode()) * 31 + name.hashCode()) * 31 + preview.hashCode()) * 31 + url.hashCode();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;

        if (!(o instanceof PurchaseInfo)) return false;

        PurchaseInfo purchaseInfo = (PurchaseInfo) o;
        if (this.status != purchaseInfo.status) return false;

        if (!Intrinsics.areEqual(this.packageName, purchaseInfo.packageName)) return false;

        if (!Intrinsics.areEqual(this.sku, purchaseInfo.sku)) return false;

        if (!Intrinsics.areEqual(this.name, purchaseInfo.name)) return false;

        if (!Intrinsics.areEqual(this.preview, purchaseInfo.preview)) return false;

        if (!Intrinsics.areEqual(this.url, purchaseInfo.url)) return false;

        return true;
    }

    public final DownloadInfo toProductItem() {
        // Mask 32592 marks the arguments that take their default values.
        DownloadInfo result = new DownloadInfo(this.packageName, this.sku, Product.ProductType.Theme, this.name, 0L, this.preview, null, this.url, 0L, null, 0, 0, 0, 0, false, 32592, null);
        return result;
    }
}
