package co.melrenex.pinkbird.util;

import com.prolificinteractive.materialcalendarview.CalendarDay;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * Day arithmetic on calendar days. Differences are "a minus b" in whole calendar days, counted
 * on the local dates, so a daylight-saving shift does not change the result.
 */
public class DateUtil {
    /**
     * Exact only in UTC, which has no daylight-saving shifts, so epochDay applies it only to UTC
     * midnights.
     */
    private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

    public static CalendarDay addDays(CalendarDay day, int days) {
        // Works on a clone, so the calendar that getCalendar returns is left as it was. add rolls
        // over month and year, so Jan 31 plus 1 gives Feb 1.
        Calendar calendar = (Calendar) day.getCalendar().clone();
        calendar.add(Calendar.DAY_OF_MONTH, days);
        return CalendarDay.from(calendar);
    }

    public static CalendarDay getSeveralDaysAgo(CalendarDay day, int days) {
        return addDays(day, -days);
    }

    public static CalendarDay getSeveralDaysLater(CalendarDay day, int days) {
        return addDays(day, days);
    }

    /**
     * a minus b in days; 0 when either day is missing.
     */
    public static int daysBetween(CalendarDay a, CalendarDay b) {
        if (a == null || b == null) {
            return 0;
        }
        // Both sides are converted the same way, so the difference is in whole days: a one day
        // after b gives 1, and a one day before b gives -1.
        return (int) (epochDay(a.getYear(), a.getMonth(), a.getDay())
                - epochDay(b.getYear(), b.getMonth(), b.getDay()));
    }

    public static int getDaysBetween(CalendarDay a, CalendarDay b) {
        return daysBetween(a, b);
    }

    /**
     * a minus b in days, for two instants in milliseconds, by their local dates.
     */
    public static int daysBetween(long a, long b) {
        // The default time zone decides the local date of each instant.
        Calendar ca = Calendar.getInstance();
        ca.setTimeInMillis(a);
        Calendar cb = Calendar.getInstance();
        cb.setTimeInMillis(b);
        return daysBetween(ca, cb);
    }

    public static int daysBetween(Calendar a, Calendar b) {
        return (int) (epochDay(a.get(Calendar.YEAR), a.get(Calendar.MONTH), a.get(Calendar.DAY_OF_MONTH))
                - epochDay(b.get(Calendar.YEAR), b.get(Calendar.MONTH), b.get(Calendar.DAY_OF_MONTH)));
    }

    /** Days since 1970-01-01 of the given date (month 0-based). */
    private static long epochDay(int year, int month, int day) {
        // A UTC calendar has no daylight-saving shift, so every date starts on an exact multiple
        // of DAY_MILLIS. For example, 1970-01-02 gives 1 and 1969-12-31 gives -1.
        Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        // clear drops the time of day the instance took from now, so the result is exactly
        // midnight.
        utc.clear();
        utc.set(year, month, day);
        return Math.floorDiv(utc.getTimeInMillis(), DAY_MILLIS);
    }
}
