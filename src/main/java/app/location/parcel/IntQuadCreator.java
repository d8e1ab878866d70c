/*
 * Decodes a zzbx from a safe-parcel Parcel. Four int fields with ids 1 to 4 are read in whatever
 * order they appear and unknown ids are skipped. The code then checks that reading ended exactly
 * where the header said. Fields missing from the parcel stay 0.
 */
package app.location.parcel;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.location.zzbx;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class IntQuadCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = SafeParcelReader.validateObjectHeader(parcel);
        int field1 = 0;
        int field2 = 0;
        int field3 = 0;
        int field4 = 0;
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(parcel);
            int fieldId = SafeParcelReader.getFieldId(header);
            if (fieldId != 1) {
                if (fieldId != 2) {
                    if (fieldId != 3) {
                        if (fieldId != 4) {
                            // Unknown ids are skipped using the size in their header, so a parcel
                            // carrying extra fields still decodes.
                            SafeParcelReader.skipUnknownField(parcel, header);
                        } else {
                            field4 = SafeParcelReader.readInt(parcel, header);
                        }
                    } else {
                        field3 = SafeParcelReader.readInt(parcel, header);
                    }
                } else {
                    field2 = SafeParcelReader.readInt(parcel, header);
                }
            } else {
                field1 = SafeParcelReader.readInt(parcel, header);
            }
        }
        SafeParcelReader.ensureAtEnd(parcel, end);
        // Values are passed in id order: ids 1, 2, 3 and 4 become the first through fourth
        // arguments.
        return new zzbx(field1, field2, field3, field4);
    }

    @Override
    public final Object[] newArray(int size) {
        return new zzbx[size];
    }
}
