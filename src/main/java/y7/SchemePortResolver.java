/*
 * Returns the port for a host, throwing UnsupportedSchemeException for a scheme it cannot map.
 */
package y7;

import cz.msebera.android.httpclient.conn.UnsupportedSchemeException;

import cz.msebera.android.httpclient.HttpHost;

public interface SchemePortResolver {
    int resolve(HttpHost host) throws UnsupportedSchemeException;
}
