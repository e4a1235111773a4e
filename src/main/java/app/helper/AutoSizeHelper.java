package app.helper;

import android.util.TypedValue;
import android.widget.TextView;

import androidx.core.widget.TextViewCompat;

/**
 * Shrinks a one-line text to fit its width.
 */
public class AutoSizeHelper {

    public static void enableAutoSize(TextView view) {
        view.setMaxLines(1);
        TextViewCompat.setAutoSizeTextTypeWithDefaults(view, TextViewCompat.AUTO_SIZE_TEXT_TYPE_UNIFORM);
    }

    /** From the text's own size down to ratio of it. */
    public static void enableAutoSizeRatio(TextView view, float ratio) {
        int max = (int) view.getTextSize();
        view.setMaxLines(1);
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(view, Math.max(1, (int) (max * ratio)), max, 1, TypedValue.COMPLEX_UNIT_PX);
    }
}
