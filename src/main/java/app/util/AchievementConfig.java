package app.util;

/**
 * 成就系統開關: achievements are part of the cloud features.
 */
public class AchievementConfig {

    public static boolean isEnabled() {
        return AppConfig.isCloudEnabled();
    }
}
