package app.base;

import android.app.Activity;
import android.widget.ImageView;
import android.widget.TextView;

import com.lib.valneria.main;

import app.common.AppUtils;
import app.theme.ThemeManager;

/**
 * Colours of the keyBG theme for screens that are not themed by their layout.
 */
public class ThemeHelper {

    public static ThemeHelper instance = new ThemeHelper();

    public boolean isLightTheme = true;

    /** The helper, with isLightTheme of the current theme. */
    public static ThemeHelper getInstance() {
        instance.isLightTheme = ThemeManager.isLightTheme();
        return instance;
    }

    /** Text on a dark theme's background takes the theme's tint colour. */
    public static void applyTextColor(TextView view) {
        view.setTextColor(ThemeManager.getCurrentTheme().tintColor);
    }

    public static void applyImageColor(ImageView view) {
        view.setColorFilter(ThemeManager.getCurrentTheme().tintColor);
    }

    /** When the settings screen pauses, the theme picked there becomes the current one. */
    public static void onActivityPause(Activity activity) {
        main.background = AppUtils.getString(activity, "keyBG", main.background);
    }
}
