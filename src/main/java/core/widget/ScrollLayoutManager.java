package core.widget;

import android.app.Activity;
import android.content.Context;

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

    @Override
    public boolean canScrollVertically() {
        return false;
    }
}
