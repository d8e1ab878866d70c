// Stand-in for the UserVoice SDK's Parcelable creator of ClientConfig: reads it through its parcel constructor.
package com.uservoice.uservoicesdk.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class ClientConfigCreator implements Parcelable.Creator<ClientConfig> {
    @Override
    public ClientConfig createFromParcel(Parcel in) {
        return new ClientConfig(in);
    }

    @Override
    public ClientConfig[] newArray(int size) {
        return new ClientConfig[size];
    }
}
