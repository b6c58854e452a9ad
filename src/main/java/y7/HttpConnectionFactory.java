/*
 * Creates a connection of type C for a route of type T using the given connection configuration.
 */
package y7;

public interface HttpConnectionFactory<T, C extends cz.msebera.android.httpclient.HttpConnection> {
    C create(T route, cz.msebera.android.httpclient.config.ConnectionConfig config);
}
