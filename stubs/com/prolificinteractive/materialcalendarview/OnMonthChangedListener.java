// Stand-in for the calendar library's page-changed listener (no package is served).
package com.prolificinteractive.materialcalendarview;

public interface OnMonthChangedListener {
    /** Another week is shown; date is its first day. */
    void onMonthChanged(MaterialCalendarView widget, CalendarDay date);
}
