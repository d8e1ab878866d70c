package app.support;

import java.util.Arrays;

final class HexFormatter extends o6.m_2 implements n6.l_2 {

    public static final HexFormatter INSTANCE = new HexFormatter();

    HexFormatter() {
        super(1);
    }

    public final CharSequence formatHex(byte b) {
        String format = "%02x";
        Object[] objArr = {b};
        String tmp = String.format(format, Arrays.copyOf(objArr, objArr.length));

        return tmp;
    }

    @Override
    public Object i(Object obj) {
        return formatHex(((Number) obj).byteValue());
    }
}
