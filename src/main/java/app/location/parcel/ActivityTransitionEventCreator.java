package app.location.parcel;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.location.ActivityTransitionEvent;

import p3.a_2;

public final class ActivityTransitionEventCreator implements Parcelable.Creator<ActivityTransitionEvent> {
    @Override // android.os.Parcelable.Creator
    public final ActivityTransitionEvent createFromParcel(Parcel parcel) {
        // Fields are read by id until the parcel position reaches end, so they may arrive in any
        // order; an absent field keeps its zero default.
        int end = a_2.J(parcel);
        int activityType = 0;
        long elapsedRealtimeNanos = 0;
        int transitionType = 0;
        while (parcel.dataPosition() < end) {
            int header = a_2.B(parcel);
            int fieldId = a_2.u(header);
            if (fieldId == 1) {
                activityType = a_2.D(parcel, header);
            } else if (fieldId != 2) {
                if (fieldId != 3) {
                    // Any id other than 1, 2 or 3 goes to a_2.I instead of failing.
                    a_2.I(parcel, header);
                } else {
                    // Field 3 is the timestamp and field 2 the transition type, while the
                    // constructor takes transition type before the timestamp.
                    elapsedRealtimeNanos = a_2.E(parcel, header);
                }
            } else {
                transitionType = a_2.D(parcel, header);
            }
        }
        a_2.t(parcel, end);
        return new ActivityTransitionEvent(activityType, transitionType, elapsedRealtimeNanos);
    }

    @Override // android.os.Parcelable.Creator
    public final ActivityTransitionEvent[] newArray(int size) {
        return new ActivityTransitionEvent[size];
    }
}
