/*
 * Static helpers for an Android content library: file checks and cleanup under the app's internal
 * files directory and external cache, matching JSON file names by extension and locale suffix,
 * simple HTTP reads, a country code that is fetched from a redirect, saved to the private
 * "country" file and read back with a locale fallback, and device identity lookups through Build
 * fields, system properties and the account manager. Handled failures, such as a null context or
 * an I/O error, are logged or printed and turned into an empty string, false, null or an empty
 * list rather than thrown. Content paths are built by joining getFilePath or getCachePath with "/"
 * and a subfolder, and the folder walks below expect a type/group/item layout.
 */
package com.teltario.lib.cv.utils;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.pm.FeatureInfo;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.URLUtil;

import com.teltario.lib.cv.Constants;
import com.teltario.lib.cv.ContentVendor;
import com.teltario.lib.cv.parse.model.ContentDataItem;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.RandomAccessFile;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.channels.FileLock;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class CVUtils {

	private static final String TAG = CVUtils.class.getSimpleName();

	public static boolean removeFolder(String folderPath) {
		File folder = new File(folderPath);
		return removeFolder(folder);
	}

	/**
	 * Deletes depth-first, removing each child recursively before the folder itself, because
	 * File.delete fails on a non-empty directory. It stops at the first child that cannot be
	 * deleted and returns false, leaving the remaining children in place. A null folder also
	 * returns false.
	 */
	public static boolean removeFolder(File folder) {
		boolean result = false;
		if (null != folder) {
			if (folder.isDirectory()) {
				File[] children = folder.listFiles();
				for (File child : children) {
					if (!removeFolder(child))
						return result;
				}
			}
			result = folder.delete();
		}
		return result;
	}

	public static boolean isFeatureExist(Context context, String featureName) {
		boolean result = false;
		// Scans the features reported by the package manager. Entries with a null name are
		// skipped, and the method returns true on the first exact, case-sensitive match.
		FeatureInfo[] featureInfos = context.getPackageManager().getSystemAvailableFeatures();
		if (null != featureInfos) {
			for (FeatureInfo featureInfo : featureInfos) {
				if (null == featureInfo || null == featureInfo.name)
					continue;
				if (featureInfo.name.equals(featureName))
					return true;
			}
		}
		return result;
	}

	/**
	 * Both modes are marker files: each one counts as on whenever its file exists, and the file's
	 * content is never read.
	 */
	public static boolean isTest() {
		return new File(Constants.TEST.PATH_TEST).exists();
	}

	public static boolean isStandby() {
		return new File(Constants.TEST.PATH_STANDBY).exists();
	}

	/**
	 * A null item is logged and reported as false. Otherwise the result comes from the item's own
	 * check.
	 */
	public static boolean isContentFilesExist(ContentDataItem contentDataItem) {
		boolean result = true;
		if (null == contentDataItem) {
			LogUtils.e(TAG, "Check content fail cause by item is null.");
			result = false;
		} else {
			result = contentDataItem.isContentFileExist();
		}
		return result;
	}

	/**
	 * With a null context this returns "". Callers that append "/" to the result then build a path
	 * that starts at "/".
	 */
	public static String getFilePath(Context context) {
		String internalStoragePath = "";
		if (null == context) {
			LogUtils.e(TAG, "Get fule path fail cause by context is null.");
		} else {
			internalStoragePath = context.getFilesDir().getAbsolutePath();
		}
		return internalStoragePath;
	}

	public static String getCachePath(Context context) {
		String externalPath = "";
		if (null == context) {
			LogUtils.e(TAG, "Get external path fail cause by context is null.");
		} else {
			// getExternalCacheDir returns null when shared storage is unavailable. In that case ""
			// is returned, the same as for a null context.
			File externalCacheDir = context.getExternalCacheDir();
			if (null != externalCacheDir)
				externalPath = externalCacheDir.getAbsolutePath();
		}
		return externalPath;
	}

	/**
	 * The index file sits directly in the files directory, named by URLUtil.guessFileName from the
	 * server's index URL, with "index.json" used when that name is empty. For example, a files
	 * directory "/f" and a guessed name "idx.json" give "/f/idx.json".
	 */
	public static String getIndexPath(Context context, ContentVendor.ServerDispatcher server) {
		String indexPath = "";
		if (null == server) {
			LogUtils.e(TAG, "Get index path fail cause by server is null.");
		} else {
			String jsonFileName = URLUtil.guessFileName(server.getIndexUrl(),
					null, null);
			if (TextUtils.isEmpty(jsonFileName)) {
				LogUtils.w(TAG, "Get index json file name fail.");
				jsonFileName = "index.json";
			}
			indexPath = new StringBuilder().append(getFilePath(context))
					.append("/").append(jsonFileName).toString();
		}
		return indexPath;
	}

	public static String getIndexFolder(Context context) {
		return getFilePath(context);
	}

	/**
	 * Returns the text after the last "/". A string with no slash comes back whole. Because
	 * String.split drops trailing empty parts, "a/b/" yields "b".
	 */
	public static String getFileNameFromPath(String url) {
		String fileName = "";
		if (TextUtils.isEmpty(url))
			return fileName;
		String[] urlPaths = url.split("\\/");
		fileName = urlPaths[urlPaths.length - 1];
		return fileName;
	}

	/**
	 * Only the last dot-separated part is checked, and the check is case-sensitive: "news.en.json"
	 * matches but "news.JSON" does not. A name with no dot is its own last part, so a file named
	 * just "json" also matches.
	 */
	public static boolean isJSONFile(File file) {
		boolean isJSON = false;
		if (file.isDirectory())
			return isJSON;
		String[] names = file.getName().split("\\.");
		if (names.length > 0) {
			String extension = names[names.length - 1];
			if (extension.equals("json"))
				isJSON = true;
		}
		return isJSON;
	}

	/**
	 * Needs at least two parts, with "default" second to last and "json" last. "home.default.json"
	 * matches, and so does "default.json", whose parts are ["default", "json"].
	 */
	public static boolean isDefaultJSONFile(File file) {
		boolean isDefaultJSON = false;
		if (file.isDirectory())
			return isDefaultJSON;
		String[] names = file.getName().split("\\.");
		if (names.length > 1) {
			String extension = names[names.length - 1];
			String locale = names[names.length - 2];
			if (extension.equals("json")
					&& locale.equals("default"))
				isDefaultJSON = true;
		}
		return isDefaultJSON;
	}

	/**
	 * Uses the same rule with the caller's locale code in place of "default": "home.en.json"
	 * matches "en". The comparison is exact, so "en_US" does not match "en".
	 */
	public static boolean isLocaleJSONFile(File file, String locale) {
		boolean isLocaleJSON = false;
		if (file.isDirectory())
			return isLocaleJSON;
		String[] names = file.getName().split("\\.");
		if (names.length > 1) {
			String extension = names[names.length - 1];
			String localeCode = names[names.length - 2];
			if (extension.equals("json")
					&& localeCode.equals(locale))
				isLocaleJSON = true;
		}
		return isLocaleJSON;
	}

	/**
	 * Lists only regular files directly inside the folder, without recursion. A missing folder or
	 * a non-directory gives an empty list.
	 */
	public static ArrayList<File> getJSONFiles(File folder) {
		ArrayList<File> jsons = new ArrayList<File>();
		if (!folder.exists() || !folder.isDirectory())
			return jsons;
		for (File file : folder.listFiles()) {
			if (!file.isFile())
				continue;
			if (isJSONFile(file))
				jsons.add(file);
		}
		return jsons;
	}

	/**
	 * Reads no response body. Redirects are turned off so that the Location header of the redirect
	 * reply stays readable. A missing header, a path with fewer than two segments, or any error
	 * leaves the result "".
	 */
	public static String getIpGeoLocation() {
		URL url;
		String countryCode = "";
		try {
			url = new URL("http://geo.example/cy/Rel/Recommendation/cc");
			HttpURLConnection conn = null;
			try {
				conn = (HttpURLConnection) url.openConnection();
				conn.setConnectTimeout(Constants.SERVER.CONNECT_TIMEOUT);
				conn.setReadTimeout(Constants.SERVER.SOCKET_TIMEOUT);
				conn.setInstanceFollowRedirects(false);
				// getHeaderField opens the connection implicitly. A reply without a Location
				// header, for example one that is not a redirect, returns "".
				String geoUrlString = conn.getHeaderField("Location");
				if (TextUtils.isEmpty(geoUrlString))
					return countryCode;
				Uri geoUri = Uri.parse(geoUrlString);
				// The country code is the second path segment of the redirect target
				List<String> geoPaths = geoUri.getPathSegments();
				if (geoPaths.size() >= 2)
					countryCode = geoPaths.get(1);
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (null != conn)
					conn.disconnect();
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		return countryCode;
	}

	/**
	 * Without an append flag, openFileOutput truncates the file, so each save replaces the
	 * previous code. The writer is closed inside the try so the text is flushed before result
	 * becomes true. The second close in finally then has no effect.
	 */
	public static boolean saveCountryCode(String countryCode,Context context) {
		LogUtils.d(TAG, "Save country code:" + countryCode);
		boolean result = false;

		OutputStreamWriter outputStreamWriter = null;
		try {
			outputStreamWriter = new OutputStreamWriter(
					context.openFileOutput("country", Context.MODE_PRIVATE));
			outputStreamWriter.write(countryCode);
			outputStreamWriter.close();
			result = true;
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (null != outputStreamWriter) {
				try {
					outputStreamWriter.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return result;
	}
	
	public static String readCountryCode(Context context) {
		LogUtils.d(TAG, "Read country code");
		String countryCode = readFile(context, "country");
		if (TextUtils.isEmpty(countryCode)) {
			LogUtils.e(
					TAG,
					"The country code get fail, it is instead of locale....");
			// The fallback takes the last underscore-separated part of the default locale,
			// lower-cased: "en_US" gives "us", and a language-only locale "en" gives "en".
			String[] localeArray = Locale.getDefault().toString()
					.split("_");
			countryCode = localeArray[localeArray.length - 1]
					.toLowerCase();
		}	
		return countryCode;
	}
	
	/**
	 * Joins the lines with no separator, so a file holding "a" and "b" on two lines returns "ab".
	 * A missing file or any read error returns "", which readCountryCode treats as "nothing
	 * saved".
	 */
	public static String readFile(Context context, String fileName) {
		 String ret = "";
		 InputStream inputStream = null;
	        try {
	            inputStream = context.openFileInput(fileName);
	            if ( inputStream != null ) {
	                InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
	                BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
	                String receiveString = "";
	                StringBuilder stringBuilder = new StringBuilder();	 
	                while ( (receiveString = bufferedReader.readLine()) != null ) {
	                    stringBuilder.append(receiveString);
	                }	 
	                inputStream.close();
	                ret = stringBuilder.toString();
	            }
	        }
	        catch (FileNotFoundException e) {
	            e.printStackTrace();
	        } catch (IOException e) {
	            e.printStackTrace();
	        } finally {
	            if (null != inputStream) {
	                try {
	                    inputStream.close();
	                } catch (IOException e) {
	                    e.printStackTrace();
	                }
	            }
	        }
	 
	        return ret;
	}
	
	/**
	 * Returns the response body with its line breaks removed. An empty url, or any IOException,
	 * returns "". For error statuses, HttpURLConnection.getInputStream throws, so those also give
	 * "". No timeouts are set here, unlike in getIpGeoLocation.
	 */
	public static String sendHttpGet(String url) {
		String result = "";
		if(TextUtils.isEmpty(url))
			return result;
		URL obj;
		HttpURLConnection con = null;
	
	    try {
	      obj = new URL(url);
	      con = (HttpURLConnection) obj.openConnection();
	      // optional default is GET
	      con.setRequestMethod("GET");
	   
	      BufferedReader in = new BufferedReader(
	              new InputStreamReader(con.getInputStream()));
	      String inputLine;
	      StringBuffer response = new StringBuffer();
	 
	      while ((inputLine = in.readLine()) != null) {
	              response.append(inputLine);
	      }
	      in.close();
	      
	      result = response.toString();
	      
	    } catch (IOException e) {
	      e.printStackTrace();
	    } finally {
	    	if(null != con)
	    		con.disconnect();
	    }
	    return result;
	}
	
	public static String getVendorFeedback(ContentDataItem contentDataItem) {
		String vendorFeedbackApi = contentDataItem.getVendorFeedback();
		return vendorFeedbackApi;
	}
	
	/**
	 * Returns the first "com.google" account in the order AccountManager lists them, or null when
	 * there is none.
	 */
	public static Account getFirstGoogleAccount(Context context) {
        AccountManager manager = AccountManager.get(context);
        Account[] accounts = manager.getAccountsByType("com.google");
        if (null != accounts && accounts.length > 0)
            return accounts[0];
        return null;
    }
	
	public static String getFirstGoogleAccountEmail(Context context) {
        Account account = getFirstGoogleAccount(context);
        if (null != account)
            return account.name;
        return null;
    }
	
	/**
	 * The SHA-1 digest is 20 bytes, so the result is 40 upper-case hex characters. If the digest
	 * cannot be created, "" is returned.
	 */
	public static String encryptToSHA1(byte[] keyByte){
	    MessageDigest sha;
	    try {
	        sha = MessageDigest.getInstance("SHA-1");
	        sha.update(keyByte);
	    } catch (Exception e) {
	        e.printStackTrace();
	        return "";
	    }
	    return byte2hex(sha.digest());
	}
	
	/**
	 * Each byte is masked with 0xFF so negative values become 0..255 before formatting, and
	 * single-digit results get a leading "0". For example, byte -1 gives "ff" and then "FF", and
	 * byte 10 gives "a", then "0a", then "0A".
	 */
	private static String byte2hex(byte[] b) {
	      String hs = "";
	      String stmp = "";
	      for (int n = 0; n < b.length; n++) {
	           stmp = (Integer.toHexString(b[n] & 0XFF));
	           if (stmp.length() == 1) {
	               hs = hs + "0" + stmp;
	           } else {
	               hs = hs + stmp;
	           }
	      }
	      return hs.toUpperCase();
	}
	
	/**
	 * A null or empty Build.MANUFACTURER falls back to the system property. The result is
	 * upper-cased, and null only when both sources yield null. getDeviceBrand follows the same
	 * pattern.
	 */
	public static String getDeviceManufacturer() {
		String device_manufacturer = Build.MANUFACTURER;
        if (device_manufacturer == null ||
            ( device_manufacturer != null && device_manufacturer.length() == 0 ) )
        	device_manufacturer = getPropertyByRef("ro.product.manufacturer");
        return device_manufacturer != null ? device_manufacturer.toUpperCase() : null;
	}
	
	public static String getDeviceBrand() {
		String device_brand = Build.BRAND;
        if (device_brand == null ||
            ( device_brand != null && device_brand.length() == 0 ) )
        	device_brand = getPropertyByRef("ro.product.brand");
        return device_brand != null ? device_brand.toUpperCase() : null;
	}
	
	/**
	 * Calls the static android.os.SystemProperties.get(String) through reflection. Any reflection
	 * failure prints the stack trace and returns null.
	 */
	public static String getPropertyByRef(String s) {
        String retval = null;
        try {
            Class<?> systemProperties = Class.forName("android.os.SystemProperties");
            if (systemProperties != null) {
                Method get = systemProperties.getMethod("get", String.class);
                if (get != null) {
                    retval = (String) get.invoke(null, new String(s));
                }
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        return retval;
    }
	
	/**
	 * Walks cache/folder/<group>/<item>/ and deletes the first regular file named "preview" in
	 * each item folder; the break ends that item's scan. Plain files at the group and item levels
	 * are ignored.
	 */
	public static void deletePreview(Context context, String folder) {
		if(null == context)
			return;
		File targetFolder = new File(new StringBuilder().append(
				getCachePath(context)).append("/").append(folder)
				.toString());
		if (null == targetFolder || !targetFolder.exists()) {
			LogUtils.w(TAG,
					"Find cache with type is fail cause by folder is null, incorrect or not exist.");
			return;
		}
		for (File file_folder : targetFolder.listFiles()) {
			if (!file_folder.isDirectory())
				continue;
			for (File content_folder : file_folder.listFiles()) {
				if (!content_folder.isDirectory())
					continue;
				for (File file : content_folder.listFiles()) {
					if (!file.isFile() || !file.getName().equals("preview"))
						continue;
					file.delete();
					break;
				}
			}
		}
	}

	/**
	 * Uses the same walk as deletePreview but only for item folders named ID. It returns at the
	 * first such folder in any group, even when that folder has no preview, so a same-named folder
	 * in a later group is left untouched.
	 */
	public static void deletePreviewByID(Context context, String folder, String ID) {
		if(null == context)
			return;
		File targetFolder = new File(new StringBuilder().append(
				getCachePath(context)).append("/").append(folder)
				.toString());
		if (null == targetFolder || !targetFolder.exists()) {
			LogUtils.w(TAG,
					"Find cache with type is fail cause by folder is null, incorrect or not exist.");
			return;
		}
		for (File file_folder : targetFolder.listFiles()) {
			if (!file_folder.isDirectory())
				continue;
			for (File content_folder : file_folder.listFiles()) {
				if (!content_folder.isDirectory() || !content_folder.getName().equals(ID))
					continue;
				for (File file : content_folder.listFiles()) {
					if (!file.isFile() || !file.getName().equals(("preview")))
						continue;
					file.delete();
					break;
				}
				return;
			}
		}
	}
	
	/**
	 * Opens the file read-write and takes an exclusive channel lock before deleting. Mode "rw"
	 * creates the file if it does not exist. The lock is released and the channel closed in
	 * finally, even if locking or deleting fails.
	 */
	private void deleteFile(File file) {
		RandomAccessFile raf = null;
		FileLock fl = null;

		try {
			raf = new RandomAccessFile(file, "rw");
			fl = raf.getChannel().lock();
			file.delete();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (fl != null && fl.isValid())
					fl.release();
				if (raf != null && raf.getChannel().isOpen())
					raf.getChannel().close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Returns every directory exactly two levels below files/type, that is,
	 * files/type/<group>/<item>. Group folders themselves and plain files are not included. A null
	 * context or a missing type folder gives an empty list.
	 */
	public static ArrayList<File> getItemFolderByType(Context context, String type) {
		ArrayList<File> folders = new ArrayList<File>();
		if(null == context)
			return folders;
		File localFolder = new File(new StringBuilder().append(
				getFilePath(context)).append("/").append(type)
				.toString());
		if (null == localFolder || !localFolder.exists()) {
			LogUtils.w(TAG,
					"Find item folder with type is fail cause by folder is null, incorrect or not exist.");
			return folders;
		}
		for (File file_folder : localFolder.listFiles()) {
			if (!file_folder.isDirectory())
				continue;
			for (File content_folder : file_folder.listFiles()) {
				if (!content_folder.isDirectory())
					continue;
				folders.add(content_folder);
			}
		}
		return folders;
	}
	
	
}
