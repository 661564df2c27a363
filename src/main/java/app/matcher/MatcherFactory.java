package app.matcher;

/**
 * Builds a matcher for one source kind, with caching switched on or off.
 */
public interface MatcherFactory<R> {
    
    Matcher<R> create(MatchSource.Kind source, boolean cacheEnable);
    
}
