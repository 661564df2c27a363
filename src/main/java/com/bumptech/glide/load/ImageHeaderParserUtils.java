/*
 * Each public overload wraps its source in a reader that hands the source to one parser and then,
 * in a finally block, puts it back at its start. A shared loop calls that reader for each parser
 * in list order and stops at the first definite answer. Earlier parsers therefore win, and a
 * parser that throws ends the whole search with that IOException, since nothing here catches it.
 * Orientation uses -1 and type uses UNKNOWN as the "no answer" value.
 */
package com.bumptech.glide.load;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.bumptech.glide.load.data.ParcelFileDescriptorRewinder;
import com.bumptech.glide.load.resource.bitmap.RecyclableBufferedInputStream;

import pool.ByteArrayPool;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.List;

/**
 * Runs a list of header parsers in order over one image source and returns the first answer that
 * is not "unknown"; every parser sees the source from its start.
 */
public final class ImageHeaderParserUtils {

  /**
   * Reads the orientation through a file descriptor; each parser gets a fresh stream wrapper on
   * the descriptor handed back by the rewinder.
   */
  @RequiresApi(21)
  public static int getOrientation(
      @NonNull final List<ImageHeaderParser> parsers,
      @NonNull final ParcelFileDescriptorRewinder rewinder,
      @NonNull final ByteArrayPool byteArrayPool)
      throws IOException {
    return getOrientationInternal(
        parsers,
        new OrientationReader() {
          @Override
          public int getOrientation(ImageHeaderParser parser) throws IOException {
            // Declared outside the try so the finally block can release the wrapper even when the
            // parser throws.
            RecyclableBufferedInputStream is = null;
            try {
              // If opening the stream throws, is is still null, so the finally block only rewinds.
              FileInputStream fin =
                  new FileInputStream(rewinder.rewindAndGet().getFileDescriptor());
              is = new RecyclableBufferedInputStream(fin, byteArrayPool);
              return parser.getOrientation(is, byteArrayPool);
            } finally {
              if (is != null) {
                // Releases the wrapper's pooled buffer before the next parser builds its own.
                is.release();
              }
              // Rewinds the descriptor so the next parser reads from the first byte again.
              rewinder.rewindAndGet();
            }
          }
        });
  }

  /**
   * Reads the orientation from a stream; a null stream gives -1, the same value as "no parser
   * knew".
   */
  public static int getOrientation(
      @NonNull final List<ImageHeaderParser> parsers,
      @Nullable final InputStream is,
      @NonNull final ByteArrayPool byteArrayPool)
      throws IOException {

    if (is == null) {
      // Returned before the pool or any parser is touched.
      return -1;
    }
    final InputStream markableStream;
    // Parsers are tried one after another on the same stream, so it must support mark and reset; a
    // stream that cannot is wrapped in a buffering stream that can.
    if (is.markSupported()) {
      // Used directly, so the mark and reset below act on the caller's own stream.
      markableStream = is;
    } else {
      markableStream = new RecyclableBufferedInputStream(is, byteArrayPool);
    }
    // Lets each parser read up to 5 MB before the stream is reset for the next one.
    markableStream.mark(5242880);
    return getOrientationInternal(
        parsers,
        new OrientationReader() {
          @Override
          public int getOrientation(ImageHeaderParser parser) throws IOException {
            try {
              return parser.getOrientation(markableStream, byteArrayPool);
            } finally {
              // Resets in finally so a parser that throws or stops early still leaves the stream
              // at the mark for the next one.
              markableStream.reset();
            }
          }
        });
  }

  /**
   * Reads the orientation from a buffer; a null buffer gives -1.
   */
  public static int getOrientation(
      @NonNull final List<ImageHeaderParser> parsers,
      @Nullable final ByteBuffer buffer,
      @NonNull final ByteArrayPool byteArrayPool)
      throws IOException {
    if (buffer == null) {
      return -1;
    }
    // Every parser receives this same buffer object.
    return getOrientationInternal(
        parsers,
        new OrientationReader() {

          @Override
          public int getOrientation(ImageHeaderParser parser) throws IOException {
            try {
              return parser.getOrientation(buffer, byteArrayPool);
            } finally {
              // Puts the position back to zero so each parser starts at the first byte.
              util.ByteBufferHelper.rewind(buffer);
            }
          }
        });
  }

  /**
   * Returns the first result other than -1; an empty list, or one where every parser answers -1,
   * gives -1.
   */
  private static int getOrientationInternal(
      @NonNull List<ImageHeaderParser> parsers, OrientationReader callback) throws IOException {
    // The size is read once, and the list is indexed directly rather than through an iterator.
    for (int i = 0, size = parsers.size(); i < size; i++) {
      ImageHeaderParser parser = parsers.get(i);
      int result = callback.getOrientation(parser);
      // Any value other than -1 counts as an answer, and later parsers are not called.
      if (result != -1) {
        return result;
      }
    }
    return -1;
  }

