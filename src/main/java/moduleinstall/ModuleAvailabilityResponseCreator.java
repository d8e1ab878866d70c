/*
 * Rebuilds a ModuleAvailabilityResponse from a SafeParcelable parcel. The object header gives the
 * end position; each field header is read and dispatched by ID until that position, and
 * ensureAtEnd then checks that nothing is left over. Field 1 is the availability flag and field 2
 * the status; unknown IDs are skipped, and a missing field keeps its default of false or 0.
 */
package moduleinstall;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.moduleinstall.ModuleAvailabilityResponse;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class ModuleAvailabilityResponseCreator implements Parcelable.Creator {

    @Override
    public final Object createFromParcel(Parcel parcel) {
        int validateObjectHeader = SafeParcelReader.validateObjectHeader(parcel);
        int availabilityStatus = 0;
        boolean modulesAvailable = false;
        while (parcel.dataPosition() < validateObjectHeader) {
            int readHeader = SafeParcelReader.readHeader(parcel);
            int fieldId = SafeParcelReader.getFieldId(readHeader);
            // A field that appears twice is read again, and the last value wins.
            if (fieldId == 1) {
                modulesAvailable = SafeParcelReader.readBoolean(parcel, readHeader);
            } else if (fieldId != 2) {
                SafeParcelReader.skipUnknownField(parcel, readHeader);
            } else {
                availabilityStatus = SafeParcelReader.readInt(parcel, readHeader);
            }
        }
        SafeParcelReader.ensureAtEnd(parcel, validateObjectHeader);
        return new ModuleAvailabilityResponse(modulesAvailable, availabilityStatus);
    }

    /**
     * Lets Parcel allocate typed arrays of responses.
     */
    @Override
    public final Object[] newArray(int size) {
        return new ModuleAvailabilityResponse[size];
    }
}
