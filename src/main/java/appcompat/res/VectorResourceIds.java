/*
 * Holds one static int resource id as a constant and nothing else.
 */
package appcompat.res;

public abstract class VectorResourceIds {
    public static final int abc_vector_test = 2131165314;
}
