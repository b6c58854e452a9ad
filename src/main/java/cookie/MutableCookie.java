/*
 * A cookie whose version, persistence, domain, expiry, path and comment URL can be set.
 */
package cookie;

import java.util.Date;

public interface MutableCookie extends Cookie {
    void setVersion(int version);

    void setPersistent(boolean persistent);

    void setDomain(String domain);

    void setExpiryDate(Date date);

    void setPath(String path);

    void setCommentUrl(String commentUrl);
}
