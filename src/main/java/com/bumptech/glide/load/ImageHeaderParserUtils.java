/*
 * Asks an ordered list of image header parsers, one at a time, for an image's orientation or type,
 * and returns the first answer that is not UNKNOWN. The public entry points take a file-descriptor
 * rewinder, an InputStream or a ByteBuffer. Each wraps the per-parser work in a small callback
 * (f_2 for orientation, g_2 for type), which c or g drives across the list. The stream entry
 * points mark the stream once and reset it after every parser, so each parser starts at the same
 * byte. An empty list, or one where every parser answers UNKNOWN, yields UNKNOWN.
 */
package com.bumptech.glide.load;

import com.bumptech.glide.load.data.ParcelFileDescriptorRewinder;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.List;

import pool.ByteArrayPool;

public final class ImageHeaderParserUtils {
  /**
   * Each parser gets its own fresh buffered stream over the rewinder's file descriptor, so no mark
   * or reset is needed between attempts.
   */
  public static int getOrientation(
      List<ImageHeaderParser> parsers, final ParcelFileDescriptorRewinder rewinder, final ByteArrayPool byteArrayPool)
      throws IOException {
    return c(
        parsers,
        new f_2() {
          @Override
          public int a(ImageHeaderParser parser) throws IOException {
            InputStream is = null;
            try {
              is =
                  new com.bumptech.glide.load.resource.bitmap.RecyclableBufferedInputStream(
                      new FileInputStream(rewinder.a().getFileDescriptor()), byteArrayPool);
              return parser.getOrientation(is, byteArrayPool);
            } finally {
              // Errors from closing are swallowed, so they cannot replace the parser's result or
              // exception.
              if (is != null) {
                try {
                  is.close();
                } catch (IOException e) {
                }
              }
              // This call sits in finally, so it runs after each parser attempt, whether the
              // parser returned or threw.
              rewinder.a();
            }
          }
        });
  }

  public static int getOrientation(List<ImageHeaderParser> parsers, InputStream is, final ByteArrayPool byteArrayPool)
      throws IOException {
    // A null stream short-circuits before any parser is consulted.
    if (is == null) {
      return ImageHeaderParser.UNKNOWN_ORIENTATION;
    }

    // Parsers depend on mark and reset, so a stream without them is wrapped in a pooled buffered
    // stream that provides both.
    if (!is.markSupported()) {
      is = new com.bumptech.glide.load.resource.bitmap.RecyclableBufferedInputStream(is, byteArrayPool);
    }
    // Mark the current position before attempting to read the header.
    is.mark(5 * 1024 * 1024);
    // The anonymous callback can capture only an effectively final variable, and is may have been
    // reassigned by the wrap above, hence this copy.
    final InputStream finalIs = is;
    return c(
        parsers,
        new f_2() {
          @Override
          public int a(ImageHeaderParser parser) throws IOException {
            try {
              return parser.getOrientation(finalIs, byteArrayPool);
            } finally {
              // Resetting in finally returns the stream to the mark after every parser, even one
              // that threw, so the next parser and then the caller see the same start. Under the
              // InputStream contract, reading past the 5,242,880-byte mark limit may make reset
              // fail.
              finalIs.reset();
            }
          }
        });
  }

  /**
   * Tries parsers in list order and stops at the first orientation that is not UNKNOWN, so earlier
   * parsers take precedence. If the first parser answers UNKNOWN and the second answers 6, the
   * result is 6 and later parsers are never called. An IOException from any callback ends the loop
   * and propagates.
   */
  private static int c(List<ImageHeaderParser> parsers,
      f_2 callback) throws IOException {
    for (int i = 0, size = parsers.size(); i < size; i++) {
      ImageHeaderParser parser = parsers.get(i);
      int result = callback.a(parser);
      if (result != ImageHeaderParser.UNKNOWN_ORIENTATION) {
        return result;
      }
    }
    return ImageHeaderParser.UNKNOWN_ORIENTATION;
  }

  /**
   * Same pattern as the rewinder orientation overload, asking each parser for its type through a
   * fresh stream.
   */
  public static ImageHeaderParser.ImageType getType(List<ImageHeaderParser> parsers,
      final ParcelFileDescriptorRewinder rewinder, final ByteArrayPool byteArrayPool) throws IOException {
    return g(
        parsers,
        new g_2() {
          @Override
          public ImageHeaderParser.ImageType a(ImageHeaderParser parser) throws IOException {
            InputStream is = null;
            try {
              is =
                  new com.bumptech.glide.load.resource.bitmap.RecyclableBufferedInputStream(
                      new FileInputStream(rewinder.a().getFileDescriptor()), byteArrayPool);
              return parser.getType(is);
            } finally {
              if (is != null) {
                try {
                  is.close();
                } catch (IOException e) {
                }
              }
              rewinder.a();
            }
          }
        });
  }

  /**
   * Stream form of the type lookup, with the same null check, wrapping, mark and per-parser reset
   * as the orientation stream overload.
   */
  public static ImageHeaderParser.ImageType getType(List<ImageHeaderParser> parsers, InputStream is,
      final ByteArrayPool byteArrayPool) throws IOException {
    if (is == null) {
      return ImageHeaderParser.ImageType.UNKNOWN;
    }

    if (!is.markSupported()) {
      is = new com.bumptech.glide.load.resource.bitmap.RecyclableBufferedInputStream(is, byteArrayPool);
    }
    // Mark the current position before attempting to read the header.
    is.mark(5 * 1024 * 1024);
    final InputStream finalIs = is;
    return g(
        parsers,
        new g_2() {
          @Override
          public ImageHeaderParser.ImageType a(ImageHeaderParser parser) throws IOException {
            try {
              return parser.getType(finalIs);
            } finally {
              finalIs.reset();
            }
          }
        });
  }

  /**
   * Buffers get no mark or reset step here: every parser receives the same ByteBuffer object that
   * was passed in.
   */
  public static ImageHeaderParser.ImageType getType(List<ImageHeaderParser> parsers,
      final ByteBuffer buffer) throws IOException {
    if (buffer == null) {
      return ImageHeaderParser.ImageType.UNKNOWN;
    }

    return g(
        parsers,
        new g_2() {
          @Override
          public ImageHeaderParser.ImageType a(ImageHeaderParser parser) throws IOException {
            return parser.getType(buffer);
          }
        });
  }

  /**
   * Type counterpart of c: the first type in list order that is not UNKNOWN wins, and an empty
   * list returns UNKNOWN.
   */
  private static ImageHeaderParser.ImageType g(List<ImageHeaderParser> parsers, g_2 callback)
      throws IOException {
    for (int i = 0, size = parsers.size(); i < size; i++) {
      ImageHeaderParser parser = parsers.get(i);
      ImageHeaderParser.ImageType type = callback.a(parser);
      if (type != ImageHeaderParser.ImageType.UNKNOWN) {
        return type;
      }
    }

    return ImageHeaderParser.ImageType.UNKNOWN;
  }

  /**
   * These callbacks let c and g run one attempt per parser without knowing where the bytes come
   * from; f_2 yields an orientation and g_2 an image type.
   */
  private interface f_2 {
    int a(ImageHeaderParser parser) throws IOException;
  }

  private interface g_2 {
    ImageHeaderParser.ImageType a(ImageHeaderParser parser) throws IOException;
  }
}
