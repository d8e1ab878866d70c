/*
 * Process-wide singleton that wraps the "themes" system service binder and turns the theme packs
 * it reports into ThemePackInfo objects. getInstance creates the object once, and each later call
 * retries the service lookup, so a service missing at startup can still be picked up. The
 * single-call wrappers check the binder first and, when it is absent or a RemoteException occurs,
 * return false, null or nothing instead of throwing. getThemePacks parses the service's JSON
 * strings, converts each through convertThemePackToThemePackInfo and keeps the result until
 * clearCachedThemePacks resets it.
 */
package com.teltario.themeapp;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.IThemeRequestCallback;
import android.content.res.IThemeService;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.teltario.themeapp.util.ThemePackUtils;

import java.util.Arrays;

public class ThemeManager {

	public static final boolean DEBUG_ASUS_THEME = false;
	public static final String ASUS_THEME_LOG_TAG = ThemeManager.class.getSimpleName();

	public static final String DEVICE_DEFAULT = "com.teltario.res.defaulttheme";
	public static final String MIXED_THEME = "com.teltario.res.defaultmixedtheme";

	public static final String THEME_MODULE_EXCHANGE_DIR = "themepack-exchange";
	public static final String THEME_MODULE_INSTALL_DIR = "themepack-module";

	private IThemeService mService;
	private static ThemeManager mInstance;
	private Application mApplication;
	private PackageManager mPackageManager;

	private final Object mCachedThemePackInfosLock = new Object();
	/**
	 * Null means not yet loaded, while an empty array means loaded with nothing found, so a failed
	 * load is not retried until the cache is cleared.
	 */
	private ThemePackInfo[] mCachedThemePackInfos;

	private ThemeManager(Application app) {
		mApplication = app;
		mPackageManager = mApplication.getPackageManager();
		ensureService();
	}

	/**
	 * The Application is only used on the first call, and later calls may pass null.
	 */
	public static final ThemeManager getInstance(Application app) {
		if (mInstance == null) {
			if (app != null) {
				mInstance = new ThemeManager(app);
			} else {
				throw new IllegalArgumentException(
						"The application can not be null");
			}
		} else {
			mInstance.ensureService();
		}
		return mInstance;
	}

	private static final String THEME_SERVICE = "themes";

	/**
	 * If getSystemService throws or returns null, mService stays null and callers fall back to
	 * their defaults.
	 */
	private void ensureService() {
		if (mService == null) {
			try {
				mService = IThemeService.Stub
						.asInterface((IBinder) mApplication
								.getSystemService(THEME_SERVICE));
			} catch (Exception e) {
				// need to catch exception here if service manager is null, and
				// mService will still be null.
			}
			if (mService == null) {
			}
		}
	}

	public void requestThemeChange(String pkgName) {
		if (mService != null) {
			try {
				mService.requestThemeChange(pkgName);
			} catch (RemoteException e) {
			}
		} else {
			Log.w(ASUS_THEME_LOG_TAG, "ThemeService is not ready");
		}
	}

	public boolean isThemeApplying(String pkgName) {
		if (mService != null && !TextUtils.isEmpty(pkgName)) {
			try {
				return mService.isThemeApplying(pkgName);
			} catch (RemoteException e) {
			}
		} else {
			Log.w(ASUS_THEME_LOG_TAG, "ThemeService is not ready");
		}
		return false;
	}

	public String getCurrentThemePackName() {
		if (mService != null) {
			try {
				return mService.getCurrentThemePack();
			} catch (RemoteException e) {
			}
		} else {
			Log.w(ASUS_THEME_LOG_TAG, "ThemeService is not ready");
		}
		return null;
	}

	public String getVersion() {
		if (mService != null) {
			try {
				return mService.getVersion();
			} catch (RemoteException e) {
			}
		} else {
			Log.w(ASUS_THEME_LOG_TAG, "ThemeService is not ready");
		}
		return null;
	}

	public static final String REQUEST_ACTION_APPLY_MIXED_THEME = "request_action_apply_mixed_theme";
	public static final String REQUEST_PARAMS_MIXED_THEME_LIST = "request_params_mixed_theme_list";
	public static final String REQUEST_PARAMS_USER_ID = "request_params_user_id";

	public boolean sendRequest(String action, IBinder token, Bundle params,
			Bundle result, IThemeRequestCallback callback) {
		if (mService != null) {
			try {
				return mService.sendRequest(action, token, params, result,
						callback);
			} catch (RemoteException e) {
			}
		} else {
			Log.w(ASUS_THEME_LOG_TAG, "ThemeService is not ready");
		}
		return false;
	}

