// Stands in for CalendarDay of the app's fork of material-calendarview (com.prolificinteractive).
package com.prolificinteractive.materialcalendarview;

import java.util.Calendar;
import java.util.Date;

/** A day (year, month from 0, day of month); equal and hashed by those three. setTo moves it. */
public final class CalendarDay {

    private int year;
    private int month;
    private int day;
    private transient Calendar calendar;
    private transient Date date;

    private CalendarDay(int year, int month, int day) {
        this.year = year;
        this.month = month;
        this.day = day;
    }

    public static CalendarDay today() {
        return from(CalendarUtils.getInstance());
    }

    public static CalendarDay from(Calendar calendar) {
        if (calendar == null) {
            return null;
        }
        return new CalendarDay(CalendarUtils.getYear(calendar), CalendarUtils.getMonth(calendar),
                CalendarUtils.getDay(calendar));
    }

    public static CalendarDay from(Date date) {
        if (date == null) {
            return null;
        }
        return from(CalendarUtils.getInstance(date.getTime()));
    }

    /** Takes milliseconds, or the seconds that records store their dates in (as Long.toMillis reads them). */
    public static CalendarDay from(long timeInMillis) {
        return from(CalendarUtils.getInstance(timeInMillis > 9999999999L ? timeInMillis : timeInMillis * 1000));
    }

    /** Makes this the day of the calendar. */
    public void setTo(Calendar calendar) {
        year = CalendarUtils.getYear(calendar);
        month = CalendarUtils.getMonth(calendar);
        day = CalendarUtils.getDay(calendar);
        this.calendar = null;
        this.date = null;
    }

    public int getYear() {
        return year;
    }

    public int getMonth() {
        return month;
    }

    public int getDay() {
        return day;
    }

    /** The start of the day; the same instance each time until setTo. */
    public Calendar getCalendar() {
        if (calendar == null) {
            calendar = Calendar.getInstance();
            copyTo(calendar);
        }
        return calendar;
    }

    public Date getDate() {
        if (date == null) {
            date = getCalendar().getTime();
        }
        return date;
    }

    /** Sets the calendar to the start of this day. */
    public void copyTo(Calendar calendar) {
        calendar.clear();
        calendar.set(year, month, day);
    }

    public boolean isBefore(CalendarDay other) {
        return hashCode() < other.hashCode();
    }

    public boolean isAfter(CalendarDay other) {
        return hashCode() > other.hashCode();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof CalendarDay && hashCode() == o.hashCode();
    }

    /** yyyymmdd with the month from 0, so it grows with the date. */
    @Override
    public int hashCode() {
        return year * 10000 + month * 100 + day;
    }
}
