// Stands in for CompactCalendarView of the app's fork of compact-calendar-view (com.github.sundeepk).
package com.github.sundeepk.compactcalendarview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.github.sundeepk.compactcalendarview.domain.Event;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * One month as a grid of days under a row of week day names. Each day shows the events the
 * providers give for it; a tap on a day of the month selects it and tells the listener, a sideways
 * swipe changes the month.
 */
public class CompactCalendarView extends View {

    public interface CompactCalendarViewListener {
        void onDayClick(Date dateClicked);

        void onMonthScroll(Date firstDayOfNewMonth);
    }

    /** Indicator style that draws each event as its type says; other styles draw a dot. */
    private static final int EVENT_TYPE_INDICATOR = 4;
    private static final int WEEKS = 6;

    private final Calendar month = Calendar.getInstance();
    private final Calendar selected = Calendar.getInstance();
    private final Calendar today = Calendar.getInstance();
    private final Map<Long, List<Event>> eventCache = new HashMap<>();
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint shapePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    private final int touchSlop;

    private CompactCalendarViewListener listener;
    private IMultiEventProvider multiEventProvider;
    private ISingleEventProvider singleEventProvider;
    private boolean useThreeLetterAbbreviation;
    private boolean drawIndicatorsBelowSelectedDays;
    private int eventIndicatorStyle;
    private int firstDayOfWeek = Calendar.SUNDAY;
    private float downX;
    private float downY;

