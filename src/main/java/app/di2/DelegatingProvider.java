package app.di2;

/**
 * Its delegate can be set only once, after construction, so a provider can be handed out before
 * its target exists.
 */
public final class DelegatingProvider<T> implements SealedProvider<T> {
    private ha.a_2<T> delegate;

    /**
     * Throws ClassCastException if the first argument is not a DelegatingProvider, and
     * IllegalStateException on a second set.
     */
    public static <T> void setDelegate(ha.a_2<T> delegatingProvider, ha.a_2<T> delegate) {
        Checks.requireNonNull(delegate);
        DelegatingProvider<T> provider = (DelegatingProvider<T>)delegatingProvider;
        if (provider.delegate != null) {
            throw new IllegalStateException();
        }
        provider.delegate = delegate;
    }

    @Override
    public T get() {
        ha.a_2<T> delegate = this.delegate;
        // Calling get before setDelegate is an error, not a null result.
        if (delegate == null) {
            throw new IllegalStateException();
        }
        return delegate.get();
    }
}
