/*
 * Rebuilds an ActivityRecognitionResult from a safe-parcel encoded Parcel. The object header gives
 * the position where the object ends, and tagged fields are read in any order until that position;
 * ids it does not know are skipped. The end is then checked and the constructor is called. Absent
 * fields keep their defaults: a null list and bundle, zero longs and a zero int.
 */
package app.location.parcel;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.location.ActivityRecognitionResult;
import com.google.android.gms.location.DetectedActivity;

import java.util.ArrayList;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class ActivityRecognitionResultCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        // end is the parcel position just past this object; the loop never reads past it.
        int end = SafeParcelReader.validateObjectHeader(parcel);
        ArrayList activities = null;
        Bundle bundle = null;
        long field2 = 0;
        long field3 = 0;
        int field4 = 0;
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(parcel);
            int fieldId = SafeParcelReader.getFieldId(header);
            if (fieldId != 1) {
                if (fieldId != 2) {
                    if (fieldId != 3) {
                        if (fieldId != 4) {
                            if (fieldId != 5) {
                                SafeParcelReader.skipUnknownField(parcel, header);
                            } else {
                                bundle = SafeParcelReader.createBundle(parcel, header);
                            }
                        } else {
                            field4 = SafeParcelReader.readInt(parcel, header);
                        }
                    } else {
                        field3 = SafeParcelReader.readLong(parcel, header);
                    }
                } else {
                    field2 = SafeParcelReader.readLong(parcel, header);
                }
            } else {
                // Id 1 is a typed list, each element decoded by DetectedActivity's creator.
                activities = SafeParcelReader.createTypedList(parcel, header, DetectedActivity.CREATOR);
            }
        }
        // ensureAtEnd rejects the parcel unless the read position is exactly end.
        SafeParcelReader.ensureAtEnd(parcel, end);
        return new ActivityRecognitionResult(activities, field2, field3, field4, bundle);
    }

    @Override
    public final Object[] newArray(int size) {
        return new ActivityRecognitionResult[size];
    }
}
