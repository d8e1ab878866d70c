/*
 * Rebuilds an ActivityTransitionResult from a SafeParcel-encoded Parcel. Id 1 holds the list of
 * ActivityTransitionEvent, each read through its CREATOR, and id 2 holds an extras Bundle. The
 * loop runs until the end offset from the object header, and ensureAtEnd checks that it finished
 * there. Either field, if missing, is passed to the constructor as null.
 */
package app.location.parcel;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.location.ActivityTransitionEvent;
import com.google.android.gms.location.ActivityTransitionResult;

import java.util.ArrayList;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class ActivityTransitionResultCreator implements Parcelable.Creator<ActivityTransitionResult> {
    @Override // android.os.Parcelable.Creator
    public final ActivityTransitionResult createFromParcel(Parcel parcel) {
        int end = SafeParcelReader.validateObjectHeader(parcel);
        ArrayList<ActivityTransitionEvent> events = null;
        Bundle bundle = null;
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(parcel);
            int fieldId = SafeParcelReader.getFieldId(header);
            if (fieldId == 1) {
                events = SafeParcelReader.createTypedList(parcel, header, ActivityTransitionEvent.CREATOR);
            } else if (fieldId != 2) {
                // Ids other than 1 and 2 go to SafeParcelReader.skipUnknownField rather than ending the read.
                SafeParcelReader.skipUnknownField(parcel, header);
            } else {
                bundle = SafeParcelReader.createBundle(parcel, header);
            }
        }
        SafeParcelReader.ensureAtEnd(parcel, end);
        return new ActivityTransitionResult(events, bundle);
    }

    @Override // android.os.Parcelable.Creator
    public final ActivityTransitionResult[] newArray(int size) {
        return new ActivityTransitionResult[size];
    }
}
