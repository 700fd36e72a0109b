package zone.outwar;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
