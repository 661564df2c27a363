package app.pool;

import androidx.annotation.NonNull;

/**
 * Detects use of a {@link FactoryPools.Poolable} instance after it has been released to its
 * pool.
 */
public abstract class ReleaseGuard {
    @NonNull
    public static ReleaseGuard create() {
        return new ReleaseGuardImpl();
    }

    /**
     * The private constructor means only nested classes can extend this type.
     */
    private ReleaseGuard() {
    }

    /**
     * This method should be called to indicate whether or not a {@link FactoryPools.Poolable} is
     * currently in a released state.
     */
    abstract void setReleased(boolean isReleased);

    /**
     * Throws an exception if the pooled item has already been released.
     *
     * @see #setReleased(boolean)
     */
    public abstract void checkNotReleased();

    /**
     * A {@link ReleaseGuard} that checks for pooling errors.
     */
    private static class ReleaseGuardImpl extends ReleaseGuard {
        /**
         * Volatile, so a release on one thread is seen by a check on another.
         */
        private volatile boolean isReleased;

        ReleaseGuardImpl() {
        }

        @Override
        public void setReleased(boolean isReleased) {
            this.isReleased = isReleased;
        }

        @Override
        public void checkNotReleased() {
            if (isReleased) {
                throw new IllegalStateException("Already released");
            }
        }
    }
}
