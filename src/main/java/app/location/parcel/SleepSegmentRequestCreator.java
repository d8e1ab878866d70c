package app.location.parcel;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.location.SleepSegmentRequest;
import com.google.android.gms.location.zzbx;

import java.util.ArrayList;

import app.safeparcel.SafeParcelReader;

public final class SleepSegmentRequestCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = SafeParcelReader.J(parcel);
        // Stays null when id 1 is absent; the count stays 0 without id 2.
        ArrayList list = null;
        int field2 = 0;
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.B(parcel);
            int fieldId = SafeParcelReader.u(header);
            if (fieldId != 1) {
                if (fieldId != 2) {
                    SafeParcelReader.I(parcel, header);
                } else {
                    field2 = SafeParcelReader.D(parcel, header);
                }
            } else {
                // List elements are built with zzbx.CREATOR.
                list = SafeParcelReader.s(parcel, header, zzbx.CREATOR);
            }
        }
        SafeParcelReader.t(parcel, end);
        return new SleepSegmentRequest(list, field2);
    }

    @Override
    public final Object[] newArray(int size) {
        return new SleepSegmentRequest[size];
    }
}
