/*
 * Callback interface with three result methods, each taking a status code plus a binder and/or a
 * data payload.
 */
package app.gms;

import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;

import com.google.android.gms.common.internal.zzk;

public interface IClientCallbacks extends IInterface {
    void onAccountResult(int statusCode, IBinder binder, zzk data);

    void onStatusResult(int statusCode, Bundle bundle);

    void onServiceResult(int statusCode, IBinder binder, Bundle bundle);
}
