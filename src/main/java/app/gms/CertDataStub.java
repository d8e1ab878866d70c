/*
 * Service side of the certificate-data interface: asInterface hands callers either a local
 * implementation or a CertDataProxy, and dispatchTransaction routes incoming codes to
 * getCertificate and getCertValue, which subclasses implement.
 */
package app.gms;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import app.binder.BaseStub;
import app.binder.BinderParcels;
import app.wrapper.ObjectWrapper;

public abstract class CertDataStub extends BaseStub implements ICertData {
    public CertDataStub() {
        super("com.google.android.gms.common.internal.ICertData");
    }

    public static ICertData asInterface(IBinder binder) {
        // A binder living in this process returns its local object, so calls skip parceling; any
        // other binder is wrapped in a CertDataProxy.
        IInterface iface = binder.queryLocalInterface("com.google.android.gms.common.internal.ICertData");
        return iface instanceof ICertData ?
                (ICertData) iface :
                new CertDataProxy(binder);
    }

    @Override
    protected final boolean dispatchTransaction(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        switch (code) {
            case 1: {
                ObjectWrapper wrapper1 = this.getCertificate();
                reply.writeNoException();
                BinderParcels.writeStrongInterface(reply, wrapper1);
                return true;
            }
            case 2: {
                int certValue = this.getCertValue();
                reply.writeNoException();
                reply.writeInt(certValue);
                return true;
            }
            // Unknown codes return false, reporting the transaction as not handled here.
            default:
                return false;
        }
    }
}
