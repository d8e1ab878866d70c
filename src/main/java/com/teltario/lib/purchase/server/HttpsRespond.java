/*
 * Parses one server reply, inside the constructor, into public fields: the success flag, the
 * server time, the SKU strings and an error object. The reply must be a JSON object whose success
 * member equals 1 for success. On success the time and the sku member of each result entry are
 * read; otherwise the error member is deserialized into PMError with Gson. Parse failures are only
 * logged, and the fields keep whatever values they had reached.
 */
package com.teltario.lib.purchase.server;

import android.text.TextUtils;

import com.teltario.lib.purchase.utils.Constants;
import com.teltario.lib.purchase.utils.LogUtils;
import com.teltario.lib.purchase.utils.PMError;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

/**
 * HttpsRespond
 */
public class HttpsRespond {
    private static final String TAG = HttpsRespond.class.getSimpleName();

    // Key-word in JSON
    private static final String KEY_SUCCESS = "success";
    private static final String KEY_RESULT = "result";
    private static final String KEY_ERROR = "error";
    private static final String KEY_TIME = "time";
    private static final String KEY_SKU = "sku";

    /**
     * get respond data from server(unformat)
     */
    public String mRespondString = null;
    /**
     * Is function success
     */
    public boolean mIsSuccess = false;
    /**
     * Error object
     */
    public PMError mError = null;
    /**
     * Time (millisecond) of server
     */
    public long mTime = 0;
    /**
     * List of SKU, from "getServerPurchasedList"
     */
    public List<String> mSkuList;

    private Gson mGson;

    /**
     * Constructor
     *
     * @param respond respond string from server
     */
    public HttpsRespond(String respond) {
        this.mRespondString = respond;
        // This default error remains on success, and also when no error object can be read.
        mError = new PMError(256, "OK");
        mSkuList = new ArrayList<String>();
        // Gson is created before parsing because the error branch needs it.
        mGson = new Gson();
        // Must run after mSkuList and mGson exist, since parsing fills the list and uses Gson.
        processRespondData(this.mRespondString);
    }

    private void processRespondData(String data) {
        try {
            JsonParser parser = new JsonParser();
            JsonElement root = parser.parse(data);
            JsonObject jRoot = root.getAsJsonObject();
            // On success only the time and the SKUs are filled. On failure only the error is.
            if (getIsSuccess(jRoot)) {
                setTime(jRoot);
                setResult(jRoot);
            } else {
                JsonElement eError = getJElement(jRoot, KEY_ERROR);
                if (eError != null && mGson != null) {
                    mError = mGson.fromJson(eError, PMError.class);
                } else {
                    LogUtils.e(TAG, "Something wrong in parsing error.");
                }
            }
        } catch (Exception e) {
            // An exception stops parsing at that point, and fields already set keep their values.
            // For example, a malformed result array after a valid time leaves mTime set and
            // mSkuList partly filled.
            if (e instanceof  JsonParseException) {
                LogUtils.e(TAG, "Catch JsonParseException in processReturnJson");
            } else if (e instanceof NullPointerException) {
                LogUtils.e(TAG, "Catch NullPointerException in processReturnJson");
            }

            if (Constants.DEBUG) e.printStackTrace();
        }
    }


    private boolean getIsSuccess(JsonObject jRoot) {
        JsonElement eSuccess = getJElement(jRoot, KEY_SUCCESS);
        if (eSuccess != null) {
            // The success value must be numeric: 1 maps to true and any other number to false. A
            // missing key leaves the flag false.
            int isSucess = eSuccess.getAsInt();
            mIsSuccess = isSucess == 1 ? true : false;
        }
        return mIsSuccess;

    }

    private void setTime(JsonObject jRoot) {
        JsonElement eTime = getJElement(jRoot, KEY_TIME);
        if (eTime != null) {
            // A missing time keeps the default of 0.
            mTime = eTime.getAsLong();
        }
    }

    private void setResult(JsonObject jRoot) {
        JsonElement eResult = getJElement(jRoot, KEY_RESULT);
        if (eResult != null) {
            JsonArray aResult = eResult.getAsJsonArray();
            String sku = null;
            if (aResult != null) {
                // SKUs are added in array order and duplicates are kept. Entries without a sku
                // member are skipped.
                for (int i = 0; (i < aResult.size()); i++) {
                    JsonElement e = aResult.get(i);
                    if (e != null) {
                        JsonObject jSku = e.getAsJsonObject();
                        JsonElement eSku = getJElement(jSku, KEY_SKU);
                        if (eSku != null) {
                            sku = eSku.getAsString();
                            mSkuList.add(sku);
                        }
                    }
                }
            }
        }
    }

    private JsonElement getJElement(JsonObject jRoot, String key) {
        JsonElement result = null;
        // Returns null for a null object or an empty key instead of looking anything up.
        if ((jRoot != null) && (!TextUtils.isEmpty(key))) {
            result = jRoot.get(key);
        }
        return result;
    }
}
