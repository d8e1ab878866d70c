package app.search;

/**
 * Page shown inside the search screen
 */
public interface SearchPage {
    /**
     * Clear the data
     */
    void clear();

    /**
     * Performs data refresh.
     */
    void refresh();
}
