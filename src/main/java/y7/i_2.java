package y7;

import java.io.IOException;
import java.net.Socket;

import javax.net.ssl.SSLSession;

import n7.m_2;

/**
 * Adds access to the socket and SSL session on top of the connection types it extends.
 */
public interface i_2 extends n7.h_2, m_2 {
    SSLSession A0();

    Socket g0();

    void u0(Socket socket) throws IOException;
}
