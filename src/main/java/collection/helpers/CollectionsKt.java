/*
 * Static facade over list, iterable and set helpers: each method forwards to one other class and
 * returns that result unchanged. It extends ReversedViewsKt, so that class's static members are
 * also reachable through this class.
 */
package collection.helpers;

import java.util.Collection;
import java.util.List;
import java.util.Set;

import kotlin.PublishedApi;
import kotlin.SinceKotlin;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class CollectionsKt extends ReversedViewsKt {
    @NotNull
    public static List listOf(Object element) {
        // In Java a single non-array argument binds to this overload. An Object[] argument binds
        // to the varargs overload below, because that overload is more specific.
        return SingletonLists.listOf(element);
    }

    @NotNull
    public static List emptyList() {
        return ListBuilders.emptyList();
    }

    public static int lastIndex(@NotNull List lastIndex) {
        return ListBuilders.lastIndex(lastIndex);
    }

    @NotNull
    public static List listOf(@NotNull Object... listOf) {
        return ListBuilders.listOf(listOf);
    }

    @NotNull
    public static List copyToList(@NotNull List copyToList) {
        return ListBuilders.copyToList(copyToList);
    }

    @PublishedApi
    @SinceKotlin(version = "1.3")
    public static void throwIndexOverflow() {
        ListBuilders.throwIndexOverflow();
    }

    @PublishedApi
    public static int throwCountOverflow(@NotNull Iterable iterable, int size) {
        // The iterable and size are forwarded as received, and whatever IterableSizes returns or
        // throws reaches the caller directly.
        return IterableSizes.throwCountOverflow(iterable, size);
    }

    public static boolean addAll(@NotNull Collection addAll, @NotNull Iterable iterable) {
        return CollectionAdditions.addAll(addAll, iterable);
    }

    @Nullable
    public static Object lastOrNull(@NotNull List lastOrNull) {
        // Qualifying with ReversedViewsKt keeps the call from resolving to this same method, which
        // would recurse. The three methods below use the same pattern.
        return ReversedViewsKt.lastOrNull(lastOrNull);
    }

    @NotNull
    public static List toList(@NotNull Iterable toList) {
        return ReversedViewsKt.toList(toList);
    }

    @NotNull
    public static Set toSet(@NotNull Iterable toSet) {
        return ReversedViewsKt.toSet(toSet);
    }

    @NotNull
    public static List plus(@NotNull Iterable iterable, @NotNull Iterable elements) {
        return ReversedViewsKt.plus(iterable, elements);
    }
}
