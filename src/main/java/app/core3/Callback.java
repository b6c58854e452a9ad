/*
 * Single-method receiver for a value of type T, usable as a lambda target.
 */
package app.core3;

public interface Callback<T> {

    void accept(T value);

}
