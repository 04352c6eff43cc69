// Stands in for CalendarUtils of the app's fork of material-calendarview (com.prolificinteractive).
package com.prolificinteractive.materialcalendarview;

import java.util.Calendar;

/** Calendar helpers. */
public class CalendarUtils {

    /** The start of today. */
    public static Calendar getInstance() {
        return getInstance(System.currentTimeMillis());
    }

    /** The start of the day of the time. */
    static Calendar getInstance(long timeInMillis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeInMillis);
        int year = getYear(calendar);
        int month = getMonth(calendar);
        int day = getDay(calendar);
        calendar.clear();
        calendar.set(year, month, day);
        return calendar;
    }

    static int getYear(Calendar calendar) {
        return calendar.get(Calendar.YEAR);
    }

    static int getMonth(Calendar calendar) {
        return calendar.get(Calendar.MONTH);
    }

    static int getDay(Calendar calendar) {
        return calendar.get(Calendar.DATE);
    }

    public static int getDayOfWeek(Calendar calendar) {
        return calendar.get(Calendar.DAY_OF_WEEK);
    }
}
