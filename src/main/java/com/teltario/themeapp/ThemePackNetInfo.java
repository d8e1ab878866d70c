/*
 * Adds download bookkeeping to a theme pack: a download id, URL, total size, amount received so
 * far, status code and a flag marking it for deletion.
 */
package com.teltario.themeapp;

public class ThemePackNetInfo extends ThemePackInfo {

	/**
	 * The id and status stay at -1 until their setters are called, while both sizes start at 0.
	 */
	private long mId = -1;
	private String mUrl;
	private int mSize = 0;
	private int mSizeSoFar = 0;
	private int mStatus = -1;
	private boolean mWaitForDelete = false;
	
	public ThemePackNetInfo(String packageName) {
		super(packageName);
	}

	public ThemePackNetInfo(String packageName, String thumbnailPath) {
		super(packageName, thumbnailPath);
	}

	public ThemePackNetInfo(String name, String thumbnailPath, String packageName) {
		super(name, thumbnailPath, packageName);
	}

	public long getDownloadId() {
		return mId;
	}

	public void setDownloadId(long id) {
		mId = id;
	}

	public String getDownloadUrl() {
		return mUrl;
	}

	public void setDownloadUrl(String url) {
		mUrl = url;
	}

	public int getSize() {
		return mSize;
	}

	public void setSize(int size) {
		mSize = size;
	}

	public int getSizeSoFar() {
		return mSizeSoFar;
	}

	public void setSizeSoFar(int sizeSoFar) {
		mSizeSoFar = sizeSoFar;
	}

	public int getDownlodStatus() {
		return mStatus;
	}

	public void setDownlodStatus(int status) {
		mStatus = status;
	}

	public boolean isWaitForDelete() {
		return mWaitForDelete;
	}

	public void setWaitForDelete(boolean waitForDelete) {
		mWaitForDelete = waitForDelete;
	}

}
