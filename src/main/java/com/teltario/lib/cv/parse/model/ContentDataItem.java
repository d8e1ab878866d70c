/*
 * Models one downloadable content item. Gson fills it from JSON, and it can travel between
 * components as a Parcelable. After parsing, setServerUrlAndLocalPath must run to derive the
 * item's cache and file folders. From those folders it builds URLs and local paths for the
 * thumbnail, preview, zip content and sample images. Price and purchase data from in-app billing
 * are set separately through setters, and getOriginalPrice combines them with the JSON price list.
 * Equality and hashing use only the inherited ID, while sorting uses the featured value and then
 * the name.
 */
package com.teltario.lib.cv.parse.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.teltario.lib.cv.utils.LogUtils;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.annotations.SerializedName;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class ContentDataItem extends ContentVersion implements Parcelable, Comparable<ContentDataItem> {

    /**
     * Log tag used by childPath and getOriginalPrice.
     */
    private static final String TAG = ContentDataItem.class.getSimpleName();

    public static final Parcelable.Creator<ContentDataItem> CREATOR = new Parcelable.Creator<ContentDataItem>() {

        @Override
        public ContentDataItem createFromParcel(Parcel in) {
            return new ContentDataItem(in);
        }

        @Override
        public ContentDataItem[] newArray(int size) {
            return new ContentDataItem[size];
        }
    };

    //JSON Data
    @SerializedName("name")
    private String mName;

    @SerializedName("description")
    private String mDescription;

    @SerializedName("thumbnail")
    private String mRemoteThumbPath;

    @SerializedName("preview")
    private String mRemotePreviewPath;

    @SerializedName("path")
    private String mRemoteZipPath;

    @SerializedName("price")
    private boolean mPrice;

    @SerializedName("size")
    private float mSize;

    @SerializedName("enable")
    private boolean mEnable;

    @SerializedName("categories")
    private ArrayList<Integer> mCategories;

    @SerializedName("feature")
    private int mFeatured;

    @SerializedName("discount")
    private int mDiscount;

    @SerializedName("restrict_country")
    private ArrayList<String> mRestrictCountry;

    @SerializedName("available_country")
    private ArrayList<String> mAvailableCountry;

    /**
     * Milliseconds since the epoch, because isNew compares it with System.currentTimeMillis. Zero
     * means no publish date.
     */
    @SerializedName("publishDate")
    private long mPublishDate;

    @SerializedName("support_device")
    private int mSupportDevice;

    @SerializedName("vendor")
    private int mVendor;

    @SerializedName("vendor_feedback")
    private String mVendorFeedback;

    /**
     * Raw relative sample paths from JSON. setServerUrlAndLocalPath turns each one into a
     * ContentDataImage in mSamples.
     */
    @SerializedName("samples")
    private ArrayList<String> mSamplePaths;

    @SerializedName("author")
    private String mAuthor;

    @SerializedName("resource_vendor")
    private String mResourceVendor;

    @SerializedName("originalPrices")
    private ArrayList<String> mOriginalPrice;

    //JSON raw data
    private JsonObject mJson;

    //Local path.
    private String mCacheFolder;
    private String mFileFolder;

    //Samples
    private ArrayList<ContentDataImage> mSamples;

    //IAB SKU Price
    private String mIABPrice;
    private String mPriceCode;

    //For IAB data.
    private boolean mIsPurchase;

    private ContentDataImage mThumbnail;
    private ContentDataImage mPreview;

    private ContentDataZip mContent;

    /**
     * Fields start non-null (empty strings, empty lists, blank image and zip holders), so later
     * path building and getters can skip null checks. mSize -1 and mFeatured -1 act as "not
     * given".
     */
    public ContentDataItem() {
        super();
        mName = "";
        mDescription = "";
        mRemoteThumbPath = "";
        mRemotePreviewPath = "";
        mRemoteZipPath = "";
        mPrice = false;
        mSize = -1f;
        mEnable = false;
        mCategories = new ArrayList<>();
        mFeatured = -1;
        mRestrictCountry = new ArrayList<>();
        mAvailableCountry = new ArrayList<>();
        mPublishDate = 0;
        mSupportDevice = 0;
        mVendor = 0;
        mVendorFeedback = "";
        mSamplePaths = new ArrayList<>();
        mAuthor = "";
        mResourceVendor = "";
        mOriginalPrice = new ArrayList<>();
        mCacheFolder = "";
        mFileFolder = "";
        mSamples = new ArrayList<ContentDataImage>();
        mIABPrice = "";
        mPriceCode = "";
        mIsPurchase = false;
        mThumbnail = new ContentDataImage();
        mPreview = new ContentDataImage();
        mContent = new ContentDataZip();
    }

    /**
     * Resets every field to its default, then reads the data in the order writeToParcel writes it.
     * super(in) must consume the ContentVersion data first, matching super.writeToParcel.
     */
    public ContentDataItem(Parcel in) {
        super(in);
        mName = "";
        mDescription = "";
        mRemoteThumbPath = "";
        mRemotePreviewPath = "";
        mRemoteZipPath = "";
        mPrice = false;
        mSize = -1f;
        mEnable = false;
        mCategories = new ArrayList<>();
        mFeatured = -1;
        mRestrictCountry = new ArrayList<>();
        mAvailableCountry = new ArrayList<>();
        mPublishDate = 0;
        mSupportDevice = 0;
        mVendor = 0;
        mVendorFeedback = "";
        mSamplePaths = new ArrayList<>();
        mAuthor = "";
        mResourceVendor = "";
        mOriginalPrice = new ArrayList<>();
        mCacheFolder = "";
        mFileFolder = "";
        mSamples = new ArrayList<ContentDataImage>();
        mIABPrice = "";
        mPriceCode = "";
        mIsPurchase = false;

        // writeToParcel writes "" when there is no JSON. Gson parses empty input to JSON null,
        // which becomes an empty object here, so mJson is never null after unparcelling.
        JsonElement temp = new JsonParser().parse(in.readString());
        mJson = temp != null ? (temp.isJsonNull() ? new JsonObject() : temp.getAsJsonObject()) : new JsonObject();
        mName = in.readString();
        mDescription = in.readString();
        mRemoteThumbPath = in.readString();
        mRemotePreviewPath = in.readString();
        mRemoteZipPath = in.readString();
        mPrice = in.readByte() != 0;
        mSize = in.readFloat();
        mEnable = in.readByte() != 0;
        mIABPrice = in.readString();
        mPriceCode = in.readString();
        mIsPurchase = in.readByte() != 0;
        mThumbnail = in.readParcelable(ContentDataImage.class.getClassLoader());
        mPreview = in.readParcelable(ContentDataImage.class.getClassLoader());
        mContent = in.readParcelable(ContentDataZip.class.getClassLoader());
        mCacheFolder = in.readString();
        mFileFolder = in.readString();
        mCategories = (ArrayList<Integer>) in.readSerializable();
        mFeatured = in.readInt();
        mDiscount = in.readInt();
        // readStringList fills the freshly created lists in place, so these lines depend on the
        // defaults set above.
        in.readStringList(mRestrictCountry);
        in.readStringList(mAvailableCountry);
        mPublishDate = in.readLong();
        mSupportDevice = in.readInt();
        mVendor = in.readInt();
        mVendorFeedback = in.readString();
        // Rebuilds each sample with ContentDataImage.CREATOR, matching writeTypedList in
        // writeToParcel.
        in.readTypedList(mSamples, ContentDataImage.CREATOR);
        mAuthor = in.readString();
        mResourceVendor = in.readString();
        in.readStringList(mSamplePaths);
        in.readStringList(mOriginalPrice);
    }

    //Input string is server URL and cache folder
    public void setServerUrlAndLocalPath(String url, String serverRoot, String localRoot, String categoryName, String setName) {
        //Set cache folder
        mCacheFolder = childPath(serverRoot + "/" + categoryName + "/" + setName, getID());
        mFileFolder = childPath(localRoot + "/" + categoryName + "/" + setName, getID());

        setServerUrl(url);
        setLocalPath(serverRoot, localRoot, categoryName, setName);
        // With no sample paths, the method returns early without clearing mSamples, so any samples
        // built by an earlier call remain.
        if (mSamplePaths.isEmpty()) {
            return;
        }
        mSamples.clear();
        // Samples are numbered from 1 in list order. Two paths give local files "<cache>/sample1"
        // and "<cache>/sample2", each with the URL "<url>/<path>".
        int count = 1;
        for (String samplePath : mSamplePaths) {
            ContentDataImage sampleItem = new ContentDataImage();
            sampleItem.setUrl(url + "/" + samplePath);
            sampleItem.setLocalPath(mCacheFolder + "/" + "sample" + count++);
            mSamples.add(sampleItem);
        }
    }

    /**
     * The thumbnail and preview get URLs only when their remote paths are non-empty. The zip URL
     * is always set, giving "<url>/" if the zip path is empty.
     */
    private void setServerUrl(String url) {
        if (isHasThumbnail()) {
            mThumbnail.setUrl(url + "/" + mRemoteThumbPath);
        }
        if (isHasPreview()) {
            mPreview.setUrl(url + "/" + mRemotePreviewPath);
        }
        mContent.setUrl(url + "/" + mRemoteZipPath);
    }

    /**
     * Thumbnail and preview local paths are set even when the item has none, so callers should
     * check isHasThumbnail and isHasPreview first. The zip keeps its remote relative path under
     * the cache folder, and childPath keeps it inside that folder.
     */
    private void setLocalPath(String serverCache, String fileCache, String categoryName, String setName) {
        mThumbnail.setLocalPath(mCacheFolder + "/" + "thumbnail");
        mPreview.setLocalPath(mCacheFolder + "/" + "preview");
        mContent.setLocalZipPath(childPath(mCacheFolder, mRemoteZipPath));
        mContent.setExtractFolder(mFileFolder);
    }

    /**
     * Same containment rule as in ContentDataBanner: the joined path is kept only when its
     * canonical form stays under base plus a separator. Otherwise slashes and ".." are rewritten,
     * for example "../z.zip" becomes "___z.zip".
     */
    private static String childPath(String base, String name) {
        String path = base + "/" + name;
        try {
            String basePath = new File(base).getCanonicalPath();
            String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
            if (new File(path).getCanonicalPath().startsWith(prefix)) {
                return path;
            }
        } catch (IOException e) {
            LogUtils.e(TAG, "Resolve path fail: " + e.getMessage());
        }
        return base + "/" + name.replace('/', '_').replace('\\', '_').replace("..", "__");
    }

    /**
     * Considered as main folder for server download
     */
    public String getStorageFolder() {
        return mCacheFolder;
    }

    /**
     * Considered as main folder for file storage
     */
    public String getFileFolder() {
        return mFileFolder;
    }

    public boolean isHasThumbnail() {
        return !TextUtils.isEmpty(mRemoteThumbPath);
    }

    public boolean isHasPreview() {
        return !TextUtils.isEmpty(mRemotePreviewPath);
    }

    /**
     * Reflects the built mSamples, not the raw JSON paths, so it stays false until
     * setServerUrlAndLocalPath has processed at least one sample path.
     */
    public boolean isHasSamples() {
        return mSamples != null && !mSamples.isEmpty();
    }

    public ContentDataImage getThumbnail() {
        return mThumbnail;
    }

    public ContentDataImage getPreview() {
        return mPreview;
    }

    public ContentDataZip getContentZip() {
        return mContent;
    }

    public void setJSON(JsonObject json) {
        this.mJson = json;
    }

    public JsonObject getJSON() {
        return this.mJson;
    }

    public String getName() {
        return mName;
    }

    public String getDescription() {
        return mDescription;
    }

    public boolean getPrice() {
        return mPrice;
    }

    public float getSize() {
        return mSize;
    }

    public boolean getEnable() {
        return mEnable;
    }

    public ArrayList<Integer> getCategory() {
        return mCategories;
    }

    public int getFeatured() {
        return mFeatured;
    }

    public int getDiscount() {
        return mDiscount;
    }

    public ArrayList<String> getRestrictCountry() {
        return mRestrictCountry;
    }

    public ArrayList<String> getAvailableCountry() {
        return mAvailableCountry;
    }

    /**
     * 86400000 ms is one day, so the window is 1,209,600,000 ms. An item published at time T
     * counts as new until T plus that amount, and a zero date is never new.
     */
    public boolean isNew() {
        // New while published within the last 14 days
        return (!(mPublishDate == 0) && (Long.valueOf(mPublishDate) + 86400000L * 14 > System.currentTimeMillis()));
    }

    public int getSupportDevice() {
        return mSupportDevice;
    }

    public int getVendor() {
        return mVendor;
    }

    public String getVendorFeedback() {
        return mVendorFeedback;
    }

    public String getAuthor() {
        return mAuthor;
    }

    public String getResourceVendor() {
        return mResourceVendor;
    }

    public void setIABPrice(String skuPrice) {
        mIABPrice = skuPrice;
    }

    public String getIABPrice() {
        return mIABPrice;
    }

    public void setIABPriceCode(String priceCode) {
        mPriceCode = priceCode;
    }

    public String getIABPriceCode() {
        return mPriceCode;
    }

    public void setIsPurchase(boolean isPurchase) {
        mIsPurchase = isPurchase;
    }

    public boolean getIsPurchase() {
        return mIsPurchase;
    }

    /**
     * Delegates to the zip holder, which checks whether its extract folder lists at least one
     * entry.
     */
    public boolean isContentFileExist() {
        if (mContent == null) {
            LogUtils.e("ContentItem", "Check content fail cause by content is null.");
            return false;
        }
        return mContent.isContentFileExist();
    }

    public ArrayList<ContentDataImage> getSamples() {
        return mSamples;
    }

    /**
     * Returns an original price only for an item with a price and a non-empty list of original
     * prices. The price code names a constant of Price, and that constant's position selects the
     * entry, so the list must follow Price's constant order. The result is empty when it equals
     * the billing price, so a caller can show it only when it differs.
     */
    public String getOriginalPrice() {
        if (mPrice && !mOriginalPrice.isEmpty()) {
            if (mPriceCode.isEmpty()) {
                LogUtils.e(TAG, "Price Code is empty.");
                return "";
            }
            int index = 0;
            try {
                index = Price.valueOf(mPriceCode).ordinal();
            } catch (IllegalArgumentException e) {
                LogUtils.e(TAG, "Price mismatch with " + mPriceCode);
                // An unknown price code falls back to the billing price itself rather than an
                // empty string.
                return mIABPrice;
            }
            String originalPrice = mOriginalPrice.get(index);
            return originalPrice.equals(mIABPrice) ? "" : originalPrice;
        }
        return "";
    }

    /**
     * Two items are equal when their inherited IDs match, whatever their other fields. hashCode
     * uses the same ID, so equal items hash equally.
     */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof ContentDataItem)) {
            return false;
        }

        ContentDataItem item = (ContentDataItem) o;
        return this.getID().equals(item.getID());
    }

    @Override
    public int hashCode() {
        int result = 1;
        result = 37 * result + getID().hashCode();

        return result;
    }

    /**
     * Sorts by featured value in ascending order, then by name ignoring case. For featured values
     * 1 and 3 the result is -2, so the first item comes first. The default of -1 sorts before 0.
     */
    @Override
    public int compareTo(ContentDataItem another) {
        int featuredResult = Integer.valueOf(this.getFeatured()) - Integer.valueOf(another.getFeatured());
        if (featuredResult == 0) {
            return this.getName().compareToIgnoreCase(another.getName());
        }
        return featuredResult;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The order must match the Parcel constructor field by field, starting with the ContentVersion
     * data. A null mJson is written as "", which the reader turns into an empty object.
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        out.writeString(mJson != null ? mJson.toString() : "");
        out.writeString(mName);
        out.writeString(mDescription);
        out.writeString(mRemoteThumbPath);
        out.writeString(mRemotePreviewPath);
        out.writeString(mRemoteZipPath);
        out.writeByte((byte) (mPrice ? 1 : 0));
        out.writeFloat(mSize);
        out.writeByte((byte) (mEnable ? 1 : 0));
        out.writeString(mIABPrice);
        out.writeString(mPriceCode);
        out.writeByte((byte) (mIsPurchase ? 1 : 0));
        out.writeParcelable(mThumbnail, flags);
        out.writeParcelable(mPreview, flags);
        out.writeParcelable(mContent, flags);
        out.writeString(mCacheFolder);
        out.writeString(mFileFolder);
        out.writeSerializable(mCategories);
        out.writeInt(mFeatured);
        out.writeInt(mDiscount);
        out.writeStringList(mRestrictCountry);
        out.writeStringList(mAvailableCountry);
        out.writeLong(mPublishDate);
        out.writeInt(mSupportDevice);
        out.writeInt(mVendor);
        out.writeString(mVendorFeedback);
        out.writeTypedList(mSamples);
        out.writeString(mAuthor);
        out.writeString(mResourceVendor);
        out.writeStringList(mSamplePaths);
        out.writeStringList(mOriginalPrice);
    }
}
