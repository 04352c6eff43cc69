/*
 * Lays out seven week-day header labels as equal-width columns. The first label is the first day
 * of the week under the app locale, and each later label is one day on. Labels and text appearance
 * come from the MaterialCalendarView styled attributes at construction and can be replaced later
 * through the public setters, which always update all seven views together.
 */
package com.prolificinteractive.materialcalendarview;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.support.annotation.ArrayRes;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import co.melrenex.pinkbird.R;

import com.prolificinteractive.materialcalendarview.format.ArrayWeekDayFormatter;
import com.prolificinteractive.materialcalendarview.format.WeekDayFormatter;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Week day view group
 */
public class WeekDayViewGroup extends LinearLayout {

    private static final int DEFAULT_DAYS_IN_WEEK = 7;

    private final ArrayList<WeekDayView> weekDayViews = new ArrayList<>();

    public WeekDayViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setClipToPadding(false);
            setClipChildren(false);
        } else {
            setClipChildren(true);
            setClipToPadding(true);
        }
        // The clip settings chosen above by API level are overridden here, so children and padding
        // are never clipped.
        setOrientation(LinearLayout.HORIZONTAL);
        setClipChildren(false);
        setClipToPadding(false);

        Calendar calendar = generateWeekDayCalendar();
        // Each view takes the weekday of the calendar's current date, then the calendar moves one
        // day ahead for the next column.
        for (int i = 0; i < DEFAULT_DAYS_IN_WEEK; i++) {
            WeekDayView dayView = new WeekDayView(getContext(), CalendarUtils.getDayOfWeek(calendar));
            dayView.setTextSize(15 * context.getResources().getDisplayMetrics().densityDpi);
            weekDayViews.add(dayView);
            // Zero width with weight 1 splits the row evenly among the seven labels.
            addView(dayView, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
            calendar.add(Calendar.DATE, 1);
        }

        // Both attributes are read from this TypedArray, which the finally block recycles after
        // the reads.
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.MaterialCalendarView, 0, 0);

        try {
            // Set week day labels
            CharSequence[] labels = a.getTextArray(R.styleable.MaterialCalendarView_mcv_weekDayLabels);
            // Without a labels attribute, the views keep whatever formatter they started with.
            if (labels != null) {
                setWeekDayFormatter(new ArrayWeekDayFormatter(labels));
            }

            // Week day text appearance attribute
            setWeekDayTextAppearance(
                    a.getResourceId(
                            R.styleable.MaterialCalendarView_mcv_weekDayTextAppearance,
                            co.melrenex.pinkbird.R.style.TextAppearance_MaterialCalendarWidget_WeekDay
                    )
            );
        } catch (Exception e) {
            //Do nothing
        } finally {
            a.recycle();
        }
    }

    public void setWeekDayTextAppearance(int taId) {
        // 0 means no style, so the call is ignored.
        if (taId == 0) {
            return;
        }
        for (WeekDayView weekDayView : weekDayViews) {
            weekDayView.setTextAppearance(getContext(), taId);
        }
    }

    private Calendar generateWeekDayCalendar() {
        CalendarDay day = CalendarDay.today();
        Calendar calendar = Calendar.getInstance();
        day.copyTo(calendar);
        final Calendar localCalendar = Calendar.getInstance(LocaleConfig.getAppLocale());
        final int dayOfWeek = localCalendar.getFirstDayOfWeek();
        calendar.setFirstDayOfWeek(dayOfWeek);
        // Offset from today's weekday to the locale's first weekday, in Calendar numbering. If
        // today is Wednesday (4) and weeks start Monday (2), the offset is -2.
        int dayInWeek = dayOfWeek - CalendarUtils.getDayOfWeek(calendar);
        // A positive offset would move into the future, so 7 is subtracted. If today is Sunday (1)
        // and weeks start Monday (2), 1 becomes -6, back to the previous Monday.
        calendar.add(Calendar.DAY_OF_MONTH, dayInWeek > 0 ? dayInWeek - DEFAULT_DAYS_IN_WEEK : dayInWeek);
        return calendar;
    }

    public void setWeekDayFormatter(WeekDayFormatter formatter) {
        WeekDayFormatter replacementFormatter;
        for (WeekDayView weekDayView : weekDayViews) {
            replacementFormatter = formatter;
            // A null formatter means WeekDayFormatter.DEFAULT; otherwise all seven views share the
            // one given instance.
            if (replacementFormatter == null) {
                replacementFormatter = WeekDayFormatter.DEFAULT;
            }
            weekDayView.setWeekDayFormatter(replacementFormatter);
        }
    }

    public void setWeekDayLabels(CharSequence[] labels) {
        setWeekDayFormatter(new ArrayWeekDayFormatter(labels));
    }

    public void setWeekDayLabels(@ArrayRes int labelResId) {
        setWeekDayLabels(getResources().getTextArray(labelResId));
    }
}
