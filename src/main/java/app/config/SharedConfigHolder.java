package app.config;

import java.util.concurrent.atomic.AtomicReference;

/**
 * Holder for a {@link SharedConfig} provider.
 */
public final class SharedConfigHolder {

    private static final SharedConfigHolder INSTANCE = new SharedConfigHolder();
    /**
     * Config provider.
     */
    private final AtomicReference<SharedConfig> config = new AtomicReference<>();

    /**
     * Package-private, so classes in app.config can build holders besides INSTANCE.
     */
    SharedConfigHolder() {
    }

    /**
     * Get INSTANCE.
     *
     * @return INSTANCE
     */
    public static SharedConfigHolder getInstance() {
        return INSTANCE;
    }

    /**
     * Get config, falling back to the default one if none is set yet.
     *
     * @return config
     */
    public SharedConfig getConfig() {
        // compareAndSet leaves any provider already stored in place, and the second get returns
        // whichever value is current.
        if (config.get() == null) {
            config.compareAndSet(null, SharedConfig.getInstance());
        }

        return config.get();
    }
}
