package app.util;

/**
 * Build switches of the app.
 */
public class AppConfig {

    /** The cloud features: account, points, badges, banners, notices, ads and cloud backup. */
    public static boolean cloudEnabled = true;

    public static boolean isCloudEnabled() {
        return cloudEnabled;
    }
}
