/*
 * Declares a Binder IPC interface with three calls, plus the server-side Stub that decodes them.
 * For each known code, onTransact checks the caller's interface token, reads arguments from the
 * data parcel, calls the abstract method, then writes a no-exception header and the result to the
 * reply. Codes 1 to 3 select the calls, and the descriptor string must match on both sides of the
 * connection.
 */
package com.teltario.themeapp.wallpaper;

import android.graphics.Bitmap;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

public interface IWallpaperService extends IInterface {

    abstract class ParcelUtil {
        /**
         * Writes a presence flag: 1 followed by the object, or 0 alone. This lets the reader
         * restore a null value.
         */
        private static void writeNullableParcelable(Parcel parcel, Parcelable parcelable, int flags) {
            if (parcelable != null) {
                parcel.writeInt(1);
                parcelable.writeToParcel(parcel, flags);
                return;
            }
            parcel.writeInt(0);
        }
    }

    abstract class Stub extends Binder implements IWallpaperService {
        public Stub() {
            // Registers this object as the local implementation for the descriptor, so
            // queryLocalInterface within the same process returns it directly.
            attachInterface(this, "com.teltario.themeapp.wallpaper.IWallpaperService");
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Codes outside 1..0x00FFFFFF are system transactions and skip the token check, and
            // INTERFACE_TRANSACTION is answered with the descriptor. For user codes,
            // enforceInterface throws SecurityException when the caller wrote a different token.
            if (code < 1 || code > 16777215) {
                if (code == INTERFACE_TRANSACTION) {
                    reply.writeString("com.teltario.themeapp.wallpaper.IWallpaperService");
                    return true;
                }
            } else {
                data.enforceInterface("com.teltario.themeapp.wallpaper.IWallpaperService");
            }

            WallpaperInfo[] wallpapers;
            String packageName;
            Bitmap bitmap;
            switch (code) {
                case TRANSACTION_getWallpaperInfos:
                    wallpapers = getWallpaperInfos();
                    reply.writeNoException();
                    // writeTypedArray writes the length and then each element with its own null
                    // marker. A null array is written as length -1.
                    reply.writeTypedArray(wallpapers, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    break;
                case TRANSACTION_loadPreview:
                    packageName = data.readString();
                    bitmap = loadPreview(packageName);
                    reply.writeNoException();
                    ParcelUtil.writeNullableParcelable(reply, bitmap, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    break;
                case TRANSACTION_applyPackages:
                    // Reads an array written with writeStringArray. A length of -1 yields null.
                    String[] packageNames = data.createStringArray();
                    boolean result = applyPackages(packageNames);
                    reply.writeNoException();
                    // The boolean is encoded as the int 1 or 0.
                    reply.writeInt(result ? 1 : 0);
                    break;
                default:
                    // Unknown codes fall through to Binder's default handling, which answers
                    // standard system codes and returns false for anything else.
                    return super.onTransact(code, data, reply, flags);
            }
            return true;
        }

        private static final int TRANSACTION_getWallpaperInfos = 1;
        private static final int TRANSACTION_loadPreview = 2;
        private static final int TRANSACTION_applyPackages = 3;
    }

    boolean applyPackages(String[] packageNames);
    Bitmap loadPreview(String packageName);
    WallpaperInfo[] getWallpaperInfos();
}
