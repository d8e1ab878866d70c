/*
 * Decodes a SleepSegmentEvent from a safe-parcel Parcel. Ids 1 and 2 are longs and ids 3 to 5 are
 * ints; they are read in any order and passed to the constructor in id order. Unknown ids are
 * skipped, and ensureAtEnd verifies the object's length. Absent fields stay 0.
 */
package app.location.parcel;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.location.SleepSegmentEvent;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class SleepSegmentEventCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = SafeParcelReader.validateObjectHeader(parcel);
        long field1 = 0;
        long field2 = 0;
        int field3 = 0;
        int field4 = 0;
        int field5 = 0;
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
                                field5 = SafeParcelReader.readInt(parcel, header);
                            }
                        } else {
                            field4 = SafeParcelReader.readInt(parcel, header);
                        }
                    } else {
                        field3 = SafeParcelReader.readInt(parcel, header);
                    }
                } else {
                    // Ids 1 and 2 must be read as longs; each reader checks the header's size
                    // against the type it expects.
                    field2 = SafeParcelReader.readLong(parcel, header);
                }
            } else {
                field1 = SafeParcelReader.readLong(parcel, header);
            }
        }
        // Reading is complete only when the position lands exactly on end.
        SafeParcelReader.ensureAtEnd(parcel, end);
        return new SleepSegmentEvent(field1, field2, field3, field4, field5);
    }

    @Override
    public final Object[] newArray(int size) {
        return new SleepSegmentEvent[size];
    }
}
