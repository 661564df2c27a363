/*
 * Holds a static method that does nothing, for call sites that need a statement with no effect.
 */
package app.util;

public class EmptyUtil {

    /**
     * 什么都不处理
     */
    public static void doNothing() {
    }
}
