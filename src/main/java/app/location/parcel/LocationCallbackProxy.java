/*
 * Wraps a remote IBinder as a LocationCallback, giving BaseProxy the binder and interface
 * descriptor.
 */
package app.location.parcel;

import android.os.IBinder;

import app.location.base.BaseProxy;

public final class LocationCallbackProxy extends BaseProxy implements LocationCallback {
    LocationCallbackProxy(IBinder iBinder) {
        super(iBinder, "com.google.android.gms.location.ILocationCallback");
    }
}
