/*
 * Scores how alike two color strings are, and adjusts or formats packed ARGB ints. Strings are
 * parsed into HsvColor. colorDistance places both colors in a cone whose two scale factors are
 * computed once and then cached. colorSimilarity turns that distance into a score, and gives 0.0
 * when parsing fails. The alpha helpers and toHexString keep no state.
 */
package app.support;

import android.graphics.Color;

import androidx.core.graphics.ColorUtils;
import kotlin.Lazy;
import kotlin.LazyKt;
import java.util.Arrays;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.StringCompanionObject;
import kotlin.math.MathKt;

public final class ColorUtil {

    /**
     * Holds hue in degrees, then saturation and value, each in 0..1, as Color.colorToHSV fills
     * them; the array passed in is stored as it is.
     */
    static final class HsvColor {
        private final float[] hsv;

        private static float[] hsvOf(int color) {
            var hsv = new float[] { 0.0f, 0.0f, 0.0f };
            Color.colorToHSV(color, hsv);
            return hsv;
        }

        public HsvColor(float[] hsv) {
            Intrinsics.checkNotNullParameter(hsv, "hsv");
            this.hsv = hsv;
        }

        public HsvColor(int color) {
            this(hsvOf(color));
        }

        /**
         * Any string that Color.parseColor rejects makes it throw, and colorSimilarity turns that
         * into 0.0.
         */
        public HsvColor(String hexColor) {
            this(Color.parseColor(hexColor));
        }

        public final float getHue() {
            return hsv[0];
        }

        public final float getSaturation() {
            return hsv[1];
        }

        public final float getValue() {
            return hsv[2];
        }
    }

    public static final ColorUtil INSTANCE = new ColorUtil();

    private static final Lazy cosThirty = LazyKt.lazy(CosThirtySupplier.INSTANCE);

    private static final Lazy sinThirty = LazyKt.lazy(SinThirtySupplier.INSTANCE);

    private static final Lazy red = LazyKt.lazy(RedSupplier.INSTANCE);
    private static final Lazy yellow = LazyKt.lazy(YellowSupplier.INSTANCE);
    private static final Lazy green = LazyKt.lazy(GreenSupplier.INSTANCE);
    private static final Lazy cyan = LazyKt.lazy(CyanSupplier.INSTANCE);
    private static final Lazy blue = LazyKt.lazy(BlueSupplier.INSTANCE);
    private static final Lazy magenta = LazyKt.lazy(MagentaSupplier.INSTANCE);
    private static final Lazy black = LazyKt.lazy(BlackSupplier.INSTANCE);
    private static final Lazy white = LazyKt.lazy(WhiteSupplier.INSTANCE);

    private ColorUtil() {}

    // Distance between two colors placed in an HSV cone
    private final double colorDistance(HsvColor a, HsvColor b) {
        // Hue is converted to radians, and the point lies on a disc of radius
        // sinScale*value*saturation, so gray or black colors sit on the axis whatever their hue.
        var a_wheelx = getSinThirty() * a.getValue() * a.getSaturation() * Math.cos(a.getHue() / 180.0 * Math.PI);
        var a_wheely = getSinThirty() * a.getValue() * a.getSaturation() * Math.sin(a.getHue() / 180.0 * Math.PI);
        // Value 1 gives height 0, and value 0 gives the full cosScale.
        var a_wheelz = getCosThirty() * (1.0f - a.getValue());

        var b_wheelx = getSinThirty() * b.getValue() * b.getSaturation() * Math.cos(b.getHue() / 180.0 * Math.PI);
        var b_wheely = getSinThirty() * b.getValue() * b.getSaturation() * Math.sin(b.getHue() / 180.0 * Math.PI);
        var b_wheelz = getCosThirty() * (1.0f - b.getValue());

        var x = a_wheelx - b_wheelx;
        var y = a_wheely - b_wheely;
        var z = a_wheelz - b_wheelz;

        // Equal colors give 0; red against cyan, 180 degrees apart at full saturation and value,
        // gives 2*sinScale.
        return Math.sqrt((x * x) + (y * y) + (z * z));
    }

    private final double getCosThirty() {
        return ((Number) cosThirty.getValue()).doubleValue();
    }

    private final double getSinThirty() {
        return ((Number) sinThirty.getValue()).doubleValue();
    }

    public final String toHexString(int color) {
        StringCompanionObject stringCompanion = StringCompanionObject.INSTANCE;
        // Prints all 32 bits, including alpha, as eight uppercase hex digits, e.g. 0xFF0000FF
        // becomes "#FF0000FF".
        var format = "#%08X";
        Object[] objArr = { Integer.valueOf(color) };
        var format2 = String.format(format, Arrays.copyOf(objArr, objArr.length));
        Intrinsics.checkNotNullExpressionValue(format2, "format(format, *args)");
        return format2;
    }

    public static final int withAlpha(int color, int alpha) {
        // Alpha outside 0..255 leaves the color unchanged; 0xFF112233 with 128 gives 0x80112233.
        return ((alpha < 0 || alpha >= 256) ? null : true) != null ? ColorUtils.setAlphaComponent(color, alpha) : color;
    }

    public final int withAlphaFraction(int color, float alpha) {
        Float alphaValue = alpha;
        double value = alphaValue.floatValue();
        // Fractions outside 0..1, or NaN, return the color untouched; 0.5 scales to 127.5 and
        // rounds to 128.
        return (0.0d <= value && value <= 1.0d ? alphaValue : null) != null
            ? ColorUtils.setAlphaComponent(color, MathKt.roundToInt(alpha * 255)) : color;
    }

    public static final double colorSimilarity(String colorA, String colorB) {
        try {
            // The score drops 0.01 per unit of distance, starting from 1.0 for equal colors.
            return (100.0f - ColorUtil.INSTANCE.colorDistance(new HsvColor(colorA), new HsvColor(colorB))) / 100.0f;
        } catch (Exception ex) {
            return 0.0;
        }
    }
}
