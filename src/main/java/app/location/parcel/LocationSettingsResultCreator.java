/*
 * Rebuilds a LocationSettingsResult from a safe-parcel Parcel by decoding two nested parcelables:
 * a Status at id 1 and a LocationSettingsStates at id 2, each through its own CREATOR. Either
 * stays null when its id is absent. After the loop, ensureAtEnd checks that reading stopped
 * exactly at the object's end.
 */
package app.location.parcel;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStates;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class LocationSettingsResultCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = SafeParcelReader.validateObjectHeader(parcel);
        Status status = null;
        LocationSettingsStates locationSettingsStates = null;
        // Reads fields by id until the end of the object; unknown ids are skipped.
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(parcel);
            int fieldId = SafeParcelReader.getFieldId(header);
            if (fieldId != 1) {
                if (fieldId != 2) {
                    SafeParcelReader.skipUnknownField(parcel, header);
                } else {
                    // The nested object is decoded in place, and its size comes from the field
                    // header.
                    locationSettingsStates = (LocationSettingsStates) SafeParcelReader.createParcelable(parcel, header, LocationSettingsStates.CREATOR);
                }
            } else {
                status = (Status) SafeParcelReader.createParcelable(parcel, header, Status.CREATOR);
            }
        }
        // ensureAtEnd rejects the parcel when the read position differs from end.
        SafeParcelReader.ensureAtEnd(parcel, end);
        // A parcel with neither id still yields a result whose status and states are both null.
        return new LocationSettingsResult(status, locationSettingsStates);
    }

    @Override
    public final Object[] newArray(int size) {
        return new LocationSettingsResult[size];
    }
}
