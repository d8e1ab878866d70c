// Stand-in for the UserVoice SDK's Parcelable creator of Forum: reads it through its parcel constructor.
package com.uservoice.uservoicesdk.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class ForumCreator implements Parcelable.Creator<Forum> {
    @Override
    public Forum createFromParcel(Parcel in) {
        return new Forum(in);
    }

    @Override
    public Forum[] newArray(int size) {
        return new Forum[size];
    }
}
