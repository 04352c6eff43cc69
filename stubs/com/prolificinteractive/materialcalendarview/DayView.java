// Stands in for DayView of the app's fork of material-calendarview (com.prolificinteractive).
package com.prolificinteractive.materialcalendarview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.view.Gravity;
import android.widget.CheckedTextView;

import com.prolificinteractive.materialcalendarview.format.DayFormatter;

/** The label of one day; when checked it sits on a circle of the selection colour. */
@SuppressLint("ViewConstructor")
class DayView extends CheckedTextView {

    private final Paint selectionPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private CalendarDay date;
    private DayFormatter formatter = DayFormatter.DEFAULT;
    private Drawable selectionDrawable;
    private Drawable customBackground;

    DayView(Context context, CalendarDay day) {
        super(context);
        setGravity(Gravity.CENTER);
        selectionPaint.setColor(0xFF9E9E9E);
        setDay(day);
    }

    public void setDay(CalendarDay date) {
        this.date = date;
        setText(formatter.format(date));
    }

    public void setDayFormatter(DayFormatter formatter) {
        this.formatter = formatter;
        setText(formatter.format(date));
    }

    public DayFormatter getFormatter() {
        return formatter;
    }

    public CalendarDay getDate() {
        return date;
    }

    public void setSelectionColor(int color) {
        selectionPaint.setColor(color);
        invalidate();
    }

    public void setSelectionDrawable(Drawable drawable) {
        selectionDrawable = drawable;
        invalidate();
    }

    public void setCustomBackground(Drawable drawable) {
        customBackground = drawable;
        invalidate();
    }

    @Override
    public void setChecked(boolean checked) {
        super.setChecked(checked);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (customBackground != null) {
            customBackground.setBounds(0, 0, getWidth(), getHeight());
            customBackground.draw(canvas);
        }
        if (isChecked()) {
            int cx = getWidth() / 2;
            int cy = getHeight() / 2;
            int radius = Math.min(cx, cy);
            if (selectionDrawable != null) {
                selectionDrawable.setBounds(cx - radius, cy - radius, cx + radius, cy + radius);
                selectionDrawable.draw(canvas);
            } else {
                canvas.drawCircle(cx, cy, radius, selectionPaint);
            }
        }
        super.onDraw(canvas);
    }

    /** Takes the facade's disabled state and lays its spans over the label. */
    void applyFacade(DayViewFacade facade) {
        setEnabled(!facade.areDaysDisabled());
        SpannableString label = new SpannableString(formatter.format(date));
        for (DayViewFacade.Span span : facade.getSpans()) {
            label.setSpan(span.span, 0, label.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        setText(label);
    }
}
