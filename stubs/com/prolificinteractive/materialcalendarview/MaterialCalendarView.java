// Stands in for MaterialCalendarView of the app's fork of material-calendarview (com.prolificinteractive):
// only the constants and helpers that the fork's day cells read.
package com.prolificinteractive.materialcalendarview;

import android.support.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/** Flags saying which days outside the month, the range or the decorators still show. */
public final class MaterialCalendarView {

    public static final int SHOW_OTHER_MONTHS = 1;
    public static final int SHOW_OUT_OF_RANGE = 2;
    public static final int SHOW_DECORATED_DISABLED = 4;

    @Retention(RetentionPolicy.SOURCE)
    @IntDef(flag = true, value = {SHOW_OTHER_MONTHS, SHOW_OUT_OF_RANGE, SHOW_DECORATED_DISABLED})
    public @interface ShowOtherDates {
    }

    private MaterialCalendarView() {
    }

    public static boolean showOtherMonths(@ShowOtherDates int showOtherDates) {
        return (showOtherDates & SHOW_OTHER_MONTHS) != 0;
    }

    public static boolean showOutOfRange(@ShowOtherDates int showOtherDates) {
        return (showOtherDates & SHOW_OUT_OF_RANGE) != 0;
    }

    public static boolean showDecoratedDisabled(@ShowOtherDates int showOtherDates) {
        return (showOtherDates & SHOW_DECORATED_DISABLED) != 0;
    }
}
