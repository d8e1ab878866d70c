package app.gms;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.ConnectionTelemetryConfiguration;
import com.google.android.gms.common.internal.RootTelemetryConfiguration;

import app.parcel.ParcelReader;

/**
 * Uses the same layout as RootTelemetryConfigurationCreator: an object header with the end
 * position, then fields tagged by id.
 */
public final class ConnectionTelemetryConfigurationCreator implements Parcelable.Creator {

    @Override
    public final ConnectionTelemetryConfiguration createFromParcel(Parcel parcel) {
        int end = ParcelReader.readObjectHeader(parcel);
        RootTelemetryConfiguration config = null;
        boolean method = false;
        boolean enable = false;
        int[] location = null;
        int version = 0;
        int[] sampling = null;
        // Unknown ids are skipped. Absent arrays and the nested config stay null, and absent flags
        // stay false.
        while (parcel.dataPosition() < end) {
            int header = ParcelReader.readHeader(parcel);
            switch (ParcelReader.getFieldId(header)) {
                case 1:
                    // Field 1 is a nested RootTelemetryConfiguration read with its own CREATOR.
                    config = (RootTelemetryConfiguration) ParcelReader.readParcelable(parcel, header, RootTelemetryConfiguration.CREATOR);
                    break;
                case 2:
                    method = ParcelReader.readBoolean(parcel, header);
                    break;
                case 3:
                    enable = ParcelReader.readBoolean(parcel, header);
                    break;
                case 4:
                    location = ParcelReader.readIntArray(parcel, header);
                    break;
                case 5:
                    version = ParcelReader.readInt(parcel, header);
                    break;
                case 6:
                    sampling = ParcelReader.readIntArray(parcel, header);
                    break;
                default:
                    ParcelReader.skipField(parcel, header);
                    break;
            }
        }
        ParcelReader.ensureAtEnd(parcel, end);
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
