package app.glide2;

import android.content.Context;

import androidx.annotation.NonNull;

/**
 * Adds a no-op registration hook, with manifest parsing on by default.
 */
public abstract class GlideConfigModule extends GlideModuleBase {

    public void registerComponents(@NonNull Context context, @NonNull com.bumptech.glide.GlideBuilder glide) {
        // Default empty impl.
    }

    /**
     * Stays true unless a subclass overrides it.
     */
    public boolean isManifestParsingEnabled() {
        return true;
    }


}
