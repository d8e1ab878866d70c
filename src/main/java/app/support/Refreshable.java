package app.support;

/**
 * A page that its host can ask to reload its content or to keep its state (scroll position,
 * adapter) before it is hidden. Pages implement only the calls that concern them.
 */
public interface Refreshable {

    /** Reload the page's content, e.g. after a theme was applied. */
    default void refresh() {
    }

    /** Keep the page's state, or drop what it holds, before it is hidden or trimmed. */
    default void saveState() {
    }

    /** Free what the page holds when memory runs low; the same as {@link #saveState()}. */
    default void release() {
        saveState();
    }
}
