/*
 * Collects Providers and turns them into a Set of their values on the first get(). Providers added
 * before that are queued and resolved together; providers added afterwards are resolved right
 * away.
 */
package app.di3;

import providers.Provider;

import java.util.Collection;
import java.util.Collections;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/** Lazily builds a Set from the values of a collection of Providers. */
class SetProvider<T> implements Provider<Set<T>> {
    /**
     * Null means not yet resolved; it doubles as the flag that addProvider() and get() check.
     */
    private volatile Set<T> values = null;
    private volatile Set<Provider<T>> pendingProviders =
            Collections.newSetFromMap(new ConcurrentHashMap<>());

    SetProvider(Collection<Provider<T>> providers) {
        this.pendingProviders.addAll(providers);
    }

    @SuppressWarnings("unchecked")
    static SetProvider<?> create(Collection<Provider<?>> providers) {
        return new SetProvider<>((Set) providers);
    }

    private synchronized void resolvePending() {
        for (Provider<T> set : pendingProviders) {
            // Equal values from different providers collapse into one element.
            values.add(set.get());
        }
        pendingProviders = null;
    }


    synchronized void addProvider(Provider<T> provider) {
        if (values == null) {
            pendingProviders.add(provider);
        } else {
            values.add(provider.get());
        }
    }

    @Override
    public Set<T> get() {
        if (values == null) {
            synchronized (this) {
                if (values == null) {
                    values = Collections.newSetFromMap(new ConcurrentHashMap<>());
                    resolvePending();
                }
            }
        }

        // A read-only view over the live set, so values added later through addProvider() show
        // through it.
        return Collections.unmodifiableSet(values);
    }
}
