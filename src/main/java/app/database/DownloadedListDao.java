/*
 * Wraps ContentResolver calls on the downloaded-list URI for a stored Context. buildValues turns
 * one download into a row for insert and update, and the two queries return cursors over the five
 * projected columns, newest modification first. The delete and update methods refuse an empty
 * package name and return -1 instead of a row count.
 */
package app.database;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import app.catalog.Product.ProductType;

public class DownloadedListDao {

  /**
   * Column order here is the order of the cursor columns that both queries return.
   */
  private static final String[] PROJECTION = {
    DownloadedListContract.PACKAGE_NAME, DownloadedListContract.SIZE,
    DownloadedListContract.LAST_MODIFIED, DownloadedListContract.PRODUCT_TYPE,
    DownloadedListContract.LIMITED_TIME_OFFER_EXPIRED
  };

  private Context context;

  public DownloadedListDao(Context context) {
    this.context = context;
  }

  /**
   * productType must be non-null, since its getValue() is stored as the integer product_type.
   */
  private ContentValues buildValues(
      String packageName, String size, long lastModify, ProductType productType, long expire) {
    ContentValues values = new ContentValues();
    values.put(DownloadedListContract.PACKAGE_NAME, packageName);
    values.put(DownloadedListContract.SIZE, size);
    values.put(DownloadedListContract.LAST_MODIFIED, lastModify);
    values.put(DownloadedListContract.PRODUCT_TYPE, productType.getValue());
    values.put(DownloadedListContract.LIMITED_TIME_OFFER_EXPIRED, expire);
    return values;
  }

  public long deleteByPackageName(String packageName) {
    ContentResolver resolver = context.getContentResolver();
    // A null or empty name returns -1 without a delete; otherwise the result is the number of rows
    // the provider removed, possibly 0.
    if (!TextUtils.isEmpty(packageName)) {
      return resolver.delete(
          DownloadedListContract.CONTENT_URI,
          DownloadedListContract.PACKAGE_NAME + "='" + packageName + "'",
          null);
    }
    return -1;
  }

  public long insert(
      String packageName, String size, long lastModify, ProductType productType, long limitedTimeOfferExpired) {
    ContentResolver resolver = context.getContentResolver();
    ContentValues values =
        buildValues(packageName, size, lastModify, productType, limitedTimeOfferExpired);
    // parseId reads the row id from the last path segment of the URI the provider returns.
    return ContentUris.parseId(resolver.insert(DownloadedListContract.CONTENT_URI, values));
  }

  /**
   * Ordering by last_modified DESC puts the most recent download first.
   */
  public Cursor queryByProductType(ProductType productType) {
    return context.getContentResolver().query(
        DownloadedListContract.CONTENT_URI,
        PROJECTION,
        DownloadedListContract.PRODUCT_TYPE + "='" + productType.getValue() + "'",
        null,
        DownloadedListContract.LAST_MODIFIED + " DESC");
  }

  public Cursor queryByPackageName(String packageName) {
    return context.getContentResolver().query(
        DownloadedListContract.CONTENT_URI,
        PROJECTION,
        DownloadedListContract.PACKAGE_NAME + "='" + packageName + "'",
        null,
        DownloadedListContract.LAST_MODIFIED + " DESC");
  }

  public long update(
      String packageName, String size, long lastModify, ProductType productType, long expire) {
    ContentResolver resolver = context.getContentResolver();
    ContentValues values =
        buildValues(packageName, size, lastModify, productType, expire);
    // Every row with that package name receives all five values, including the name itself; an
    // empty name returns -1.
    if (!TextUtils.isEmpty(packageName)) {
      String whereCondition = DownloadedListContract.PACKAGE_NAME + "=?";
      String[] whereArgs = {packageName};
      return resolver.update(
          DownloadedListContract.CONTENT_URI, values, whereCondition, whereArgs);
    }
    return -1;
  }
}
