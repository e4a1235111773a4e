package app.ui;

import android.widget.TextView;

/**
 * Colours of the money field: red for an expense, green for an income.
 */
public class ViewUtils {

    public static void applyExpenseStyle(TextView view) {
        view.setTextColor(0xFFE53935);
    }

    public static void applyIncomeStyle(TextView view) {
        view.setTextColor(0xFF43A047);
    }
}
