/*
 * Rebuilds an ActivityTransitionRequest from a SafeParcel-encoded Parcel. The object header gives
 * the end offset. The loop reads each field header and dispatches on its id until the parcel
 * position reaches that offset, and ensureAtEnd then checks that it landed exactly there. Id 1
 * holds the list of ActivityTransition, id 2 a tag string, id 3 a list of ClientIdentity and id 4
 * an attribution tag.
 */
package app.location.parcel;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.ClientIdentity;
import com.google.android.gms.location.ActivityTransition;
import com.google.android.gms.location.ActivityTransitionRequest;

import java.util.ArrayList;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class ActivityTransitionRequestCreator implements Parcelable.Creator<ActivityTransitionRequest> {
    @Override // android.os.Parcelable.Creator
    public final ActivityTransitionRequest createFromParcel(Parcel parcel) {
        int end = SafeParcelReader.validateObjectHeader(parcel);
        // Fields that are absent from the parcel stay null and are passed to the constructor as
        // null.
        ArrayList<ActivityTransition> transitions = null;
        String tag = null;
        ArrayList<ClientIdentity> clientIdentities = null;
        String attributionTag = null;
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(parcel);
            int fieldId = SafeParcelReader.getFieldId(header);
            if (fieldId == 1) {
                // Each list element is built by its element type's own CREATOR.
                transitions = SafeParcelReader.createTypedList(parcel, header, ActivityTransition.CREATOR);
            } else if (fieldId != 2) {
                if (fieldId != 3) {
                    if (fieldId != 4) {
                        // Unknown field ids go to SafeParcelReader.skipUnknownField, so a parcel with extra ids still builds a
                        // request.
                        SafeParcelReader.skipUnknownField(parcel, header);
                    } else {
                        attributionTag = SafeParcelReader.createString(parcel, header);
                    }
                } else {
                    clientIdentities = SafeParcelReader.createTypedList(parcel, header, ClientIdentity.CREATOR);
                }
            } else {
                tag = SafeParcelReader.createString(parcel, header);
            }
        }
        SafeParcelReader.ensureAtEnd(parcel, end);
        return new ActivityTransitionRequest(transitions, tag, clientIdentities, attributionTag);
    }

    @Override // android.os.Parcelable.Creator
    public final ActivityTransitionRequest[] newArray(int size) {
        return new ActivityTransitionRequest[size];
    }
}
