/*
 * Decodes a SleepSegmentRequest from a safe-parcel Parcel. Id 1 is a typed list whose elements
 * zzbx.CREATOR builds, and id 2 is an int. Unknown ids are skipped and the end is verified.
 */
package app.location.parcel;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.location.SleepSegmentRequest;
import com.google.android.gms.location.zzbx;

import java.util.ArrayList;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class SleepSegmentRequestCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = SafeParcelReader.validateObjectHeader(parcel);
        // Stays null if id 1 is absent, and that null is what the constructor receives.
        ArrayList list = null;
        int field2 = 0;
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(parcel);
            int fieldId = SafeParcelReader.getFieldId(header);
            if (fieldId != 1) {
                if (fieldId != 2) {
                    SafeParcelReader.skipUnknownField(parcel, header);
                } else {
                    field2 = SafeParcelReader.readInt(parcel, header);
                }
            } else {
                // Each list element is decoded in turn by zzbx.CREATOR.
                list = SafeParcelReader.createTypedList(parcel, header, zzbx.CREATOR);
            }
        }
        SafeParcelReader.ensureAtEnd(parcel, end);
        return new SleepSegmentRequest(list, field2);
    }

    @Override
    public final Object[] newArray(int size) {
        return new SleepSegmentRequest[size];
    }
}
