package signin.callbacks;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.signin.internal.zag;

import java.util.ArrayList;

/**
 * Builds a zag from a parcel. Field 1 fills the list, field 2 the string, and other ids take the
 * default branch. Fields that are absent stay null in the result.
 */
public final class SignInResultCreator implements Parcelable.Creator {

    @Override
    public final Object createFromParcel(Parcel paramParcel) {
        int i = p3.a_2.J(paramParcel);
        ArrayList<String> arrayList = null;
        String str = null;
        while (paramParcel.dataPosition() < i) {
            int k = p3.a_2.B(paramParcel);
            switch (p3.a_2.u(k)) {
                case 2:
                    str = p3.a_2.o(paramParcel, k);
                    break;
                case 1:
                    arrayList = p3.a_2.q(paramParcel, k);
                    break;
                default:
                    p3.a_2.I(paramParcel, k);
                    break;
            }
        }
        p3.a_2.t(paramParcel, i);
        return new zag(arrayList, str);
    }

    @Override
    public final Object[] newArray(int paramInt) {
        // The array is sized as asked and holds only nulls.
        return new zag[paramInt];
    }
}
