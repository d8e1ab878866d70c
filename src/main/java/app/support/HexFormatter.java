/*
 * Formats a byte as exactly two lowercase hex digits, and is callable as a Kotlin function from
 * Byte to text.
 */
package app.support;

import java.util.Arrays;

final class HexFormatter extends kotlin.jvm.internal.Lambda<CharSequence> implements kotlin.jvm.functions.Function1<Byte, CharSequence> {

    public static final HexFormatter INSTANCE = new HexFormatter();

    HexFormatter() {
        super(1);
    }

    /**
     * Negative bytes are shifted by 256, so -1 gives "ff" and 10 gives "0a".
     */
    public final CharSequence formatHex(byte b) {
        String format = "%02x";
        Object[] objArr = {b};
        String tmp = String.format(format, Arrays.copyOf(objArr, objArr.length));

        return tmp;
    }

    @Override
    public CharSequence invoke(Byte obj) {
        return formatHex(obj.byteValue());
    }
}
