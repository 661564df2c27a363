/*
 * BigDecimal.valueOf works from the shortest decimal text of each double, so add(0.1, 0.2) returns
 * 0.3 instead of 0.30000000000000004. Each result is turned back into a double, and the remaining
 * methods are aliases.
 */
package app.util;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * 精确的小数运算(BigDecimal), 避免 double 直接运算的误差
 */
public class MathUtil {

    public static double add(double v1, double v2) {
        return BigDecimal.valueOf(v1).add(BigDecimal.valueOf(v2)).doubleValue();
    }

    public static double mul(double v1, double v2) {
        return BigDecimal.valueOf(v1).multiply(BigDecimal.valueOf(v2)).doubleValue();
    }

    /** v1 / v2, 保留 scale 位小数(四舍五入) */
    public static double divide(double v1, double v2, int scale) {
        // Rounds half up to scale places, so ratio(1, 3, 2) gives 0.33; a v2 of 0 throws
        // ArithmeticException.
        return BigDecimal.valueOf(v1).divide(BigDecimal.valueOf(v2), scale, RoundingMode.HALF_UP).doubleValue();
    }

    /** 保留 scale 位小数(四舍五入) */
    public static double roundDecimal(double v, int scale) {
        // roundDecimal(2.345, 2) gives 2.35, because valueOf sees exactly 2.345.
        return BigDecimal.valueOf(v).setScale(scale, RoundingMode.HALF_UP).doubleValue();
    }

    public static double multiply(double v1, double v2) { return mul(v1, v2); }
    public static double scaleValue(double v1, double v2) { return mul(v1, v2); }
    public static double applyFactor(double v1, double v2) { return mul(v1, v2); }
    /**
     * The only alias that narrows its result, by casting it to float.
     */
    public static float scale(double v1, double v2) { return (float) mul(v1, v2); }
    public static double applyOffset(double v, double offset) { return add(v, offset); }
    public static double ratio(double v1, double v2, int scale) { return divide(v1, v2, scale); }
    public static double computeRatio(double v1, double v2, int scale) { return divide(v1, v2, scale); }
}
