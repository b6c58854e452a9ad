/*
 * Creates a MessageWriter for HTTP messages bound to a session output.
 */
package net.jalvovia.stream;

import cz.msebera.android.httpclient.HttpMessage;

public interface WriterFactory<T extends HttpMessage> {

    MessageWriter<T> createWriter(SessionOutput outputStream);
}
