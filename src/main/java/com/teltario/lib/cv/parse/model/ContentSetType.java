/*
 * Groups the content sets of one type string, which Gson fills from the JSON keys "type" and
 * "items".
 */
package com.teltario.lib.cv.parse.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ContentSetType {
    @SerializedName("type")
    private String mType;
    @SerializedName("items")
    private ArrayList<ContentSet> mSets;

    public ContentSetType() {
    }

    public String getType() {
        return mType;
    }

    public ArrayList<ContentSet> getSets() {
        return mSets;
    }
}
