// Stands in for WeekDayView of the app's fork of material-calendarview (com.prolificinteractive).
package com.prolificinteractive.materialcalendarview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

import com.prolificinteractive.materialcalendarview.format.WeekDayFormatter;

/** The label of one day of the week (Calendar.SUNDAY..SATURDAY). */
@SuppressLint("ViewConstructor")
class WeekDayView extends TextView {

    private final int dayOfWeek;

    WeekDayView(Context context, int dayOfWeek) {
        super(context);
        this.dayOfWeek = dayOfWeek;
        setGravity(Gravity.CENTER);
        setWeekDayFormatter(WeekDayFormatter.DEFAULT);
    }

    public void setWeekDayFormatter(WeekDayFormatter formatter) {
        setText(formatter.format(dayOfWeek));
    }
}
