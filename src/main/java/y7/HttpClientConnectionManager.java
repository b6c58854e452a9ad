/*
 * Declares the operations a connection manager offers: requestConnection returns a
 * ConnectionRequest whose blocking get with a timeout yields an HttpClientConnection. Further
 * operations connect or release such connections for a route, close idle or expired ones, and shut
 * down.
 */
package y7;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

public interface HttpClientConnectionManager {
    /**
     * The returned ConnectionRequest yields an HttpClientConnection through a blocking get with a timeout.
     */
    ConnectionRequest requestConnection(cz.msebera.android.httpclient.conn.routing.HttpRoute route, Object state);

    void c(cz.msebera.android.httpclient.HttpClientConnection connection, cz.msebera.android.httpclient.conn.routing.HttpRoute route, cz.msebera.android.httpclient.protocol.HttpContext context);

    void closeIdleConnections(long time, TimeUnit unit);

    void releaseConnection(cz.msebera.android.httpclient.HttpClientConnection connection, Object state, long duration, TimeUnit unit);

    /**
     * The connect timeout is a bare int, while closeIdleConnections and releaseConnection pair a
     * long with a TimeUnit; the unit of this timeout is left to implementations.
     */
    void connect(cz.msebera.android.httpclient.HttpClientConnection connection, cz.msebera.android.httpclient.conn.routing.HttpRoute route, int timeout, cz.msebera.android.httpclient.protocol.HttpContext context);

    void closeExpiredConnections();

    void m(cz.msebera.android.httpclient.HttpClientConnection connection, cz.msebera.android.httpclient.conn.routing.HttpRoute route, cz.msebera.android.httpclient.protocol.HttpContext context) throws IOException;

    void shutdown();
}
