/*
 * Turns an IBinder into a DeviceOrientationListener. If queryLocalInterface finds a local listener
 * under the descriptor, that object is returned directly; otherwise calls go through a new
 * DeviceOrientationListenerProxy.
 */
package app.location.parcel;

import android.os.IBinder;
import android.os.IInterface;

import app.location.base.BaseStub;

public abstract class DeviceOrientationListenerStub extends BaseStub implements DeviceOrientationListener {
    public static DeviceOrientationListener asInterface(IBinder iBinder) {
        IInterface queryLocalInterface = iBinder.queryLocalInterface("com.google.android.gms.location.IDeviceOrientationListener");
        if (queryLocalInterface instanceof DeviceOrientationListener) {
            return (DeviceOrientationListener) queryLocalInterface;
        }
        return new DeviceOrientationListenerProxy(iBinder);
    }
}
