/*
 * Client side of a remote query service that offers two calls, getLabel and getFeatures.
 * asInterface returns a same-process implementation when the binder has one under the descriptor,
 * and otherwise wraps the binder in Proxy. Each Proxy call obtains data and reply parcels and
 * writes the interface token and then the arguments. It sends a fixed transaction code and lets
 * readException rethrow a service-side exception before the result is read. Both parcels are
 * recycled in finally.
 */
package app.semantic.ipc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;

public interface SemanticQueryService extends IInterface {
    String getLabel();

    float[] getFeatures(String tag);

    abstract class Stub extends Binder implements SemanticQueryService {
        public static SemanticQueryService asInterface(IBinder binder) {
            // A null binder yields null rather than a proxy.
            if (binder == null) return null;

            IInterface localInterface = binder.queryLocalInterface("com.teltario.semanticservice.ISemanticServiceInterface");
            if (localInterface != null && localInterface instanceof SemanticQueryService) {
                return (SemanticQueryService) localInterface;
            }

            return new Proxy(binder);
        }

        private static class Proxy implements SemanticQueryService {
            private IBinder remote;

            Proxy(IBinder binder) {
                remote = binder;
            }

            @Override
            public String getLabel() {
                try {
                    Parcel data, reply;
                    data = Parcel.obtain(); reply = Parcel.obtain();

                    try {
                        data.writeInterfaceToken("com.teltario.semanticservice.ISemanticServiceInterface");
                        // Code 3 and the token must match what the service's onTransact expects.
                        // Flags 0 make the call synchronous, so reply is filled when transact
                        // returns.
                        remote.transact(3, data, reply, 0);
                        // readException rethrows an exception that the service wrote into the
                        // reply, before the string is read.
                        reply.readException();
                        return reply.readString();
                    } finally {
                        // Recycling returns both parcels to the pool and runs even when transact
                        // or readException throws.
                        reply.recycle(); data.recycle();
                    }
                } catch (Throwable thrown) {
                    // Any failure, including a RemoteException from a dead remote, reaches the
                    // caller as the original throwable.
                    throw sneakyThrow(thrown);
                }
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public float[] getFeatures(final String tag) {
                try {
                    Parcel data, reply;
                    data = Parcel.obtain(); reply = Parcel.obtain();

                    try {
                        data.writeInterfaceToken("com.teltario.semanticservice.ISemanticServiceInterface");
                        data.writeString(tag);
                        // Code 1 carries the tag string as its only argument after the token.
                        remote.transact(1, data, reply, 0);
                        reply.readException();
                        // createFloatArray returns null if the service wrote a null array.
                        return reply.createFloatArray();
                    } finally {
                        reply.recycle(); data.recycle();
                    }
                } catch (Throwable thrown) {
                    throw sneakyThrow(thrown);
                }
            }

            // Rethrows checked exceptions such as RemoteException without declaring them.
            private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
                throw (T) thrown;
            }
        }
    }
}
