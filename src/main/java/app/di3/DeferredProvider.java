/*
 * Holds a Provider that is supplied later, exactly once, and forwards get() to it. Until provide()
 * runs, get() answers null through a placeholder provider; provide() swaps in the real one and
 * hands it to the stored setter, which at creation is a no-op.
 */
package app.di3;

import providers.Provider;
import providers.Setter;

/**
 * Delegates to a Provider that can be set only once.
 */
class DeferredProvider<T> implements Provider<T> {
    private static final Setter<Object> NO_OP_SETTER = DeferredProvider::ignore;

    private static final Provider<Object> UNSET_PROVIDER = DeferredProvider::nullProvider;

    private Setter<T> setter;

    /**
     * Volatile so a get() on another thread sees the provider published by provide().
     */
    private volatile Provider<T> provider;

    private DeferredProvider(Setter<T> setter, Provider<T> provider) {
        this.setter = setter;
        this.provider = provider;
    }

    @SuppressWarnings("unchecked")
    static <T> DeferredProvider<T> create() {
        return new DeferredProvider<>((Setter<T>) (Setter) NO_OP_SETTER, (Provider<T>) (Provider) UNSET_PROVIDER);
    }

    private static void ignore(Provider<?> provider) {
    }

    private static Object nullProvider() {
        return null;
    }

    void provide(Provider<T> provider) {
        // A reference comparison against the shared placeholder detects a second provide() call.
        if (this.provider != (Provider) UNSET_PROVIDER) {
            throw new IllegalStateException("provide() can be called only once.");
        }

        final Setter<T> setter;
        synchronized (this) {
            setter = this.setter;
            // Cleared so the setter is handed the provider only once.
            this.setter = null;
            this.provider = provider;
        }

        setter.set(provider);
    }

    @Override
    public T get() {
        return provider.get();
    }
}
