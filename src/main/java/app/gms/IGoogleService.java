/*
 * Binder interface with an initialize call that takes an object wrapper, two feature lookups that
 * map a request to a result, and a readiness check, each able to throw RemoteException.
 */
package app.gms;

import android.os.IInterface;
import android.os.RemoteException;

import com.google.android.gms.common.zzo;
import com.google.android.gms.common.zzq;
import com.google.android.gms.common.zzs;

import com.google.android.gms.dynamic.IObjectWrapper;

public interface IGoogleService extends IInterface {
    boolean initialize(zzs data, IObjectWrapper wrapper) throws RemoteException;

    zzq getDefaultFeature(zzo request) throws RemoteException;

    zzq getFeatureByKey(zzo request) throws RemoteException;

    boolean isReady() throws RemoteException;
}
