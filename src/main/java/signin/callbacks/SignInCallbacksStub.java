package signin.callbacks;

import android.os.Parcel;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.signin.internal.zaa;
import com.google.android.gms.signin.internal.zag;
import com.google.android.gms.signin.internal.zak;

/**
 * Binder stub that forwards only transaction code 8 to onResolveAccount. Codes 3, 4, 6, 7 and 9
 * are accepted but nothing is forwarded.
 */
public abstract class SignInCallbacksStub extends a4.b_2 implements SignInCallbacks {

    public SignInCallbacksStub() {
        super("com.google.android.gms.signin.internal.ISignInCallbacks");
    }

    @Override
    protected final boolean H0(int paramInt1, Parcel paramParcel1, Parcel paramParcel2, int paramInt2) {
        switch (paramInt1) {
            default:
                // Unknown codes return false and leave the reply untouched.
                return false;
            case 3: {
                ConnectionResult child = (ConnectionResult) a4.c_2.a(paramParcel1, ConnectionResult.CREATOR);
                zaa child1 = (zaa) a4.c_2.a(paramParcel1, zaa.CREATOR);
                a4.c_2.b(paramParcel1);
            }
            break;
            case 4: {
                Status status = (Status) a4.c_2.a(paramParcel1, Status.CREATOR);
                a4.c_2.b(paramParcel1);
            }
            break;
            case 7: {
                Status status = (Status) a4.c_2.a(paramParcel1, Status.CREATOR);
                GoogleSignInAccount googleSignInAccount = (GoogleSignInAccount) a4.c_2.a(paramParcel1, GoogleSignInAccount.CREATOR);
                a4.c_2.b(paramParcel1);
            }
            break;
            case 8: {
                zak zak = (zak) a4.c_2.a(paramParcel1, com.google.android.gms.signin.internal.zak.CREATOR);
                a4.c_2.b(paramParcel1);
                onResolveAccount(zak);
            }
            break;
            case 9: {
                zag child2 = (zag) a4.c_2.a(paramParcel1, zag.CREATOR);
                a4.c_2.b(paramParcel1);
            }
            break;
            case 6: {
                Status status = (Status) a4.c_2.a(paramParcel1, Status.CREATOR);
                a4.c_2.b(paramParcel1);
            }
            break;
        }

        // Every accepted code, including those with no callback, reports success to the caller.
        paramParcel2.writeNoException();
        return true;
    }
}
