/*
 * Stand-in for the UserVoice SDK's subdomain bean, which ClientConfig parcels. The tree reads none
 * of its members, so it carries none.
 */
package com.uservoice.uservoicesdk.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class Subdomain implements Parcelable {
    public static final Parcelable.Creator<Subdomain> CREATOR = new Parcelable.Creator<Subdomain>() {
        @Override
        public Subdomain createFromParcel(Parcel in) {
            return new Subdomain();
        }

        @Override
        public Subdomain[] newArray(int size) {
            return new Subdomain[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }
}
