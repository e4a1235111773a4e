// Stand-in for the calendar library's day decorator (no package is served): it picks days and gives
// them a text colour and/or a ring.
package com.prolificinteractive.materialcalendarview;

public interface DayViewDecorator {

    /** How a day is drawn; 0 keeps the calendar's own colour / draws no ring. */
    class DayStyle {
        public int textColor;
        public int ringColor;
    }

    boolean shouldDecorate(CalendarDay day);

    void decorate(DayStyle style);
}
