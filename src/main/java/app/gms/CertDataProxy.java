/*
 * Client side of the certificate-data binder interface: each method sends a fixed transaction code
 * with a parcel from obtainData, reads the value from the reply, then recycles the reply before
 * returning.
 */
package app.gms;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import app.binder.BaseProxy;
import app.wrapper.ObjectWrapper;

final class CertDataProxy extends BaseProxy implements ICertData {
    CertDataProxy(IBinder iBinder) {
        super(iBinder, "com.google.android.gms.common.internal.ICertData");
    }

    @Override
    public final ObjectWrapper getCertificate() throws RemoteException {
        // Codes 1 and 2 here must match the cases in CertDataStub.dispatchTransaction.
        Parcel result = this.callRemote(1, this.obtainData());
        ObjectWrapper wrapper = ObjectWrapper.Stub.asInterface(result.readStrongBinder());
        result.recycle();
        return wrapper;
    }

    @Override
    public final int getCertValue() throws RemoteException {
        Parcel result = this.callRemote(2, this.obtainData());
        int value = result.readInt();
        result.recycle();
        return value;
    }
}
