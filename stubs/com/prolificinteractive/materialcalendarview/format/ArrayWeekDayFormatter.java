// Stands in for format.ArrayWeekDayFormatter of the app's fork of material-calendarview (com.prolificinteractive).
package com.prolificinteractive.materialcalendarview.format;

/** Week day labels from an array that starts with Sunday. */
public class ArrayWeekDayFormatter implements WeekDayFormatter {

    private final CharSequence[] weekDayLabels;

    public ArrayWeekDayFormatter(CharSequence[] weekDayLabels) {
        this.weekDayLabels = weekDayLabels;
    }

    @Override
    public CharSequence format(int dayOfWeek) {
        return weekDayLabels[dayOfWeek - 1];
    }
}
