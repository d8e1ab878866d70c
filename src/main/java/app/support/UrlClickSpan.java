/*
 * Click span that opens the URL of the link span it wraps, after logging the URL and recording it
 * as an external-link event.
 */
package app.support;

import android.content.Context;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.View;

import analytics.tracking.EventTracker;

public final class UrlClickSpan extends ClickableSpan {
    final URLSpan span;
    final Context context;

    UrlClickSpan(URLSpan span, Context context) {
        this.span = span;
        this.context = context;
    }

    @Override
    public void onClick(View widget) {
        String url = span.getURL();
        Context context = this.context;

        // Any failure in logging, tracking or opening is caught and logged, so a tap never throws.
        try {
            AppLog.debug(AppLog.LogTag.DetailPage, "Open " + url);
            EventTracker.logExternalLink(url);
            ThemeIntents.INSTANCE.openUrl(context, url);
        } catch (Throwable e) {
            AppLog.error(AppLog.LogTag.DetailPage, "Fail to open " + e.getMessage());
        }
    }
}
