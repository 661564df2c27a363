package app.matcher;

/**
 * A routine is tested against options, and the result is a yes-or-no match.
 */
public interface Matcher<R> {

    boolean matches(R routine, MatchOptions options);

    interface MatchOptions {}
}
