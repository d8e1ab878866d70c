package signin.callbacks;

import android.os.Parcel;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.internal.base.zab;
import com.google.android.gms.internal.base.zac;
import com.google.android.gms.signin.internal.zaa;
import com.google.android.gms.signin.internal.zag;
import com.google.android.gms.signin.internal.zak;

/**
 * Binder stub that forwards only transaction code 8 to onResolveAccount. Codes 3, 4, 6, 7 and 9
 * are accepted but nothing is forwarded.
 */
public abstract class SignInCallbacksStub extends zab implements SignInCallbacks {

    public SignInCallbacksStub() {
        super("com.google.android.gms.signin.internal.ISignInCallbacks");
    }

    @Override
    protected final boolean zaa(int paramInt1, Parcel paramParcel1, Parcel paramParcel2, int paramInt2) {
        switch (paramInt1) {
            default:
                // Unknown codes return false and leave the reply untouched.
                return false;
            case 3: {
                ConnectionResult child = (ConnectionResult) zac.zaa(paramParcel1, ConnectionResult.CREATOR);
                zaa child1 = (zaa) zac.zaa(paramParcel1, zaa.CREATOR);
                zac.zab(paramParcel1);
            }
            break;
            case 4: {
                Status status = (Status) zac.zaa(paramParcel1, Status.CREATOR);
                zac.zab(paramParcel1);
            }
            break;
            case 7: {
                Status status = (Status) zac.zaa(paramParcel1, Status.CREATOR);
                GoogleSignInAccount googleSignInAccount = (GoogleSignInAccount) zac.zaa(paramParcel1, GoogleSignInAccount.CREATOR);
                zac.zab(paramParcel1);
            }
            break;
            case 8: {
                zak zak = (zak) zac.zaa(paramParcel1, com.google.android.gms.signin.internal.zak.CREATOR);
                zac.zab(paramParcel1);
                onResolveAccount(zak);
            }
            break;
            case 9: {
                zag child2 = (zag) zac.zaa(paramParcel1, zag.CREATOR);
                zac.zab(paramParcel1);
            }
            break;
            case 6: {
                Status status = (Status) zac.zaa(paramParcel1, Status.CREATOR);
                zac.zab(paramParcel1);
            }
            break;
        }

        // Every accepted code, including those with no callback, reports success to the caller.
        paramParcel2.writeNoException();
        return true;
    }
}
