package com.google.android.gms.cast;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps a two-way name mapping plus an int for each forward name.
 */
final class TwoWayNameMap {
    private final Map a;
    private final Map b;
    private final Map c;

    public TwoWayNameMap() {
        a = new HashMap();
        b = new HashMap();
        c = new HashMap();
    }

    public final int a(final String forwardName) {
        final Integer n = (Integer) c.get(forwardName);
        if (n != null) {
            return n;
        }
        // Unknown forward names give 0, which cannot be told apart from a registered 0.
        return 0;
    }

    /**
     * Re-registering a forward name overwrites its entries but leaves the old reverse name mapped
     * back to it. Returns this for chaining.
     */
    public final TwoWayNameMap b(final String forwardName, final String reverseName, final int intValue) {
        a.put(forwardName, reverseName);
        b.put(reverseName, forwardName);
        c.put(forwardName, intValue);
        return this;
    }

    public final String c(final String forwardName) {
        return (String) a.get(forwardName);
    }

    public final String d(final String reverseName) {
        return (String) b.get(reverseName);
    }
}
