/*
 * Wraps a provider so that its first successful result is cached and returned by every later get.
 * asLazy and ofProvider each skip wrapping in one case. get uses double-checked locking on the
 * volatile cachedValue, with UNSET marking a value not yet computed. After storing the value it
 * drops the wrapped provider.
 */
package app.di2;

public final class MemoizedProvider<T> implements ha.a_2<T>, U7.a_2<T> {
    /**
     * A private sentinel that no provider can return, so a null result counts as computed and is
     * cached like any other value.
     */
    private static final Object UNSET = new Object();
    private volatile ha.a_2<T> provider;
    private volatile Object cachedValue = UNSET;

    private MemoizedProvider(ha.a_2<T> provider) {
        this.provider = provider;
    }

    /**
     * A provider that already implements U7.a_2, as this class does, is returned unchanged.
     * Anything else is wrapped, and null throws NullPointerException.
     */
    public static <P extends ha.a_2<T>, T> U7.a_2<T> asLazy(P provider) {
        if (provider instanceof U7.a_2) {
            return (U7.a_2<T>)provider;
        } else {
            return new MemoizedProvider<>(Checks.requireNonNull(provider));
        }
    }

    /**
     * Only an existing MemoizedProvider is returned as is, which prevents wrapping it twice.
     */
    public static <P extends ha.a_2<T>, T> ha.a_2<T> ofProvider(P delegate) {
        Checks.requireNonNull(delegate);
        if (delegate instanceof MemoizedProvider) {
            return delegate;
        } else {
            return new MemoizedProvider<>(delegate);
        }
    }

    /**
     * Needed because synchronized is reentrant. If provider.get() calls back into this same get on
     * the same thread, the inner call stores a value first. The outer call then passes only if it
     * produced the identical object.
     */
    public static Object checkRecursiveResult(Object currentResult, Object newResult) {
        if (currentResult != UNSET && currentResult != newResult) {
            throw new IllegalStateException(
                    "Scoped provider was invoked recursively returning different results: "
                            + currentResult
                            + " & "
                            + newResult
                            + ". This is likely due to a circular dependency."
            );
        }
        return newResult;
    }

    @Override
    public T get() {
        Object localValue = cachedValue;

        if (localValue == UNSET) {
            synchronized (this) {
                localValue = cachedValue;
                if (localValue == UNSET) {
                    // If provider.get() throws, cachedValue stays UNSET and provider is kept, so
                    // the next call tries again.
                    localValue = provider.get();
                    cachedValue = checkRecursiveResult(cachedValue, localValue);

                    // Later calls see a stored value and never read provider again, so the
                    // reference is released.
                    provider = null;
                }
            }
        }
        return (T) localValue;
    }
}
