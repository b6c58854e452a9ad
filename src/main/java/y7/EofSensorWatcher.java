package y7;

import java.io.IOException;
import java.io.InputStream;

/**
 * Each method returns true when the caller should close the stream itself.
 */
public interface EofSensorWatcher {
    boolean b(InputStream stream) throws IOException;

    boolean c(InputStream stream) throws IOException;

    boolean h(InputStream stream);
}
