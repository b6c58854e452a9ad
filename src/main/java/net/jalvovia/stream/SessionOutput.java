/*
 * Writes session output from a character buffer, a byte slice, a single byte or a string, with an
 * explicit flush step.
 */
package net.jalvovia.stream;

import java.io.IOException;

import cz.msebera.android.httpclient.util.CharArrayBuffer;

public interface SessionOutput {

    void writeBuffer(CharArrayBuffer src) throws IOException;

    void write(byte[] b, int off, int len) throws IOException;

    void writeByte(int singleByte) throws IOException;

    void writeString(String s) throws IOException;

    void flush() throws IOException;
}
