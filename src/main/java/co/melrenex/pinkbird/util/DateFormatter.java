package co.melrenex.pinkbird.util;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.LocaleConfig;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Date text for display and file names, and day differences ("a minus b" in days, through
 * DateUtil).
 */
public class DateFormatter {

    /** Full date, e.g. 2024-03-10 (also safe inside a file name). */
    public static String format(Calendar calendar) {
        // Locale.US keeps ASCII digits in every device language. A new formatter on each call
        // avoids sharing SimpleDateFormat between threads.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(calendar.getTime());
    }

    /** A stored record date (seconds, or milliseconds) as a full date. */
    public static String format(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(AppUtils.toMillis(time));
        return format(calendar);
    }

    /** Short date in the app language, e.g. Mar 10; empty when there is no date. */
    public static String formatDate(Calendar calendar) {
        if (calendar == null) {
            return "";
        }
        // The month name follows the app locale, not the device locale.
        return new SimpleDateFormat("MMM d", LocaleConfig.getAppLocale()).format(calendar.getTime());
    }

    /** Short date of the last day of a span of the given number of days starting at start. */
    public static String formatDateOffset(Calendar start, int days) {
        // Cloned so the caller's calendar is left unchanged.
        Calendar end = (Calendar) start.clone();
        // The span counts start itself. For example, start Mar 10 with 5 days ends Mar 14. Passing
        // 0 days gives the day before start.
        end.add(Calendar.DAY_OF_MONTH, days - 1);
        return formatDate(end);
    }

    public static int daysBetween(CalendarDay a, CalendarDay b) {
        return DateUtil.daysBetween(a, b);
    }

    public static int daysBetween(Calendar a, Calendar b) {
        return DateUtil.daysBetween(a, b);
    }

    public static int daysBetween(Date a, Date b) {
        return DateUtil.daysBetween(a.getTime(), b.getTime());
    }

    public static CalendarDay plusDays(CalendarDay day, int days) {
        return DateUtil.addDays(day, days);
    }

    /** actual minus expected, in days: above 0 means later than expected. */
    public static int dayDifference(CalendarDay actual, CalendarDay expected) {
        return DateUtil.daysBetween(actual, expected);
    }

    public static boolean isSameDay(long a, long b) {
        return DateUtil.daysBetween(a, b) == 0;
    }

    /** This formatter has one date format, so the newer one is never in use. */
    public static boolean isNewFormat() {
        return false;
    }
}
