package ua.in.gvg.catchme;

public final class BuildConfig {
    public static final boolean DEBUG = false;
}
