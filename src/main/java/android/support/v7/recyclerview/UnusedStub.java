/*
 * Declares a final class with only a private constructor, so it can never be instantiated.
 */
package android.support.v7.recyclerview;

public final class UnusedStub {
    private UnusedStub() {
    }
}
