/*
 * Client connection that exposes its socket and SSL session and can be bound to an existing
 * socket.
 */
package y7;

import java.io.IOException;
import java.net.Socket;

import javax.net.ssl.SSLSession;

import cz.msebera.android.httpclient.HttpInetConnection;

public interface ManagedHttpClientConnection extends cz.msebera.android.httpclient.HttpClientConnection, HttpInetConnection {
    SSLSession getSSLSession();

    Socket getSocket();

    void bind(Socket socket) throws IOException;
}
