package app.matcher;

public class RejectAllMatcher<R> implements Matcher<R> {

    /**
     * One shared instance serves every type argument, because it holds no state and ignores its
     * input.
     */
    static final RejectAllMatcher<?> INSTANCE = new RejectAllMatcher();
    private static final MatcherFactory<?> EMPTY_FACTORY = new RejectAllMatcherFactory();
    
    @Override
    public boolean matches(Object routine, Matcher.MatchOptions options) {
        return false;
    }
    
    /**
     * The unchecked cast is harmless, since the factory never uses R.
     */
    public static <R> MatcherFactory<R> factory() {
        return (MatcherFactory<R>) EMPTY_FACTORY;
    }
    
    public static class RejectAllMatcherFactory<R> implements MatcherFactory<R> {
        
        @Override
        public Matcher<R> create(MatchSource.Kind source, boolean cacheEnable) {
            // Every call returns the same shared instance, whatever the source and cache flag.
            return (Matcher<R>) INSTANCE;
        }
    }
}
