// Stands in for the public MonthView of the app's fork of material-calendarview (com.prolificinteractive).
package com.prolificinteractive.materialcalendarview;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.annotation.ColorRes;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.List;

/**
 * One month as rows of seven DayViewLayout cells, from the first day of week on or before the
 * first view day. Settings are kept and applied to the cells that buildMonthView makes. A tap on a
 * cell only tells the listener; the selection changes through setSelectedDates.
 */
public class MonthView extends ViewGroup {

    public interface OnDateSelectedListener {
        void onDateSelected(@NonNull CalendarDay date, boolean selected);
    }

    private static final int DAYS_IN_WEEK = 7;
    private static final int MAX_WEEKS = 6;

    private final List<DayViewLayout> cells = new ArrayList<>();
    private final List<CalendarDay> selectedDates = new ArrayList<>();
    private CalendarDay firstViewDay = CalendarDay.today();
    private int firstDayOfWeek = Calendar.SUNDAY;
    private CalendarDay minDate;
    private CalendarDay maxDate;
    private int weekRows = MAX_WEEKS;
    private int showOtherDates = MaterialCalendarView.SHOW_DECORATED_DISABLED;
    private int dayViewBackgroundColor = Color.WHITE;
    private boolean todayDecorated = true;
    private ColorStateList dayTextColors;
    private ColorStateList futureDaysColors;
    private int selectionColor = Color.GRAY;
    private boolean selectionEnabled = true;
    private OnDateSelectedListener listener;

    public MonthView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDayViewBackgroundColor(int color) {
        dayViewBackgroundColor = color;
        updateCells();
    }

    public void setTodayDecorated(boolean decorated) {
        todayDecorated = decorated;
        updateCells();
    }

    public void setDayViewTextColorResId(@ColorRes int resId) {
        dayTextColors = ContextCompat.getColorStateList(getContext(), resId);
        updateCells();
    }

    public void setFirstViewDay(CalendarDay day) {
        firstViewDay = day;
    }

    public void setFirstDayOfWeek(int dayOfWeek) {
        firstDayOfWeek = dayOfWeek;
    }

    /** Makes the cells of six weeks from the week of the first view day. */
    public void buildMonthView() {
        removeAllViews();
        cells.clear();
        Calendar calendar = (Calendar) firstViewDay.getCalendar().clone();
        int offset = (CalendarUtils.getDayOfWeek(calendar) - firstDayOfWeek + DAYS_IN_WEEK) % DAYS_IN_WEEK;
        calendar.add(Calendar.DATE, -offset);
        for (int i = 0; i < MAX_WEEKS * DAYS_IN_WEEK; i++) {
            DayViewLayout cell = new DayViewLayout(getContext(), CalendarDay.from(calendar));
            cell.setOnClickListener(this::onCellClick);
            cells.add(cell);
            addView(cell);
            calendar.add(Calendar.DATE, 1);
        }
        updateCells();
    }

    public void setMinimumDate(CalendarDay date) {
        minDate = date;
        updateCells();
    }

    public void setMaximumDate(CalendarDay date) {
        maxDate = date;
        updateCells();
    }

    /** Shows only the first rows; the rest take no space. */
    public void setWeekRows(int rows) {
        weekRows = rows;
        requestLayout();
    }

    /** Text colour of the days after today. */
    public void setFutureDaysColor(int color) {
        futureDaysColors = ColorStateList.valueOf(color);
        updateCells();
    }

    public void setSelectionColor(int color) {
        selectionColor = color;
        updateCells();
    }

    public void setShowOtherDates(@MaterialCalendarView.ShowOtherDates int showOtherDates) {
        this.showOtherDates = showOtherDates;
        updateCells();
    }

    public void setSelectionEnabled(boolean enabled) {
        selectionEnabled = enabled;
        updateCells();
    }

    public void setOnDateSelectedListener(OnDateSelectedListener listener) {
        this.listener = listener;
    }

    /** Checks exactly the given days; null checks none. */
    public void setSelectedDates(Collection<CalendarDay> dates) {
        selectedDates.clear();
        if (dates != null) {
            selectedDates.addAll(dates);
        }
        for (DayViewLayout cell : cells) {
            cell.getDayView().setChecked(selectedDates.contains(cell.getDate()));
        }
    }

    private void onCellClick(View view) {
        DayViewLayout cell = (DayViewLayout) view;
        if (listener != null) {
            listener.onDateSelected(cell.getDate(), !cell.getDayView().isChecked());
        }
    }

    private void updateCells() {
        CalendarDay today = CalendarDay.today();
        for (DayViewLayout cell : cells) {
            CalendarDay day = cell.getDate();
            DayView dayView = cell.getDayView();
            cell.setBackgroundColor(dayViewBackgroundColor);
            cell.setClickable(selectionEnabled);
            dayView.setSelectionColor(selectionColor);
            dayView.setChecked(selectedDates.contains(day));
            dayView.setTypeface(null, todayDecorated && day.equals(today) ? Typeface.BOLD : Typeface.NORMAL);
            if (futureDaysColors != null && day.isAfter(today)) {
                dayView.setTextColor(futureDaysColors);
            } else if (dayTextColors != null) {
                dayView.setTextColor(dayTextColors);
            }
            boolean inMonth = day.getYear() == firstViewDay.getYear() && day.getMonth() == firstViewDay.getMonth();
            boolean inRange = (minDate == null || !day.isBefore(minDate)) && (maxDate == null || !day.isAfter(maxDate));
            cell.setupSelection(showOtherDates, inRange, inMonth);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int cellWidth = width / DAYS_IN_WEEK;
        int height = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY
                ? MeasureSpec.getSize(heightMeasureSpec) : weekRows * cellWidth;
        int cellHeight = height / weekRows;
        for (DayViewLayout cell : cells) {
            cell.measure(MeasureSpec.makeMeasureSpec(cellWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(cellHeight, MeasureSpec.EXACTLY));
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < cells.size(); i++) {
            DayViewLayout cell = cells.get(i);
            int row = i / DAYS_IN_WEEK;
            if (row >= weekRows) {
                cell.layout(0, 0, 0, 0);
                continue;
            }
            int left = (i % DAYS_IN_WEEK) * cell.getMeasuredWidth();
            int top = row * cell.getMeasuredHeight();
            cell.layout(left, top, left + cell.getMeasuredWidth(), top + cell.getMeasuredHeight());
        }
    }
}
