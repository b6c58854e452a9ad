/*
 * Provider that hands back one fixed instance on every get. Null is rejected at construction, so
 * get never returns null for instances made through ofInstance.
 */
package app.di2;

public final class ConstantProvider<T> implements SealedProvider<T>, U7.a_2<T> {
    private static final ConstantProvider<Object> EMPTY = new ConstantProvider<>(null);

    private final T instance;

    private ConstantProvider(T instance) {
        this.instance = instance;
    }

    @SuppressWarnings("unchecked")
    public static <T> SealedProvider<T> ofInstance(T instance) {
        // The constructor is private, so ofInstance is the only way in, and a null instance throws
        // NullPointerException with this message.
        return new ConstantProvider<>(Checks.requireNonNullWithMessage(instance, "instance cannot be null"));
    }

    @Override
    public T get() {
        return instance;
    }
}
