package app.pool;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.util.Pools;

import java.util.ArrayList;
import java.util.List;

/**
 * Static helpers that wrap an androidx pool so that an empty pool creates a new instance and every
 * release first resets the instance.
 */
public final class FactoryPools {

  /**
   * One shared resetter serves every type because it never touches its argument.
   */
  private static final Resetter<Object> NO_OP_RESETTER = new Resetter<Object>() {
    @Override
    public void reset(@NonNull Object object) {
      // Do nothing.
    }
  };

  @NonNull
  private static <T extends Poolable> Pools.Pool<T> wrapWithNoOpResetter(
      @NonNull Pools.Pool<T> pool, @NonNull Factory<T> factory) {
    // Poolable types need no reset here, because FactoryPool already flips their release guard on
    // acquire and release.
    return createPool(pool, factory, FactoryPools.<T>noOpResetter());
  }

  @NonNull
  private static <T> Pools.Pool<T> createPool(
      @NonNull Pools.Pool<T> pool, @NonNull Factory<T> factory, @NonNull Resetter<T> resetter) {
    return new FactoryPool<>(pool, factory, resetter);
  }

  @NonNull
  private static <T> Resetter<T> noOpResetter() {
    // The cast is unchecked; it holds because reset ignores the object it is given.
    return (Resetter<T>) NO_OP_RESETTER;
  }

  @NonNull
  public static <T extends Poolable> Pools.Pool<T> createSynchronizedPool(int size,
      @NonNull Factory<T> factory) {
    // The pool keeps at most size idle instances; acquiring beyond that still works because the
    // factory makes new ones.
    return wrapWithNoOpResetter(new Pools.SynchronizedPool<T>(size), factory);
  }

  @NonNull
  public static <T> Pools.Pool<List<T>> createDefaultListPool() {
    // Keeps up to 20 idle lists.
    return createListPool(20);
  }

  @NonNull
  public static <T> Pools.Pool<List<T>> createListPool(int size) {
    return createPool(new Pools.SynchronizedPool<List<T>>(size),
        new Factory<List<T>>() {
          @NonNull
          @Override
          public List<T> create() {
            return new ArrayList<>();
          }
        },
        new Resetter<List<T>>() {
          @Override
          public void reset(@NonNull List<T> list) {
            // Clearing on release means a reacquired list always starts empty.
            list.clear();
          }
        });
  }

  /**
   * Pooled objects expose a guard so that use after release can be detected.
   */
  public interface Poolable {
    @NonNull
    ReleaseGuard getReleaseGuard();
  }

  /**
   * The interface to be notified when a new instance for a pool is needed.
   *
   * @param <T> The type of the object that will be pooled.
   */
  public interface Factory<T> {
    T create();
  }

  /**
   * The interface implemented to reset any pooled state.
   *
   * @param <T> The type of the object being pooled.
   */
  public interface Resetter<T> {
    void reset(@NonNull T object);
  }

  /**
   * Implementation is thread safe if the pool provided in the constructor is thread safe.
   *
   * @param <T> The type of object to pool.
   */
  private static final class FactoryPool<T> implements Pools.Pool<T> {
    private final Factory<T> factory;
    private final Resetter<T> resetter;
    private final Pools.Pool<T> pool;

    /**
     * Thread safety depends only on the wrapped pool; this class adds no locking.
     */
    FactoryPool(@NonNull Pools.Pool<T> pool, @NonNull Factory<T> factory,
        @NonNull Resetter<T> resetter) {
      this.pool = pool;
      this.factory = factory;
      this.resetter = resetter;
    }

    @Override
    public T acquire() {
      T result = pool.acquire();
      // An empty pool yields null, so creation happens lazily, one instance per miss.
      if (result == null) {
        result = factory.create();
        // The guard skips building the log string unless verbose logging is on for this tag.
        if (Log.isLoggable("FactoryPools", Log.VERBOSE)) {
          Log.v("FactoryPools", "Created new " + result.getClass());
        }
      }
      // Cleared on every acquire, whether the instance was recycled or just created.
      if (result instanceof Poolable) {
        ((Poolable) result).getReleaseGuard().setReleased(false);
      }
      return result;
    }

    @Override
    public boolean release(@NonNull T instance) {
      // Marked released before reset and return, so a holder that keeps the reference fails
      // checkNotReleased from now on.
      if (instance instanceof Poolable) {
        //noinspection ConstantConditions
        ((Poolable) instance).getReleaseGuard().setReleased(true);
      }
      resetter.reset(instance);
      // Returns false when the pool is already full; the instance is then dropped but stays marked
      // released.
      return pool.release(instance);
    }
  }
}
