/*
 * Converts a collection of boxed Integers into a primitive int array.
 */
package app.util;

import java.util.Collection;

public final class IntArrayUtils {

    private IntArrayUtils() {
    }

    /**
     * The values in the collection's iteration order.
     */
    public static int[] toIntArray(Collection<Integer> values) {
        int[] result = new int[values.size()];
        int i = 0;
        for (Integer value : values) {
            // Unboxing throws NullPointerException for a null element.
            result[i++] = value;
        }
        return result;
    }
}