    public CompactCalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(14 * getResources().getDisplayMetrics().scaledDensity);
        shapePaint.setStrokeWidth(1.5f * density);
        toDayStart(selected);
        toDayStart(month);
        month.set(Calendar.DAY_OF_MONTH, 1);
    }

    public void setUseThreeLetterAbbreviation(boolean useThreeLetterAbbreviation) {
        this.useThreeLetterAbbreviation = useThreeLetterAbbreviation;
        invalidate();
    }

    public void setFirstDayOfWeek(int firstDayOfWeek) {
        this.firstDayOfWeek = firstDayOfWeek;
        invalidate();
    }

    public void setListener(CompactCalendarViewListener listener) {
        this.listener = listener;
    }

    public void setEventIndicatorStyle(int eventIndicatorStyle) {
        this.eventIndicatorStyle = eventIndicatorStyle;
        invalidate();
    }

    public void setMultiEventProvider(IMultiEventProvider provider) {
        multiEventProvider = provider;
        eventCache.clear();
        invalidate();
    }

    public void setSingleEventProvider(ISingleEventProvider provider) {
        singleEventProvider = provider;
        eventCache.clear();
        invalidate();
    }

    public void shouldDrawIndicatorsBelowSelectedDays(boolean draw) {
        drawIndicatorsBelowSelectedDays = draw;
        invalidate();
    }

    /** Selects the day of the date and shows its month; the listener is not told. */
    public void setCurrentDate(Date date) {
        selected.setTime(date);
        toDayStart(selected);
        month.setTimeInMillis(selected.getTimeInMillis());
        month.set(Calendar.DAY_OF_MONTH, 1);
        invalidate();
    }

    public Calendar getCurrentSelectDay() {
        return (Calendar) selected.clone();
    }

    public void showPreviousMonth() {
        moveMonth(-1);
    }

    public void showNextMonth() {
        moveMonth(1);
    }

    /** Forgets the events read for the month of the time and every later month. */
    public void removeEventsFromMonth(long time) {
        Calendar start = Calendar.getInstance();
        start.setTimeInMillis(time);
        toDayStart(start);
        start.set(Calendar.DAY_OF_MONTH, 1);
        Iterator<Long> days = eventCache.keySet().iterator();
        while (days.hasNext()) {
            if (days.next() >= start.getTimeInMillis()) {
                days.remove();
            }
        }
    }

    private void moveMonth(int months) {
        month.add(Calendar.MONTH, months);
        invalidate();
        if (listener != null) {
            listener.onMonthScroll(month.getTime());
        }
    }

    private static void toDayStart(Calendar calendar) {
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
    }

    /** The first day drawn: the first day of week on or before the first of the month. */
    private Calendar gridStart() {
        Calendar start = (Calendar) month.clone();
        start.add(Calendar.DAY_OF_MONTH, -((start.get(Calendar.DAY_OF_WEEK) - firstDayOfWeek + 7) % 7));
        return start;
    }

    private float headerHeight() {
        return textPaint.getTextSize() * 2;
    }

    private float cellHeight() {
        return (getHeight() - headerHeight()) / WEEKS;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY
                ? MeasureSpec.getSize(heightMeasureSpec)
                : (int) (headerHeight() + WEEKS * width / 7f);
        setMeasuredDimension(width, height);
    }

    private List<Event> eventsAt(long dayStart) {
        List<Event> events = eventCache.get(dayStart);
        if (events == null) {
            events = new ArrayList<>();
            List<Event> multi = multiEventProvider == null ? null : multiEventProvider.getEventAtDay(dayStart);
            if (multi != null) {
                events.addAll(multi);
            }
            Event single = singleEventProvider == null ? null : singleEventProvider.getEventAtDay(dayStart);
            if (single != null) {
                events.add(single);
            }
            eventCache.put(dayStart, events);
        }
        return events;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cellWidth = getWidth() / 7f;
        float cellHeight = cellHeight();
        float header = headerHeight();
        float textOffset = -(textPaint.ascent() + textPaint.descent()) / 2;
        float radius = Math.min(cellWidth, cellHeight) * 0.32f;

        String[] weekdays = new DateFormatSymbols().getShortWeekdays();
        textPaint.setTypeface(Typeface.DEFAULT);
        textPaint.setColor(0xFF8A8A8A);
        for (int i = 0; i < 7; i++) {
            String name = weekdays[(firstDayOfWeek - 1 + i) % 7 + 1];
            name = name.substring(0, Math.min(name.length(), useThreeLetterAbbreviation ? 3 : 1));
            canvas.drawText(name, (i + 0.5f) * cellWidth, header / 2 + textOffset, textPaint);
        }

        today.setTimeInMillis(System.currentTimeMillis());
        toDayStart(today);
        Calendar day = gridStart();
        for (int i = 0; i < WEEKS * 7; i++, day.add(Calendar.DAY_OF_MONTH, 1)) {
            if (day.get(Calendar.MONTH) != month.get(Calendar.MONTH)) {
                continue;
            }
            float cx = (i % 7 + 0.5f) * cellWidth;
            float cy = header + (i / 7 + 0.5f) * cellHeight;
            boolean isSelected = day.getTimeInMillis() == selected.getTimeInMillis();
            if (isSelected) {
                shapePaint.setPathEffect(null);
                shapePaint.setStyle(Paint.Style.FILL);
                shapePaint.setColor(0xFFE6E6E6);
                canvas.drawRect(cx - cellWidth / 2, cy - cellHeight / 2, cx + cellWidth / 2, cy + cellHeight / 2, shapePaint);
            }
            int textColor = 0;
            if (!isSelected || drawIndicatorsBelowSelectedDays) {
                for (Event event : eventsAt(day.getTimeInMillis())) {
                    drawEvent(canvas, event, cx, cy, radius);
                    if (textColor == 0) {
                        textColor = event.getTextColor();
                    }
                }
            }
            textPaint.setColor(textColor != 0 ? textColor : 0xFF333333);
            textPaint.setTypeface(day.getTimeInMillis() == today.getTimeInMillis() ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
            canvas.drawText(String.valueOf(day.get(Calendar.DAY_OF_MONTH)), cx, cy + textOffset, textPaint);
        }
    }

    private void drawEvent(Canvas canvas, Event event, float cx, float cy, float radius) {
        int type = eventIndicatorStyle == EVENT_TYPE_INDICATOR ? event.getType() : 64;
        shapePaint.setColor(event.getColor());
        if ((type & 7) != 0) {
            boolean filled = (type & 8) != 0;
            shapePaint.setAlpha((type & 4) != 0 ? 90 : (type & 2) != 0 && filled ? 170 : 255);
            shapePaint.setStyle(filled ? Paint.Style.FILL : Paint.Style.STROKE);
            shapePaint.setPathEffect((type & 2) != 0 ? new DashPathEffect(new float[]{3 * density, 2 * density}, 0) : null);
            canvas.drawCircle(cx, cy, radius, shapePaint);
        }
        Drawable mark = event.getMarkDrawable();
        if ((type & 32) != 0 && mark != null) {
            int half = event.getSize() / 2;
            int mx = (int) (cx + radius * 0.8f);
            int my = (int) (cy - radius * 0.8f);
            mark.setBounds(mx - half, my - half, mx + half, my + half);
            mark.draw(canvas);
        }
        if ((type & 64) != 0) {
            shapePaint.setPathEffect(null);
            shapePaint.setStyle(Paint.Style.FILL);
            canvas.drawCircle(cx, cy + radius + 4 * density, 2.5f * density, shapePaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                return true;
            case MotionEvent.ACTION_UP:
                float dx = event.getX() - downX;
                if (Math.abs(dx) < touchSlop && Math.abs(event.getY() - downY) < touchSlop) {
                    tapAt(event.getX(), event.getY());
                } else if (Math.abs(dx) > getWidth() / 4f && Math.abs(dx) > Math.abs(event.getY() - downY)) {
                    // a sideways swipe shows the next (to the left) or previous month
                    moveMonth(dx < 0 ? 1 : -1);
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    /** Selects the day of the month under the point, if any, and tells the listener. */
    private void tapAt(float x, float y) {
        if (y < headerHeight()) {
            return;
        }
        int column = Math.min(6, (int) (x / (getWidth() / 7f)));
        int row = Math.min(WEEKS - 1, (int) ((y - headerHeight()) / cellHeight()));
        Calendar day = gridStart();
        day.add(Calendar.DAY_OF_MONTH, row * 7 + column);
        if (day.get(Calendar.MONTH) != month.get(Calendar.MONTH)) {
            return;
        }
        selected.setTimeInMillis(day.getTimeInMillis());
        invalidate();
        if (listener != null) {
            listener.onDayClick(day.getTime());
        }
    }
}
