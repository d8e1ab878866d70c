/*
 * Decodes a SleepClassifyEvent from a safe-parcel Parcel. Nine fields are read by id: ids 1 to 7
 * and id 9 are ints, and id 8 is a boolean. Fields may arrive in any order and unknown ids are
 * skipped. After the loop, ensureAtEnd confirms the object was consumed exactly. Missing fields
 * default to 0 or false.
 */
package app.location.parcel;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.location.SleepClassifyEvent;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class SleepClassifyEventCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = SafeParcelReader.validateObjectHeader(parcel);
        int field1 = 0;
        int field2 = 0;
        int field3 = 0;
        int field4 = 0;
        int field5 = 0;
        int field6 = 0;
        int field7 = 0;
        boolean field8 = false;
        int field9 = 0;
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(parcel);
            switch (SafeParcelReader.getFieldId(header)) {
                case 1:
                    field1 = SafeParcelReader.readInt(parcel, header);
                    break;
                case 2:
                    field2 = SafeParcelReader.readInt(parcel, header);
                    break;
                case 3:
                    field3 = SafeParcelReader.readInt(parcel, header);
                    break;
                case 4:
                    field4 = SafeParcelReader.readInt(parcel, header);
                    break;
                case 5:
                    field5 = SafeParcelReader.readInt(parcel, header);
                    break;
                case 6:
                    field6 = SafeParcelReader.readInt(parcel, header);
                    break;
                case 7:
                    field7 = SafeParcelReader.readInt(parcel, header);
                    break;
                // Id 8 is the only boolean; reading it with readInt would misread the field.
                case 8:
                    field8 = SafeParcelReader.readBoolean(parcel, header);
                    break;
                case 9:
                    field9 = SafeParcelReader.readInt(parcel, header);
                    break;
                // Skipped fields are not kept, so anything beyond id 9 is lost on decoding.
                default:
                    SafeParcelReader.skipUnknownField(parcel, header);
                    break;
            }
        }
        SafeParcelReader.ensureAtEnd(parcel, end);
        // Arguments follow id order 1 through 9, with the boolean in eighth place.
        return new SleepClassifyEvent(field1, field2, field3, field4, field5, field6, field7, field8, field9);
    }

    @Override
    public final Object[] newArray(int size) {
        return new SleepClassifyEvent[size];
    }
}
