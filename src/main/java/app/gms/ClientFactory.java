/*
 * Creates TelemetryCallback instances backed by TelemetryClient; the one-argument form uses
 * TelemetryOptions.DEFAULT.
 */
package app.gms;

import android.content.Context;

import app.telemetry.TelemetryClient;

public abstract class ClientFactory {
    public static TelemetryCallback create(Context context) {
        return create(context, TelemetryOptions.DEFAULT);
    }

    public static TelemetryCallback create(Context context, TelemetryOptions options) {
        return new TelemetryClient(context, options);
    }
}
