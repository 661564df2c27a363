package transcode;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.load.Options;

import com.bumptech.glide.load.engine.Resource;

/**
 * An interface for converting one type of resource to another resource type.
 *
 * @param <Z> The type of resource that will be transcoded from.
 * @param <R> The type of resource that will be transcoded to.
 */
public interface ResourceTranscoder<Z, R> {

  /**
   * Converts a resource of type Z to a resource of type R.
   *
   * @param toTranscode The resource we want to transform.
   * @param options The options of the current load.
   * @return A resource containing the data of type R, or null if it can't be converted.
   */
  @Nullable
  Resource<R> transcode(@NonNull Resource<Z> toTranscode, @NonNull Options options);
}
