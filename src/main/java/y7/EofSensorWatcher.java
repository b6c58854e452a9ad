package y7;

import java.io.IOException;
import java.io.InputStream;

/**
 * EofSensorInputStream closes the wrapped stream itself when a method returns true; returning
 * false leaves the stream to the watcher.
 */
public interface EofSensorWatcher {
    boolean eofDetected(InputStream stream) throws IOException;

    boolean streamClosed(InputStream stream) throws IOException;

    boolean streamAbort(InputStream stream);
}
