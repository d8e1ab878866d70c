/*
 * Holds one static int id as a constant and nothing else.
 */
package lifecycle.viewmodel;

public abstract class ViewTreeIds {
    public static final int view_tree_view_model_store_owner = 2131231439;
}
