/*
 * Holds the catalogue record for one downloadable theme as received over the network: package,
 * version, pricing flags and strings, dates, preview images, download location and display text.
 * Each of the three constructors hands its arguments to a single private init, which is where most
 * fields are written. After that, only the new-tag due time and the theme name, author and
 * description can change, through setters. The nested FreePeriod pairs a start and an end value
 * for a free window. Every getter returns the stored field as is, with no defaulting or null
 * handling.
 */
package com.teltario.themeapp.downloader;

public class ThemeNetData {
    private String mPkgName;
    private int mVersionCode;

    private String mVersionName;
    private boolean mIsPublished;
    private int mFeature;
    private boolean mIsHot;
    private boolean mIsNew;
    private String mCover;
    /**
     * Stored as passed, not copied, and getPreviews hands back this same array, so changing its
     * elements changes this record.
     */
    private String[] mPreviews;
    private String mDownloadUrl;
    private long mExpireDate;
    private long mPublishDate;
    /**
     * Only a flag for whether the theme is paid, read through isPriced; the price amounts
     * themselves are the strings mDefaultPrice and mOriginalPrice.
     */
    private boolean mPrice;
    private String mSize;
    private String mThemeAuthorEmail;
    /**
     * The zero initializer is always overwritten, because every constructor goes through init,
     * which assigns this field.
     */
    private int mSupportScreens = 0;
    private String mSupportApps;
    private String mResourceVendor;
    private String mAvailableDevice;
    private long mValidTime;
    private String mDefaultPrice;
    private String mOriginalPrice;
    private String mSkuId;
    /**
     * May be null: it is stored exactly as the constructor received it, and nothing here
     * substitutes an empty period.
     */
    private FreePeriod mFreePeriod;
    /**
     * Besides the three display strings, this is the only field with a setter, so it may be
     * updated after the record is built.
     */
    private long mNewTagDueTimeMillis;
    private int mAppVersion;
    private String mThemeName;
    private String mThemeAuthor;
    private String mThemeDescription;

    /**
     * Full form without display text: theme name, description and author are all left null.
     */
    public ThemeNetData(int verCode, String pkgName, String authorEmail, String verName, boolean price, String size,
            int supportScreens, String supportApps, String resourceVendor, boolean isPublished, int feature,
            boolean isHot, boolean isNew, String cover, String[] previews, String downloadUrl, long expireDate,
            long publishDate, String availableDevice, String defaultPrice, String originalPrice, int appVersion,
            long validTime, String skuId, FreePeriod limitFree, long dueTimeMillis) {

        init(verCode, pkgName, authorEmail, verName, price, size, supportScreens, supportApps, resourceVendor,
                isPublished, feature, isHot, isNew, cover, previews, downloadUrl, expireDate, publishDate,
                availableDevice, defaultPrice, originalPrice, appVersion, validTime, skuId, limitFree,
                dueTimeMillis, null, null, null);
    }

    /**
     * Full form including display text. The last three arguments are name, description and author,
     * in that order, which differs from the order of the setters below.
     */
    public ThemeNetData(int verCode, String pkgName, String authorEmail, String verName, boolean price, String size,
            int supportScreens, String supportApps, String resourceVendor, boolean isPublished, int feature,
            boolean isHot, boolean isNew, String cover, String[] previews, String downloadUrl, long expireDate,
            long publishDate, String availableDevice, String defaultPrice, String originalPrice, int appVersion,
            long validTime, String skuId, FreePeriod limitFree, long dueTimeMillis, String name, String desc,
            String author) {

        init(verCode, pkgName, authorEmail, verName, price, size, supportScreens, supportApps, resourceVendor,
                isPublished, feature, isHot, isNew, cover, previews, downloadUrl, expireDate, publishDate,
                availableDevice, defaultPrice, originalPrice, appVersion, validTime, skuId, limitFree,
                dueTimeMillis, name, desc, author);
    }

    /**
     * Reduced form without images: it fixes supported screens at 0, supported apps at an empty
     * string, and cover and previews at null, and it also leaves the display text null.
     */
    public ThemeNetData(int verCode, String pkgName, String authorEmail, String verName, boolean price, String size,
            String resourceVendor, boolean isPublished, int feature, boolean isHot, boolean isNew, String downloadUrl,
            long expireDate, long publishDate, String availableDevice, String defaultPrice, String originalPrice,
            int appVersion, long validTime, String skuId, FreePeriod limitFree, long dueTimeMillis) {

        init(verCode, pkgName, authorEmail, verName, price, size, 0, "", resourceVendor,
                isPublished, feature, isHot, isNew, null, null, downloadUrl, expireDate, publishDate,
                availableDevice, defaultPrice, originalPrice, appVersion, validTime, skuId, limitFree,
                dueTimeMillis, null, null, null);
    }

