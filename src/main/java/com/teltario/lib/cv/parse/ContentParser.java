package com.teltario.lib.cv.parse;

import android.content.Context;
import android.text.TextUtils;

import com.teltario.lib.cv.ContentVendor.ServerDispatcher;
import com.teltario.lib.cv.crypto.CVCryptoManager;
import com.teltario.lib.cv.parse.model.ContentDataBanner;
import com.teltario.lib.cv.parse.model.ContentDataItem;
import com.teltario.lib.cv.parse.model.ContentDataSet;
import com.teltario.lib.cv.parse.model.ContentSet;
import com.teltario.lib.cv.parse.model.ContentSetIndex;
import com.teltario.lib.cv.parse.model.ContentSetType;
import com.teltario.lib.cv.parse.model.Purchase;
import com.teltario.lib.cv.parse.model.PurchasedList;
import com.teltario.lib.cv.utils.CVUtils;
import com.teltario.lib.cv.utils.LogUtils;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonIOException;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

public class ContentParser {

    private static final String TAG = ContentParser.class.getSimpleName();

    private static volatile ContentParser mContentParser;
    private Context mContext;
    private ServerDispatcher mServer;

    private ContentParser(Context c, ServerDispatcher serverType) {
        mContext = c;
        mServer = serverType;
    }

    /**
     * While an instance exists, later calls return it and ignore their arguments; after releae the
     * next call builds a new one with the new arguments.
     */
    public static synchronized ContentParser get(Context c, ServerDispatcher serverType) {
        if (mContentParser == null) {
            mContentParser = new ContentParser(c, serverType);
        }
        return mContentParser;
    }

    public ContentSetIndex getIndex() {
        return getIndex(CVUtils.getIndexPath(mContext, mServer));
    }

