/*
 * Reads session data into a byte slice, a character buffer, or one value at a time.
 */
package net.jalvovia.stream;

import java.io.IOException;

import cz.msebera.android.httpclient.util.CharArrayBuffer;

public interface SessionInput {

    int readBytes(byte[] b, int off, int len) throws IOException;

    int readBuffer(CharArrayBuffer destination) throws IOException;

    int read() throws IOException;
}
