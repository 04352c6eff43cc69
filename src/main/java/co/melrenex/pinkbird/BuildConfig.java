package co.melrenex.pinkbird;

/** The fields a Gradle build would generate for this app. */
public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "co.melrenex.pinkbird";
    public static final String SPLASH_AD_ID = "ca-app-pub-0000000000000000/3333333333";
}
