package core.widget;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

/**
 * Lays out a list that sits inside a ScrollView: the list shows all its rows and leaves scrolling
 * to the ScrollView of the activity that hosts it.
 */
public class ScrollLayoutManager extends LinearLayoutManager {

    /** @param activity the screen that holds the ScrollView */
    public ScrollLayoutManager(Context context, Activity activity) {
        super(context);
    }

    /** Measured by the ScrollView with no bound: every row is laid out, as before API 23. */
    @Override
    public int getHeight() {
        return getHeightMode() == View.MeasureSpec.UNSPECIFIED ? 0 : super.getHeight();
    }

    @Override
    public boolean canScrollVertically() {
        return false;
    }
}
