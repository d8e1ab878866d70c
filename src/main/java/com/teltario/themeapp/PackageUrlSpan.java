/*
 * A ClickableSpan that wraps a URLSpan. A click logs the URL with the product's package name,
 * reports it as an external link, and opens it in whatever app handles ACTION_VIEW for that URI.
 */
package com.teltario.themeapp;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.View;

import analytics.tracking.EventTracker;
import app.support.AppLog;

/** A link in a product's text: the click is logged with the product's package and opened. */
class PackageUrlSpan extends ClickableSpan {
    private final Context context;
    private final URLSpan span;
    private final String packageName;

    PackageUrlSpan(Context context, URLSpan span, String packageName) {
        this.context = context;
        this.span = span;
        this.packageName = packageName;
    }

    @Override
    public void onClick(View widget) {
        final String url = span.getURL();
        AppLog.debug(AppLog.LogTag.DetailPage, "Link of " + packageName + ": " + url);
        EventTracker.logExternalLink(url);
        try {
            // When no installed app can handle the URL, the exception is logged and nothing opens.
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            AppLog.errorWithThrowable(AppLog.LogTag.DetailPage, e.getMessage(), e);
        }
    }
}
