/*
 * Marks one calendar day by comparing keys: shouldDecorate turns each day into a SequenceUtils
 * date key and matches it against the dateKey field. decorate gives the matching day the ring
 * colour that updateColors copied from the current theme.
 */
package app.util.decorator;

import android.content.Context;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.DayViewDecorator;

import java.util.Date;

import app.common.SequenceUtils;
import app.theme.ThemeManager;

/**
 * Rings today's date (setDate moves the mark) in the theme's colour.
 */
public class TodayDecorator implements DayViewDecorator {

    /**
     * The key is set once, when the decorator is built; a decorator kept past midnight still marks
     * the old day until setDate is called.
     */
    public String dateKey = SequenceUtils.toDateKey(new Date());
    public int color;

    public TodayDecorator(Context context) {
        updateColors(context);
    }

    public void setDate(Date date) {
        dateKey = SequenceUtils.toDateKey(date);
    }

    public void updateColors(Context context) {
        color = ThemeManager.getCurrentTheme().tintColor;
    }

    @Override
    public boolean shouldDecorate(CalendarDay day) {
        return dateKey.equals(SequenceUtils.toDateKey(day.getDate()));
    }

    @Override
    public void decorate(DayStyle style) {
        style.ringColor = color;
    }
}
