/*
 * Rebuilds a ModuleInstallStatusUpdate from a SafeParcelable parcel. Session id, install state,
 * bytes downloaded, total bytes and error code arrive as fields 1 to 5 and are read in whatever
 * order they appear. Unknown IDs are skipped until the end position from the header is reached.
 */
package moduleinstall;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.moduleinstall.ModuleInstallStatusUpdate;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class ModuleInstallStatusUpdateCreator implements Parcelable.Creator {

    @Override
    public final Object createFromParcel(Parcel parcel) {
        int validateObjectHeader = SafeParcelReader.validateObjectHeader(parcel);
        int sessionId = 0;
        int installState = 0;
        int errorCode = 0;
        // Byte counts are boxed Longs, so a parcel without field 3 or 4 yields null rather than 0.
        Long bytesDownloaded = null;
        Long totalBytesToDownload = null;
        while (parcel.dataPosition() < validateObjectHeader) {
            int readHeader = SafeParcelReader.readHeader(parcel);
            int fieldId = SafeParcelReader.getFieldId(readHeader);
            if (fieldId == 1) {
                sessionId = SafeParcelReader.readInt(parcel, readHeader);
            } else if (fieldId == 2) {
                installState = SafeParcelReader.readInt(parcel, readHeader);
            } else if (fieldId == 3) {
                bytesDownloaded = SafeParcelReader.readLongObject(parcel, readHeader);
            } else if (fieldId != 4) {
                if (fieldId != 5) {
                    SafeParcelReader.skipUnknownField(parcel, readHeader);
                } else {
                    errorCode = SafeParcelReader.readInt(parcel, readHeader);
                }
            } else {
                totalBytesToDownload = SafeParcelReader.readLongObject(parcel, readHeader);
            }
        }
        SafeParcelReader.ensureAtEnd(parcel, validateObjectHeader);
        // Constructor order differs from field numbering: the error code, field 5, is passed last,
        // after total bytes, field 4.
        return new ModuleInstallStatusUpdate(sessionId, installState, bytesDownloaded, totalBytesToDownload, errorCode);
    }

    @Override
    public final Object[] newArray(int size) {
        return new ModuleInstallStatusUpdate[size];
    }
}
