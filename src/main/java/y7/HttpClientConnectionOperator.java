/*
 * Declares connecting a managed connection to a host, optionally bound to a local address with a
 * socket config, and upgrading an existing connection for a host.
 */
package y7;

import java.io.IOException;
import java.net.InetSocketAddress;

import cz.msebera.android.httpclient.HttpHost;

public interface HttpClientConnectionOperator {
    /**
     * Connects connection to host, binding localAddress, within timeout, using config.
     */
    void connect(ManagedHttpClientConnection connection, HttpHost host, InetSocketAddress localAddress, int timeout, cz.msebera.android.httpclient.config.SocketConfig config, cz.msebera.android.httpclient.protocol.HttpContext context);

    /**
     * Only upgrade declares IOException; connect declares none, so its failures can surface only
     * as unchecked exceptions.
     */
    void upgrade(ManagedHttpClientConnection connection, HttpHost host, cz.msebera.android.httpclient.protocol.HttpContext context) throws IOException;
}
