package app.gms;

import com.google.android.gms.common.internal.TelemetryData;

import com.google.android.gms.tasks.Task;

/**
 * ClientFactory returns this, backed by TelemetryClient. send reports its outcome through the
 * returned Task.
 */
public interface TelemetryCallback {
    Task send(TelemetryData data);
}
