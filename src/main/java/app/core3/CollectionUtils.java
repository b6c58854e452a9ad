/*
 * Searches a list with a caller-supplied two-argument matcher instead of equals.
 */
package app.core3;

import java.util.List;

public class CollectionUtils {

    public interface Matcher2<T1, T2> {

        boolean matches(T1 a1, T2 a2);

    }

    /**
     * Returns the first index whose element the matcher accepts. Returns -1 when nothing matches
     * or when either the list or the match is null, so the matcher is never called with a null
     * match.
     */
    public static <T1, T2> int indexOf(List<T1> list, T2 match, Matcher2<T1, T2> matcher) {
        if (list != null && match != null) {
            int i = 0;
            while (i < list.size() && !matcher.matches(list.get(i), match)) {
                i++;
            }

            return i < list.size() ? i : -1;
        }
        else {
            return -1;
        }
    }

}
