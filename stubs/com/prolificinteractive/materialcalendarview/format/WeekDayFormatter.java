// Stands in for format.WeekDayFormatter of the app's fork of material-calendarview (com.prolificinteractive).
package com.prolificinteractive.materialcalendarview.format;

import java.text.DateFormatSymbols;

/** The label of a day of the week (Calendar.SUNDAY..SATURDAY); DEFAULT is its short name. */
public interface WeekDayFormatter {

    WeekDayFormatter DEFAULT = dayOfWeek -> new DateFormatSymbols().getShortWeekdays()[dayOfWeek];

    CharSequence format(int dayOfWeek);
}
