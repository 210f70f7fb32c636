package dk.norvovia.vireader;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
