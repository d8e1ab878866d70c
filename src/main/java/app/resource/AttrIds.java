/*
 * Declares attribute resource ids as integer constants.
 */
package app.resource;

public abstract class AttrIds {
    /**
     * alpha, lStar and nestedScrollViewStyle are assigned in the static block, so they are not
     * compile-time constants: callers read them at run time instead of inlining the values.
     */
    public static final int alpha;
    public static final int ttcIndex = 0x7f030514;
    public static final int fontProviderAuthority = 0x7f030236;
    public static final int fontProviderCerts = 0x7f030237;
    public static final int fontProviderFetchStrategy = 0x7f030238;
    public static final int fontProviderFetchTimeout = 0x7f030239;
    public static final int fontProviderPackage = 0x7f03023a;
    public static final int fontProviderQuery = 0x7f03023b;
    public static final int fontProviderSystemFontFamily = 0x7f03023c;
    public static final int fontWeight = 0x7f03023f;
    public static final int fontStyle = 0x7f03023d;
    public static final int lStar;
    public static final int nestedScrollViewStyle;
    public static final int queryPatterns = 0x7f0303db;
    public static final int font = 0x7f030234;
    public static final int fontVariationSettings = 0x7f03023e;
    public static final int shortcutMatchRequired = 0x7f03040e;

    static {
        alpha = 0x7f030032;
        lStar = 0x7f0302a3;
        nestedScrollViewStyle = 0x7f030392;
    }
}
