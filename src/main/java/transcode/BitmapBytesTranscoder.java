/*
 * Turns a bitmap resource into an in-memory byte array by compressing it with a fixed format and
 * quality. It then recycles the bitmap resource and wraps the bytes in a new resource.
 */
package transcode;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.load.Options;

import com.bumptech.glide.load.engine.Resource;

import com.bumptech.glide.load.resource.SimpleResource;

import java.io.ByteArrayOutputStream;

/**
 * An {@link ResourceTranscoder} that converts {@link android.graphics.Bitmap}s into bytes by
 * compressing them using
 * {@link android.graphics.Bitmap#compress(android.graphics.Bitmap.CompressFormat, int,
 * java.io.OutputStream)}.
 */
public class BitmapBytesTranscoder implements ResourceTranscoder<Bitmap, byte[]> {
  private final Bitmap.CompressFormat format;
  private final int quality;

  public BitmapBytesTranscoder() {
    // The default is JPEG at quality 100.
    this(Bitmap.CompressFormat.JPEG, 100);
  }

  public BitmapBytesTranscoder(@NonNull Bitmap.CompressFormat compressFormat, int quality) {
    format = compressFormat;
    this.quality = quality;
  }

  @Nullable
  @Override
  public Resource<byte[]> transcode(
      @NonNull Resource<Bitmap> resource, @NonNull Options options) {
    ByteArrayOutputStream os = new ByteArrayOutputStream();
    // Compression must finish before the recycle below, since Glide may reuse a recycled bitmap;
    // the caller must not use the input resource after this returns.
    resource.get().compress(format, quality, os);
    resource.recycle();
    return new SimpleResource<>(os.toByteArray());
  }
}
