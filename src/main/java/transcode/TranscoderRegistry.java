/*
 * Maps a pair of decoded class and requested class to a transcoder. A lookup returns the identity
 * transcoder when the decoded type already satisfies the request. Otherwise it scans the entries
 * in registration order, so the first registered match wins. Every method synchronizes on the
 * registry, so registration and lookups can come from different threads.
 */
package transcode;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

/**
 * Contains functionality to register {@link ResourceTranscoder}s to be used to convert one type of
 * resource to another and retrieve already registered {@link ResourceTranscoder}s.
 */
public class TranscoderRegistry {
  private final List<TranscoderEntry<?, ?>> entries = new ArrayList<>();

  @NonNull
  @SuppressWarnings("unchecked")
  public synchronized <Z, R> ResourceTranscoder<Z, R> get(
      @NonNull Class<Z> dataClass, @NonNull Class<R> transcodeClass) {
    // Example: asking for Bitmap to Object returns the identity transcoder, because a Bitmap is
    // already an Object, even if an entry would also match.
    if (transcodeClass.isAssignableFrom(dataClass)) {
      return (ResourceTranscoder<Z, R>) UnitTranscoder.get();
    }

    // Matching accepts subtypes on both sides: an entry for Drawable to byte[] serves
    // BitmapDrawable data and also a request for Object.
    for (TranscoderEntry<?, ?> entry : entries) {
      if (entry.matches(dataClass, transcodeClass)) {
        return (ResourceTranscoder<Z, R>) entry.transcoder;
      }
    }
    // No match here throws, whereas getTranscodeClasses returns an empty list in the same case.
    throw new IllegalArgumentException(
        "No transcoder registered to transcode from " + dataClass + " to " + transcodeClass);
  }

  @NonNull
  @SuppressWarnings("unchecked")
  public synchronized <Z, R> List<Class<R>> getTranscodeClasses(
      @NonNull Class<Z> dataClass, @NonNull Class<R> transcodeClass) {
    List<Class<R>> transcodeClasses = new ArrayList<>();

    if (transcodeClass.isAssignableFrom(dataClass)) {
      transcodeClasses.add(transcodeClass);
      return transcodeClasses;
    }

    // Collects each matching entry's output class once, in registration order.
    for (TranscoderEntry<?, ?> entry : entries) {
      if (entry.matches(dataClass, transcodeClass)
          && !transcodeClasses.contains((Class<R>) entry.transcodedClass)) {
        transcodeClasses.add((Class<R>) entry.transcodedClass);
      }
    }

    return transcodeClasses;
  }

  public synchronized <Z, R> void register(
      @NonNull Class<Z> decodedClass,
      @NonNull Class<R> transcodedClass,
      @NonNull ResourceTranscoder<Z, R> transcoder) {
    // Appends without checking for duplicates; an earlier entry for the same pair keeps priority
    // in get.
    entries.add(new TranscoderEntry<>(decodedClass, transcodedClass, transcoder));
  }

  private static final class TranscoderEntry<Z, R> {
    final Class<Z> sourceClass;
    final Class<R> transcodedClass;
    final ResourceTranscoder<Z, R> transcoder;

    TranscoderEntry(
        @NonNull Class<Z> sourceClass,
        @NonNull Class<R> transcodedClass,
        @NonNull ResourceTranscoder<Z, R> transcoder) {
      this.sourceClass = sourceClass;
      this.transcodedClass = transcodedClass;
      this.transcoder = transcoder;
    }

    public boolean matches(@NonNull Class<?> dataClass, @NonNull Class<?> resourceClass) {
      return sourceClass.isAssignableFrom(dataClass) && resourceClass.isAssignableFrom(transcodedClass);
    }
  }
}
