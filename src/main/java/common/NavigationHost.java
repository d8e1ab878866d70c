package common;

/**
 * Implemented by the main activity. Pages, menus and adapters ask it to move to another page
 * through one action code.
 */
public interface NavigationHost {

    /**
     * Codes: 0 refresh, 1 My Theme, 3 theme store, 4 wallpaper store, 5 current page,
     * 6 purchase history, 8 My Wallpaper, 9 search.
     */
    void onAction(int action);

    /**
     * True when the back stack holds a single page.
     */
    boolean hasSingleEntry();
}
