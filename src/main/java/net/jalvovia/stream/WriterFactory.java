package net.jalvovia.stream;

import message.HttpMessage;

public interface WriterFactory<T extends HttpMessage> {

    /**
     * Creates a writer bound to the given session output.
     */
    MessageWriter<T> createWriter(SessionOutput outputStream);
}
