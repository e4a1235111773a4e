// Stand-in for the calendar library's date-selected listener (no package is served).
package com.prolificinteractive.materialcalendarview;

public interface OnDateSelectedListener {
    /** A day was tapped. */
    void onDateSelected(MaterialCalendarView widget, CalendarDay date, boolean selected);
}
