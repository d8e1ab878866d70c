/*
 * Turns arrays of theme packs into the flat grid list shown for the user's own themes. Each
 * readable pack becomes a ThemePackInfo with a name, thumbnail, screen-support flags and, when
 * sorting by time, an install time. The packs are then split into an outdated section and an
 * up-to-date section, each headed by a title item. A pack is outdated when a published entry in
 * the network ThemeList has a higher version code. The download variants then prepend a
 * "downloading" section and drop the matching older entries, while isThemePackUpdated runs the
 * same version check against the local ThemeDatabase.
 */
package com.teltario.themeapp;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.text.TextUtils;

import com.teltario.themeapp.contentprovider.ThemeDatabase;
import com.teltario.themeapp.downloader.ThemeList;
import com.teltario.themeapp.downloader.ThemeNetData;
import com.teltario.themeapp.util.ThemePackUtils;
import com.teltario.themeapp.util.ThemeUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

public class GridViewListSorter {

    private static final String TAG = GridViewListSorter.class.getSimpleName();

    /**
     * Single shared instance; the Application from the first getInstance call is kept, and later
     * arguments are ignored.
     */
    private static GridViewListSorter mGridViewListSorter;
    /**
     * Flags for convertToMyThemeGridItemInfoList; time sorting also records each pack's install
     * time.
     */
    private static final int SORTING_BY_NAME = 0x1;
    private static final int SORTING_BY_TIME = 0x2;
    /**
     * Only the sign of this weight matters to the comparators: it puts the default theme package
     * ahead of any other pack.
     */
    private static final int DEFAULT_THEME_WEIGHT = 200;
    private Application mApplication;

    public static final GridViewListSorter getInstance(Application application) {
        if (mGridViewListSorter == null) {
            mGridViewListSorter = new GridViewListSorter(application);
        }

        return mGridViewListSorter;
    }

    private GridViewListSorter(Application context) {
        mApplication = context;
    }

    /**
     * The first numOfThemePackApk entries of themePackList are treated as installed APKs and the
     * rest as stored pack files.
     */
    public ArrayList<MyThemeGridItem> getMyThemeListByPackName(ThemePack[] themePackList, int numOfThemePackApk) {

        return convertToMyThemeGridItemInfoList(themePackList, numOfThemePackApk, SORTING_BY_NAME);
    }


    public ArrayList<MyThemeGridItem> getMyThemeListByInstalledTime(ThemePack[] themePackList, int numOfThemePackApk) {
        return convertToMyThemeGridItemInfoList(themePackList, numOfThemePackApk, SORTING_BY_TIME);
    }

    /**
     * Mutates and returns the given list, which is expected to hold titles and items in the shape
     * built by convertToMyThemeGridItemInfoList.
     */
    public ArrayList<MyThemeGridItem> updateMyThemeListWithDownload(ArrayList<MyThemeGridItem> gridItemInfoList, ArrayList<ThemePackInfo> downloadList) {

        return addDownloadThemeGridItemInfoIntoList(gridItemInfoList, downloadList);
    }

    /**
     * Always sorts by install time before the downloading section is added.
     */
    public ArrayList<MyThemeGridItem> getMyThemeListWithDownload(ThemePack[] themePackList, ArrayList<ThemePackInfo> downloadList, int numOfThemePackApk) {
        ArrayList<MyThemeGridItem> gridItemInfoList =
                convertToMyThemeGridItemInfoList(themePackList, numOfThemePackApk, SORTING_BY_TIME);

        return addDownloadThemeGridItemInfoIntoList(gridItemInfoList, downloadList);
    }

