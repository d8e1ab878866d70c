/*
 * Turns an IBinder into a LocationListener. It returns the local object registered under the
 * descriptor when there is one, else wraps the binder in a LocationListenerProxy.
 */
package app.location.parcel;

import android.os.IBinder;
import android.os.IInterface;

import app.location.base.BaseStub;

public abstract class LocationListenerStub extends BaseStub implements LocationListener {
    public static LocationListener asInterface(IBinder iBinder) {
        IInterface queryLocalInterface = iBinder.queryLocalInterface("com.google.android.gms.location.ILocationListener");
        if (queryLocalInterface instanceof LocationListener) {
            return (LocationListener) queryLocalInterface;
        }
        return new LocationListenerProxy(iBinder);
    }
}
