/*
 * Static wrappers that forward each call to the Kotlin string helpers in the StringsKt classes
 * without adding logic. Because the class extends StringsKt___StringsKt, that class's static
 * members are reachable through it as well.
 */
package util.text;

import util.text.StringsKt__StringNumberConversionsKt;
import util.text.StringsKt__StringsJVMKt;
import util.text.StringsKt__StringsKt;
import util.text.StringsKt___StringsKt;

import kotlin.SinceKotlin;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class TextUtilsKt extends StringsKt___StringsKt {
    /**
     * Returns the sequence with leading and trailing whitespace removed, as Kotlin's trim does.
     */
    @NotNull
    public static CharSequence trimCharSequence(@NotNull CharSequence charSequence) {
        return StringsKt__StringsKt.trim(charSequence);
    }

    /**
     * Yields null instead of throwing for text that is not a decimal long or overflows it, e.g. 42
     * gives 42 and 9223372036854775808 gives null.
     */
    @SinceKotlin(version = "1.1")
    @Nullable
    public static Long parseLongOrNull(@NotNull String text) {
        return StringsKt__StringNumberConversionsKt.toLongOrNull(text);
    }

    /**
     * The mask and marker go to the default-argument helper unchanged; a set mask bit makes the
     * matching optional parameter, here ignoreCase, take its default instead of the value passed.
     */
    public static String replaceString(String text, String oldValue, String newValue, boolean ignoreCase, int mask, Object marker) {
        return StringsKt__StringsJVMKt.replace$default(text, oldValue, newValue, ignoreCase, mask, marker);
    }

    public static boolean startsWithString(String text, String prefix, boolean ignoreCase, int mask, Object marker) {
        return StringsKt__StringsJVMKt.startsWith$default(text, prefix, ignoreCase, mask, marker);
    }

    public static int indexOfString(CharSequence charSequence, String string, int startIndex, boolean ignoreCase, int mask, Object marker) {
        return StringsKt__StringsKt.indexOf$default(charSequence, string, startIndex, ignoreCase, mask, marker);
    }

    /**
     * Returns the text after the first delimiter, or fallback when it is absent, e.g. a=b=c after
     * '=' gives b=c.
     */
    public static String substringAfterChar(String text, char delimiter, String fallback, int mask, Object marker) {
        return StringsKt__StringsKt.substringAfter$default(text, delimiter, fallback, mask, marker);
    }

    public static String substringAfterString(String text, String delimiter, String fallback, int mask, Object marker) {
        return StringsKt__StringsKt.substringAfter$default(text, delimiter, fallback, mask, marker);
    }

    /**
     * Returns the text before the first delimiter, or fallback when it is absent, e.g. a=b=c
     * before '=' gives a.
     */
    public static String substringBeforeChar(String text, char delimiter, String fallback, int mask, Object marker) {
        return StringsKt__StringsKt.substringBefore$default(text, delimiter, fallback, mask, marker);
    }

    public static String substringBeforeString(String text, String delimiter, String fallback, int mask, Object marker) {
        return StringsKt__StringsKt.substringBefore$default(text, delimiter, fallback, mask, marker);
    }
}
