/*
 * Holds one integer view id constant, assigned in a static initializer.
 */
package app.ids;

public abstract class ViewIds {
    public static final int view_tree_lifecycle_owner;

    static {
        view_tree_lifecycle_owner = 2131231436;
    }
}
