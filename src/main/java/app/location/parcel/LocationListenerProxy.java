/*
 * Wraps a remote IBinder as a LocationListener, giving BaseProxy the binder and interface
 * descriptor.
 */
package app.location.parcel;

import android.os.IBinder;

import app.location.base.BaseProxy;

public final class LocationListenerProxy extends BaseProxy implements LocationListener {
    LocationListenerProxy(IBinder iBinder) {
        super(iBinder, "com.google.android.gms.location.ILocationListener");
    }
}