    private ContentSetIndex getIndex(String indexPath) {

        LogUtils.d(TAG, "Parse json index path = " + indexPath);

        // Stays null, and is returned as null, when the file is missing, decryption gives empty
        // text, or the JSON is malformed.
        ContentSetIndex indexList = null;
        boolean parseSuccess = true;

        File index = new File(indexPath);
        if (!index.exists()) {
            LogUtils.w(TAG, "Index json is not exist.");
            parseSuccess = false;
        }

        Gson gson = null;
        if (parseSuccess) {
            gson = new Gson();

            try {
                CVCryptoManager cm = new CVCryptoManager();
                String json = cm.decrypt(mContext, indexPath);
                if (TextUtils.isEmpty(json)) {
                    LogUtils.e(TAG, "#Decrypt index fail..");
                } else {
                    indexList = gson.fromJson(json, ContentSetIndex.class);
                }
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }

        return indexList;
    }

    @Deprecated
    public ContentDataSet getDataSet(String type, String setID, String locale) {
        File set = findSetFileByLocale(type, setID, locale);

        return parseDataSet(set);
    }

    public ContentDataSet getDataSet(String setPath) {
        return parseDataSet(new File(setPath));
    }

    public ContentDataSet getDataSet(File set) {
        return parseDataSet(set);
    }

    public ArrayList<ContentDataSet> getDataSets(String type, String locale) {
        ArrayList<File> sets = null;
        ArrayList<ContentDataSet> dataSets = null;

        // Both branches of findSetFilesByLocale return a list, so the loop below always has
        // something to iterate, even if it is empty.
        sets = findSetFilesByLocale(type, locale);

        dataSets = new ArrayList<ContentDataSet>();
        for (File f : sets) {
            ContentDataSet dataSet = parseDataSet(f);
            // Sets that fail to parse are dropped, so the result can be shorter than the file
            // list.
            if (dataSet != null) {
                dataSets.add(dataSet);
            }
        }

        return dataSets;
    }

    /**
     * Uses only the default JSON files, and parses them without wrapPathAndJSON, so items get no
     * server URL, local paths or raw JSON.
     */
    public ArrayList<ContentDataSet> getDataSetLite(String type) {
        ArrayList<ContentDataSet> dataSets = new ArrayList<ContentDataSet>();

        ArrayList<File> setFiles = findSetFilesByDefault(type);
        for (File f : setFiles) {
            ContentDataSet dataSet = parseDataSetLite(f);
            if (dataSet != null) {
                dataSets.add(dataSet);
            }
        }

        return dataSets;
    }

    /**
     * Takes only files matching the device's default locale; a set folder with no such file adds
     * nothing, as there is no fallback to default.json.
     */
    public ArrayList<ContentDataSet> getDataSetLiteLimitLocale(String type) {
        ArrayList<ContentDataSet> dataSets = new ArrayList<ContentDataSet>();

        ArrayList<File> setFiles = findSetFilesLimitLocale(type);
        for (File f : setFiles) {
            ContentDataSet dataSet = parseDataSetLite(f);
            if (dataSet != null) {
                dataSets.add(dataSet);
            }
        }

        return dataSets;
    }

    @Deprecated
    private File findSetFileByLocale(String type, String setID, String locale) {
        File setIDFolder = new File(CVUtils.getFilePath(mContext) + "/" + type + "/"
                + setID);

        if (setIDFolder != null && setIDFolder.exists() && setIDFolder.isDirectory()) {

            // The first listed file that matches the locale wins; File.listFiles gives no order,
            // so with several matches the choice depends on the file system.
            for (File curJSON : setIDFolder.listFiles()) {
                if (CVUtils.isLocaleJSONFile(curJSON, locale)) {
                    return curJSON;
                }
            }

            // The fallback is returned without an existence check; if default.json is absent,
            // parseDataSet logs it and returns null.
            return new File(CVUtils.getFilePath(mContext) + "/" + type + "/"
                    + setID + "/" + "default.json");
        }

        LogUtils.w(TAG,
                "Find set with setID is fail cause by folder is null or not exist.");
        return null;
    }

    private ArrayList<File> findSetFilesByLocale(String type, String locale) {
        File typeFolder = new File(CVUtils.getFilePath(mContext) + "/" + type);
        LogUtils.d(TAG, "Find out type set with folder:" + typeFolder);
        ArrayList<File> files = null;

        if (typeFolder != null && typeFolder.exists()) {
            files = new ArrayList<File>();

            // Each subdirectory of the type folder is one set; plain files at this level are
            // skipped.
            for (File setIDFolder : typeFolder.listFiles()) {

                if (setIDFolder.isDirectory()) {

                    boolean isLocaleFind = false;

                    for (File curJSON : setIDFolder.listFiles()) {
                        if (CVUtils.isLocaleJSONFile(curJSON, locale)) {
                            LogUtils.d(TAG, "JSON is find by " + locale);
                            files.add(curJSON);
                            isLocaleFind = true;
                            // Only one locale file per set is taken, even if several match.
                            break;
                        }
                    }

                    // Example: with three set folders, one holding a locale match, one only
                    // default.json and one neither, the result has two files and an error is
                    // logged for the third.
                    if (!isLocaleFind) {
                        LogUtils.d(TAG, "JSON is not find by " + locale);
                        File defaultJSON = new File(setIDFolder.getAbsolutePath() + "/"
                                + "default.json");
                        if (defaultJSON.exists()) {
                            files.add(defaultJSON);
                        } else {
                            LogUtils.e(TAG, "Default JSON not found at set:"
                                    + setIDFolder.getName());
                        }
                    }

                }
            }
        } else {
            LogUtils.w(TAG,
                    "Folder is not exist or it's path incorrect.");
            files = new ArrayList<File>();
        }

        return files;
    }

    private ArrayList<File> findSetFilesLimitLocale(String type) {
        File typeFolder = new File(CVUtils.getFilePath(mContext) + "/" + type);
        ArrayList<File> files = null;

        if (typeFolder != null && typeFolder.exists()) {
            files = new ArrayList<File>();

            for (File setIDFolder : typeFolder.listFiles()) {

                if (setIDFolder.isDirectory()) {

                    // Unlike findSetFilesByLocale, every matching file in a set is added, with no
                    // break and no default fallback.
                    for (File curJSON : setIDFolder.listFiles()) {
                        if (CVUtils.isLocaleJSONFile(curJSON, Locale.getDefault().toString())) {
                            files.add(curJSON);
                        }
                    }

                }
            }
        } else {
            LogUtils.w(TAG,
                    "Find set with type is fail cause by folder is null, incorrect or not exist.");
            files = new ArrayList<File>();
        }

        return files;
    }

    private ArrayList<File> findSetFilesByDefault(String type) {
        File typeFolder = new File(CVUtils.getFilePath(mContext) + "/" + type);
        LogUtils.d(TAG, "typeFolder=" + typeFolder);
        ArrayList<File> files = null;

        if (typeFolder != null && typeFolder.exists()) {
            files = new ArrayList<File>();

            for (File setIDFolder : typeFolder.listFiles()) {

                if (setIDFolder.isDirectory()) {
                    for (File curJSON : setIDFolder.listFiles()) {
                        if (CVUtils.isDefaultJSONFile(curJSON)) {
                            files.add(curJSON);
                        }
                    }

                }
            }
        } else {
            LogUtils.w(TAG,
                    "Find set with type is fail cause by folder is null, incorrect or not exist.");
            files = new ArrayList<File>();
        }

        return files;
    }
    
    /**
     * Full parse: decrypt, map with Gson, then attach paths and JSON through wrapPathAndJSON; null
     * is returned on any failure before mapping.
     */
    private ContentDataSet parseDataSet(File set) {
        ContentDataSet dataSet = null;

        if (set == null || !set.exists()) {
            LogUtils.w(TAG, "Parse set json file is null or not exist.");
        } else {

            LogUtils.d(TAG, "Parse set json path = " + set.toString());
            // Read file...Parse to object...
            Gson gson = new Gson();
            try {
                CVCryptoManager cm = new CVCryptoManager();
                String json = cm.decrypt(mContext, set.getAbsolutePath());
                if (TextUtils.isEmpty(json)) {
                    LogUtils.e(TAG, "# Decrypt set fail..");
                    // A set file that decrypts to empty text is deleted from disk, so later
                    // finders no longer see it and fall back to default.json or skip the set.
                    set.delete();
                } else {
                    dataSet = gson.fromJson(json, ContentDataSet.class);
                }
                if (dataSet == null) {
                    LogUtils.w(TAG,
                            "JSON data set is null or empty.");
                } else {
                    // wrapPathAndJSON reads and decrypts the same file a second time to get the
                    // JSON tree.
                    wrapPathAndJSON(dataSet, set);
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                e.printStackTrace();
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
            }
        }

        return dataSet;
    }

    /**
     * Unlike parseDataSet, it does not check that the file exists, does not delete a file that
     * fails to decrypt, and does not wrap paths or JSON.
     */
    private ContentDataSet parseDataSetLite(File set) {
        LogUtils.d(TAG, "Parse set json path = " + set.toString());
        ContentDataSet dataSet = null;
        Gson gson = new Gson();

        try {
            CVCryptoManager cm = new CVCryptoManager();
            String json = cm.decrypt(mContext, set.getAbsolutePath());
            if (TextUtils.isEmpty(json)) {
                LogUtils.e(TAG, "#Decrypt set fail..");
            } else {
                dataSet = gson.fromJson(json, ContentDataSet.class);
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }

        return dataSet;
    }

    @Deprecated
    public ArrayList<ContentDataItem> parseItemsByPath(String path) {
        LogUtils.d(TAG, "Parse json path = " + path);
        ContentDataSet dataSet = null;
        ArrayList<ContentDataItem> items = new ArrayList<ContentDataItem>();

        Gson gson = new Gson();
        try {
            CVCryptoManager cm = new CVCryptoManager();
            String json = cm.decrypt(mContext, path);
            if (TextUtils.isEmpty(json)) {
                LogUtils.e(TAG, "#Decrypt set fail..");
            } else {
                dataSet = gson.fromJson(json, ContentDataSet.class);
            }
            if (dataSet == null) {
                LogUtils.w(TAG, "JSON data is empty.");
                return items;
            }

            wrapPathAndJSON(dataSet, new File(path));

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }

        if (dataSet != null && dataSet.getItems() != null) {
            items = dataSet.getItems();
        }

        return items;
    }

    /**
     * Item i gets the JSON object at index i of the top-level "data" array, so the order Gson gave
     * the items must match that array. Each item also gets the server URL, cache path, file path,
     * type and set ID. Each banner gets a sample path under the cache path and type, plus the
     * server URL. Declared exceptions are left to the caller.
     */
    private void wrapPathAndJSON(ContentDataSet dataSet, File set) throws JsonIOException,
            JsonSyntaxException, FileNotFoundException {
        LogUtils.d(TAG, "Wrap item by path & json.");

        ArrayList<ContentDataItem> items = dataSet.getItems();
        String cachePath = null;

        if (items != null) {

            CVCryptoManager cm = new CVCryptoManager();
            // The typed model does not keep the raw JSON, so the file is decrypted again and
            // parsed as a tree.
            String json = cm.decrypt(mContext, set.getAbsolutePath());

            if (TextUtils.isEmpty(json)) {
                LogUtils.e(TAG, "#Decrypt set fail..");
                items = new ArrayList<ContentDataItem>();
                return;
            } else {
                JsonParser parser = new JsonParser();
                JsonElement element = parser.parse(json);

                if (element != null && !element.isJsonNull()) {
                    JsonObject jsonObj = element.getAsJsonObject();

                    if (jsonObj != null) {
                        cachePath = CVUtils.getCachePath(mContext);
                        String filePath = CVUtils.getFilePath(mContext);

                        String type = dataSet.getType();
                        String setID = dataSet.getID();

                        // Looked up once; each item below indexes into this same array.
                        JsonArray jsonObjs = jsonObj.getAsJsonArray("data");
                        for (int i = 0; i < items.size(); i++) {
                            items.get(i).setServerUrlAndLocalPath(mServer.getServiceUrl(),
                                    cachePath,
                                    filePath,
                                    type,
                                    setID);
                            items.get(i).setJSON(jsonObjs.get(i).getAsJsonObject());
                        }
                    } else {
                        LogUtils.e(TAG, "JSON object is null.");
                        items = new ArrayList<ContentDataItem>();
                    }
                } else {
                    LogUtils.e(TAG, "JSON data is null.");
                    items = new ArrayList<ContentDataItem>();
                }

            }
        } else {
            LogUtils.e(TAG, "Items is null.");
            items = new ArrayList<ContentDataItem>();
        }

        // Banners are handled whether or not the items were wrapped.
        ArrayList<ContentDataBanner> banners = dataSet.getBanners();
        if (banners != null) {
            for (ContentDataBanner b : banners) {
                cachePath = CVUtils.getCachePath(mContext);
                b.setSampleLocalPath(cachePath, dataSet.getType());
                b.setServerUrl(mServer.getServiceUrl());
            }
        } else {
            banners = new ArrayList<ContentDataBanner>();
        }
    }

    /**
     * Returns an empty list when the index cannot be read or has no entry for the type; otherwise
     * the type's own set list.
     */
    public ArrayList<ContentSet> getSetsFromIndex(String type) {
        ArrayList<ContentSet> sets = null;

        ContentSetIndex indexList = getIndex();

        if (indexList == null) {
            LogUtils.e(TAG, "Index is null.");
            sets = new ArrayList<ContentSet>();
        } else {
            ContentSetType contentType = indexList.getContentType(type);

            if (contentType == null) {
                LogUtils.e(TAG, "Type is null.");
                sets = new ArrayList<ContentSet>();
            } else {
                sets = contentType.getSets();
            }
        }

        return sets;
    }

    @Deprecated
    public ArrayList<ContentDataItem> parseItemsByType(String type) {
        // Sets are chosen per folder by device locale with default.json fallback, as in
        // getDataSets.
        ArrayList<ContentDataSet> sets = getDataSets(type, Locale.getDefault().toString());
        ArrayList<ContentDataItem> result = new ArrayList<ContentDataItem>();

        for (ContentDataSet s : sets) {
            // Sets with null or empty item lists add nothing; items are appended in set order with
            // no de-duplication.
            if (s != null && s.getItems() != null && s.getItems().size() > 0) {
                result.addAll(s.getItems());
            }
        }

        return result;
    }
    
    @Deprecated
    public ArrayList<ContentDataItem> parseExistItems(File dir) {
        ArrayList<ContentDataItem> result = new ArrayList<ContentDataItem>();

        if (dir == null || !dir.exists()) {
            return result;
        } else if (dir.isDirectory()) {
            for (String child : dir.list()) {
                ArrayList<ContentDataItem> cis = parseExistItems(new File(dir, child));
                // A child's items are added only if not all of them are already present, and then
                // all of them are added. Example: result [A, B] and child [B, C] gives [A, B, B,
                // C]; an empty child list adds nothing, since containsAll of an empty list is
                // true.
                if (!result.containsAll(cis)) {
                    result.addAll(cis);
                }
            }
        } else if (CVUtils.isJSONFile(dir)) {
            // A file that is not JSON falls through and yields the empty list.
            result = parseItemsByPath(dir.getAbsolutePath());
        }

        return result;
    }

    /**
     * Unlike index and set files, the purchase list is plain JSON read straight from disk without
     * decryption.
     */
    public PurchasedList getPurchaseList() {

        String purchasePath = CVUtils.getFilePath(mContext) + "/purchaselist.json";

        LogUtils.d(TAG, "Parse json index path = " + purchasePath);

        // Starts as an empty list, so a missing file or a syntax error before assignment still
        // returns a usable empty PurchasedList.
        PurchasedList list = new PurchasedList();
        boolean parseSuccess = true;

        File index = new File(purchasePath);
        if (!index.exists()) {
            LogUtils.w(TAG, "Purchased list json is not exist.");
            parseSuccess = false;
        }

        Gson gson = null;
        if (parseSuccess) {
            gson = new Gson();

            try {
                BufferedReader br = new BufferedReader(new FileReader(purchasePath));
                list = gson.fromJson(br, PurchasedList.class);
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }

        return list;
    }

    /**
     * Read, modify, write: loads the current list, adds arg, serializes the whole list and
     * overwrites the file.
     */
    public void addPurchase(String arg) {
        LogUtils.d("Bento", "addPurchase is = " + arg);
        PurchasedList list = getPurchaseList();
        list.addPurchase(arg);

        for (Purchase p : list.getList()) {
            LogUtils.d("Bento", "purchase=" + p.getID());
        }

        Gson gson = new Gson();
        String purchasesJson = gson.toJson(list);

        String purchasePath = CVUtils.getFilePath(mContext) + "/purchaselist.json";
        LogUtils.d("Bento", "purchasePath=" + purchasePath);

        File file = new File(purchasePath);
        FileOutputStream fos = null;
        try {
            // FileOutputStream truncates the existing file, so the written JSON replaces the old
            // list entirely.
            fos = new FileOutputStream(file);
            fos.write(purchasesJson.getBytes());
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                // fos is still null when opening the file failed; the NullPointerException this
                // raises is caught below.
                fos.close();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Clears the static instance so the next get() builds a new one; mServer is cleared on this
     * object too, and wrapPathAndJSON and getIndex rely on it.
     */
    public void releae() {
        mContentParser = null;
        mServer = null;
    }
    
}
