package com.teltario.themeapp.feature;

/**
 * Which optional screens this build offers. The DIY editor is on: its manifest entry (a share
 * target for images) is what offers it.
 */
public final class FeaturePolicy {
    private static final FeaturePolicy INSTANCE = new FeaturePolicy(true);

    private final boolean diyEnabled;

    private FeaturePolicy(boolean diyEnabled) {
        this.diyEnabled = diyEnabled;
    }

    public static FeaturePolicy getInstance() {
        return INSTANCE;
    }

    public boolean isDiyEnabled() {
        return diyEnabled;
    }
}
