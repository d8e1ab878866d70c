/*
 * Binder callback interface through which a resolved account result arrives as a zak value.
 */
package signin.callbacks;

import android.os.IInterface;

import com.google.android.gms.signin.internal.zak;

public interface SignInCallbacks extends IInterface {

    void onResolveAccount(zak zak);
}
