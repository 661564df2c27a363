/*
 * Forwards plus to its superclass with a qualified call, since an unqualified one would recurse
 * into itself.
 */
package collection.helpers;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

public final class SetsKt extends SetsKt___SetsJvmKt {
    @NotNull
    public static Set plus(@NotNull Set plus, @NotNull Iterable elements) {
        return SetsKt___SetsJvmKt.plus(plus, elements);
    }
}
