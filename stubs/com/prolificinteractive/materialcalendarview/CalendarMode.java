// Stand-in for the calendar library's display mode (material-calendarview fork; no package is served).
// The stand-in draws week strips only.
package com.prolificinteractive.materialcalendarview;

public enum CalendarMode {
    WEEKS
}
