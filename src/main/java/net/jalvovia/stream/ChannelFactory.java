/*
 * Creates a Producer of HTTP messages that reads from a session input under given message
 * constraints.
 */
package net.jalvovia.stream;

import app.net.config.MessageConstraints;

import cz.msebera.android.httpclient.HttpMessage;

public interface ChannelFactory<T extends HttpMessage> {

    Producer<T> create(SessionInput input, MessageConstraints constraints);
}
