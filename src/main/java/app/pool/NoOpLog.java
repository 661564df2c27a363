/*
 * Static logging-style hooks that callers may call at any point; every method body is empty, so a
 * call changes no state and has no effect.
 */
package app.pool;

/**
 * Hooks that do nothing; {@link #find(String)} always returns -1.
 */
public final class NoOpLog {

    @SuppressWarnings("UnusedDeclaration")
    public static void log(String text) {
    }

    @SuppressWarnings("UnusedDeclaration")
    public static int find(String text) {
        return -1;
    }

    @SuppressWarnings("UnusedDeclaration")
    public static void logPair(String text, Object id, Object array) {
    }

    @SuppressWarnings("UnusedDeclaration")
    public static void logTriple(String text, Object arr1, Object arr2, Object arr3) {
    }

    @SuppressWarnings("UnusedDeclaration")
    public static void logInt(String text, int ref) {
    }

    /**
     * There is no state here for reset to clear, so calling it does nothing.
     */
    public static void reset() {
    }
}
