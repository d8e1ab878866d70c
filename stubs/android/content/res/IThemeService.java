/*
 * Stand-in for the device's "themes" system service interface (android.content.res.IThemeService),
 * which only the vendor framework holds. Only the members the old ThemeManager calls are here.
 * Stub.asInterface hands back a local implementation registered under this descriptor, and null
 * otherwise, so without the system service ThemeManager keeps its "not ready" fallbacks.
 */
package android.content.res;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IThemeService extends IInterface {
    void requestThemeChange(String pkgName) throws RemoteException;

    boolean isThemeApplying(String pkgName) throws RemoteException;

    String getCurrentThemePack() throws RemoteException;

    String getVersion() throws RemoteException;

    boolean sendRequest(String action, IBinder token, Bundle params, Bundle result,
            IThemeRequestCallback callback) throws RemoteException;

    String[] getThemePacks() throws RemoteException;

    abstract class Stub extends Binder implements IThemeService {
        private static final String DESCRIPTOR = "android.content.res.IThemeService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IThemeService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            return iin instanceof IThemeService ? (IThemeService) iin : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
