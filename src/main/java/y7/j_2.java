package y7;

import cz.msebera.android.httpclient.conn.UnsupportedSchemeException;

import n7.l_2;

public interface j_2 {
    /**
     * Maps host to an int, and throws UnsupportedSchemeException for schemes it cannot handle.
     */
    int a(l_2 host) throws UnsupportedSchemeException;
}
