/*
 * Rebuilds a DetectedActivity from a SafeParcel-encoded Parcel. It reads fields until the end
 * offset given by the object header, then uses ensureAtEnd to check that the read stopped exactly
 * there.
 */
package app.location.parcel;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.location.DetectedActivity;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class DetectedActivityCreator implements Parcelable.Creator<DetectedActivity> {
    @Override // android.os.Parcelable.Creator
    public final DetectedActivity createFromParcel(Parcel parcel) {
        // Field 1 is the activity type and field 2 the confidence. Either one missing stays 0.
        // Other ids go to SafeParcelReader.skipUnknownField.
        int end = SafeParcelReader.validateObjectHeader(parcel);
        int type = 0;
        int confidence = 0;
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(parcel);
            int fieldId = SafeParcelReader.getFieldId(header);
            if (fieldId == 1) {
                type = SafeParcelReader.readInt(parcel, header);
            } else if (fieldId != 2) {
                SafeParcelReader.skipUnknownField(parcel, header);
            } else {
                confidence = SafeParcelReader.readInt(parcel, header);
            }
        }
        SafeParcelReader.ensureAtEnd(parcel, end);
        // Type comes first and confidence second, the same order as their field ids.
        return new DetectedActivity(type, confidence);
    }

    @Override // android.os.Parcelable.Creator
    public final DetectedActivity[] newArray(int size) {
        return new DetectedActivity[size];
    }
}
