/*
 * Stand-in for the UserVoice SDK's forum topic bean: its categories, which Forum hands on.
 */
package com.uservoice.uservoicesdk.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Topic implements Parcelable {
    public static final Parcelable.Creator<Topic> CREATOR = new Parcelable.Creator<Topic>() {
        @Override
        public Topic createFromParcel(Parcel in) {
            return new Topic(in);
        }

        @Override
        public Topic[] newArray(int size) {
            return new Topic[size];
        }
    };

    private List<Category> categories;

    Topic(Parcel in) {
        categories = new ArrayList<Category>();
        in.readList(categories, Category.class.getClassLoader());
    }

    public List<Category> getCategories() {
        return categories;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeList(categories);
    }

    /** A forum category; the tree reads none of its members. */
    public static class Category implements Serializable {
    }
}
