/*
 * Process-wide holder of the current RootTelemetryConfiguration, reached through a lazily created
 * singleton; getInstance locks the class, while the getter and setter lock the instance.
 */
package app.gms;

import com.google.android.gms.common.internal.RootTelemetryConfiguration;

public final class RootTelemetryManager {
    private static final RootTelemetryConfiguration defaultConfig = new RootTelemetryConfiguration(0, false, false, 0, 0);
    private static RootTelemetryManager instance;

    private RootTelemetryConfiguration config;

    private RootTelemetryManager() {
    }

    public static synchronized RootTelemetryManager getInstance() {
        if (instance == null) {
            instance = new RootTelemetryManager();
        }
        return instance;
    }

    /**
     * Returns null until setConfig has been called at least once.
     */
    public synchronized RootTelemetryConfiguration getConfig() {
        return config;
    }

    public final synchronized void setConfig(RootTelemetryConfiguration config) {
        if (config == null) {
            // A null argument resets to the version-0 default, replacing even a higher-version
            // config.
            this.config = defaultConfig;
            return;
        }
        // Keeps the config with the higher version; an equal or lower one is ignored.
        if (this.config == null || this.config.getVersion() < config.getVersion()) {
            this.config = config;
        }
    }

}
