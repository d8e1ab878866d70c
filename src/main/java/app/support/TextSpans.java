/*
 * Builds styled text for display. It parses HTML into spans, replaces links with click spans
 * handled by UrlClickSpan, colors each match of a search term, marks an old price with
 * strikethrough beside a new one, and trims a trailing zero fraction from price strings. Every
 * public method tolerates null input, and the HTML paths fall back to plain text when parsing or
 * span rewriting throws.
 */
package app.support;

import android.content.Context;
import android.text.Html;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.text.style.URLSpan;

import kotlin.text.StringsKt;

/**
 * Class to manage span string.
 */
public final class TextSpans {

    public static final TextSpans INSTANCE = new TextSpans();

    private TextSpans() {
    }

    public static final Spanned fromHtml(String source) {
        if (source != null) {
            Spanned result;
            try {
                // Flag 0 selects the legacy HTML parsing mode.
                result = Html.fromHtml(source, 0);
            } catch (Throwable e) {
                result = null;
            }
            if (result != null) return result;
        }

        // Null input becomes an empty string, so callers never get null.
        return new SpannableString(source == null ? "" : source);
    }

    private final void replaceUrlSpan(SpannableStringBuilder s, Context context, URLSpan urlSpan) {
        UrlClickSpan urlClickSpan = new UrlClickSpan(urlSpan, context);
        // The new span takes the old span's range and flags, which must be read before the old
        // span is removed.
        s.setSpan(urlClickSpan, s.getSpanStart(urlSpan), s.getSpanEnd(urlSpan), s.getSpanFlags(urlSpan));
        s.removeSpan(urlSpan);
    }

    public final SpannableString highlight(String s, String find, int highLightColor) {
        SpannableString resultObject = null;
        if (s != null) {
            resultObject = new SpannableString(s);
            // An empty search text would match at the same index forever.
            if (find != null && find.length() > 0) {
                int start = 0;
                while (start >= 0 && start < s.length()) {
                    // The match ignores case, and searching on from the end of the previous match
                    // keeps spans from overlapping. Example: s "Abcabc" with find "bc" colors 1 to
                    // 3 and 4 to 6.
                    int startIndex = StringsKt.indexOf(s, find, start, true);
                    if (startIndex >= 0) {
                        int endIndex = find.length() + startIndex;
                        // 33 is Spanned.SPAN_EXCLUSIVE_EXCLUSIVE, so the color does not spread to
                        // text inserted at either edge.
                        resultObject.setSpan(new ForegroundColorSpan(highLightColor), startIndex, endIndex, 33);
                        start = endIndex;
                    } else {
                        start = -1;
                    }
                }
            }
        }

        return resultObject;
    }

    public final CharSequence toClickableText(Context context, String s) {
        if (s != null) {
            // Line breaks become br tags because HTML parsing treats raw newlines as spaces.
            String html = StringsKt.replace(s, "\n", "<br>", false);
            if (html != null) {
                Spanned spanned = fromHtml(html);
                if (spanned != null) {
                    SpannableStringBuilder builder;
                    try {
                        builder = new SpannableStringBuilder(spanned);
                        URLSpan[] spans = builder.getSpans(0, builder.length(), URLSpan.class);
                        for (int i = 0; i < spans.length; i++) {
                            INSTANCE.replaceUrlSpan(builder, context, spans[i]);
                        }
                    } catch (Throwable e) {
                        builder = null;
                    }
                    if (builder != null) return builder;
                }
            }
        }

        // Reached on null input or when parsing or rebuilding the spans throws; the raw string is
        // then returned as plain text without links.
        return new SpannableString(s == null ? "" : s);
    }

    public final String stripDecimalZeros(String s) {
        if (s == null || s.length() <= 0) return null;

        // Only these two exact suffixes are stripped, so "12.00" becomes "12" and "3,00" becomes
        // "3", while "1.50" and "12.0" come back unchanged.
        String[] suffixes = new String[]{".00", ",00"};
        String suffix = null;
        for (int i = 0; i < suffixes.length; i++) {
            if (StringsKt.endsWith(s, suffixes[i], false)) {
                suffix = suffixes[i];
                break;
            }
        }

        if (suffix == null) return s;

        return s.substring(0, StringsKt.lastIndexOf(s, suffix, StringsKt.getLastIndex(s), false));
    }

    public final SpannableString formatStrikethrough(CharSequence originalPrice, CharSequence presentPrice, Integer highlightColor) {
        SpannableString s;
        if (originalPrice == null) originalPrice = "";
        if (presentPrice == null) presentPrice = "";

        if (originalPrice.length() > 0) {
            // Example: "10" and "8" give "10 8", with the color and strikethrough over the first
            // two characters only.
            s = new SpannableString(originalPrice + " " + presentPrice);

            if (highlightColor != null) {
                ForegroundColorSpan colorSpan = new ForegroundColorSpan(highlightColor.intValue());

                s.setSpan(colorSpan, 0, originalPrice.length(), 33);
            }

            StrikethroughSpan strike = new StrikethroughSpan();
            s.setSpan(strike, 0, originalPrice.length(), 33);
        } else {
            // With no original price, only the present price is shown, without styling.
            s = new SpannableString(presentPrice);
        }

        return s;
    }

}
