/*
 * Client binding for a remote tag service. It can list, add, rename and remove tags, and register
 * or unregister a SemanticCallback. asInterface prefers a same-process implementation found under
 * the descriptor and otherwise wraps the binder in Proxy. Every Proxy method writes the interface
 * token and its arguments to an obtained parcel and sends a fixed transaction code synchronously.
 * readException then rethrows any service-side exception, the result is read if there is one, and
 * both parcels are recycled in finally. Tag methods rethrow failures unchecked through
 * sneakyThrow; the callback methods declare RemoteException and let it propagate.
 */
package app.semantic.ipc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

public interface SemanticService extends IInterface {
    List<String> getTags();

    void addTag(String tag);

    void renameTag(String oldTag, String newTag);

    boolean registerCallback(SemanticCallback callback) throws RemoteException;

    boolean unregisterCallback(SemanticCallback callback) throws RemoteException;
    void removeTag(String tag);

    abstract class Stub extends Binder implements SemanticService {
        public static SemanticService asInterface(IBinder binder) {
            // A null binder yields null rather than a proxy.
            if (binder == null) return null;

            // A local object is returned only if it also implements SemanticService; otherwise the
            // binder is treated as remote.
            IInterface localInterface = binder.queryLocalInterface("com.teltario.semanticservice.IMLBinder");
            if (localInterface != null && localInterface instanceof SemanticService) {
                return (SemanticService) localInterface;
            }

            return new Proxy(binder);
        }

        private static class Proxy implements SemanticService {
            private IBinder remote;

            Proxy(IBinder binder) {
                remote = binder;
            }

            @Override
            public List<String> getTags() {
                try {
                    Parcel data, reply;
                    data = Parcel.obtain(); reply = Parcel.obtain();

                    try {
                        data.writeInterfaceToken("com.teltario.semanticservice.IMLBinder");
                        // Code 12 returns the tag list; createStringArrayList yields null if the
                        // service wrote a null list.
                        remote.transact(12, data, reply, 0);
                        reply.readException();
                        return reply.createStringArrayList();
                    } finally {
                        reply.recycle(); data.recycle();
                    }
                } catch (Throwable thrown) {
                    throw sneakyThrow(thrown);
                }
            }

            @Override
            public void addTag(final String tag) {
                try {
                    Parcel data, reply;
                    data = Parcel.obtain(); reply = Parcel.obtain();

                    try {
                        data.writeInterfaceToken("com.teltario.semanticservice.IMLBinder");
                        data.writeString(tag);
                        // Code 7 returns no result, so the caller learns only whether the service
                        // threw.
                        remote.transact(7, data, reply, 0);
                        reply.readException();
                    } finally {
                        reply.recycle(); data.recycle();
                    }
                } catch (Throwable thrown) {
                    throw sneakyThrow(thrown);
                }
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void renameTag(final String oldTag, final String newTag) {
                try {
                    Parcel data, reply;
                    data = Parcel.obtain(); reply = Parcel.obtain();

                    try {
                        data.writeInterfaceToken("com.teltario.semanticservice.IMLBinder");
                        // The old name is written before the new one, and the service must read
                        // them in that order.
                        data.writeString(oldTag);
                        data.writeString(newTag);
                        // Code 9 is the rename call; the service must map it to the same
                        // two-string layout.
                        remote.transact(9, data, reply, 0);
                        reply.readException();
                    } finally {
                        reply.recycle(); data.recycle();
                    }
                } catch (Throwable thrown) {
                    throw sneakyThrow(thrown);
                }
            }

            @Override
            public boolean registerCallback(final SemanticCallback callback) throws RemoteException {
                // Unlike the tag calls, this method does not route failures through sneakyThrow:
                // RemoteException propagates as declared, and finally still recycles both parcels.
                Parcel data, reply;
                data = Parcel.obtain(); reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken("com.teltario.semanticservice.IMLBinder");
                    // writeStrongInterface writes the callback's binder, or null for a null
                    // callback. A callback built on SemanticCallback.Stub lets the service call
                    // back into this process through its onTransact.
                    data.writeStrongInterface(callback);
                    remote.transact(1, data, reply, 0);
                    reply.readException();
                    // The service answers with an int, and any non-zero value means true.
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle(); data.recycle();
                }
            }

            @Override
            public boolean unregisterCallback(final SemanticCallback callback) throws RemoteException {
                Parcel data, reply;
                data = Parcel.obtain(); reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken("com.teltario.semanticservice.IMLBinder");
                    data.writeStrongInterface(callback);
                    // Code 2 uses the same argument layout as registerCallback's code 1. Passing
                    // the same callback object sends the same binder that was registered.
                    remote.transact(2, data, reply, 0);
                    reply.readException();
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle(); data.recycle();
                }
            }

            @Override
            public void removeTag(final String tag) {
                try {
                    Parcel data, reply;
                    data = Parcel.obtain(); reply = Parcel.obtain();

                    try {
                        data.writeInterfaceToken("com.teltario.semanticservice.IMLBinder");
                        data.writeString(tag);
                        // Code 4 carries one tag string and returns no result.
                        remote.transact(4, data, reply, 0);
                        reply.readException();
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
