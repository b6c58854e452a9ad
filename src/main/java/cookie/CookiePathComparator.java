/*
 * Orders cookies so that a more specific path comes before any path that contains it. The
 * comparator holds no state, so the single INSTANCE can serve all callers.
 */
package cookie;

import java.io.Serializable;
import java.util.Comparator;

public class CookiePathComparator implements Serializable, Comparator<Cookie> {
    private static final long serialVersionUID = 7523645369616405818L;
    public static final CookiePathComparator INSTANCE = new CookiePathComparator();

    private String getNormalizedPath(Cookie cookie) {
        String path = cookie.getPath();
        path = path == null ? "/" : path;
        // The trailing slash keeps "/ab" from counting as a path under "/a", because "/ab/"
        // doesn't start with "/a/".
        if (!path.endsWith("/")) {
            path = path + '/';
        }

        return path;
    }

    @Override
    public int compare(Cookie c1, Cookie c2) {
        String path1 = this.getNormalizedPath(c1);
        String path2 = this.getNormalizedPath(c2);
        if (path1.equals(path2)) {
            return 0;
        } else if (path1.startsWith(path2)) {
            return -1;
        } else {
            // Paths where neither contains the other, such as "/x/" and "/y/", compare as 0.
            return path2.startsWith(path1) ? 1 : 0;
        }
    }
}
