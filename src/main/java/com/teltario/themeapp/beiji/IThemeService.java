/*
 * Defines a Binder interface for managing themes, plus the server-side Stub that unpacks incoming
 * transactions. The caller's transaction code picks one method. onTransact reads the arguments
 * from data in the order the caller wrote them, calls the implementation, then writes a
 * no-exception header and any result into reply. Booleans travel as ints 1 or 0 and arrays as
 * typed arrays. Nullable Bitmap and Uri values go through ParcelHelper's int presence marker, and
 * any code not in the switch falls to Binder's default handling.
 */
package com.teltario.themeapp.beiji;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

public interface IThemeService extends IInterface {
    boolean getVideo(String packageName, String fileName, Uri outputUri);

    ThemeInfo2[] queryThemes();

    void applyThemeKeepSlideshow(String packageName);

    String getCurrentTheme();

    boolean isVideo(String fileName);

    boolean installTheme(String packageName, Uri inputFile);

    Bitmap getBitmap(String packageName, String filename);

    void applyTheme(String packageName);

    void removeIpBumperTheme(String packageName);

    boolean isStoragePermissionNotNeeded();

    ThemeInfo[] getThemeInfos();

    void requestStoragePermission();

    boolean uninstallTheme(String packageName);

    /**
     * applyFlags is a bit mask, and getPartialApplyOptions returns a mask of the same form.
     */
    void partialApply(String packageName, long applyFlags);

    long getPartialApplyOptions(String packageName);

    abstract class ParcelHelper {

        /**
         * Reads the marker that writeParcelable wrote. 0 yields null, and any other value means a
         * Parcelable follows, which the creator builds. It must be called at the exact position
         * where the marker sits.
         */
        private static Object readParcelable(Parcel parcel, Parcelable.Creator creator) {
            return parcel.readInt() != 0 ? creator.createFromParcel(parcel) : null;
        }

        /**
         * Writes 1 and then the object, or only 0 for null, so readParcelable can restore a null.
         */
        private static void writeParcelable(Parcel parcel, Parcelable value, int parcelableFlag) {
            if (value != null) {
                parcel.writeInt(1);
                value.writeToParcel(parcel, parcelableFlag);
            } else {
                parcel.writeInt(0);
            }

        }

    }

    abstract class Stub extends Binder implements IThemeService {
        public Stub() {
            // Registering the descriptor lets queryLocalInterface hand this object straight back
            // to callers in the same process.
            this.attachInterface(this, "com.teltario.themeapp.beiji.IThemeService");
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Only codes 1 through 16777215 must carry the interface token, so other codes, such
            // as the descriptor query, arrive without one. A mismatched token makes
            // enforceInterface throw before any argument is read.
            if (code >= 1 && code <= 16777215) {
                data.enforceInterface("com.teltario.themeapp.beiji.IThemeService");
            }

            String packageName;
            String fileName;
            switch(code) {
                case 1:
                    this.applyTheme(data.readString());
                    // The no-exception header must come before any result so that the caller's
                    // reply parsing lines up, and void methods write only this header.
                    reply.writeNoException();
                    return true;
                case 2:
                    String currentTheme = this.getCurrentTheme();
                    reply.writeNoException();
                    reply.writeString(currentTheme);
                    return true;
                case 3:
                    boolean notNeeded = this.isStoragePermissionNotNeeded();
                    reply.writeNoException();
                    reply.writeInt(notNeeded ? 1 : 0);
                    return true;
                case 4:
                    this.requestStoragePermission();
                    reply.writeNoException();
                    return true;
                case 5:
                    ThemeInfo[] themeInfos = this.getThemeInfos();
                    reply.writeNoException();
                    // Flag 1 marks the elements as return values, and a null array is written as
                    // length -1.
                    reply.writeTypedArray(themeInfos, 1);
                    return true;
                case 6:
                    packageName = data.readString();
                    fileName = data.readString();
                    Bitmap bitmap = this.getBitmap(packageName, fileName);
                    reply.writeNoException();
                    ParcelHelper.writeParcelable(reply, bitmap, 1);
                    return true;
                case 7:
                    this.removeIpBumperTheme(data.readString());
                    reply.writeNoException();
                    return true;
                case 8:
                    this.applyThemeKeepSlideshow(data.readString());
                    reply.writeNoException();
                    return true;
                case 9:
                    boolean isVideo = this.isVideo(data.readString());
                    reply.writeNoException();
                    reply.writeInt(isVideo ? 1 : 0);
                    return true;
                case 10:
                    packageName = data.readString();
                    fileName = data.readString();
                    // The Uri is read after both strings, matching the caller's write order, and a
                    // 0 marker gives a null outputUri.
                    Uri outputUri = (Uri)ParcelHelper.readParcelable(data, Uri.CREATOR);
                    boolean videoCopied = this.getVideo(packageName, fileName, outputUri);
                    reply.writeNoException();
                    reply.writeInt(videoCopied ? 1 : 0);
                    return true;
                case 11:
                    // Java evaluates arguments left to right, so the package name is read before
                    // the Uri marker.
                    boolean installed = this.installTheme(data.readString(), (Uri)ParcelHelper.readParcelable(data, Uri.CREATOR));
                    reply.writeNoException();
                    reply.writeInt(installed ? 1 : 0);
                    return true;
                case 12:
                    boolean uninstalled = this.uninstallTheme(data.readString());
                    reply.writeNoException();
                    reply.writeInt(uninstalled ? 1 : 0);
                    return true;
                case 13:
                    ThemeInfo2[] themes = this.queryThemes();
                    reply.writeNoException();
                    reply.writeTypedArray(themes, 1);
                    return true;
                case 14:
                    long options = this.getPartialApplyOptions(data.readString());
                    reply.writeNoException();
                    reply.writeLong(options);
                    return true;
                case 15:
                    // The same order applies here: the package string first, then an 8-byte flag
                    // mask.
                    this.partialApply(data.readString(), data.readLong());
                    reply.writeNoException();
                    return true;
                // Interface descriptor query.
                case 1598968902:
                    reply.writeString("com.teltario.themeapp.beiji.IThemeService");
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }
    }
}
