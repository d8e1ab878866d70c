package dialog;

/**
 * Callbacks that the older theme dialogs hand to their host activity.
 */
public final class ThemeDialogs {
    private ThemeDialogs() {
    }

    /** The host shows its theme list again. */
    public interface OnThemeListRequest {
        void onThemeListRequested();
    }
}
