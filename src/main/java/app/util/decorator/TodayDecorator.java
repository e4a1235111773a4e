package app.util.decorator;

import android.content.Context;

import com.prolificinteractive.materialcalendarview.CalendarDay;

import java.util.Date;

import app.common.SequenceUtils;
import app.theme.ThemeManager;
import d.m.a.i_2;

/**
 * Rings today's date (setDate moves the mark) in the theme's colour.
 */
public class TodayDecorator implements i_2 {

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
        return dateKey.equals(SequenceUtils.toDateKey(day.b()));
    }

    @Override
    public void decorate(DayStyle style) {
        style.ringColor = color;
    }
}
