/*
 * Stream helpers for closing quietly, reading a whole stream into bytes or a UTF-8 string, and
 * writing a string as UTF-8.
 */
package app.core3;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;

public class IoUtils {

    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            // Any exception from close is swallowed, so callers get no signal that closing failed.
            try { closeable.close(); } catch (Exception e) {};
        }
    }

    /**
     * Reads in 16 KiB chunks until read returns -1, growing the output as it goes; the input
     * stream is left open for the caller to close.
     */
    public static byte[] readBytes(InputStream inputStream) throws IOException {
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024 * 16];
        while (true) {
            int read = inputStream.read(buffer, 0, buffer.length);
            if (read == -1) {
                break;
            }
            else {
                os.write(buffer, 0, read);
            }
        }
        return os.toByteArray();
    }

    public static String readString(InputStream inputStream) throws IOException {
        return new String(readBytes(inputStream), "UTF-8");
    }

    /**
     * Encodes as UTF-8 and neither flushes nor closes the output stream.
     */
    public static void writeString(String base, OutputStream outputStream) throws IOException {
        outputStream.write(base.getBytes(Charset.forName("UTF-8")));
    }

}
