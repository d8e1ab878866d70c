/*
 * Holds six integer identifiers for fragment open, close and fade enter and exit animations, fixed
 * once in a static initializer so other code can refer to them by name.
 */
package app.fragment.anim;

public abstract class FragmentAnimations {
    public static final int fragment_close_enter;
    public static final int fragment_close_exit;
    public static final int fragment_fade_enter;
    public static final int fragment_fade_exit;
    public static final int fragment_open_enter;
    public static final int fragment_open_exit;

    static {
        fragment_close_enter = 2130837508;
        fragment_close_exit = 2130837509;
        fragment_fade_enter = 2130837510;
        fragment_fade_exit = 2130837511;
        fragment_open_enter = 2130837512;
        fragment_open_exit = 2130837513;
    }
}
