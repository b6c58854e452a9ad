/*
 * Consumes one HTTP message, possibly throwing IOException.
 */
package net.jalvovia.stream;

import java.io.IOException;

import cz.msebera.android.httpclient.HttpMessage;

public interface MessageWriter<T extends HttpMessage> {

    void accept(T arg) throws IOException;
}
