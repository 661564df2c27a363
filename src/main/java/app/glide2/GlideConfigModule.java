package app.glide2;

import android.content.Context;

import androidx.annotation.NonNull;

/**
 * Adds a no-op options hook, with manifest parsing on by default.
 */
public abstract class GlideConfigModule extends GlideModuleBase {

    public void applyOptions(@NonNull Context context, @NonNull com.bumptech.glide.GlideBuilder builder) {
        // Default empty impl.
    }

    /**
     * Stays true unless a subclass overrides it.
     */
    public boolean isManifestParsingEnabled() {
        return true;
    }


}
