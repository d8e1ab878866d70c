/*
 * Turns one name/value filter into the text used when a category's filters are joined into a name:
 * the value of a "tag" filter, or an empty string for any other name or a null value.
 */
package app.product2;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

final class TagNameExtractor extends Lambda<CharSequence> implements Function1<NameValueParser.NameValue, CharSequence> {

    public static final TagNameExtractor INSTANCE = new TagNameExtractor();

    TagNameExtractor() {
        super(1);
    }

    public final CharSequence invoke(final NameValueParser.NameValue filter) {
        Intrinsics.checkNotNullParameter(filter, "filter");
        NameValueParser.NameValue nameValue = null;
        if ("tag".equals(filter.getName())) {
            nameValue = filter;
        }
        if (nameValue == null) {
            return "";
        }
        final String value = nameValue.getValue();
        if (value == null) {
            return "";
        }
        return value;
    }
}
