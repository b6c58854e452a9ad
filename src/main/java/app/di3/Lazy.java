/*
 * Caches the first result of the wrapped Provider using double-checked locking, so the provider
 * runs at most once across threads.
 */
package app.di3;

import providers.Provider;

/** Lazily initializes provided object (double-locking if used from multiple threads). */
public class Lazy<T> implements Provider<T> {
    private volatile Provider<T> provider;

    public Lazy(Provider<T> provider) {
        this.provider = provider;
    }

    private static final Object UNINITIALIZED = new Object();
    /**
     * A private sentinel instead of null lets a null result be cached too.
     */
    private volatile Object value = UNINITIALIZED;

    @Override
    @SuppressWarnings("unchecked")
    public T get() {
        Object value = this.value;

        if (value == UNINITIALIZED) {
            synchronized (this) {
                value = this.value;

                if (value == UNINITIALIZED) {
                    value = this.provider.get();
                    this.value = value;
                    // Dropped after use so the provider can be collected.
                    this.provider = null;
                }
            }
        }

        return (T) value;
    }
}
