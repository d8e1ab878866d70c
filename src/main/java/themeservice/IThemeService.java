/*
 * Binder interface for a remote theme service with two calls: listing theme names and applying a
 * theme. Clients pass a binder to Stub.asInterface. In the same process this returns the local
 * implementation directly; otherwise it wraps the binder in Proxy, which marshals each call into a
 * Parcel, sends it with a fixed transaction code and unmarshals the reply. Both sides must agree
 * on the descriptor string, the codes and the argument order.
 */
package themeservice;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IThemeService extends IInterface {

    public static abstract class Stub extends Binder implements IThemeService {
        /**
         * Returns null for a null binder; a local object that is not an IThemeService also gets a
         * Proxy.
         */
        public static IThemeService asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface query = iBinder.queryLocalInterface("com.teltario.themeservice.IThemeService");
            if (query == null || !(query instanceof IThemeService)) {
                return new Proxy(iBinder);
            }
            return (IThemeService) query;
        }

        /**
         * Client-side wrapper that holds only the remote binder.
         */
        private static class Proxy implements IThemeService {
            private IBinder mRemote;

            Proxy(IBinder reporter) {
                mRemote = reporter;
            }

            @Override
            public String[] getThemeNames() {
                try {
                    // Parcels come from the platform pool and are recycled in finally, even when
                    // transact or readException throws.
                    Parcel data = Parcel.obtain();
                    Parcel reply = Parcel.obtain();
                    try {
                        // The token lets the receiving side check that the call targets this
                        // interface; code 10 selects getThemeNames.
                        data.writeInterfaceToken("com.teltario.themeservice.IThemeService");
                        mRemote.transact(10, data, reply, 0);
                        // Rethrows an exception the service wrote into the reply, before any
                        // result is read.
                        reply.readException();
                        return reply.createStringArray();
                    } finally {
                        reply.recycle();
                        data.recycle();
                    }
                } catch (RemoteException e) {
                    throw rethrow(e);
                }
            }

            @Override
            public boolean applyTheme(int color, String style, int nightMode, int overlay, int lightAccent, int darkAccent) {
                try {
                    boolean result = true;
                    Parcel data = Parcel.obtain();
                    Parcel reply = Parcel.obtain();
                    try {
                        data.writeInterfaceToken("com.teltario.themeservice.IThemeService");
                        // The receiver reads arguments back in this exact order; code 24 selects
                        // applyTheme.
                        data.writeInt(color);
                        data.writeString(style);
                        data.writeInt(nightMode);
                        data.writeInt(overlay);
                        data.writeInt(lightAccent);
                        data.writeInt(darkAccent);
                        this.mRemote.transact(24, data, reply, 0);
                        reply.readException();
                        // The service reports its boolean as an int, and any nonzero value means
                        // true.
                        if (reply.readInt() == 0) {
                            result = false;
                        }
                        return result;
                    } finally {
                        reply.recycle();
                        data.recycle();
                    }
                } catch (RemoteException e) {
                    throw rethrow(e);
                }
            }

            @Override // android.os.IInterface
            public IBinder asBinder() {
                return mRemote;
            }

            // Rethrows a checked exception without declaring it
            @SuppressWarnings("unchecked")
            private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
                throw (T) thrown;
            }
        }
    }
    /**
     * Decoded with createStringArray, which yields null if the service wrote a null array.
     */
    String[] getThemeNames();

    boolean applyTheme(int color, String style, int nightMode, int overlay, int lightAccent, int darkAccent);
}
