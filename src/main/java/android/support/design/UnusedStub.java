/*
 * Declares a final class with only a private constructor, so it can never be instantiated.
 */
package android.support.design;

public final class UnusedStub {
    private UnusedStub() {
    }
}
