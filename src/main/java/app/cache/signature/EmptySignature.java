/*
 * Provides one shared Glide Key that writes nothing into the disk cache digest, so using it leaves
 * the cache key unchanged.
 */
package app.cache.signature;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.Key;

import java.security.MessageDigest;

public final class EmptySignature implements Key {
  /**
   * This is the only instance, because the constructor is private.
   */
  private static final EmptySignature INSTANCE = new EmptySignature();

  @NonNull
  public static EmptySignature getInstance() {
    return INSTANCE;
  }

  private EmptySignature() { }

  @Override
  public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
    // Do nothing.
  }

  @Override
  public String toString() {
    return "EmptySignature";
  }
}
