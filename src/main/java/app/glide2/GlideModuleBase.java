/*
 * Gives subclasses a do-nothing registerComponents, so they override it only when they have Glide
 * components to register.
 */
package app.glide2;

import android.content.Context;

import androidx.annotation.NonNull;

import com.bumptech.glide.Registry;

public abstract class GlideModuleBase {

    public void registerComponents(@NonNull Context context, @NonNull com.bumptech.glide.Glide glide, @NonNull Registry registry) {
        // Default empty impl.
    }
}
