package app.detector;

/**
 * Math utilities.
 *
 */
public final class MathUtils {

    /**
     * Returns the distance between two points.
     */
    public static float distance(float aX, float aY, float bX, float bY) {
        double xDiff = aX - bX;
        double yDiff = aY - bY;
        return (float) Math.sqrt(xDiff * xDiff + yDiff * yDiff);
    }

    /**
     * Returns the distance between two points.
     */
    public static float distance(int aX, int aY, int bX, int bY) {
        // aX - bX is computed in int before widening, so it wraps if the difference exceeds the
        // int range.
        double xDiff = aX - bX;
        double yDiff = aY - bY;
        return (float) Math.sqrt(xDiff * xDiff + yDiff * yDiff);
    }

    /**
     * Returns the sum of an array of values.
     */
    public static int sum(int[] array) {
        // An empty array sums to 0; the int total wraps on overflow.
        int count = 0;
        for (int aArray : array) {
            count += aArray;
        }
        return count;
    }

    /**
     * Converts a float to an int, rounded properly.
     */
    public static int round(float d) {
        // Rounds half away from zero: 2.5 gives 3 and -2.5 gives -3.
        return (int) (d + (d < 0.0f ? -0.5f : 0.5f));
    }
}
