/*
 * Tints a drawable in one color with SRC_IN on its mutated form, so other drawables sharing the
 * same constant state keep their colors. A null drawable gives null.
 */
package app.common;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;

public class DrawableUtils {

    public static Drawable tint(Drawable drawable, int color) {
        if (drawable == null) {
            return null;
        }
        Drawable tinted = drawable.mutate();
        tinted.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        return tinted;
    }
}
