// Stand-in for the calendar library's page-changed listener (shrunk to d.m.a.w; no package is served).
package d.m.a;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;

public interface w {
    /** Another week is shown; date is its first day. */
    void a(MaterialCalendarView widget, CalendarDay date);
}
