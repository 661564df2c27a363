package util.text;

import util.text.l_2;
import util.text.m_2;
import util.text.n_2;
import util.text.p_2;

import kotlin.SinceKotlin;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Static forwarders. Each method passes its arguments unchanged to the helper called in its body,
 * so results on empty or unexpected input are whatever that helper returns.
 */
public final class TextUtilsKt extends p_2 {
    @NotNull
    public static CharSequence trimCharSequence(@NotNull CharSequence charSequence) {
        return n_2.D(charSequence);
    }

    /**
     * May return null, as the annotation says, so callers must check before unboxing.
     */
    @SinceKotlin(version = "1.1")
    @Nullable
    public static Long parseLongOrNull(@NotNull String text) {
        return l_2.a(text);
    }

    /**
     * mask and marker are passed through untouched. Callers supply whatever values the helper
     * expects.
     */
    public static String replaceString(String text, String oldValue, String newValue, boolean ignoreCase, int mask, Object marker) {
        return m_2.e(text, oldValue, newValue, ignoreCase, mask, marker);
    }

    public static boolean startsWithString(String text, String prefix, boolean ignoreCase, int mask, Object marker) {
        return m_2.g(text, prefix, ignoreCase, mask, marker);
    }

    public static int indexOfString(CharSequence charSequence, String string, int startIndex, boolean ignoreCase, int mask, Object marker) {
        return n_2.s(charSequence, string, startIndex, ignoreCase, mask, marker);
    }

    public static String substringAfterChar(String text, char delimiter, String fallback, int mask, Object marker) {
        return n_2.B(text, delimiter, fallback, mask, marker);
    }

    public static String substringAfterString(String text, String delimiter, String fallback, int mask, Object marker) {
        return n_2.C(text, delimiter, fallback, mask, marker);
    }

    public static String substringBeforeChar(String text, char delimiter, String fallback, int mask, Object marker) {
        return n_2.y(text, delimiter, fallback, mask, marker);
    }

    public static String substringBeforeString(String text, String delimiter, String fallback, int mask, Object marker) {
        return n_2.w(text, delimiter, fallback, mask, marker);
    }
}
