/*
 * Specialises DoubleStateView into a period summary. It sets a title built from a start day and a
 * length, plus left and right state lines labelled with the period-start and period-length
 * strings. Callers supply only the state value and its normal flag.
 */
package co.melrenex.pinkbird.view;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.Nullable;
import android.util.AttributeSet;

import co.melrenex.pinkbird.R;
import co.melrenex.pinkbird.util.DateFormatter;

import com.prolificinteractive.materialcalendarview.CalendarDay;

public class PeriodStateView extends DoubleStateView {

    public PeriodStateView(Context context) {
        this(context, null);
    }

    public PeriodStateView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PeriodStateView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
        // Applied after initViews, so the inflated content sits on a transparent background.
        setBackgroundColor(Color.TRANSPARENT);
    }

    public void setPeriodDates(CalendarDay dayStart, int periodLength) {
        // Both halves come from DateFormatter on the same start calendar, one formatted plainly
        // and one with periodLength passed as the offset, joined by " - ".
        setTitle(DateFormatter.formatDate(dayStart.getCalendar()) + " - " + DateFormatter.formatDateOffset(dayStart.getCalendar(), periodLength));
    }

    public void setPeriodStartStateText(String state, boolean isNormal) {
        setLeftStateText(getResources().getString(R.string.period_starts), state, isNormal);
    }

    public void setPeriodLengthStateText(String state, boolean isNormal) {
        setRightStateText(getResources().getString(R.string.period_length), state, isNormal);
    }
}
