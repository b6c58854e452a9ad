package y7;

import java.io.IOException;
import java.io.InputStream;

/**
 * Wraps a stream and passes it to an optional watcher at end of stream, on close or on a failed
 * read. Field a becomes null once the stream is released.
 */
public class EofSensorInputStream extends InputStream {
    protected InputStream a;
    private boolean b;
    private final EofSensorWatcher c;

    /**
     * With a null watcher, every release path closes the wrapped stream directly.
     */
    public EofSensorInputStream(InputStream stream, EofSensorWatcher watcher) {
        cz.msebera.android.httpclient.util.Args.notNull(stream, "Wrapped stream");
        this.a = stream;
        b = false;
        this.c = watcher;
    }

    @Override
    public int available() throws IOException {
        int available;
        // Once the stream is released this reports 0 instead of touching the cleared field.
        if (f()) {
            try {
                available = a.available();
            } catch (IOException ex) {
                // A failed call releases the stream before rethrowing, so later reads return -1.
                b();
                throw ex;
            }
        } else {
            available = 0;
        }
        return available;
    }

    protected void b() throws IOException {
        InputStream stream = this.a;
        if (stream != null) {
            try {
                EofSensorWatcher watcher = this.c;
                // The watcher returns true when this wrapper should still close the stream itself.
                if (watcher != null ? watcher.h(stream) : true) {
                    stream.close();
                }
            } finally {
                // Cleared in finally so the stream counts as released even if the watcher or close
                // throws.
                this.a = null;
            }
        }
    }

    protected void c() throws IOException {
        InputStream stream = this.a;
        if (stream != null) {
            try {
                EofSensorWatcher watcher = this.c;
                if (watcher != null ? watcher.c(stream) : true) {
                    stream.close();
                }
            } finally {
                this.a = null;
            }
        }
    }

    @Override
    public void close() throws IOException {
        // Set before releasing, so any later read or available call throws, even after end of
        // stream.
        b = true;
        c();
    }

    // Releases the wrapped stream once the end of the stream has been reached.
    protected void d(int result) throws IOException {
        InputStream stream = this.a;
        if (stream != null && result < 0) {
            try {
                EofSensorWatcher watcher = this.c;
                if (watcher != null ? watcher.b(stream) : true) {
                    stream.close();
                }
            } finally {
                this.a = null;
            }
        }
    }

    protected boolean f() throws IOException {
        if (b) {
            throw new IOException("Attempted read on closed stream.");
        }
        return a != null;
    }

    @Override
    public int read() throws IOException {
        int read;
        if (f()) {
            try {
                read = a.read();
                d(read);
            } catch (IOException ex) {
                b();
                throw ex;
            }
        } else {
            read = -1;
        }
        return read;
    }

    @Override
    public int read(byte[] buffer, int offset, int length) throws IOException {
        int read;
        if (f()) {
            try {
                read = a.read(buffer, offset, length);
                d(read);
            } catch (IOException ex) {
                b();
                throw ex;
            }
        } else {
            read = -1;
        }
        return read;
    }

    @Override
    public int read(byte[] buffer) throws IOException {
        return read(buffer, 0, buffer.length);
    }
}