    /**
     * Shared assignment step for all constructors. The argument list ends with name, desc, author,
     * while the fields are written name, author, desc. Swapping the trailing arguments at a call
     * site would therefore put the author into the description without any error.
     */
    private void init(int verCode, String pkgName, String authorEmail, String verName, boolean price, String size,
            int supportScreens, String supportApps, String resourceVendor, boolean isPublished, int feature,
            boolean isHot, boolean isNew, String cover, String[] previews, String downloadUrl, long expireDate,
            long publishDate, String availableDevice, String defaultPrice, String originalPrice, int appVersion,
            long validTime, String skuId, FreePeriod limitFree, long dueTimeMillis, String name, String desc,
            String author) {

        mVersionCode = verCode;
        mPkgName = pkgName;
        mThemeAuthorEmail = authorEmail;
        mVersionName = verName;
        mPrice = price;
        mSize = size;
        mSupportScreens = supportScreens;
        mSupportApps = supportApps;
        mResourceVendor = resourceVendor;
        mIsPublished = isPublished;
        mFeature = feature;
        mIsHot = isHot;
        mIsNew = isNew;
        mCover = cover;
        mPreviews = previews;
        mDownloadUrl = downloadUrl;
        mExpireDate = expireDate;
        mPublishDate = publishDate;
        mAvailableDevice = availableDevice;
        mDefaultPrice = defaultPrice;
        mOriginalPrice = originalPrice;
        mAppVersion = appVersion;
        mValidTime = validTime;
        mSkuId = skuId;
        mFreePeriod = limitFree;
        mThemeName = name;
        mThemeAuthor = author;
        mThemeDescription = desc;
        mNewTagDueTimeMillis = dueTimeMillis;
    }

    /**
     * Public mutable pair with no checks, so a start later than the end is accepted as given.
     */
    public static class FreePeriod {
        public long mStartTime;
        public long mEndTime;

        public FreePeriod(long startTime, long endTime) {
            mStartTime = startTime;
            mEndTime = endTime;
        }
    }

    public String getPkgName() {
        return mPkgName;
    }

    public boolean isPublished() {
        return mIsPublished;
    }

    public int getFeature() {
        return mFeature;
    }

    public boolean isHot() {
        return mIsHot;
    }

    public boolean isNew() {
        return mIsNew;
    }

    /**
     * Null for records built by the reduced constructor.
     */
    public String getCover() {
        return mCover;
    }

    public String getDownloadUrl() {
        return mDownloadUrl;
    }

    public long getExpireDate() {
        return mExpireDate;
    }

    public String getDefaultPrice() {
        return mDefaultPrice;
    }

    public String getOriginalPrice() {
        return mOriginalPrice;
    }

    public FreePeriod getFreePeriod() {
        return mFreePeriod;
    }

    public long getNewTagDueTimeMillis() {
        return mNewTagDueTimeMillis;
    }

    public int getVersionCode() {
        return mVersionCode;
    }

    public String getThemeAuthorEmail() {
        return mThemeAuthorEmail;
    }

    public String getVersionName() {
        return mVersionName;
    }

    public boolean isPriced() {
        return mPrice;
    }

    public String getSize() {
        return mSize;
    }

    /**
     * Returns 0, and getSupportApps returns an empty string, for records built by the reduced
     * constructor.
     */
    public int getSupportScreens() {
        return mSupportScreens;
    }

    public String getSupportApps() {
        return mSupportApps;
    }

    public String getResourceVendor() {
        return mResourceVendor;
    }

    /**
     * Returns the live array reference, or null for records built by the reduced constructor.
     */
    public String[] getPreviews() {
        return mPreviews;
    }

    public long getPublishDate() {
        return mPublishDate;
    }

    public long getValidTime() {
        return mValidTime;
    }

    public String getSkuId() {
        return mSkuId;
    }

    public int getAppVersion() {
        return mAppVersion;
    }

    public String getAvailableDevice() {
        return mAvailableDevice;
    }

    public void setNewTagDueTimeMillis(long newTagDueTimeMillis) {
        mNewTagDueTimeMillis = newTagDueTimeMillis;
    }

    /**
     * Null unless the name-bearing constructor or setThemeName supplied it.
     */
    public String getThemeName() {
        return mThemeName;
    }

    public void setThemeName(String themeName) {
        this.mThemeName = themeName;
    }

    public String getThemeAuthor() {
        return mThemeAuthor;
    }

    public void setThemeAuthor(String themeAuthor) {
        this.mThemeAuthor = themeAuthor;
    }

    public String getThemeDescription() {
        return mThemeDescription;
    }

    public void setThemeDescription(String themeDescription) {
        this.mThemeDescription = themeDescription;
    }
}
