/*
 * Rebuilds an ActivityTransitionEvent from a SafeParcel-encoded Parcel. The object header gives
 * the end offset, and fields are read until that offset: id 1 is the activity type, id 2 the
 * transition type and id 3 the elapsed realtime in nanoseconds. A field that never appears stays
 * 0. ensureAtEnd then checks that the read stopped exactly at the end.
 */
package app.location.parcel;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.location.ActivityTransitionEvent;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class ActivityTransitionEventCreator implements Parcelable.Creator<ActivityTransitionEvent> {
    @Override // android.os.Parcelable.Creator
    public final ActivityTransitionEvent createFromParcel(Parcel parcel) {
        int end = SafeParcelReader.validateObjectHeader(parcel);
        int activityType = 0;
        long elapsedRealtimeNanos = 0;
        int transitionType = 0;
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(parcel);
            int fieldId = SafeParcelReader.getFieldId(header);
            if (fieldId == 1) {
                activityType = SafeParcelReader.readInt(parcel, header);
            } else if (fieldId != 2) {
                if (fieldId != 3) {
                    // Any id other than 1, 2 or 3 is skipped instead of failing.
                    SafeParcelReader.skipUnknownField(parcel, header);
                } else {
                    elapsedRealtimeNanos = SafeParcelReader.readLong(parcel, header);
                }
            } else {
                transitionType = SafeParcelReader.readInt(parcel, header);
            }
        }
        SafeParcelReader.ensureAtEnd(parcel, end);
        // The arguments follow the constructor's order, so the transition type (id 2) comes second
        // and the time (id 3) comes last.
        return new ActivityTransitionEvent(activityType, transitionType, elapsedRealtimeNanos);
    }

    @Override // android.os.Parcelable.Creator
    public final ActivityTransitionEvent[] newArray(int size) {
        return new ActivityTransitionEvent[size];
    }
}
