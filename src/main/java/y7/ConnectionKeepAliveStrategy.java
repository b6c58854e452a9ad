/*
 * Returns how long a connection may be kept alive after the given response within the given
 * context.
 */
package y7;

import cz.msebera.android.httpclient.HttpResponse;

public interface ConnectionKeepAliveStrategy {
    long getKeepAliveDuration(HttpResponse response, cz.msebera.android.httpclient.protocol.HttpContext context);
}
