package net.jalvovia.stream;

import java.io.IOException;

import buffer.TextBuffer;

/**
 * Byte, single-byte and text-buffer reads over one session input. Each may throw IOException.
 */
public interface SessionInput {

    int readBytes(byte[] b, int off, int len) throws IOException;

    int readBuffer(TextBuffer destination) throws IOException;

    int read() throws IOException;
}
