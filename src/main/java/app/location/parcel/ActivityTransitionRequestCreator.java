package app.location.parcel;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.ClientIdentity;
import com.google.android.gms.location.ActivityTransition;
import com.google.android.gms.location.ActivityTransitionRequest;

import java.util.ArrayList;

import p3.a_2;

public final class ActivityTransitionRequestCreator implements Parcelable.Creator<ActivityTransitionRequest> {
    @Override // android.os.Parcelable.Creator
    public final ActivityTransitionRequest createFromParcel(Parcel parcel) {
        // Four fields by id: 1 transitions, 2 tag, 3 client identities, 4 attribution tag. A field
        // missing from the parcel stays null and is passed to the constructor as null.
        int end = a_2.J(parcel);
        ArrayList<ActivityTransition> transitions = null;
        String tag = null;
        ArrayList<ClientIdentity> clientIdentities = null;
        String attributionTag = null;
        while (parcel.dataPosition() < end) {
            int header = a_2.B(parcel);
            int fieldId = a_2.u(header);
            if (fieldId == 1) {
                transitions = a_2.s(parcel, header, ActivityTransition.CREATOR);
            } else if (fieldId != 2) {
                if (fieldId != 3) {
                    if (fieldId != 4) {
                        // Unknown field ids go to a_2.I, so a parcel with extra ids still builds a
                        // request.
                        a_2.I(parcel, header);
                    } else {
                        attributionTag = a_2.o(parcel, header);
                    }
                } else {
                    clientIdentities = a_2.s(parcel, header, ClientIdentity.CREATOR);
                }
            } else {
                tag = a_2.o(parcel, header);
            }
        }
        a_2.t(parcel, end);
        // Constructor order matches field id order, unlike ActivityTransitionEvent.
        return new ActivityTransitionRequest(transitions, tag, clientIdentities, attributionTag);
    }

    @Override // android.os.Parcelable.Creator
    public final ActivityTransitionRequest[] newArray(int size) {
        return new ActivityTransitionRequest[size];
    }
}
