package y7;

import java.io.IOException;
import java.net.InetSocketAddress;

import n7.l_2;

public interface g_2 {
    /**
     * Connects connection to host, binding localAddress, within timeout, using config.
     */
    void a(i_2 connection, l_2 host, InetSocketAddress localAddress, int timeout, x7.f_2 config, R7.d_2 context);

    void b(i_2 connection, l_2 host, R7.d_2 context) throws IOException;
}
