/*
 * Keeps a shared flag saying whether analytics may run, and passes each change of it to
 * EventTracker. init creates one listener, computes the flag at once through refresh, and
 * registers the listener with CtaManager so that onAllow recomputes the flag later. EventTracker
 * checks the flag before it creates or uses Firebase.
 */
package analytics.tracking;

import android.content.Context;

import java.util.concurrent.atomic.AtomicBoolean;

import app.cta.CtaManager;
import network.NetworkUtils;
import app.support.DeviceInfo;
import app.support.SystemSettings;

import kotlin.jvm.internal.Intrinsics;

public final class AnalyticsSetup {
    private static AnalyticsListener listener;
    public static final AnalyticsSetup INSTANCE = new AnalyticsSetup();
    /**
     * Starts false, so analytics stays off until the first refresh.
     */
    private static final AtomicBoolean initialized = new AtomicBoolean(false);

    private static final class AnalyticsListener implements CtaManager.CtaCallback {
        @Override // app.cta.CtaManager.CtaCallback
        public void onAllow(Context context) {
            Intrinsics.checkNotNullParameter(context, "context");
            refresh(context);
        }

        public final void refresh(Context context) {
            if (context != null) {
                // On a China carrier the flag follows CtaManager.canUseNetwork, and elsewhere it
                // follows SystemSettings.isAnalyticsEnabled. In either case it is set only when
                // NetworkUtils.Access.isAllowed() returns false.
                AnalyticsSetup.getInitialized().set((!DeviceInfo.isChinaCarrier() ? SystemSettings.INSTANCE.isAnalyticsEnabled(context) : CtaManager.canUseNetwork(context)) && !NetworkUtils.Access.isAllowed());
                EventTracker.INSTANCE.updateAnalyticsEnabled(context);
            }
        }
    }

    private AnalyticsSetup() {
    }

    public final boolean isInitialized() {
        return initialized.get();
    }

    public final void init(Context context) {
        if (context == null) {
            return;
        }
        Context applicationContext = context.getApplicationContext();
        if (applicationContext == null) {
            return;
        }
        AnalyticsListener analyticsListener = listener;
        if (analyticsListener == null) {
            analyticsListener = new AnalyticsListener();
            analyticsListener.refresh(applicationContext);
            listener = analyticsListener;
        }
        // Called on every init, even once the listener exists, and always with the same instance.
        CtaManager.registerCallback(analyticsListener);
    }

    public static final AtomicBoolean getInitialized() {
        return initialized;
    }
}
