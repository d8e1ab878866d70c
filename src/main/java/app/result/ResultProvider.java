/*
 * Defines resolve, which takes a value-producing Callback and returns an Object.
 */
package app.result;

public interface ResultProvider {

    public interface Callback {
        Object get();
    }

    Object resolve(Callback callback);
}
