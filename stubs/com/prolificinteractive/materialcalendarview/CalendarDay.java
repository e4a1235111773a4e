// Stand-in for the calendar library's CalendarDay (material-calendarview fork; no package is served):
// one day of the calendar. getDate() gives it as a Date at midnight.
package com.prolificinteractive.materialcalendarview;

import java.util.Calendar;
import java.util.Date;

public class CalendarDay {

    public final Calendar calendar;

    public CalendarDay(Calendar source) {
        calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(source.get(Calendar.YEAR), source.get(Calendar.MONTH), source.get(Calendar.DAY_OF_MONTH));
    }

    public Date getDate() {
        return calendar.getTime();
    }
}
