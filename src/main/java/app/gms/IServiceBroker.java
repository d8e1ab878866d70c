/*
 * Binder interface whose single call passes a request and a callback.
 */
package app.gms;

import android.os.IInterface;

import com.google.android.gms.common.internal.GetServiceRequest;

public interface IServiceBroker extends IInterface {
  void getService(IClientCallbacks callback, GetServiceRequest request);
}
