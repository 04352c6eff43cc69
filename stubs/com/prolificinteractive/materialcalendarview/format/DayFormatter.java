// Stands in for format.DayFormatter of the app's fork of material-calendarview (com.prolificinteractive).
package com.prolificinteractive.materialcalendarview.format;

import com.prolificinteractive.materialcalendarview.CalendarDay;

/** The label of a day; DEFAULT is the day of the month. */
public interface DayFormatter {

    DayFormatter DEFAULT = day -> String.valueOf(day.getDay());

    String format(CalendarDay day);
}
