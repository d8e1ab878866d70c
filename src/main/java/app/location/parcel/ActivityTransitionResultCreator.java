package app.location.parcel;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.location.ActivityTransitionEvent;
import com.google.android.gms.location.ActivityTransitionResult;

import java.util.ArrayList;

import p3.a_2;

public final class ActivityTransitionResultCreator implements Parcelable.Creator<ActivityTransitionResult> {
    @Override // android.os.Parcelable.Creator
    public final ActivityTransitionResult createFromParcel(Parcel parcel) {
        // Field 1 carries the event list and field 2 a Bundle. Either one absent from the parcel
        // stays null and reaches the constructor as null.
        int end = a_2.J(parcel);
        ArrayList<ActivityTransitionEvent> events = null;
        Bundle bundle = null;
        while (parcel.dataPosition() < end) {
            int header = a_2.B(parcel);
            int fieldId = a_2.u(header);
            if (fieldId == 1) {
                events = a_2.s(parcel, header, ActivityTransitionEvent.CREATOR);
            } else if (fieldId != 2) {
                // Ids other than 1 and 2 go to a_2.I rather than ending the read.
                a_2.I(parcel, header);
            } else {
                bundle = a_2.f(parcel, header);
            }
        }
        a_2.t(parcel, end);
        return new ActivityTransitionResult(events, bundle);
    }

    @Override // android.os.Parcelable.Creator
    public final ActivityTransitionResult[] newArray(int size) {
        return new ActivityTransitionResult[size];
    }
}