    /**
     * Checks whether the installed theme pack is not older than the published version in the DB.
     */
    public boolean isThemePackUpdated(String packageName, int themePackContentType) {
        // Starts true, so an unknown content type, a missing package or a missing DB row counts as
        // up to date.
        boolean isUpdated = true;
        PackageInfo packInfo = null;
        switch (themePackContentType) {
            // Content type 0 is an installed package looked up by name; 1 is a pack file on
            // storage, parsed from the path ThemeStorageManager gives.
            case 0:
                try {
                    packInfo = mApplication.getPackageManager().getPackageInfo(packageName, 0);
                } catch (PackageManager.NameNotFoundException e) {
                }
                break;
            case 1:
                try {
                    packInfo = mApplication.getPackageManager().getPackageArchiveInfo(ThemeStorageManager.getThemePackPath(packageName), 0);
                } catch (RuntimeException e) {
                }
                break;
            default:
                break;
        }

        if (null != packInfo) {
            isUpdated = true;
            ThemeDatabase db = new ThemeDatabase(mApplication.getApplicationContext());
            // Only the first row for the package is read, and an unpublished row leaves the result
            // true.
            Cursor cursor = db.queryTheme(packageName);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    int isPublish = ThemeDatabase.getIntFromCursor(cursor, "isPublished");
                    if (isPublish > 0) {
                        int versionCode = ThemeDatabase.getIntFromCursor(cursor, "version_code");
                        // Example: DB version 5 with installed version 4 gives false; equal
                        // versions give true.
                        isUpdated = versionCode <= packInfo.versionCode;
                    }
                }
                // Runs for every non-null cursor, including an empty one.
                cursor.close();
            }
        }

        return isUpdated;
    }


    /**
     * Example: the list [Update, X, UpToDate, A, Y] with downloads [A] becomes [Downloading, A',
     * Update, X, UpToDate, A, Y] after the inserts. The backward sweep then removes the older A
     * and keeps both titles, because each is still followed by an item.
     */
    private ArrayList<MyThemeGridItem> addDownloadThemeGridItemInfoIntoList(ArrayList<MyThemeGridItem> gridItemInfoList, ArrayList<ThemePackInfo> downloadList) {
        if (downloadList != null && downloadList.size() > 0) {
            HashSet<String> downloadingSet = new HashSet<String>();
            for (int i = 0; i < downloadList.size(); i++) {
                ThemePackInfo themePackInfo = downloadList.get(i);
                MyThemeGridItem themeItem = new MyThemeGridItem(null, themePackInfo);
                // Inserting at index i keeps the downloads in their given order, right after the
                // title that is added below.
                gridItemInfoList.add(i, themeItem);
                downloadingSet.add(themePackInfo.getPackageName());
            }
            String downloadingTitleStr = mApplication.getResources().getString(R.string.asus_theme_chooser_my_theme_downloading);
            MyThemeGridItem downloadingTitle = new MyThemeGridItem(downloadingTitleStr, null);
            gridItemInfoList.add(0, downloadingTitle);

            // Index of the first entry that was in the list before the inserts, so the sweep never
            // touches the downloading section.
            int originalHead = downloadList.size() + 1;
            // Walks backward so an item is removed before the title above it checks what follows
            // it; this lets a section emptied by the removals lose its title.
            for (int i = gridItemInfoList.size() - 1; i >= originalHead; i--) {
                MyThemeGridItem gridItemInfo = gridItemInfoList.get(i);
                if (gridItemInfo.isTitle()) {
                    MyThemeGridItem next = i + 1 < gridItemInfoList.size() ? gridItemInfoList.get(i + 1) : null;
                    // A title at the end of the list, or directly before another title, heads no
                    // items and is dropped.
                    if (next == null || next.isTitle()) {
                        gridItemInfoList.remove(i);
                    }
                } else {
                    String packageName = gridItemInfo.getThemePackInfo().getPackageName();
                    if (downloadingSet.contains(packageName)) {
                        gridItemInfoList.remove(i);
                        // Removing the name from the set means only one existing entry per
                        // downloaded package is dropped: the one nearest the end.
                        downloadingSet.remove(packageName);
                    }

                }
            }
        }
        return gridItemInfoList;
    }

    /**
     * Packs whose PackageInfo can't be read are left out entirely. Example: for three readable
     * packs where only P1 has a newer published version, the result is [Update, P1, UpToDate, P2,
     * P3]. With none outdated it is [UpToDate, P1, P2, P3], with no update title.
     */
    private ArrayList<MyThemeGridItem> convertToMyThemeGridItemInfoList(ThemePack[] themePackList, int numOfThemePackApk, int flag) {

        PackageManager pm = mApplication.getPackageManager();
        // Network theme data; when it is null, isThemeUpdated treats every pack as up to date.
        ThemeList themeList = ThemeListManager.getInstance().getThemeList();
        int deviceScreenSize = ThemeUtils.getDeviceScreenSize(mApplication);

        List<ThemePackInfo> updateToDateList = new ArrayList<ThemePackInfo>();
        List<ThemePackInfo> updateList = new ArrayList<ThemePackInfo>();
        ArrayList<MyThemeGridItem> returnList = new ArrayList<MyThemeGridItem>();

        int packCount = themePackList.length;
        for (int i = 0; i < packCount; i++) {
            ThemePack themePackTemp = themePackList[i];
            ThemePackInfo themePackInfoTemp = new ThemePackInfo(themePackTemp.getPkgName());

            // Installed APKs prefer their app_name string resource and fall back to the
            // description name; stored pack files always use the description name.
            if (i < numOfThemePackApk) {
                String name = ThemePackUtils.getStringResource(mApplication, themePackTemp.getPkgName(), "app_name");
                if (TextUtils.isEmpty(name)) {
                    name = themePackTemp.getDescription().getName();
                }
                themePackInfoTemp.setName(name);
                themePackInfoTemp.setContentType(0);
            } else {
                themePackInfoTemp.setName(themePackTemp.getDescription().getName());
                themePackInfoTemp.setContentType(1);
            }

            String[] previews = ThemePackUtils.getPreviews(mApplication, themePackTemp.getPkgName(), themePackInfoTemp.getContentType());

            // The first preview becomes the grid thumbnail, and an empty string marks a pack with
            // no usable preview.
            if (previews != null && previews.length > 0 && !TextUtils.isEmpty(previews[0])) {
                themePackInfoTemp.setThumbnailPath(previews[0]);
            } else {
                themePackInfoTemp.setThumbnailPath("");
            }

            PackageInfo pkgInfo = null;
            try {
                // Same index split as for the name: an installed-package lookup, or parsing the
                // stored pack file.
                if (i < numOfThemePackApk) {
                    pkgInfo = pm.getPackageInfo(themePackTemp.getPkgName(), 0);
                } else {
                    pkgInfo = pm.getPackageArchiveInfo(ThemeStorageManager.getThemePackPath(themePackTemp.getPkgName()), 0);
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            // A null PackageInfo drops this pack from both sections.
            if (pkgInfo != null) {
                boolean isUpdated = true;
                int supportScreens = 0;

                if (null != pkgInfo) {
                    isUpdated = isThemeUpdated(themeList, themePackTemp.getPkgName(), pkgInfo.versionCode);
                    if (pkgInfo.applicationInfo != null) {
                        // small, normal, large and xlarge screen support flags
                        supportScreens = pkgInfo.applicationInfo.flags & 0x80e00;
                    }
                }
                themePackInfoTemp.setSupportScreens(supportScreens);

                if (isUpdated) {
                    updateToDateList.add(themePackInfoTemp);
                } else {
                    updateList.add(themePackInfoTemp);
                }

                // Install time is only needed for time sorting; name sorting leaves it unset.
                if (flag == SORTING_BY_TIME) {
                    long installed = 0;
                    switch (themePackInfoTemp.getContentType()) {
                        // Stored pack files use the file's last-modified time, and installed APKs
                        // use the package's last update time.
                        case 1:

                            ThemeStorageManager tsm = ThemeStorageManager.getInstance(mApplication);
                            installed = tsm.getThemePackLastModified(pkgInfo.packageName);
                            break;
                        case 0:
                            if (pkgInfo != null) {
                                installed = pkgInfo.lastUpdateTime;
                            } else {
                                installed = 0;
                            }
                            break;
                    }
                    themePackInfoTemp.setInstalledTime(installed);
                }
            }
        }

        // Screen filtering runs before sorting, so only packs the device screen supports reach the
        // output.
        updateList = ThemeUtils.filterUnsupportedScreens(deviceScreenSize, updateList);
        updateToDateList = ThemeUtils.filterUnsupportedScreens(deviceScreenSize, updateToDateList);


        Comparator<ThemePackInfo> comparator;
        if (flag == SORTING_BY_TIME) {
            comparator = new GridItemTimeComparator();
        } else {
            comparator = new GridItemNameComparator();
        }
        Collections.sort(updateList, comparator);
        Collections.sort(updateToDateList, comparator);

        int position = 0;
        if (updateList.size() > 0) {
            Iterator<ThemePackInfo> updateListIter = updateList.iterator();

            returnList.add(position, new MyThemeGridItem(mApplication.getResources()
                    .getString(R.string.asus_theme_chooser_update), null));
            position++;
            while (updateListIter.hasNext()) {
                ThemePackInfo valueTemp = updateListIter.next();
                returnList.add(position, new MyThemeGridItem(null, valueTemp));
                position++;
            }
        }
        Iterator<ThemePackInfo> updateToDateListIter = updateToDateList.iterator();
        // The up-to-date title is added even when its section is empty, so the returned list
        // always has at least one entry.
        returnList.add(position, new MyThemeGridItem(mApplication.getResources()
                .getString(R.string.asus_theme_chooser_my_theme_up_to_date), null));
        position++;
        while (updateToDateListIter.hasNext()) {
            ThemePackInfo valueTemp = updateToDateListIter.next();
            returnList.add(position, new MyThemeGridItem(null, valueTemp));
            position++;
        }
        return returnList;
    }


    /**
     * Returns false only when the network list has a published entry for the package with a higher
     * version code; a missing list, a missing entry or an unpublished entry all give true.
     */
    private boolean isThemeUpdated(ThemeList themeList, String packName,
                                   int packInfoVersionCode) {
        ThemeNetData netData = null;
        boolean isUpdated = true;
        if (themeList != null) {
            netData = themeList.getDataByPackageName(packName);
        }

        boolean isPublish = false;
        if (netData != null) {
            isPublish = netData.isPublished();
        }

        if (isPublish && netData != null) {
            isUpdated = netData.getVersionCode() <= packInfoVersionCode;
        }

        return isUpdated;
    }

    /**
     * Puts the default theme first, then newer install times before older ones.
     */
    private class GridItemTimeComparator implements Comparator<ThemePackInfo> {
        @Override
        public int compare(ThemePackInfo lhs, ThemePackInfo rhs) {
            long lhsInstallTime = lhs.getInstalledTime();
            long rhsInstallTime = rhs.getInstalledTime();

            int result = 0;
            if (TextUtils.equals(lhs.getPackageName(), "com.teltario.res.defaulttheme")) {
                result = -DEFAULT_THEME_WEIGHT;
            } else if (TextUtils.equals(rhs.getPackageName(), "com.teltario.res.defaulttheme")) {
                result = DEFAULT_THEME_WEIGHT;
            } else {
                // newest first
                result = Long.compare(rhsInstallTime, lhsInstallTime);
            }
            // For two other packs, install times 100 (lhs) and 200 (rhs) give a positive result,
            // so rhs, the newer one, sorts first.
            return result;
        }
    }


    /**
     * Orders by package name rather than by the display name set with setName. The default theme
     * comes first, then empty or null names, then the rest by case-insensitive comparison.
     */
    private class GridItemNameComparator implements Comparator<ThemePackInfo> {
        @Override
        public int compare(ThemePackInfo lhs, ThemePackInfo rhs) {
            int result = 0;
            String lhsPkgName = lhs.getPackageName();
            String rhsPkgName = rhs.getPackageName();

            if (TextUtils.equals(lhsPkgName, "com.teltario.res.defaulttheme")) {
                result = -DEFAULT_THEME_WEIGHT;
            } else if (TextUtils.equals(rhsPkgName, "com.teltario.res.defaulttheme")) {
                result = DEFAULT_THEME_WEIGHT;
            } else if (TextUtils.isEmpty(lhsPkgName)) {
                // An empty lhs sorts before any non-empty rhs.
                result = TextUtils.isEmpty(rhsPkgName) ? 0 : -1;
            } else if (TextUtils.isEmpty(rhsPkgName)) {
                result = TextUtils.isEmpty(lhsPkgName) ? 0 : 1;
            } else {
                // Example: "com.b.Theme" against "com.A.theme" compares 'b' with 'a' and gives a
                // positive result, so "com.A.theme" sorts first.
                result = lhsPkgName.compareToIgnoreCase(rhsPkgName);
            }

            return result;
        }
    }
}
