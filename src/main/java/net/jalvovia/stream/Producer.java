/*
 * Yields one HTTP message per call, failing with ProtocolException or IOException.
 */
package net.jalvovia.stream;

import cz.msebera.android.httpclient.ProtocolException;

import java.io.IOException;

import cz.msebera.android.httpclient.HttpMessage;

public interface Producer<T extends HttpMessage> {

   T produce() throws ProtocolException, IOException;
}
