/*
 * Static facade whose methods each forward their arguments unchanged to another helper class and
 * return that result, adding no checks of their own. It extends ArraysKt___ArraysJvmKt, so that
 * class's static members are also reachable through this name.
 */
package collection.helpers;

import java.util.Comparator;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ArraysKt extends ArraysKt___ArraysJvmKt {
    /**
     * mask and marker are passed through untouched to ArrayCopying along with the other arguments.
     */
    public static Object[] copyInto$default(Object[] source, Object[] destination, int destinationOffset, int startIndex, int endIndex, int mask, Object marker) {
        return ArrayCopying.copyInto$default(source, destination, destinationOffset, startIndex, endIndex, mask, marker);
    }

    @NotNull
    public static List asList(@NotNull Object[] asList) {
        // The call names the superclass explicitly, because an unqualified call with the same
        // signature would resolve to this method and recurse without end.
        return ArraysKt___ArraysJvmKt.asList(asList);
    }

    public static char single(@NotNull char[] single) {
        return ArraysKt___ArraysJvmKt.single(single);
    }

    @Nullable
    public static Object firstOrNull(@NotNull Object[] firstOrNull) {
        return ArraysKt___ArraysJvmKt.firstOrNull(firstOrNull);
    }

    @NotNull
    public static List sortedWith(@NotNull Object[] sortedWith, @NotNull Comparator comparator) {
        return ArraysKt___ArraysJvmKt.sortedWith(sortedWith, comparator);
    }

    @NotNull
    public static List toList(@NotNull Object[] toList) {
        return ArraysKt___ArraysJvmKt.toList(toList);
    }
}
