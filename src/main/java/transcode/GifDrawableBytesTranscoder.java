package transcode;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.load.Options;

import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.resource.gif.GifDrawable;

import com.bumptech.glide.load.resource.SimpleResource;

import java.nio.ByteBuffer;

import com.bumptech.glide.util.ByteBufferUtil;

/**
 * An {@link ResourceTranscoder} that converts a
 * {@link com.bumptech.glide.load.resource.gif.GifDrawable} to an in memory bytes array of the data
 * contained in the drawable's byte buffer.
 */
public class GifDrawableBytesTranscoder implements ResourceTranscoder<GifDrawable, byte[]> {

  @Nullable
  @Override
  public Resource<byte[]> transcode(
      @NonNull Resource<GifDrawable> toTranscode, @NonNull Options options) {
    // toTranscode is neither recycled nor kept. The caller keeps ownership, and the result is a
    // new SimpleResource over the bytes.
    GifDrawable gifData = toTranscode.get();
    ByteBuffer byteBuffer = gifData.getBuffer();
    return new SimpleResource<>(ByteBufferUtil.toBytes(byteBuffer));
  }
}
