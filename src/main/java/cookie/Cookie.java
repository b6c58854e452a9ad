/*
 * A read-only view of an HTTP cookie's attributes, plus an expiry check against a given date.
 */
package cookie;

import java.util.Date;

public interface Cookie {
    boolean isPersistent();

    String getPath();

    String getName();

    String getValue();

    int getVersion();

    int[] getPorts();

    Date getExpiryDate();

    boolean isExpired(Date date);

    String getDomain();
}
