// Stand-in for the calendar library's day decorator (shrunk to d.m.a.i_2; no package is served): it
// picks days and gives them a text colour and/or a ring.
package d.m.a;

import com.prolificinteractive.materialcalendarview.CalendarDay;

public interface i_2 {

    /** How a day is drawn; 0 keeps the calendar's own colour / draws no ring. */
    class DayStyle {
        public int textColor;
        public int ringColor;
    }

    boolean shouldDecorate(CalendarDay day);

    void decorate(DayStyle style);
}
