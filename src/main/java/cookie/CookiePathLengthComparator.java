package cookie;

import cz.msebera.android.httpclient.impl.cookie.BasicClientCookie;

import java.util.Comparator;
import java.util.Date;

public class CookiePathLengthComparator implements Comparator<Cookie> {
    public static final CookiePathLengthComparator INSTANCE = new CookiePathLengthComparator();
    /**
     * A null path counts as length 1, the same as "/".
     */
    private int getPathLength(Cookie cookie) {
        String path = cookie.getPath();
        return path != null ? path.length() : 1;
    }

    // Longer paths sort first; equal lengths are ordered by creation date
    @Override
    public int compare(Cookie cookie1, Cookie cookie2) {
        int length1 = this.getPathLength(cookie1);
        int r = this.getPathLength(cookie2) - length1;
        // Ties are broken only when both cookies are BasicClientCookie with non-null creation dates, and
        // the older cookie sorts first.
        if (r == 0 && cookie1 instanceof BasicClientCookie && cookie2 instanceof BasicClientCookie) {
            Date date1 = ((BasicClientCookie) cookie1).getCreationDate();
            Date date2 = ((BasicClientCookie) cookie2).getCreationDate();
            if (date1 != null && date2 != null) {
                r = Long.compare(date1.getTime(), date2.getTime());
            }
        }

        return r;
    }
}
