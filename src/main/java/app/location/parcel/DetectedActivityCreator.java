package app.location.parcel;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.location.DetectedActivity;

import p3.a_2;

public final class DetectedActivityCreator implements Parcelable.Creator<DetectedActivity> {
    @Override // android.os.Parcelable.Creator
    public final DetectedActivity createFromParcel(Parcel parcel) {
        // Field 1 is the activity type and field 2 the confidence. Either one missing stays 0.
        // Other ids go to a_2.I.
        int end = a_2.J(parcel);
        int type = 0;
        int confidence = 0;
        while (parcel.dataPosition() < end) {
            int header = a_2.B(parcel);
            int fieldId = a_2.u(header);
            if (fieldId == 1) {
                type = a_2.D(parcel, header);
            } else if (fieldId != 2) {
                a_2.I(parcel, header);
            } else {
                confidence = a_2.D(parcel, header);
            }
        }
        a_2.t(parcel, end);
        return new DetectedActivity(type, confidence);
    }

    @Override // android.os.Parcelable.Creator
    public final DetectedActivity[] newArray(int size) {
        return new DetectedActivity[size];
    }
}
