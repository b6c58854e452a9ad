/*
 * Stores a forward name, a reverse name and an int for each entry in three hash maps, so names can
 * be looked up in either direction. put writes all three maps and returns this, which allows
 * chained registration.
 */
package com.google.android.gms.cast;

import java.util.HashMap;
import java.util.Map;

final class TwoWayNameMap {
    private final Map forwardToReverse;
    private final Map reverseToForward;
    private final Map intValues;

    public TwoWayNameMap() {
        forwardToReverse = new HashMap();
        reverseToForward = new HashMap();
        intValues = new HashMap();
    }

    /**
     * An unknown name gives 0, the same result as a name registered with 0.
     */
    public final int getInt(final String forwardName) {
        final Integer n = (Integer) intValues.get(forwardName);
        if (n != null) {
            return n;
        }
        return 0;
    }

    /**
     * A later put with the same forward name overwrites its reverse name and int.
     */
    public final TwoWayNameMap put(final String forwardName, final String reverseName, final int intValue) {
        forwardToReverse.put(forwardName, reverseName);
        reverseToForward.put(reverseName, forwardName);
        intValues.put(forwardName, intValue);
        return this;
    }

    /**
     * Both lookups return null for names that were never put.
     */
    public final String getReverseName(final String forwardName) {
        return (String) forwardToReverse.get(forwardName);
    }

    public final String getForwardName(final String reverseName) {
        return (String) reverseToForward.get(reverseName);
    }
}
