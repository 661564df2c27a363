/*
 * Static facade that forwards map sizing and map-building calls to MapSizing and MapBuilders and
 * returns their results unchanged. It also exposes the static members of MapsKt__MapsJVMKt through
 * inheritance.
 */
package collection.helpers;

import java.util.Map;

import kotlin.PublishedApi;
import kotlin.SinceKotlin;

import org.jetbrains.annotations.NotNull;

public final class MapsKt extends MapsKt__MapsJVMKt {
    @PublishedApi
    public static int mapCapacity(int expectedSize) {
        // expectedSize is passed on as given, including zero or negative values.
        return MapSizing.mapCapacity(expectedSize);
    }

    @NotNull
    public static Map emptyMap() {
        return MapBuilders.emptyMap();
    }

    @NotNull
    public static Map toMap(@NotNull Iterable toMap) {
        return MapBuilders.toMap(toMap);
    }

    @SinceKotlin(version = "1.1")
    @NotNull
    public static Map copyOfMap(@NotNull Map copyOfMap) {
        return MapBuilders.copyOfMap(copyOfMap);
    }
}
