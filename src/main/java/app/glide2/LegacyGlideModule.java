/*
 * Declares the two Glide setup callbacks, component registration and builder options, which an
 * implementer must both supply; the interface is marked deprecated.
 */
package app.glide2;

import android.content.Context;

import androidx.annotation.NonNull;

import com.bumptech.glide.Registry;

@Deprecated
public interface LegacyGlideModule {

    void registerComponents(@NonNull Context context, @NonNull com.bumptech.glide.Glide glide,
                            @NonNull Registry registry);

    void applyOptions(@NonNull Context context, @NonNull com.bumptech.glide.GlideBuilder builder);
}
