/*
 * Works out which single Status a theme product should show and hands it to the callback, checking
 * in a fixed order: a missing or empty product, a download already running for its URL, a product
 * with theme info or content type 2 or 3, a free product, then in-app billing. Nothing happens
 * when the callback is null.
 */
package com.teltario.themeapp.ui.detailpage;

import com.teltario.themeapp.ThemePurchaseManager;
import com.teltario.themeapp.ThemeProduct;
import com.teltario.themeapp.downloader.ContentDownloader;

public class ProductStatusHandler {
  public static void determineStatus(ThemeProduct product, StatusCallback callback) {
    if (callback != null) {
      if (product == null || product.isEmpty()) {
        callback.onStatus(Status.Illegal);
      } else if (ContentDownloader.getInstance().isDownloading(product.getDownloadUrl())) {
        callback.onStatus(Status.Downloading);
      } else if ((product.getThemeInfo() != null)
          || (2 == product.getContentType())
          || (3 == product.getContentType())) {
        callback.onStatus(product.isUpdated() ? Status.Apply : Status.Update);
      } else if (product.isFree()) {
        callback.onStatus(Status.Free);
      } else if (ThemePurchaseManager.isIabSupported()) {
        // Here the status is not reported directly; PurchaseCallback gets the SKU, price and
        // callback to report it.
        ThemePurchaseManager.getExistingInstance().queryPurchases(new PurchaseCallback(product.getSku(),
            product.getPrice(), callback));
      } else {
        callback.onStatus(Status.Illegal);
      }
    }
  }

  public enum Status {
    Illegal,

    Free,

    LimitFree,

    Buy,

    Purchased,

    Downloading,

    Apply,

    Update
  }
}
