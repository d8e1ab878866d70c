/*
 * Static helpers shared by the theme store: screen-size matching between device and packs,
 * building catalog lists from downloaded theme data, package queries (installed, system, version,
 * signature), reflective reads of hidden platform members, price matching, and toast and
 * market-link helpers. refreshThemeList ties several together: it filters a ThemeList by list
 * type, publication and installed packs, then drops entries whose screen flags miss the device bit
 * from getDeviceScreenSize. Shared state is the cached toast and the version code stored in
 * SharedPreferences, which isAppVersionChanged rewrites whenever it differs.
 */
package com.teltario.themeapp.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Configuration;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import com.teltario.cta.Utils;
import com.teltario.themeapp.PurchaseManager;
import com.teltario.themeapp.ThemePackInfo;
import com.teltario.themeapp.ThemeStorageManager;
import com.teltario.themeapp.UnifiedThemeManager;
import com.teltario.themeapp.downloader.ThemeList;
import com.teltario.themeapp.downloader.ThemeNetData;

import java.io.Closeable;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;

public class ThemeUtils {
    public static final String STRING_SUPPORTS_SCREENS_SMALL = "smallScreens";
    public static final String STRING_SUPPORTS_SCREENS_NORMAL = "normalScreens";
    public static final String STRING_SUPPORTS_SCREENS_LARGE = "largeScreens";
    public static final String STRING_SUPPORTS_SCREENS_XLARGE = "xlargeScreens";
    /**
     * Union of the four ApplicationInfo screen-support flags; a pack's support value is tested
     * against one of these bits, as returned by getDeviceScreenSize.
     */
    public static final int SUPPORTS_SCREENS_MASK = ApplicationInfo.FLAG_SUPPORTS_SMALL_SCREENS |
            ApplicationInfo.FLAG_SUPPORTS_NORMAL_SCREENS | ApplicationInfo.FLAG_SUPPORTS_LARGE_SCREENS |
            ApplicationInfo.FLAG_SUPPORTS_XLARGE_SCREENS;

    /**
     * Zero shares no bit with any support mask, so on a device of unknown size
     * filterUnsupportedScreens rejects every pack.
     */
    public static final int SUPPORTS_SCREENS_UNKNOWN = 0;
    private static final String VERSION_CODE_PREFERENCES = "versionCodePreferences";
    private static final String VERSION_CODE = "versionCode";
    private static final String SIGNATURE_ALGO = "SHA1";
    /**
     * Expected hex form of the SHA1 digest of a pack's first signing certificate, compared
     * ignoring case in isValidSignature.
     */
    private static final String AMAX_FINGER_PRINT = "6b16979905b73b62dc0aa4c038149cca5a1df0ad";

    /**
     * False for a null activity and for one that is finishing or destroyed, where no dialog may be
     * shown.
     */
    public static boolean isActivityAlive(android.app.Activity activity) {
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }

    /**
     * This version applies a theme in parts (the mixed-theme dialog lists a pack's parts), so
     * mixing is supported.
     */
    public static boolean isMixThemeSupported() {
        return true;
    }

    /**
     * Copies the flags of an installed package into appInfo; false when it is not installed.
     */
    public static boolean loadApplicationInfo(Context context, String packageName, ApplicationInfo appInfo) {
        // Only packageName, flags and sourceDir are copied; the other fields of appInfo keep their
        // values.
        try {
            final ApplicationInfo info = context.getPackageManager().getApplicationInfo(packageName, 0);
            appInfo.packageName = info.packageName;
            appInfo.flags = info.flags;
            appInfo.sourceDir = info.sourceDir;
            return true;
        } catch (PackageManager.NameNotFoundException | RuntimeException e) {
            return false;
        }
    }

