/*
 * Defines a binder callback interface with seven events about tags, active state, results,
 * statuses, batches and events, plus a Stub that receives them from another process.
 * Stub.onTransact checks the interface token for user call codes and decodes each code's arguments
 * from the data parcel in a fixed order. It then calls the matching abstract method and writes a
 * reply that reports no exception. The sender must write arguments in the same order each case
 * reads them. ParcelUtils.readNullable reads an optional parcelable written as a presence flag
 * followed by the object.
 */
package app.semantic.ipc;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import java.util.List;

public interface SemanticCallback extends IInterface {
    void onTagsUpdated(List<String> tags);

    void onTagsAdded(List<String> tags);

    void onActiveChanged(final boolean active);

    void onResult(final int id, final Bundle bundle, final String LABEL);

    void onStatus(final int id, final String status);

    void onBatch(final int id, final List<String> LABEL);

    void onEvent(final int id, final String LABEL, final String ID, final String date);

    abstract class ParcelUtils {
        // A leading non-zero int marks a present object.
        private static Object readNullable(Parcel parcel, Parcelable.Creator creator) {
            if (parcel.readInt() != 0) {
                return creator.createFromParcel(parcel);
            }
            return null;
        }
    }

    abstract class Stub extends Binder implements SemanticCallback {
        public Stub() {
            // attachInterface registers this object under the descriptor, so queryLocalInterface
            // in the same process returns it directly instead of a proxy.
            attachInterface(this, "com.teltario.semanticservice.IMLCallback");
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Only user call codes carry an interface token; system codes such as
            // INTERFACE_TRANSACTION skip the check. A token mismatch makes enforceInterface throw
            // SecurityException.
            if (code >= IBinder.FIRST_CALL_TRANSACTION && code <= IBinder.LAST_CALL_TRANSACTION) {
                data.enforceInterface("com.teltario.semanticservice.IMLCallback");
            }

            switch (code) {
                // Answers descriptor queries with the interface name, without calling any
                // callback.
                case INTERFACE_TRANSACTION:
                    reply.writeString("com.teltario.semanticservice.IMLCallback");
                    return true;
                // Code 1 delivers onTagsAdded and code 4 delivers onTagsUpdated; the codes do not
                // follow the order the methods are declared in.
                case 1: {
                    final List<String> tags = data.createStringArrayList();
                    this.onTagsAdded(tags);
                    reply.writeNoException();
                    break;
                }
                case 2: {
                    // A boolean travels as an int; for example, 0 gives false and 1 or -1 gives
                    // true.
                    final boolean active = data.readInt() != 0;
                    this.onActiveChanged(active);
                    reply.writeNoException();
                    break;
                }
                case 3: {
                    final int id = data.readInt();
                    final String status = data.readString();
                    this.onStatus(id, status);
                    reply.writeNoException();
                    break;
                }
                case 4: {
                    final List<String> tags = data.createStringArrayList();
                    this.onTagsUpdated(tags);
                    reply.writeNoException();
                    break;
                }
                case 5: {
                    final int id = data.readInt();
                    final List<String> labels = data.createStringArrayList();
                    this.onBatch(id, labels);
                    reply.writeNoException();
                    break;
                }
                case 6: {
                    final int id = data.readInt();
                    // The bundle may be null: a zero flag int means no Bundle bytes follow, and
                    // the label is read next.
                    final Bundle bundle = (Bundle) ParcelUtils.readNullable(data, Bundle.CREATOR);
                    final String label = data.readString();
                    this.onResult(id, bundle, label);
                    reply.writeNoException();
                    break;
                }
                case 7: {
                    final int id = data.readInt();
                    final String label = data.readString();
                    final String eventId = data.readString();
                    final String date = data.readString();
                    this.onEvent(id, label, eventId, date);
                    reply.writeNoException();
                    break;
                }
                // Unrecognized codes go to Binder's default handling, which returns false when it
                // does not know the code.
                default:
                    return super.onTransact(code, data, reply, flags);
            }
            // Returning true tells the binder layer that the call was handled and the reply is
            // complete.
            return true;
        }
    }
}
