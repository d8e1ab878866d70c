/*
 * Rebuilds a Feature from a safe-parcel encoded Parcel. createFromParcel reads the object header
 * to find where the object ends, then reads field headers one at a time until that position,
 * dispatching on each field id.
 */
package app.dialog;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.Feature;
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

/**
 * Reads a {@link Feature} from a safe parcel: field 1 is a string, field 2 an int and field 3 a
 * long.
 */
@SuppressWarnings("all")
public final class FeatureCreator implements Parcelable.Creator {

    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = SafeParcelReader.validateObjectHeader(parcel);

        String s = null;
        int j = 0;
        // Defaults kept for absent fields: null, 0 and -1.
        long l = -1L;

        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(parcel);

            switch (SafeParcelReader.getFieldId(header)) {
                case 1:
                    s = SafeParcelReader.createString(parcel, header);
                    break;
                case 2:
                    j = SafeParcelReader.readInt(parcel, header);
                    break;
                case 3:
                    l = SafeParcelReader.readLong(parcel, header);
                    break;
                default:
                    // Unknown ids are skipped by their declared size so later fields stay aligned.
                    SafeParcelReader.skipUnknownField(parcel, header);
            }
        }

        // Fails unless reading stopped exactly at the end position.
        SafeParcelReader.ensureAtEnd(parcel, end);

        return new Feature(s, j, l);
    }

    @Override
    public final Object[] newArray(int i) {
        return new Feature[i];
    }

}