    /**
     * A null context counts as phone. Layout sizes up to SCREENLAYOUT_SIZE_NORMAL are phone (this
     * includes SCREENLAYOUT_SIZE_UNDEFINED, which is 0), while large and xlarge are not.
     */
    public static boolean isPhoneMode(Context context) {
        if (context == null) {
            return true;
        }
        int screenSize = context.getResources().getConfiguration().screenLayout &
                Configuration.SCREENLAYOUT_SIZE_MASK;
        if (screenSize <= Configuration.SCREENLAYOUT_SIZE_NORMAL) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Mutates infoList: packs whose support flags share no bit with deviceScreenSize are removed
     * from it and returned in a new list. The caller therefore keeps the supported packs in its
     * own list and gets the rejected ones back. E.g. a pack supporting normal and large screens on
     * an xlarge device has no common bit and moves to the result.
     */
    public static List<ThemePackInfo> filterUnsupportedScreens(int deviceScreenSize,
                                                               List<ThemePackInfo> infoList) {
        List<ThemePackInfo> tempList = null;
        if (infoList == null) {
            tempList = null;
        } else {
            tempList = new ArrayList<>();
            Iterator<ThemePackInfo> iter = infoList.iterator();
            while (iter.hasNext()) {
                ThemePackInfo info = iter.next();
                if ((info.getSupportScreens() & deviceScreenSize) == 0) {
                    iter.remove();
                    tempList.add(info);
                }
            }
        }
        return tempList;
    }

    /**
     * Unlike the list overload, this removes unsupported entries from themeList itself and returns
     * that same list, so the result holds the supported entries; null in gives null out.
     */
    public static ArrayList<ThemeNetData> filterUnsupportedScreens(int deviceScreenSize,
                                                                   ArrayList<ThemeNetData> themeList) {
        ArrayList<ThemeNetData> tempList = null;
        if (themeList == null) {
            tempList = null;
        } else {
            tempList = themeList;
            Iterator<ThemeNetData> iter = tempList.iterator();
            while (iter.hasNext()) {
                ThemeNetData data = iter.next();
                if ((data.getSupportScreens() & deviceScreenSize) == 0) {
                    iter.remove();
                }
            }
        }
        return tempList;
    }

    /**
     * Maps the configuration's layout size to the matching ApplicationInfo support flag so it can
     * be ANDed with a pack's mask. Undefined sizes and a null context give
     * SUPPORTS_SCREENS_UNKNOWN.
     */
    public static int getDeviceScreenSize(Context context) {
        int deviceScreenSize = SUPPORTS_SCREENS_UNKNOWN;
        int screenSize = SUPPORTS_SCREENS_UNKNOWN;
        if (context != null) {
            screenSize = context.getResources().getConfiguration().screenLayout &
                    Configuration.SCREENLAYOUT_SIZE_MASK;
            switch (screenSize) {
                case Configuration.SCREENLAYOUT_SIZE_SMALL:
                    deviceScreenSize = ApplicationInfo.FLAG_SUPPORTS_SMALL_SCREENS;
                    break;
                case Configuration.SCREENLAYOUT_SIZE_NORMAL:
                    deviceScreenSize = ApplicationInfo.FLAG_SUPPORTS_NORMAL_SCREENS;
                    break;
                case Configuration.SCREENLAYOUT_SIZE_LARGE:
                    deviceScreenSize = ApplicationInfo.FLAG_SUPPORTS_LARGE_SCREENS;
                    break;
                case Configuration.SCREENLAYOUT_SIZE_XLARGE:
                    deviceScreenSize = ApplicationInfo.FLAG_SUPPORTS_XLARGE_SCREENS;
                    break;
                default:
                    break;
            }
        }
        return deviceScreenSize;
    }

    /**
     * True when a content server is set for this machine (RemoteThemeData's setting); catalog
     * queries then go to it instead of the fixed host.
     */
    public static boolean isCustomHostEnabled() {
        // Read from the JVM system properties, not the platform properties that getSystemProperty
        // reads.
        String host = System.getProperty(app.product.data.RemoteThemeData.BASE_URL_PROPERTY);
        return host != null && !host.isEmpty();
    }

    /**
     * The store offers wallpapers beside themes on every device, as the current store's tabs do.
     */
    public static boolean isWallpaperStoreEnabled() {
        return true;
    }

    /**
     * True when Utils.isCta() holds, or when the SKU property starts with one of three prefixes.
     * The comparison is in lower case, so upper-case values match too. A missing property (null)
     * gives false.
     */
    public static boolean isChinaSku() {
        if (Utils.isCta()) {
            return true;
        }
        String sku = getSystemProperty("ro.build.asus.sku");
        if (sku != null) {
            sku = sku.toLowerCase(Locale.US);
            if (sku.startsWith("cn") || sku.startsWith("cucc") || sku.startsWith("cmcc")) {
                return true;
            }
        }
        return false;
    }

    private static Class<?> getClassForName(String className) {
        Class<?> klass = null;
        try {
            klass = Class.forName(className);
        } catch (ClassNotFoundException e) {
            // ignored
        }
        return klass;
    }

    /**
     * Calls android.os.SystemProperties.get(String) by reflection and returns null when the class,
     * method or call fails. The method is static, so invoke ignores the class object passed as
     * receiver.
     */
    public static String getSystemProperty(String name) {
        Class<?> klass = getClassForName("android.os.SystemProperties");
        if (klass != null) {
            try {
                Method getMethod = klass.getDeclaredMethod("get", String.class);
                return (String)getMethod.invoke(klass, name);
            } catch (Exception e) { // ignored
            }
        }
        return null;
    }

    public static void closeClosableObject(Closeable object) {
        if (object != null) {
            try {
                object.close();
            } catch (IOException e) { // ignored
            }
        }
    }

    /**
     * Takes the text after the last '/', e.g. "a/b/theme.zip" gives "theme.zip". With no slash,
     * lastIndexOf is -1 and the whole string is returned. A null path throws inside the try, and
     * that or a trailing slash yields "".
     */
    public static String retrieveFileNameFromUrlPath(String urlPath) {
        String tmpFileName = null;
        try {
            tmpFileName = urlPath.subSequence(urlPath.lastIndexOf('/') + 1, urlPath.length())
                    .toString();
        } catch (Exception e) { // ignored
        }
        if (TextUtils.isEmpty(tmpFileName)) {
            tmpFileName = "";
        }
        return tmpFileName;
    }

    /**
     * Checks INSTALL_PACKAGES for this app's own package; a null context gives false.
     */
    public static boolean hasInstallPermission(Context context) {
        boolean hasInstallPermission = false;
        if (context != null) {
            final int returnCode = context.getPackageManager()
                    .checkPermission("android.permission.INSTALL_PACKAGES", context.getPackageName());
            if (returnCode == PackageManager.PERMISSION_GRANTED) {
                hasInstallPermission = true;
            }
        }
        return hasInstallPermission;
    }

    /**
     * Only the FLAG_SYSTEM bit of the installed package counts; an unknown package is reported as
     * not a system app.
     */
    public static boolean isSystemApp(Context context, String packageName) {
        boolean isSystemApp = false;
        try {
            PackageInfo packInfo = context.getPackageManager().getPackageInfo(packageName, 0);
            if ((packInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                isSystemApp = true;
            }
        } catch (PackageManager.NameNotFoundException e) { // ignored
        }
        return isSystemApp;
    }

    /**
     * The result is true exactly when isSystemApp is; appInfo plays no part in it.
     */
    public static boolean isUndeletableThemePack(Context context, String pkgName, ApplicationInfo appInfo) {
        boolean canNotDeleted = false;
        if (isSystemApp(context, pkgName)) {
            canNotDeleted = true;
        }
        return canNotDeleted;
    }

    /**
     * Reads two hidden members of the package's ApplicationInfo by reflection, a flags field and a
     * mask constant, and reports true when they share a bit. Any exception or error, including the
     * members being absent, also yields true. When given, appInfo receives the package's flags.
     */
    private static boolean isProtectedSecApp(PackageManager pm, String packageName, ApplicationInfo appInfo) {
        boolean protectedSecApp = false;
        try {
            PackageInfo pkgInfo = pm.getPackageInfo(packageName, 0);
            Class classApplicationInfo = pkgInfo.applicationInfo.getClass();
            Field fieldFlagsAsus = classApplicationInfo.getDeclaredField("flagsAsus");
            fieldFlagsAsus.setAccessible(true);
            int flagsAsus = (int) fieldFlagsAsus.get(pkgInfo.applicationInfo);
            Field fieldFlagSecPartApp = classApplicationInfo.getDeclaredField("FLAG_SEC_PART_APP");
            fieldFlagSecPartApp.setAccessible(true);
            int flagSecPartApp = (int) fieldFlagSecPartApp.get(pkgInfo.applicationInfo);
            if ((flagsAsus & flagSecPartApp) != 0) {
                protectedSecApp = true;
            }
            if (appInfo != null) {
                appInfo.flags = pkgInfo.applicationInfo.flags;
            }
        } catch (Exception | Error e) {
            protectedSecApp = true;
        }
        return protectedSecApp;
    }

    /**
     * Calls a hidden no-argument PackageManager method by reflection; any failure, including its
     * absence, gives false.
     */
    private static boolean isSupportUninstallablePreloadedApps(PackageManager pm) {
        boolean support = false;
        try {
            Class classPackageManager = pm.getClass();
            Method methodIsSupportUninstallablePreloadedApps = classPackageManager.getDeclaredMethod(
                    "isSupportUninstallablePreloadedApps");
            methodIsSupportUninstallablePreloadedApps.setAccessible(true);
            support = (boolean) methodIsSupportUninstallablePreloadedApps.invoke(pm);
        } catch (Exception | Error e) {
        }
        return support;
    }

    /**
     * One toast is kept and reused, so repeated calls replace its text rather than queueing new
     * toasts. The first non-null context creates it from the application context, and once it
     * exists a null context still shows it.
     */
    private static Toast sToast;
    public static void showToast(Context context, int resId) {
        if (sToast == null && context != null) {
            sToast = Toast.makeText(context.getApplicationContext(),
                    resId, Toast.LENGTH_SHORT);
        }
        if (sToast != null) {
            sToast.setText(resId);
            sToast.show();
        }
    }

    // get themeList of expected list type
    // listType : 1 priced list, 2 featured list sorted by feature, otherwise non-priced list
    public static ThemeList refreshThemeList(Context context, ThemeList themeList,
                                             ThemePackInfo[] themePackInfos, int listType) {
        ThemeList returnThemeList = null;
        if (context == null || themeList == null) {
            return null;
        }
        returnThemeList = new ThemeList(themeList.getLocale(), themeList.getVersion(),
                themeList.getIpLocale());
        ArrayList<ThemeNetData> tempThemeList = new ArrayList<>();
        if (themeList.getData() != null) {
            int count = themeList.getData().size();
            for (int i = 0; i < count; i++) {
                ThemeNetData tempData = (ThemeNetData) themeList.getData().get(i);
                // Featured list: entries with a negative feature value are left out, and priced
                // featured entries appear only when purchases are available.
                if (listType == 2) {
                    if (tempData.getFeature() < 0) {
                        continue;
                    } else if (tempData.getFeature() >= 0 && tempData.isPriced()) {
                        if (!PurchaseManager.isPurchaseAvailable()) {
                            continue;
                        }
                    }
                } else {
                    // isPriced XOR isFreeList is true only when an entry's pricing matches the
                    // list, so listType 1 keeps priced entries and any other non-featured type
                    // keeps free ones. E.g. a free entry with listType 1 gives false ^ false =
                    // false and is skipped.
                    boolean isFreeList = (listType == 1 ?
                            false : true);
                    if (!(tempData.isPriced() ^ isFreeList)) {
                        continue;
                    }
                }
                boolean canAdd = false;
                // Unpublished entries still appear when a pack with the same package name is in
                // themePackInfos.
                if (tempData.isPublished()) {
                    canAdd = true;
                } else {
                    if (themePackInfos != null) {
                        for (ThemePackInfo themePackInfo : themePackInfos) {
                            if (TextUtils.equals(tempData.getPkgName(), themePackInfo.getPackageName())) {
                                canAdd = true;
                            }
                        }
                    }
                }
                if (canAdd) {
                    tempThemeList.add(tempData);
                }
            }
        }
        int deviceScreenSize = ThemeUtils.getDeviceScreenSize(context);
        tempThemeList = ThemeUtils.filterUnsupportedScreens(deviceScreenSize, tempThemeList);
        if (listType == 2) {
            // Featured lists are ordered by descending feature value, e.g. features 3, 10, 0 end
            // up as 10, 3, 0.
            Collections.sort(tempThemeList, new Comparator<ThemeNetData>() {
                @Override
                public int compare(ThemeNetData lhs, ThemeNetData rhs) {
                    return rhs.getFeature() - lhs.getFeature();
                }
            });
        }
        returnThemeList.setData(tempThemeList);
        return returnThemeList;
    }

    public static int getVersionCode(Context context) {
        int versionCode = 0;
        try {
            if (context != null) {
                PackageManager manager = context.getPackageManager();
                if (manager != null) {
                    PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
                    if (info != null) {
                        versionCode = info.versionCode;
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
        }
        return versionCode;
    }

    /**
     * Compares this app's version code with the one stored at the last change and stores the
     * current one when they differ, so only the first call after a version change returns true.
     * The stored default of 0 makes the first run count as changed unless the version code is
     * itself 0.
     */
    public static boolean isAppVersionChanged(Context context) {
        if (context == null) {
            return false;
        }
        boolean hasChange = false;
        SharedPreferences settings = context.getSharedPreferences(VERSION_CODE_PREFERENCES, Context.MODE_PRIVATE);
        int sversionCode = settings.getInt(VERSION_CODE, 0);
        int cversionCode = getVersionCode(context);
        if (cversionCode != sversionCode) {
            hasChange = true;
            settings.edit().putInt(VERSION_CODE, cversionCode).apply();
        }
        return hasChange;
    }
    
    /**
     * Returns the last dot-separated segment, e.g. "a.b.theme" gives "theme". Null, empty or
     * dot-free names come back unchanged.
     */
    public static String getIABSkuFromPkgName(String packageName){
        if(!TextUtils.isEmpty(packageName)){
            String[] packageNameArray = packageName.split("\\.");
            if(packageNameArray.length > 0){
                packageName = packageNameArray[packageNameArray.length - 1];
            }
        }
        return packageName;
    }

    /**
     * Get the original price whose currency symbol matches the current price.
     *
     * @param currentPrice   : current price with currency symbol.
     * @param originalPrices : JSON array of original prices.
     */
    public static String getOriginalPrice(String currentPrice, String originalPrices) {
        String originalPrice = "";
        if (!TextUtils.isEmpty(currentPrice) && !TextUtils.isEmpty(originalPrices)) {
            try {
                JSONArray originalPriceJSON = new JSONArray(originalPrices);
                // The currency part is whatever remains after deleting digits and dots, e.g.
                // "$1.99" gives "$". The first original price with the same remainder is returned,
                // and no match or bad JSON gives "".
                String currentPriceSymbol = currentPrice.replaceAll("[0-9\\.]", "");
                for (int i = 0; i < originalPriceJSON.length(); i++) {
                    String item = originalPriceJSON.getString(i);
                    String temp = item.replaceAll("[0-9\\.]", "");
                    if (temp.equals(currentPriceSymbol)) {
                        originalPrice = originalPriceJSON.getString(i);
                        break;
                    }
                }
            } catch (JSONException e) {
            }
        }
        return originalPrice;
    }

    /**
     * Get current theme pack installed type.
     *
     * @param pkgName : theme pack package name.
     */
    public static int getThemePackContentType(String pkgName) {
        // Type 1 when ThemeStorageManager holds a stored pack of this name, otherwise 0; these are
        // the two content types getPreviews handles.
        return ThemeStorageManager.getInstance(null).getThemePackByName(pkgName) == null
                ? 0
                : 1;
    }

    /**
     * Opens the market details page for the package; if no activity handles it, the exception is
     * only printed.
     */
    public static void requestMarketDownload(Context context, String pkgName) {
        //download
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("market://details?id=" + pkgName));
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Linear search over the packs UnifiedThemeManager reports; null when the name is empty or
     * nothing matches.
     */
    public static ThemePackInfo getInstalledThemePack(String pkgName) {
        ThemePackInfo mThemePackInfo = null;
        if (!TextUtils.isEmpty(pkgName)) {
            UnifiedThemeManager manager = UnifiedThemeManager.getInstance(null);
            ThemePackInfo[] themePackInfos = manager.getAllThemePackInfos();
            for (ThemePackInfo mIt : themePackInfos) {
                if (mIt.getPackageName().equals(pkgName)) {
                    mThemePackInfo = mIt;
                    break;
                }
            }
        }
        return mThemePackInfo;
    }

    /**
     * Hashes the first signing certificate, formats each digest byte as two hex digits, and
     * compares the string with AMAX_FINGER_PRINT.
     */
    public static boolean isValidSignature(PackageInfo packageInfo) {
        try {
            Signature[] sigArray = packageInfo.signatures;
            if (sigArray != null && sigArray[0] != null) {
                byte[] data = sigArray[0].toByteArray();
                byte[] digest = MessageDigest.getInstance(SIGNATURE_ALGO).digest(data);
                int digestLength = digest != null ? digest.length : 0;
                StringBuilder str = new StringBuilder();

                for (int i = 0; i < digestLength; ++i) {
                    // Masking with 255 stops a negative byte from sign-extending, and OR-ing 256
                    // forces three hex digits, so substring(1, 3) keeps a leading zero: byte 0x0a
                    // gives "10a", then "0a".
                    String b = Integer.toHexString(digest[i] & 255 | 256);
                    str.append(b.substring(1, 3));
                }

                String fingerPrint = str.toString();
                if (AMAX_FINGER_PRINT.equalsIgnoreCase(fingerPrint)) {
                    return true;
                }
            }
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return false;
    }

}
