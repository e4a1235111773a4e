/*
 * A calendar decorator: shouldDecorate picks a day by its DAY_OF_WEEK, and decorate sets the text
 * colour held in the color field. updateColors fills that field, so it must be called again after
 * a theme switch for the colour to follow.
 */
package app.util.decorator;

import android.content.Context;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.DayViewDecorator;

import java.util.Calendar;

import app.theme.ThemeManager;

/**
 * Colours the weekend days of the calendar (Saturday, Sunday) red, a lighter red on a dark theme.
 */
public class HolidayDecorator implements DayViewDecorator {

    public int color;

    public HolidayDecorator(Context context) {
        updateColors(context);
    }

    public void updateColors(Context context) {
        // Reads the theme at call time; the Context argument is not used.
        color = ThemeManager.isLightTheme() ? 0xFFD32F2F : 0xFFFF8A80;
    }

    @Override
    public boolean shouldDecorate(CalendarDay day) {
        int weekDay = day.calendar.get(Calendar.DAY_OF_WEEK);
        return weekDay == Calendar.SATURDAY || weekDay == Calendar.SUNDAY;
    }

    @Override
    public void decorate(DayStyle style) {
        style.textColor = color;
    }
}
