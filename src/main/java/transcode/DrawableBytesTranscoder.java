package transcode;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.load.Options;

import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.resource.bitmap.BitmapResource;
import com.bumptech.glide.load.resource.gif.GifDrawable;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;

/**
 * An {@link ResourceTranscoder} that converts {@link android.graphics.drawable.Drawable}s to byte
 * arrays.
 *
 * <p>If the {@link android.graphics.drawable.Drawable} is an
 * {@link android.graphics.drawable.BitmapDrawable}, it is converted to a byte array using the
 * provided {@link ResourceTranscoder} for {@link android.graphics.Bitmap} to byte arrays. If it is a
 * {@link com.bumptech.glide.load.resource.gif.GifDrawable}, converts it to a byte array using the
 * provided {@link ResourceTranscoder} for {@link
 * com.bumptech.glide.load.resource.gif.GifDrawable} to byte arrays. Otherwise returns null.
 */
public final class DrawableBytesTranscoder implements ResourceTranscoder<Drawable, byte[]> {

  /**
   * Used only on the BitmapDrawable path.
   */
  private final BitmapPool bitmapPool;
  private final ResourceTranscoder<Bitmap, byte[]> bitmapBytesTranscoder;
  private final ResourceTranscoder<GifDrawable, byte[]> gifBytesTranscoder;

  /**
   * Not copied; the same transcoders serve every call.
   */
  public DrawableBytesTranscoder(
      @NonNull BitmapPool bitmapPool,
      @NonNull ResourceTranscoder<Bitmap, byte[]> bitmapBytesTranscoder,
      @NonNull ResourceTranscoder<GifDrawable, byte[]> gifTranscoder) {
    this.bitmapPool = bitmapPool;
    this.bitmapBytesTranscoder = bitmapBytesTranscoder;
    this.gifBytesTranscoder = gifTranscoder;
  }

  @Nullable
  @Override
  public Resource<byte[]> transcode(
      @NonNull Resource<Drawable> toTranscode, @NonNull Options options) {
    Drawable drawable = toTranscode.get();
    // Only the drawable's Bitmap goes to the bitmap transcoder, wrapped with the pool. toTranscode
    // itself is not passed on, so that transcoder cannot recycle it.
    if (drawable instanceof BitmapDrawable) {
      return bitmapBytesTranscoder.transcode(BitmapResource.obtain(((BitmapDrawable) drawable)
              .getBitmap(), bitmapPool), options);
    } else if (drawable instanceof GifDrawable) {
      // Here toTranscode itself is passed on, so the gif transcoder receives the caller's
      // resource.
      return gifBytesTranscoder.transcode(castToGif(toTranscode), options);
    } else {
      // We can only handle BitmapDrawables and GifDrawables.
      return null;
    }
  }

  /**
   * Unchecked cast that relies on the instanceof test in transcode. Called for a non-gif drawable,
   * it would fail only later, with a ClassCastException when the value is read.
   */
  @NonNull
  @SuppressWarnings({"unchecked", "rawtypes"})
  private static Resource<GifDrawable> castToGif(@NonNull Resource<Drawable> resource) {
    // Only called after the drawable was checked to be a GifDrawable.
    return (Resource<GifDrawable>) (Resource) resource;
  }
}
