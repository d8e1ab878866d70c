/*
 * Turns an IBinder into a LocationCallback. It returns the local object registered under the
 * descriptor when there is one, else wraps the binder in a LocationCallbackProxy.
 */
package app.location.parcel;

import android.os.IBinder;
import android.os.IInterface;

import app.location.base.BaseStub;

public abstract class LocationCallbackStub extends BaseStub implements LocationCallback {
    public static LocationCallback asInterface(IBinder iBinder) {
        IInterface queryLocalInterface = iBinder.queryLocalInterface("com.google.android.gms.location.ILocationCallback");
        if (queryLocalInterface instanceof LocationCallback) {
            return (LocationCallback) queryLocalInterface;
        }
        return new LocationCallbackProxy(iBinder);
    }
}
