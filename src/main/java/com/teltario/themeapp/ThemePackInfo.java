/*
 * Data holder describing one theme pack for display: its name, package name, thumbnail path,
 * install time, supported screen flags, version and whether it comes from an installed APK or a
 * ZIP archive. It also keeps the parsed ThemePack it was built from.
 */
package com.teltario.themeapp;

public class ThemePackInfo {

	/**
	 * Content type codes: ThemeManager reads package data through the package manager for APK
	 * packs and from an archive file for ZIP packs.
	 */
	public static final int THEME_CONTENT_TYPE_APK = 0;
	public static final int THEME_CONTENT_TYPE_ZIP = 1;

	private ThemePack mThemePack;
	private String mName;
	private String mPackageName;
	private String mThumbnailPath;
	private long mInstalledTime = 0;
	/**
	 * Bit set of ApplicationInfo screen-size support flags, 0 when unknown.
	 */
	private int mSupportScreens = 0;
	private String mSupportApps;
	private String mVersionName;
	private int mContentType = THEME_CONTENT_TYPE_APK;

	public ThemePackInfo(String name, String thumbnailPath,
			String packageName, int contentType) {
		this.mName = name;
		this.mThumbnailPath = thumbnailPath;
		this.mPackageName = packageName;
		this.mContentType = contentType;
	}

	/**
	 * Chains through the other constructors, so the name and thumbnail start as empty strings and
	 * the content type as APK.
	 */
	public ThemePackInfo(String packageName) {
		this(packageName, "");
	}

	public ThemePackInfo(String packageName, String thumbnailPath) {
		this("", thumbnailPath, packageName);
	}

	public ThemePackInfo(String name, String thumbnailPath, String packageName) {
		this(name, thumbnailPath, packageName, THEME_CONTENT_TYPE_APK);
	}

	public String getName() {
		return mName;
	}

	public void setName(String name) {
		mName = name;
	}

	public String getThumbnailPath() {
		return mThumbnailPath;
	}

	public void setThumbnailPath(String thumbnailPath) {
		mThumbnailPath = thumbnailPath;
	}

	public String getPackageName() {
		return mPackageName;
	}

	public void setPackageName(String packageName) {
		mPackageName = packageName;
	}

	public String getVersionName() {
		return mVersionName;
	}

	public void setVersionName(String versionName) {
		mVersionName = versionName;
	}

	public long getInstalledTime() {
		return mInstalledTime;
	}

	public void setInstalledTime(long installedTime) {
		mInstalledTime = installedTime;
	}

	public int getSupportScreens() {
		return mSupportScreens;
	}

	public int getContentType() {
		return mContentType;
	}
	
	public void setContentType(int contentType) {
		mContentType = contentType;
	}
	
	public void setSupportScreens(int supportScreens) {
		mSupportScreens = supportScreens;
	}

	public String getSupportApps() {
		return mSupportApps;
	}

	public void setSupportApps(String supportApps) {
		mSupportApps = supportApps;
	}

	public ThemePack getThemePack() {
		return mThemePack;
	}

	public void setThemePack(ThemePack themePack) {
		this.mThemePack = themePack;
	}
}
