/*
 * Static null checks for the dependency-injection classes. The two require methods return their
 * argument, so a check can sit inline in an expression. checkSet only throws and returns nothing.
 */
package app.di2;

import java.util.Objects;

public final class Checks {
    /**
     * clazz is used only to name the type in the exception message. A null value fails here with
     * IllegalStateException rather than NullPointerException.
     */
    public static <T> void checkSet(T value, Class<T> clazz) {
        if (value == null) {
            throw new IllegalStateException(clazz.getCanonicalName() + " must be set");
        }
    }

    public static <T> T requireNonNull(T obj) {
        return Objects.requireNonNull(obj);
    }

    public static <T> T requireNonNullWithMessage(T value, String message) {
        if (value == null) {
            throw new NullPointerException(message);
        }
        return value;
    }
}
