// Stand-in for the calendar library's date-selected listener (shrunk to d.m.a.v; no package is served).
package d.m.a;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;

public interface v {
    /** A day was tapped. */
    void a(MaterialCalendarView widget, CalendarDay date, boolean selected);
}
