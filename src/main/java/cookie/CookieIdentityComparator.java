/*
 * Orders cookies by name, then domain, then path; two cookies that compare as 0 are treated as the
 * same cookie.
 */
package cookie;

import java.io.Serializable;
import java.util.Comparator;

public class CookieIdentityComparator implements Serializable, Comparator<Cookie> {
    private static final long serialVersionUID = 4466565437490631532L;

    @Override
    public int compare(Cookie c1, Cookie c2) {
        // Names must be non-null, since compareTo is called on the first name directly.
        int res = c1.getName().compareTo(c2.getName());
        if (res == 0) {
            // Domains without a dot are compared as ".local" hosts
            String s1 = c1.getDomain();
            if (s1 == null) {
                s1 = "";
            } else if (s1.indexOf('.') == -1) {
                s1 = s1 + ".local";
            }

            String s2 = c2.getDomain();
            // The second domain gets the same treatment inline. For example, "myhost" and
            // "MYHOST.local" compare equal, because the comparison ignores case.
            res = s1.compareToIgnoreCase(s2 != null ? (s2.indexOf('.') == -1 ? s2 + ".local" : s2) : "");
        }

        // Paths compare case-sensitively, with null treated as "/".
        if (res == 0) {
            String s1 = c1.getPath();
            if (s1 == null) {
                s1 = "/";
            }

            String s2 = c2.getPath();
            res = s1.compareTo(s2 != null ? s2 : "/");
        }

        return res;
    }
}