  /**
   * Finds the image type through a file descriptor, using the same open, release and rewind steps
   * as the orientation lookup.
   */
  @NonNull
  @RequiresApi(21)
  public static ImageHeaderParser.ImageType getType(
      @NonNull final List<ImageHeaderParser> parsers,
      @NonNull final ParcelFileDescriptorRewinder rewinder,
      @NonNull final ByteArrayPool byteArrayPool)
      throws IOException {
    return getTypeInternal(
        parsers,
        new TypeReader() {
          @Override
          public ImageHeaderParser.ImageType getType(ImageHeaderParser parser) throws IOException {
            RecyclableBufferedInputStream is = null;
            try {
              // Unlike the orientation path, getType is called with the stream only, so the pool
              // serves just the wrapper's buffer.
              FileInputStream fin = new FileInputStream(rewinder.rewindAndGet().getFileDescriptor());
              is = new RecyclableBufferedInputStream(fin, byteArrayPool);
              return parser.getType(is);
            } finally {
              if (is != null) {
                // Released in finally, so a parser that throws still returns the buffer to the
                // pool.
                is.release();
              }
              // Leaves the descriptor at its start for the next parser and for the caller.
              rewinder.rewindAndGet();
            }
          }
        });
  }

  /**
   * Finds the image type from a stream; a null stream gives UNKNOWN and no parser is called.
   */
  @NonNull
  public static ImageHeaderParser.ImageType getType(
      @NonNull final List<ImageHeaderParser> parsers,
      @Nullable final InputStream is,
      @NonNull final ByteArrayPool byteArrayPool)
      throws IOException {

    if (is == null) {
      return ImageHeaderParser.ImageType.UNKNOWN;
    }
    final InputStream markableStream;
    // The same mark-support choice as the stream orientation path.
    if (is.markSupported()) {
      markableStream = is;
    } else {
      markableStream = new RecyclableBufferedInputStream(is, byteArrayPool);
    }
    // Lets each parser read up to 5 MB before the stream is reset for the next one.
    markableStream.mark(5242880);
    return getTypeInternal(
        parsers,
        new TypeReader() {
          @Override
          public ImageHeaderParser.ImageType getType(ImageHeaderParser parser) throws IOException {
            try {
              return parser.getType(markableStream);
            } finally {
              // Resets even on failure so later parsers still read from the mark.
              markableStream.reset();
            }
          }
        });
  }

  /**
   * Finds the image type from a buffer; a null buffer gives UNKNOWN.
   */
  @NonNull
  public static ImageHeaderParser.ImageType getType(
      @NonNull final List<ImageHeaderParser> parsers, @Nullable final ByteBuffer buffer)
      throws IOException {
    // This overload takes no pool, because no wrapper is built and getType on a buffer takes none.
    if (buffer == null) {
      return ImageHeaderParser.ImageType.UNKNOWN;
    }
    return getTypeInternal(
        parsers,
        new TypeReader() {
          @Override
          public ImageHeaderParser.ImageType getType(ImageHeaderParser parser) throws IOException {
            try {
              return parser.getType(buffer);
            } finally {
              // Rewound after every parser, including one that throws.
              util.ByteBufferHelper.rewind(buffer);
            }
          }
        });
  }

  /**
   * Returns the first type that is not UNKNOWN; an empty list gives UNKNOWN.
   */
  @NonNull
  private static ImageHeaderParser.ImageType getTypeInternal(
      @NonNull List<ImageHeaderParser> parsers, TypeReader callback) throws IOException {
    // The same single pass as the orientation loop.
    for (int i = 0, size = parsers.size(); i < size; i++) {
      ImageHeaderParser parser = parsers.get(i);
      ImageHeaderParser.ImageType type = callback.getType(parser);
      // The first type other than UNKNOWN wins, and later parsers are never asked.
      if (type != ImageHeaderParser.ImageType.UNKNOWN) {
        return type;
      }
    }

    return ImageHeaderParser.ImageType.UNKNOWN;
  }

  /**
   * Called once per parser; the overload that builds it prepares the source and restores it
   * afterwards.
   */
  private interface TypeReader {
    ImageHeaderParser.ImageType getType(ImageHeaderParser parser) throws IOException;
  }

  /**
   * Orientation counterpart of TypeReader, answering -1 when the parser cannot tell.
   */
  private interface OrientationReader {
    int getOrientation(ImageHeaderParser parser) throws IOException;
  }
}
