/*
 * Maps the stored background index to a Theme. getTheme guards the range, and getCurrentTheme
 * reads the index from main.background for the other screens.
 */
package app.theme;

import com.lib.valneria.R;
import com.lib.valneria.main;

/**
 * The themes of the keyBG list, in its order. Entries 7 and 8 belong to the EX package.
 */
public class ThemeManager {

    /**
     * A position in this array is the stored keyBG index, so there are nine entries, 0 to 8.
     * Reordering or inserting entries changes the theme of users who already saved an index.
     */
    public static final Theme[] THEMES = {
            new Theme(0xFFF5F5F5, 0xFF455A64, 0xFF1E88E5, 0xFFFFFFFF, 0xFF1E88E5, true, R.drawable.logo_light, R.drawable.banner_light),
            new Theme(0xFF263238, 0xFFECEFF1, 0xFF37474F, 0xFF37474F, 0xFF37474F, false, R.drawable.logo_dark, R.drawable.banner_dark),
            new Theme(0xFFFFF3E0, 0xFF5D4037, 0xFFFB8C00, 0xFFFFFFFF, 0xFFFB8C00, true, R.drawable.logo_light, R.drawable.banner_light),
            new Theme(0xFFE8F5E9, 0xFF2E7D32, 0xFF43A047, 0xFFFFFFFF, 0xFF43A047, true, R.drawable.logo_light, R.drawable.banner_light),
            new Theme(0xFFFCE4EC, 0xFF880E4F, 0xFFD81B60, 0xFFFFFFFF, 0xFFD81B60, true, R.drawable.logo_light, R.drawable.banner_light),
            new Theme(0xFF1A237E, 0xFFE8EAF6, 0xFF283593, 0xFF283593, 0xFF283593, false, R.drawable.logo_dark, R.drawable.banner_dark),
            new Theme(0xFF212121, 0xFFFFD54F, 0xFF424242, 0xFF424242, 0xFF424242, false, R.drawable.logo_dark, R.drawable.banner_dark),
            new Theme(0xFFEDE7F6, 0xFF4527A0, 0xFF5E35B1, 0xFFFFFFFF, 0xFF5E35B1, true, R.drawable.logo_light, R.drawable.banner_light),
            new Theme(0xFF000000, 0xFF80DEEA, 0xFF006064, 0xFF006064, 0xFF006064, false, R.drawable.logo_dark, R.drawable.banner_dark)
    };

    public static Theme getTheme(int index) {
        // An out-of-range index falls back to the first theme, so -1 or 9 gives THEMES[0] and
        // never throws.
        return THEMES[index >= 0 && index < THEMES.length ? index : 0];
    }

    public static Theme getCurrentTheme() {
        // main.background holds the index as text, for example "3" gives THEMES[3]; text that is
        // not a number makes parseInt throw NumberFormatException.
        return getTheme(Integer.parseInt(main.background));
    }

    public static boolean isLightTheme() {
        return getCurrentTheme().isLight;
    }
}
