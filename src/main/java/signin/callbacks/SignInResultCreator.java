package signin.callbacks;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

import com.google.android.gms.signin.internal.zag;

import java.util.ArrayList;

/**
 * Builds a zag from a parcel. Field 1 fills the list, field 2 the string, and other ids take the
 * default branch. Fields that are absent stay null in the result.
 */
public final class SignInResultCreator implements Parcelable.Creator {

    @Override
    public final Object createFromParcel(Parcel paramParcel) {
        int i = SafeParcelReader.validateObjectHeader(paramParcel);
        ArrayList<String> arrayList = null;
        String str = null;
        while (paramParcel.dataPosition() < i) {
            int k = SafeParcelReader.readHeader(paramParcel);
            switch (SafeParcelReader.getFieldId(k)) {
                case 2:
                    str = SafeParcelReader.createString(paramParcel, k);
                    break;
                case 1:
                    arrayList = SafeParcelReader.createStringList(paramParcel, k);
                    break;
                default:
                    SafeParcelReader.skipUnknownField(paramParcel, k);
                    break;
            }
        }
        SafeParcelReader.ensureAtEnd(paramParcel, i);
        return new zag(arrayList, str);
    }

    @Override
    public final Object[] newArray(int paramInt) {
        // The array is sized as asked and holds only nulls.
        return new zag[paramInt];
    }
}
