/*
 * Adapts a one-argument callback to the connection's service hook: invoked with the bound
 * IThemeService, or with null after a failed bind, it asks the service for its theme names.
 */
package app.theme;

import kotlin.Unit;

import themeservice.IThemeService;

// Hands the service's theme names to the callback, an empty array when there are none
final class ThemeListCallback extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function1 {
    final kotlin.jvm.functions.Function1 callback;

    ThemeListCallback(kotlin.jvm.functions.Function1 transform1) {
        super(1);
        this.callback = transform1;
    }

    public final void handleThemeList(IThemeService service) {
        kotlin.jvm.functions.Function1 callback = this.callback;
        String[] names;
        if (service != null) {
            names = service.getThemeNames();
        } else {
            names = null;
        }

        // The callback is called without a null check, so it must be set; queryThemeNames checks
        // it before building this object.
        callback.invoke(names == null ? new String[0] : names);
    }

    @Override
    public Object invoke(Object service) {
        this.handleThemeList((IThemeService) service);
        return Unit.INSTANCE;
    }
}
