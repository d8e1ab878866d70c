/*
 * Decodes a RootTelemetryConfiguration from a SafeParcel-encoded parcel in the same way as
 * ConnectionTelemetryConfigurationCreator. The header gives the end offset, tagged fields are read
 * until that offset, and the values feed the five-argument constructor. Missing fields stay 0 or
 * false.
 */
package app.gms;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.RootTelemetryConfiguration;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class RootTelemetryConfigurationCreator implements Parcelable.Creator {

    @Override
    public final RootTelemetryConfiguration createFromParcel(Parcel parcel) {
        int end = SafeParcelReader.validateObjectHeader(parcel);
        int version = 0;
        boolean metricsEnable = false;
        boolean tracingEnable = false;
        int location = 0;
        int sampling = 0;
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(parcel);
            int field = SafeParcelReader.getFieldId(header);
            // Ids 1 to 5 map to version, the two booleans, location and sampling; any other id is
            // skipped, so parcels with added fields stay readable.
            switch (field) {
                case 1:
                    version = SafeParcelReader.readInt(parcel, header);
                    break;
                case 2:
                    metricsEnable = SafeParcelReader.readBoolean(parcel, header);
                    break;
                case 3:
                    tracingEnable = SafeParcelReader.readBoolean(parcel, header);
                    break;
                case 4:
                    location = SafeParcelReader.readInt(parcel, header);
                    break;
                case 5:
                    sampling = SafeParcelReader.readInt(parcel, header);
                    break;
                default:
                    SafeParcelReader.skipUnknownField(parcel, header);
                    break;
            }
        }
        // Confirms that reading stopped exactly at the end offset given by the object header.
        SafeParcelReader.ensureAtEnd(parcel, end);
        return new RootTelemetryConfiguration(version,
                metricsEnable,
                tracingEnable,
                location,
                sampling);
    }

    @Override
    public final RootTelemetryConfiguration[] newArray(int size) {
        // Required by Parcelable.Creator for typed array unmarshalling; every element starts as
        // null.
        return new RootTelemetryConfiguration[size];
    }
}
