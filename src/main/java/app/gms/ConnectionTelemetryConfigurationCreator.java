/*
 * Rebuilds a ConnectionTelemetryConfiguration from a SafeParcel-encoded parcel. The object header
 * gives the end offset, tagged fields are read until that offset, and the collected values go to
 * the constructor. Fields absent from the parcel keep their defaults of null, false or 0.
 */
package app.gms;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.ConnectionTelemetryConfiguration;
import com.google.android.gms.common.internal.RootTelemetryConfiguration;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class ConnectionTelemetryConfigurationCreator implements Parcelable.Creator {

    @Override
    public final ConnectionTelemetryConfiguration createFromParcel(Parcel parcel) {
        int end = SafeParcelReader.validateObjectHeader(parcel);
        RootTelemetryConfiguration config = null;
        boolean method = false;
        boolean enable = false;
        int[] location = null;
        int version = 0;
        int[] sampling = null;
        // Field order does not matter because each header carries its own field id; a repeated id
        // overwrites the earlier value.
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(parcel);
            switch (SafeParcelReader.getFieldId(header)) {
                case 1:
                    // Field 1 is a nested object decoded with RootTelemetryConfiguration.CREATOR,
                    // so its own header and fields are consumed here.
                    config = (RootTelemetryConfiguration) SafeParcelReader.createParcelable(parcel, header, RootTelemetryConfiguration.CREATOR);
                    break;
                case 2:
                    method = SafeParcelReader.readBoolean(parcel, header);
                    break;
                case 3:
                    enable = SafeParcelReader.readBoolean(parcel, header);
                    break;
                case 4:
                    location = SafeParcelReader.createIntArray(parcel, header);
                    break;
                case 5:
                    version = SafeParcelReader.readInt(parcel, header);
                    break;
                case 6:
                    sampling = SafeParcelReader.createIntArray(parcel, header);
                    break;
                default:
                    // Unknown ids are skipped by the length in their header, so parcels carrying
                    // extra fields still decode.
                    SafeParcelReader.skipUnknownField(parcel, header);
                    break;
            }
        }
        // Checks that reading stopped exactly at the end offset taken from the object header.
        SafeParcelReader.ensureAtEnd(parcel, end);
        return new ConnectionTelemetryConfiguration(config,
                method,
                enable,
                location,
                version,
                sampling);
    }

    @Override
    public final ConnectionTelemetryConfiguration[] newArray(int size) {
        return new ConnectionTelemetryConfiguration[size];
    }
}
