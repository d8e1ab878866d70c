/*
 * Top-level index that Gson fills from the JSON key "types", holding one ContentSetType per
 * content type, with a lookup by type string.
 */
package com.teltario.lib.cv.parse.model;

import com.teltario.lib.cv.utils.LogUtils;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Iterator;

public class ContentSetIndex {
    @SerializedName("types")
    private ArrayList<ContentSetType> mTypes;

    public ArrayList<ContentSetType> getContentTypes() {
        return mTypes;
    }

    /**
     * Scans in order and returns the first entry whose type equals the argument, skipping null
     * entries and null types. If the list is null or empty, or nothing matches (including a null
     * argument), it logs a warning and returns null.
     */
    public ContentSetType getContentType(String type) {
        if(mTypes != null && mTypes.size() > 0) {
            Iterator<ContentSetType> iterator = this.mTypes.iterator();

            ContentSetType mType;
            do {
                if(!iterator.hasNext()) {
                    LogUtils.w("ContentSetIndex", "Find type is fail.");
                    return null;
                }

                mType = iterator.next();
            } while(mType == null || mType.getType() == null || !mType.getType().equals(type));

            return mType;
        } else {
            LogUtils.w("ContentSetIndex", "Find type is fail.");
            return null;
        }
    }
}
