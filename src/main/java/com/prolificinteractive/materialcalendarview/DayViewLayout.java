/*
 * Shows one calendar day as a white FrameLayout that fills itself with a DayView and passes day,
 * formatter and selection settings through to it. setupSelection stores the in-month and in-range
 * flags and the show-other-dates mode, then setEnabled turns them into this layout's enabled state
 * and visibility. applyFacade reads the decorator's disabled flag and its first RectSpan, and
 * onDraw paints that span as a coloured strip along the bottom edge. setEnabled runs only from
 * setupSelection, so a disabled flag set by applyFacade changes visibility only on the next
 * setupSelection call.
 */
package com.prolificinteractive.materialcalendarview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.text.InputType;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.prolificinteractive.materialcalendarview.format.DayFormatter;
import com.prolificinteractive.materialcalendarview.spans.RectSpan;

import java.util.List;

/**
 * Display one day of a {@linkplain MaterialCalendarView}
 */
@SuppressLint("ViewConstructor")
public class DayViewLayout extends FrameLayout {

    /**
     * setEnabled combines these flags with the show-other-dates mode; applyFacade is the only
     * setter of isDecoratedDisabled, and setupSelection sets the other three.
     */
    private boolean isInRange = true;
    private boolean isInMonth = true;
    private boolean isDecoratedDisabled = false;
    private @MaterialCalendarView.ShowOtherDates
    int showOtherDates = 4;

    /**
     * Strip state written by applyFacade and read by onDraw; the single RectF is reset on every
     * draw instead of allocating a new one.
     */
    private RectF rectSpan = new RectF();
    private Paint paintSpan = new Paint();
    private boolean drawRectSpan = false;
    private float rectSpanHeight = 0;

    /**
     * Kept next to the DayView's own date so applyFacade can compare it with today; setDay updates
     * both.
     */
    private CalendarDay date;
    private final DayView dayView;

    public DayViewLayout(Context context, CalendarDay day) {
        super(context);
        date = day;
        setBackgroundColor(getResources().getColor(android.R.color.white));
        dayView = new DayView(context, day);
        addView(dayView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        paintSpan.setAntiAlias(true);

        // The inner DayView takes no clicks, focus or long clicks, so it does not consume touches
        // meant for this layout.
        dayView.setClickable(false);
        dayView.setFocusable(false);
        dayView.setLongClickable(false);
        dayView.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        dayView.setHorizontallyScrolling(false);
        setLongClickable(false);
    }

    public DayView getDayView() {
        return dayView;
    }

    public void setDay(CalendarDay date) {
        this.date = date;
        this.dayView.setDay(date);
    }

    public void setDayFormatter(DayFormatter formatter) {
        this.dayView.setDayFormatter(formatter);
    }

    @NonNull
    public String getLabel() {
        // The label comes from the DayView's date and formatter, not from the date field here.
        DayFormatter formatter = dayView.getFormatter();
        return formatter.format(dayView.getDate());
    }

    public void setSelectionColor(int color) {
        dayView.setSelectionColor(color);
    }

    public void setSelectionDrawable(Drawable drawable) {
        dayView.setSelectionDrawable(drawable);
    }

    public void setCustomBackground(Drawable background) {
        dayView.setCustomBackground(background);
    }

    public CalendarDay getDate() {
        return dayView.getDate();
    }

    private void setEnabled() {
        // Visible by default only for an enabled day of the current month; the checks below can
        // widen this according to the show-other-dates flags.
        boolean dayViewVisible = isInMonth && isInRange && !isDecoratedDisabled;
        // Enabled ignores isInMonth, so an in-range, undecorated day of a neighbouring month stays
        // enabled even when it is hidden.
        super.setEnabled(isInRange && !isDecoratedDisabled);

        final boolean showOtherMonths = MaterialCalendarView.showOtherMonths(showOtherDates);
        final boolean showOutOfRange = MaterialCalendarView.showOutOfRange(showOtherDates);
        final boolean showDecoratedDisabled = MaterialCalendarView.showDecoratedDisabled(showOtherDates);

        // Either flag is enough here, so a mode that shows only other months still reveals
        // out-of-range days of this month.
        final boolean otherMonths = showOtherMonths || showOutOfRange;

        // Example: a neighbouring-month day with showOtherMonths set starts false and becomes true
        // here, and it then gets the grey text below.
        if (!isInMonth && showOtherMonths) {
            dayViewVisible = true;
        }
        if (!isInRange && otherMonths) {
            // An out-of-range day becomes visible only if it belongs to the current month.
            dayViewVisible |= isInMonth;
        }
        if (isDecoratedDisabled && showDecoratedDisabled) {
            // A decorator-disabled day is revealed only when it is also in the month and in range.
            dayViewVisible |= isInMonth && isInRange;
        }
        if (!isInMonth && dayViewVisible) {
            // Takes the text colour the current list gives the not-enabled state, falling back to
            // gray, so other-month days look dimmed.
            ColorStateList colorStateList = dayView.getTextColors();
            dayView.setTextColor(colorStateList.getColorForState(
                    new int[]{-android.R.attr.state_enabled},
                    Color.GRAY));
        }
        // INVISIBLE keeps the cell's space in the grid, so the other days keep their positions.
        setVisibility(dayViewVisible ? VISIBLE : INVISIBLE);
    }

    protected void setupSelection(@MaterialCalendarView.ShowOtherDates int showOtherDates, boolean inRange, boolean inMonth) {
        this.showOtherDates = showOtherDates;
        isInMonth = inMonth;
        isInRange = inRange;
        setEnabled();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The strip spans the full width at the bottom; with a height of 100 px and a span height
        // of 6, it covers y from 94 to 100.
        if (!isDecoratedDisabled && drawRectSpan) {
            rectSpan.set(0, getHeight() - rectSpanHeight, getWidth(), getHeight());
            canvas.drawRect(rectSpan, paintSpan);
        }
    }

    void applyFacade(DayViewFacade facade) {
        isDecoratedDisabled = facade.areDaysDisabled();
        // Reset first so that a facade without a RectSpan removes a strip left by an earlier
        // facade.
        drawRectSpan = false;
        final List<DayViewFacade.Span> spans = facade.getSpans();
        if (!spans.isEmpty()) {
            for (DayViewFacade.Span span : spans) {
                if (span.span instanceof RectSpan) {
                    drawRectSpan = true;
                    rectSpanHeight = ((RectSpan) span.span).getHeight();
                    // Days after today use the span's alpha colour; today and earlier days use its
                    // plain colour.
                    if (date.isAfter(CalendarDay.today())) {
                        paintSpan.setColor(((RectSpan) span.span).getAlphaColor());
                    } else {
                        paintSpan.setColor(((RectSpan) span.span).getColor());
                    }
                    // Only the first RectSpan in the list is used.
                    break;
                }
            }
        }
        // Requests a redraw so onDraw picks up the new strip state before the DayView applies the
        // rest of the facade.
        invalidate();
        dayView.applyFacade(facade);
    }
}
