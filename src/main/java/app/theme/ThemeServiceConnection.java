/*
 * Binds to the theme service component for one request at a time. applyTheme or queryThemeNames
 * stores a callback in the single callback slot and starts a bind. onServiceConnected then hands
 * that callback the service interface and unbinds. When binding is refused or throws, the callback
 * gets null instead and is cleared, which the two callback classes turn into false or an empty
 * array. A new request replaces any callback still waiting for its connection.
 */
package app.theme;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import device.DeviceMode;
import app.support.ApkUtils;
import app.support.AppLog;
import themeservice.IThemeService;

public final class ThemeServiceConnection implements ServiceConnection {
    @NonNull
    public static final Companion companion = new Companion(null);
    /**
     * Holds the pending request; each request overwrites it, and it is cleared only on the bind
     * failure path.
     */
    @Nullable
    private kotlin.jvm.functions.Function1 callback;
    @Nullable
    private final Context context;

    public ThemeServiceConnection(@Nullable Context context) {
        super();
        this.context = context;
    }

    private final void bindThemeService() {
        try {
            Context context = this.context;
            if (context != null) {
                Intent intent = new Intent();
                intent.setComponent(
                        new ComponentName("com.teltario.themeservice", "com.teltario.themeservice.ThemeService")
                );
                intent.setPackage("com.teltario.themeservice");
                // Flag 1 is Context.BIND_AUTO_CREATE, so the service is created if needed, and
                // false means no connection callback will follow. With a null context nothing is
                // bound and the stored callback is never called.
                if (!context.bindService(intent, this, 1)) {
                    AppLog.error(AppLog.LogTag.Apply, "Fail to bind theme service.");
                    this.deliverBindFailure();
                }
            }
        } catch (Exception e) {
            AppLog.LogTag tag = AppLog.LogTag.Apply;
            AppLog.error(tag, "Fail to bind theme service. " + e.getMessage());
            this.deliverBindFailure();
        }
    }

    private void deliverBindFailure() {
        // The slot is cleared before the call so the callback runs at most once on the failure
        // path, and an exception it throws is logged instead of reaching the caller.
        kotlin.jvm.functions.Function1 callback = this.callback;
        this.callback = null;
        if (callback != null) {
            try {
                callback.invoke(null);
            } catch (Exception e) {
                AppLog.error(AppLog.LogTag.Apply, "Fail to bind theme service. " + e.getMessage());
            }
        }
    }

    // Bit 0x40 of defaults drops the callback
    public static void applyThemeWithDefaults(
            ThemeServiceConnection connection,
            int color,
            String style,
            int lightAccent,
            int darkAccent,
            int overlay,
            boolean night,
            kotlin.jvm.functions.Function1 callback,
            int defaults,
            Object marker
    ) {
        connection.applyTheme(color, style, lightAccent, darkAccent, overlay, night,
                (defaults & 0x40) != 0 ? null : callback);
    }

    private void unbindThemeService() {
        // Runs after the request's callback, so each bind serves a single request; a failure to
        // unbind is logged and not rethrown.
        try {
            Context context = this.context;
            if (context != null) {
                context.unbindService(this);
            }

            AppLog.debug(AppLog.LogTag.Apply, "Theme service unbound.");

        } catch (Exception e) {
            AppLog.error(AppLog.LogTag.Apply, "Fail to unbind theme service. " + e.getMessage());

        }
    }

    public final void queryThemeNames(@NonNull kotlin.jvm.functions.Function1 transform1) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(transform1, "callBack");
        this.callback = new ThemeListCallback(transform1);
        this.bindThemeService();
    }

    public final void applyTheme(
            int color,
            String style,
            int lightAccent,
            int darkAccent,
            int overlay,
            boolean night,
            kotlin.jvm.functions.Function1 callback
    ) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(style, "style");
        // In car or desk mode the service is never bound, a non-null callback gets false at once,
        // and the stored slot is left as it was.
        if (DeviceMode.isCarOrDeskMode(this.context)) {
            AppLog.LogTag tag = AppLog.LogTag.Apply;
            AppLog.warn(tag, "Don't apply theme because device is in car/desk mode.");
            if (callback != null) {
                callback.invoke(Boolean.FALSE);
            }
        } else {
            // The callback class takes night before overlay and the accents, an order that differs
            // from this method's parameters.
            this.callback = new ThemeApplyCallback(
                    color, style, night, overlay, lightAccent, darkAccent, callback);
            this.bindThemeService();
        }
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        AppLog.debug(AppLog.LogTag.Apply, "Theme service connected.");
        try {
            // The callback stays in the slot after this call. A throw from it, or from
            // asInterface, is logged, and the unbind below still runs.
            kotlin.jvm.functions.Function1 callback = this.callback;
            if (callback != null) {
                callback.invoke(IThemeService.Stub.asInterface(service));
            }
        } catch (Exception e) {
            AppLog.LogTag logTag = AppLog.LogTag.Apply;
            AppLog.error(logTag, "Fail to bind theme service. " + e.getMessage());
        }

        this.unbindThemeService();
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // Only logged: a pending callback is neither called nor cleared here.
        AppLog.LogTag logTag = AppLog.LogTag.Apply;
        AppLog.debug(logTag, "Theme service disconnected.");
    }

    public static final class Companion {

        private Companion() {
        }

        public Companion(kotlin.jvm.internal.DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        /**
         * Checks that the service component is present and enabled and logs an error when it is
         * not; applyThemeColors checks this before creating a connection.
         */
        public final boolean isThemeServiceAvailable(@Nullable Context context) {
            if (ApkUtils.instance.isServiceEnabled(
                    context, "com.teltario.themeservice", "com.teltario.themeservice.ThemeService")
            ) {
                return true;
            } else {
                AppLog.LogTag tag = AppLog.LogTag.Apply;
                AppLog.error(tag, "Theme service is not found.");
                return false;
            }
        }
    }
}
