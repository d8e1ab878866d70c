package app.gms;

import com.google.android.gms.common.internal.TelemetryData;

import app.tasks.TaskResult;

/**
 * ClientFactory returns this, backed by TelemetryClient. send reports its outcome through the
 * returned TaskResult.
 */
public interface TelemetryCallback {
    TaskResult send(TelemetryData data);
}
