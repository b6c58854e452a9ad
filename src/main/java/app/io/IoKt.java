/*
 * Static entry points for building Sink and Source objects over files, streams and sockets, and
 * for wrapping them in buffered forms. Every method hands its arguments unchanged to IoStreams or
 * IoBuffers and returns that result, so the class holds no state and its methods can be called in
 * any order. Checked exceptions from the file and socket helpers pass straight through to the
 * caller.
 */
package app.io;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

public final class IoKt {
   /**
    * The mask and marker arguments are passed through as given; what they select is decided inside
    * IoStreams.fileSink$default.
    */
   public static Sink fileSink$default(File file, boolean append, int mask, Object marker) throws FileNotFoundException {
      return IoStreams.fileSink$default(file, append, mask, marker);
   }

   public static final Sink appendingFileSink(File file) throws FileNotFoundException {
      return IoStreams.appendingFileSink(file);
   }

   public static final Sink blackholeSink() {
      return IoBuffers.blackholeSink();
   }

   /**
    * The argument type picks the overload: a Sink gives a BufferedSink, and a Source gives a
    * BufferedSource.
    */
   public static final BufferedSink buffer(Sink sink) {
      return IoBuffers.buffer(sink);
   }

   public static final BufferedSource buffer(Source source) {
      return IoBuffers.buffer(source);
   }

   public static final Sink fileSink(File file, boolean append) throws FileNotFoundException {
      return IoStreams.fileSink(file, append);
   }

   public static final Source fileSource(File file) throws FileNotFoundException {
      return IoStreams.fileSource(file);
   }

   public static final Source inputStreamSource(InputStream stream) {
      return IoStreams.inputStreamSource(stream);
   }

   public static final boolean isAssertionError(AssertionError error) {
      return IoStreams.isAssertionError(error);
   }

   public static final Sink outputStreamSink(OutputStream stream) {
      return IoStreams.outputStreamSink(stream);
   }

   public static final Sink socketSink(Socket socket) throws IOException {
      return IoStreams.socketSink(socket);
   }

   public static final Source socketSource(Socket socket) throws IOException {
      return IoStreams.socketSource(socket);
   }
}