	/**
	 * Parses each JSON string into a ThemePack, converts it as an APK pack, drops results that are
	 * null and trims the array to the kept count; for example, three strings with one empty
	 * package name give an array of length two. Later calls return the same array instance.
	 */
	public synchronized ThemePackInfo[] getThemePacks() {
		synchronized (mCachedThemePackInfosLock) {
			if (mCachedThemePackInfos != null) {
				return mCachedThemePackInfos;
			} else if (mService != null) {
				try {
					String[] themePackJsons = mService.getThemePacks();
					if (themePackJsons != null && themePackJsons.length > 0) {
						ThemePack[] themePacks = new ThemePack[themePackJsons.length];
						for (int i = 0; i < themePackJsons.length; i++) {
							themePacks[i] = ThemePack.ThemePackIo.fromJson(themePackJsons[i]);
						}
						ThemePackInfo[] cache = new ThemePackInfo[themePacks.length];
						int count = 0;
						for (int i = 0; i < themePacks.length; i++) {
							ThemePackInfo themePackInfo = convertThemePackToThemePackInfo(themePacks[i],
											ThemePackInfo.THEME_CONTENT_TYPE_APK);
							if (themePackInfo != null) {
								cache[count++] = themePackInfo;
							}
						}
						mCachedThemePackInfos = Arrays.copyOf(cache, count);
						return mCachedThemePackInfos;
					}
				} catch (RemoteException e) {
				}
			} else {
				Log.w(ASUS_THEME_LOG_TAG, "ThemeService is not ready");
			}
			// Reached when the service is absent, returns no packs or throws.
			mCachedThemePackInfos = new ThemePackInfo[0];
			return mCachedThemePackInfos;
		}
	}

	/**
	 * Searches the cached list linearly; returns null when nothing matches, including when name is
	 * null.
	 */
	public ThemePackInfo getThemePackByName(String name) {
		ThemePackInfo[] themePacks = getThemePacks();
		if (themePacks != null) {
			for (ThemePackInfo themePack : themePacks) {
				if (themePack.getPackageName().equals(name)) {
					return themePack;
				}
			}
		}
		return null;
	}

	public void clearCachedThemePacks() {
		mCachedThemePackInfos = null;
	}

	/**
	 * True once getThemePacks has loaded (or failed to load) and until the cache is cleared.
	 */
	public boolean isLoaded() {
		return mCachedThemePackInfos != null;
	}

	/**
	 * Returns null when the pack has no package name. For a contentType other than APK or ZIP, the
	 * name stays empty, the content type stays APK and no package data is read.
	 */
	public ThemePackInfo convertThemePackToThemePackInfo(ThemePack themePack,
			int contentType) {
		ThemePackInfo themePackInfo = null;
		String pkgName = themePack.getPkgName();

		if (!TextUtils.isEmpty(pkgName)) {
			themePackInfo = new ThemePackInfo(pkgName);
			switch (contentType) {
			case ThemePackInfo.THEME_CONTENT_TYPE_APK:
				// For an APK pack, its "app_name" string resource takes priority over the name in
				// its description.
				String name = ThemePackUtils.getStringResource(mApplication,
						pkgName, "app_name");
				if (TextUtils.isEmpty(name)) {
					themePackInfo.setName(themePack.getDescription()
							.getName());
				} else {
					themePackInfo.setName(name);
				}
				themePackInfo
						.setContentType(ThemePackInfo.THEME_CONTENT_TYPE_APK);
				break;
			case ThemePackInfo.THEME_CONTENT_TYPE_ZIP:
				themePackInfo.setName(themePack.getDescription().getName());
				themePackInfo
						.setContentType(ThemePackInfo.THEME_CONTENT_TYPE_ZIP);
				break;
			}
			String[] previews = ThemePackUtils.getPreviews(mApplication,
					pkgName, contentType);
			// The first preview becomes the thumbnail; with no usable preview it is the empty
			// string rather than null.
			if (previews != null && previews.length > 0
					&& !TextUtils.isEmpty(previews[0])) {
				themePackInfo.setThumbnailPath(previews[0]);
			} else {
				themePackInfo.setThumbnailPath("");
			}
			
			PackageInfo pkgInfo = null;
			int supportScreens = 0;
			long installedTime = 0;
			switch (contentType) {
			case ThemePackInfo.THEME_CONTENT_TYPE_APK:
				try {
					pkgInfo = mPackageManager.getPackageInfo(pkgName, 0);
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
				break;
			case ThemePackInfo.THEME_CONTENT_TYPE_ZIP:
				// A ZIP pack is not installed, so its package data is read from the archive at the
				// path ThemeStorageManager gives for that package name.
				pkgInfo = mPackageManager.getPackageArchiveInfo(
						ThemeStorageManager.getThemePackPath(themePack
								.getPkgName()), 0);
				break;
			}
			
			if (pkgInfo != null && pkgInfo.applicationInfo != null) {
				// Keeps only the four screen-size support bits of the application flags; stays 0
				// when no package data was found.
				supportScreens = pkgInfo.applicationInfo.flags
						  & (ApplicationInfo.FLAG_SUPPORTS_SMALL_SCREENS
						  | ApplicationInfo.FLAG_SUPPORTS_NORMAL_SCREENS
						  | ApplicationInfo.FLAG_SUPPORTS_LARGE_SCREENS
						  | ApplicationInfo.FLAG_SUPPORTS_XLARGE_SCREENS);
				boolean isUiSupported = TextUtils.equals(pkgName, DEVICE_DEFAULT);
				if (isUiSupported) {
					// The device default theme gets the largest possible time, so it compares
					// newer than any other pack; other packs use the package's last update time.
					installedTime = Long.MAX_VALUE;
				} else {
					installedTime = pkgInfo.lastUpdateTime;
				}
				themePackInfo.setVersionName(pkgInfo.versionName);
			}
			
			themePackInfo.setSupportScreens(supportScreens);
			themePackInfo.setInstalledTime(installedTime);
			themePackInfo.setThemePack(themePack);
		}
		return themePackInfo;
	}
}
