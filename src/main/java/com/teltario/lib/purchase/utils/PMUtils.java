/*
 * Static helpers for the purchase library. They find the first Google account on the device, build
 * paths under the app's private files directory in a pm subfolder, cache the APK and SDK version
 * names and check connectivity. They also convert a SKU list to and from a {"skus":[...]} JSON
 * object and intersect or merge SKU lists. getCacheFile and rmCacheFile both name the cache file
 * after the part of the first Google account's name before the @, so they depend on the same
 * account lookup. Version names are cached in static fields shared by all callers.
 */
package com.teltario.lib.purchase.utils;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PMUtils {
	static final String TAG = "PMUtils";

    /**
     * Name of a string resource looked up in the host app's own package at run time.
     */
    private static final String KEY_SDK_VERSION = "purchase_manager_version";
    /**
     * Empty means not yet resolved. A lookup that fails leaves it empty, so the next call tries
     * again.
     */
    private static String sAPKVersion = "";
    private static String sSDKVersion = "";

    private static void checkDir(final String dirPath){
        if (!TextUtils.isEmpty(dirPath)) {
            final File dir = new File(dirPath);
            if (!dir.exists()) {
                dir.mkdirs();
            }
        }
    }
    
    /**
     * Returns <files dir>/pm/<local part> for the first Google account; a local part of abc gives
     * <files dir>/pm/abc. It creates the pm folder as a side effect. Returns null with no context,
     * no Google account or an empty local part.
     */
    public static String getCacheFile(final Context context){
        String mail = null;
        if (context != null) {
            String email = PMUtils.getFirstGoogleAccountEmail(context);
            if (email != null) {
                email = email.substring(0, email.indexOf("@"));
                if (!TextUtils.isEmpty(email)) {
                    mail = getStoragePath(context, email);
                }
            }
        }
        return mail;
	}
    
    /**
     * Takes the first of the com.google accounts AccountManager returns. Returns null when there
     * is none or the context is null.
     */
    public static Account getFirstGoogleAccount(final Context context){
        if (context == null) {
            return null;
        }
        final AccountManager aManager = AccountManager.get(context);
        final String google = "com.google";
        final Account[] aGoogle = aManager.getAccountsByType(google);

        Account account = null;
        if (aGoogle != null && aGoogle.length > 0) {
            account = aGoogle[0];
        }
        return account;
    }
    
    public static String getFirstGoogleAccountEmail(final Context context){
        final Account a = getFirstGoogleAccount(context);
        if (a != null) {
            return a.name;
        }
        return null;
    }
    
    private static JsonElement getJElement(final JsonObject jObj, final String key){
        JsonElement element = null;
        if (jObj != null && !TextUtils.isEmpty(key)) {
            element = jObj.get(key);
        }
        return element;
    }
    
    /**
     * Resolves the resource id by name at run time, so the resource does not have to be compiled
     * into the library. If it is missing, the lookup throws, the exception is printed and the
     * empty cached value is returned.
     */
    public static String getSDKVersionName(final Context context){
        if (!TextUtils.isEmpty(sSDKVersion)) {
            return sSDKVersion;
        }
        if (context == null){
            return "";
        }
        try{
	        PackageManager pManager = context.getPackageManager();
	        final String packageName = context.getPackageName();
	        Resources res = pManager.getResourcesForApplication(packageName);
	        int resId = res.getIdentifier(KEY_SDK_VERSION, "string", packageName);                    
	        sSDKVersion = res.getString(resId);
        } catch (Exception e) {
        	e.printStackTrace();
        }
        
        return sSDKVersion;
    }
    
    public static File getStorageFile(final Context context, final String filePath){
        if (context != null) {
            String absPath = getStoragePath(context, filePath);
            if (!TextUtils.isEmpty(absPath)) {
                return new File(absPath);
            }
        }
        return null;
    }
    
    /**
     * Builds <files dir>/pm/<filePath> and makes sure the pm directory exists, but does not create
     * the file itself. Returns null when the context, the files dir or filePath is missing or
     * empty.
     */
    public static String getStoragePath(final Context context, final String filePath) {

        String path = null;
        if (context != null) {
            final File cacheFile = context.getFilesDir();
            if (cacheFile != null && !TextUtils.isEmpty(cacheFile.getAbsolutePath()) && !TextUtils.isEmpty(filePath)){
                final String pmDir = cacheFile.getAbsolutePath() + File.separator + Constants.PM_DIR;
                checkDir(pmDir);
                path = pmDir  + File.separator + filePath;
            }
        }
        return path;
    }
    
    /**
     * Reads versionName from the package's own PackageInfo once and caches it.
     */
    public static String getVersionName(final Context context)
    {
        if(!TextUtils.isEmpty(sAPKVersion)){
            return sAPKVersion;
        }
        if(context == null){
            return "";
        }
        final PackageManager manager = context.getPackageManager();
        try {
            final PackageInfo pInfo = manager.getPackageInfo(context.getPackageName(), 0);
            if(pInfo != null){
                sAPKVersion = pInfo.versionName;
            }
        } catch (final PackageManager.NameNotFoundException e) {
        e.printStackTrace();
        }
        return sAPKVersion;
		
    }
    
    /**
     * Keeps list1's order and its duplicates, adding each element of list1 once if list2 contains
     * it at all. For example, [a, b, a] and [a, c] give [a, a]. A null list gives an empty result,
     * not null.
     */
    public static List<String> intersect2Lists(final List<String> list1, final List<String> list2) {
    	List<String> rList = new ArrayList<String>(); 
    	if (list1 == null || list2 == null) {
    		return rList;
    	}
    	for (final String key1 : list1) {
    		for (final String key2 : list2) {
    			if (key1.equals(key2)) {
    				rList.add(key2);
    				break;
    			}
    		}
    	}

        return rList;
    }
    
    /**
     * True only when there is an active network and it reports itself connected.
     */
    public static boolean isNetworkConnected(final Context context){
        if (context != null) {
            final ConnectivityManager cM = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cM != null) {
                final NetworkInfo nI = cM.getActiveNetworkInfo();
                    if (nI != null && nI.isConnected()) {
                        return true;
                    }
                }
        }
        return false;
    }
    
    /**
     * Expects an object with a skus array; {"skus":["a","","b"]} gives [a, b] because empty
     * entries are skipped. Returns null for a null context or json, and an empty list when the
     * skus key is missing.
     */
    public static List<String> json2list(final Context context, final String json) {
    	if (context == null || json == null) {
    		return null;
    	}
    	
    	List<String> list = new ArrayList<String>();
    	final JsonParser jParser = new JsonParser();
    	JsonArray jarray = null;
    	// The list is created before parsing, so on any exception the entries collected so far are
    	// returned. A top-level value that is not an object fails in getAsJsonObject and yields an
    	// empty list.
    	try {
    		final JsonObject jObject = jParser.parse(json).getAsJsonObject();
    		final JsonElement jElement = PMUtils.getJElement(jObject, "skus");
    		if (jElement != null) {
    			jarray = jElement.getAsJsonArray();
    			if (jarray != null) {
    				for (int index = 0; index < jarray.size(); index++) {
    					final JsonElement eSku = jarray.get(index);
    					if (eSku != null) {
	    					final String sku = eSku.getAsString();
	    					if (!TextUtils.isEmpty(sku)) {
	    						list.add(sku);
	    					}
    					}
    				}
    			}
    		}
    	} catch (Exception e) {
    		// Only JSON parse and null pointer failures are logged; other exceptions are dropped
    		// without a message.
    		if (e instanceof JsonParseException) {
    			LogUtils.e(TAG, "Catch JsonParseException in processReturnJson");
    		} else if (e instanceof NullPointerException) {
    			LogUtils.e(TAG, "Catch NullPointerException in processReturnJson");
    		}
    	}
    	

    	return list;
    }

    /**
     * Inverse of json2list: [a, b] becomes {"skus":["a","b"]}. The context is checked for null but
     * otherwise unused.
     */
    public static String list2json (final Context context, final List<String> skuList) {
        if (context == null || skuList == null) {
            return null;
        }

        JsonObject jObj = new JsonObject();

        JsonArray jArray = new JsonArray();

        for (final String sku : skuList) {
            jArray.add(new JsonPrimitive(sku));
        }
        jObj.add("skus", jArray);
        return jObj.toString();
    }
    
    /**
     * True only when the cache file existed and was deleted. Returns false when there is no
     * account or no file.
     */
    public static boolean rmCacheFile(final Context context) {
        boolean rmSuccess = false;
        final String filePath = getCacheFile(context);
        File file = null;
        if (!TextUtils.isEmpty(filePath)){
            file = new File(filePath);
            if (file.exists()) {
                rmSuccess = file.delete();
            }
        }

        return rmSuccess;
    }

    /**
     * If only one list is null, that same list object is returned, not a copy. Otherwise the
     * result is list1 in order followed by list2's elements that are not in list1, so [a, b] and
     * [b, c] give [a, b, c]. Duplicates inside list2 that are absent from list1 stay, so [a] and
     * [c, c] give [a, c, c].
     */
    public static List<String> union2Lists (final List<String> list1, final List<String> list2) {
        if (list1 == null && list2 == null) {
            return null;
        }
        if (list1 == null && list2 != null) {
            return list2;
        }
        if (list1 != null && list2 == null) {
            return list1;
        }
        List<String> uList = new ArrayList<String>(list1);
        List<String> uListExcluded = new ArrayList<String>(list2);
        // Walks the copy of list2 backwards so that removing index i does not shift elements still
        // to be checked.
        for (int i = uListExcluded.size()-1; i >= 0; i--) {
            for (final String skuExc : uList) {
                if (skuExc.equals(uListExcluded.get(i))) {
                    uListExcluded.remove(i);
                    break;
                }
            }
        }
        for (final String skuExc : uListExcluded) {
            uList.add(skuExc);
        }

        return uList;
    }
}
