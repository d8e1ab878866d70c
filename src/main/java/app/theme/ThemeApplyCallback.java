/*
 * Calls the theme service's applyTheme with color settings captured at construction, logs every
 * setting with the outcome, and reports a plain true or false to an optional callback. It is
 * invoked once, either with the bound service or with null after a failed bind. A null service and
 * a null result from the service both become false.
 */
package app.theme;

import kotlin.Unit;

import app.support.ColorUtil;
import app.support.AppLog;
import themeservice.IThemeService;

final class ThemeApplyCallback extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function1 {
    final int color;
    final String style;
    final boolean night;
    final int overlay;
    final int lightAccent;
    final int darkAccent;
    final kotlin.jvm.functions.Function1 callback;

    ThemeApplyCallback(
            int color,
            String style,
            boolean night,
            int overlay,
            int lightAccent,
            int darkAccent,
            kotlin.jvm.functions.Function1 transform1
    ) {
        // Arity 1: the lambda takes one argument, the service.
        super(1);
        this.color = color;
        this.style = style;
        this.night = night;
        this.overlay = overlay;
        this.lightAccent = lightAccent;
        this.darkAccent = darkAccent;
        this.callback = transform1;
    }

    public final void handleApplyResult(IThemeService service) {
        Boolean result;
        if (service != null) {
            // The service takes night as a number, so true is sent as 2 and false as 1.
            result = service.applyTheme(
                    this.color,
                    this.style,
                    this.night ? 2 : 1,
                    this.overlay,
                    this.lightAccent,
                    this.darkAccent
            );
        } else {
            result = null;
        }

        int color = this.color;
        String style = this.style;
        int overlay = this.overlay;
        int lightAccent = this.lightAccent;
        int darkAccent = this.darkAccent;
        boolean night = this.night;
        kotlin.jvm.functions.Function1 callback = this.callback;
        // The log shows the raw result, so it reads "null" when there was no service or the
        // service returned null, even though the callback then gets false.
        AppLog.debug(
                AppLog.LogTag.Apply,
                "Set theme color to " +
                        ColorUtil.INSTANCE.toHexString(color) +
                        "; Style = " +
                        style +
                        "; Overlay = " +
                        overlay +
                        "; Customized accent color = (Light " +
                        ColorUtil.INSTANCE.toHexString(lightAccent) +
                        " / Dark " +
                        ColorUtil.INSTANCE.toHexString(darkAccent) +
                        "); Night = " +
                        night +
                        " : " +
                        result
        );

        // The callback may be null, in which case the outcome is only logged.
        if (callback != null) {
            callback.invoke(result != null ? result.booleanValue() : false);
        }
    }

    @Override
    public Object invoke(Object service) {
        this.handleApplyResult((IThemeService) service);
        return Unit.INSTANCE;
    }
}
