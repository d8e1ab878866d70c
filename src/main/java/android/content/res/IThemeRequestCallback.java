/*
 * Defines a one-way binder callback that carries a single optional Bundle result between
 * processes. Stub.asInterface wraps a remote IBinder in Proxy, whose onResult writes the interface
 * token, a 1/0 presence flag and then the Bundle, and sends it without waiting for a reply. On the
 * receiving side, Stub.onTransact checks the token, reads the same layout back and calls the
 * implementer's onResult.
 */
package android.content.res;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IThemeRequestCallback extends IInterface {
    void onResult(Bundle bundle) throws RemoteException;

    public static abstract class Stub extends Binder implements IThemeRequestCallback {
        private static final String DESCRIPTOR = "android.content.res.IThemeRequestCallback";

        private static class Proxy implements IThemeRequestCallback {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return this.mRemote;
            }

            @Override
            public void onResult(Bundle result) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    // The token lets the receiver's enforceInterface reject parcels meant for a
                    // different interface.
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    if (result != null) {
                        _data.writeInt(1);
                        result.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    // FLAG_ONEWAY makes transact return without waiting for the remote call, so no
                    // reply parcel is needed.
                    this.mRemote.transact(IBinder.FIRST_CALL_TRANSACTION, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }
        }

        public static IThemeRequestCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            // A local implementation is returned directly, so in-process callers skip parceling;
            // anything else is wrapped in a Proxy.
            if (iin == null || !(iin instanceof IThemeRequestCallback)) {
                return new Proxy(obj);
            }
            return (IThemeRequestCallback) iin;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case IBinder.FIRST_CALL_TRANSACTION:
                    Bundle _arg0;
                    data.enforceInterface(DESCRIPTOR);
                    // Mirrors the Proxy's layout: the flag read here must be consumed before the
                    // Bundle, or later reads become misaligned.
                    if (data.readInt() != 0) {
                        _arg0 = Bundle.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    onResult(_arg0);
                    return true;
                case IBinder.INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }
    }
}
