/*
 * Every release path goes through one of three checks: checkEOF on a negative read result,
 * checkClose on close and checkAbort on an IOException. Each check lets the watcher decide whether
 * the wrapped stream is closed here, then clears the reference in a finally block, so a release
 * happens at most once. Without a watcher the wrapped stream is closed directly. After release,
 * reads return -1 and available returns 0; after close they throw instead.
 */
package y7;

import java.io.IOException;
import java.io.InputStream;

/**
 * Wraps a stream and passes it to an optional watcher at end of stream, on close or on a failed
 * read. Field wrappedStream becomes null once the stream is released.
 */
public class EofSensorInputStream extends InputStream {
    /**
     * Protected, so subclasses see null here once the stream has been released by any path.
     */
    protected InputStream wrappedStream;
    /**
     * Set only by close. It separates an explicit close, after which reads throw, from a release
     * on EOF or abort, after which reads return -1.
     */
    private boolean selfClosed;
    private final EofSensorWatcher eofWatcher;

    public EofSensorInputStream(InputStream stream, EofSensorWatcher watcher) {
        cz.msebera.android.httpclient.util.Args.notNull(stream, "Wrapped stream");
        this.wrappedStream = stream;
        selfClosed = false;
        this.eofWatcher = watcher;
    }

    @Override
    public int available() throws IOException {
        int available;
        // isReadAllowed throws after close and returns false after release, in which case
        // available reports 0.
        if (isReadAllowed()) {
            try {
                available = wrappedStream.available();
            } catch (IOException ex) {
                // A failed available call aborts the stream before rethrowing, so the wrapped
                // stream is released even on error.
                checkAbort();
                throw ex;
            }
        } else {
            available = 0;
        }
        return available;
    }

    protected void checkAbort() throws IOException {
        InputStream stream = this.wrappedStream;
        if (stream != null) {
            try {
                EofSensorWatcher watcher = this.eofWatcher;
                // A false result from the watcher leaves the stream open here; with no watcher the
                // stream is always closed.
                if (watcher != null ? watcher.streamAbort(stream) : true) {
                    stream.close();
                }
            } finally {
                // Cleared even when the watcher or close throws, so any later release call does
                // nothing.
                this.wrappedStream = null;
            }
        }
    }

    protected void checkClose() throws IOException {
        InputStream stream = this.wrappedStream;
        if (stream != null) {
            try {
                EofSensorWatcher watcher = this.eofWatcher;
                if (watcher != null ? watcher.streamClosed(stream) : true) {
                    stream.close();
                }
            } finally {
                this.wrappedStream = null;
            }
        }
    }

    @Override
    public void close() throws IOException {
        selfClosed = true;
        // Closing an already released stream only sets the flag; the watcher is not called again.
        checkClose();
    }

    // Releases the wrapped stream once the end of the stream has been reached.
    protected void checkEOF(int result) throws IOException {
        InputStream stream = this.wrappedStream;
        // Only a negative result counts as end of stream; a read of 0 bytes keeps the stream
        // attached.
        if (stream != null && result < 0) {
            try {
                EofSensorWatcher watcher = this.eofWatcher;
                if (watcher != null ? watcher.eofDetected(stream) : true) {
                    stream.close();
                }
            } finally {
                this.wrappedStream = null;
            }
        }
    }

    protected boolean isReadAllowed() throws IOException {
        if (selfClosed) {
            throw new IOException("Attempted read on closed stream.");
        }
        return wrappedStream != null;
    }

    @Override
    public int read() throws IOException {
        int read;
        if (isReadAllowed()) {
            try {
                read = wrappedStream.read();
                // The EOF check runs inside the try. If releasing at EOF throws, the reference is
                // already null, so the following checkAbort does nothing before the exception is
                // rethrown.
                checkEOF(read);
            } catch (IOException ex) {
                checkAbort();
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
        if (isReadAllowed()) {
            try {
                read = wrappedStream.read(buffer, offset, length);
                checkEOF(read);
            } catch (IOException ex) {
                checkAbort();
                throw ex;
            }
        } else {
            read = -1;
        }
        return read;
    }

    @Override
    public int read(byte[] buffer) throws IOException {
        // Delegates to the three-argument read so that EOF and abort handling apply.
        return read(buffer, 0, buffer.length);
    }
}
