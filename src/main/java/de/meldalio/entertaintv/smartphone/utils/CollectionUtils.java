/*
 * Null-safe size: a null collection counts as zero elements.
 */
package de.meldalio.entertaintv.smartphone.utils;

import java.util.Collection;

public class CollectionUtils {
    public static int size(Collection<?> collection) {
        return collection == null ? 0 : collection.size();
    }
}
