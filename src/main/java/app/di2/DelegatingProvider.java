/*
 * Provider whose real source is attached after construction. This lets two providers refer to each
 * other in a cycle. Calls must come in order: setDelegate exactly once, then any number of get
 * calls, and each get forwards to the attached provider.
 */
package app.di2;

public final class DelegatingProvider<T> implements SealedProvider<T> {
    private javax.inject.Provider<T> delegate;

    /**
     * The first argument must really be a DelegatingProvider, or the cast throws
     * ClassCastException. A null delegate is rejected before the cast.
     */
    public static <T> void setDelegate(javax.inject.Provider<T> delegatingProvider, javax.inject.Provider<T> delegate) {
        Checks.requireNonNull(delegate);
        DelegatingProvider<T> provider = (DelegatingProvider<T>)delegatingProvider;
        // A second attachment throws, so the target cannot change once set.
        if (provider.delegate != null) {
            throw new IllegalStateException();
        }
        provider.delegate = delegate;
    }

    @Override
    public T get() {
        javax.inject.Provider<T> delegate = this.delegate;
        // get before setDelegate throws IllegalStateException instead of returning null.
        if (delegate == null) {
            throw new IllegalStateException();
        }
        return delegate.get();
    }
}
