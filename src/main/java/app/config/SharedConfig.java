package app.config;

import app.profile.Profile;

/**
 * Shared config with default behaviour.
 */
public class SharedConfig {

    /**
     * Default instance.
     */
    private static final SharedConfig instance = new SharedConfig();

    /**
     * Get instance.
     *
     * @return instance
     */
    public static SharedConfig getInstance() {
        return instance;
    }

    /**
     * The default supplies no profile, so callers must handle null unless a subclass overrides
     * this.
     */
    public Profile getProfile() {
        return null;
    }
    /**
     * Returns the given image transformation unchanged.
     *
     * @param imageTransform The image transformation.
     * @return The same image transformation.
     */
    public app.image.ImageTransformation applyFilter(app.image.ImageTransformation imageTransform) {
        return imageTransform;
    }
}
