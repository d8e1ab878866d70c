/*
 * Receives incoming binder transactions for the sign-in callback descriptor and turns them into
 * calls on SignInCallbacks. The transaction code decides which arguments are read from the request
 * parcel. Only code 8 reaches a callback, onResolveAccount, so subclasses supply just that method.
 */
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

public abstract class SignInCallbacksStub extends zab implements SignInCallbacks {

    public SignInCallbacksStub() {
        // Descriptor string naming the sign-in callbacks interface, handed to the zab base class.
        super("com.google.android.gms.signin.internal.ISignInCallbacks");
    }

    @Override
    protected final boolean zaa(int code, Parcel data, Parcel reply, int flags) {
        // Unknown codes return false without writing a reply. Each known code reads its arguments
        // in order with the matching CREATOR and calls zac.zab on the request. It then writes an
        // empty no-exception reply and returns true.
        switch (code) {
            default:
                return false;
            case 3: {
                ConnectionResult child = (ConnectionResult) zac.zaa(data, ConnectionResult.CREATOR);
                zaa child1 = (zaa) zac.zaa(data, zaa.CREATOR);
                zac.zab(data);
            }
            break;
            case 4: {
                Status status = (Status) zac.zaa(data, Status.CREATOR);
                zac.zab(data);
            }
            break;
            case 7: {
                Status status = (Status) zac.zaa(data, Status.CREATOR);
                GoogleSignInAccount googleSignInAccount = (GoogleSignInAccount) zac.zaa(data, GoogleSignInAccount.CREATOR);
                zac.zab(data);
            }
            break;
            case 8: {
                zak zak = (zak) zac.zaa(data, com.google.android.gms.signin.internal.zak.CREATOR);
                zac.zab(data);
                // Runs only after the arguments are read; an exception thrown here skips the
                // no-exception reply.
                onResolveAccount(zak);
            }
            break;
            case 9: {
                zag child2 = (zag) zac.zaa(data, zag.CREATOR);
                zac.zab(data);
            }
            break;
            case 6: {
                Status status = (Status) zac.zaa(data, Status.CREATOR);
                zac.zab(data);
            }
            break;
        }

        reply.writeNoException();
        return true;
    }
}
