package cyromex.talkingcatsound;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
