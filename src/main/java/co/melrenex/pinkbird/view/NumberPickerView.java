package co.melrenex.pinkbird.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * Wheel picker: shows the selected value between its neighbours; a vertical drag or fling moves the
 * selection and a tap above or below the middle row steps one value.
 */
public class NumberPickerView extends View {

    public interface OnValueChangeListener {
        void onValueChange(NumberPickerView picker, int oldVal, int newVal);
    }

    /**
     * Each row is getHeight() / 3 tall. onDraw also draws one extra row beyond each edge, so text
     * sliding in during a drag is already in place.
     */
    private static final int SHOWN_ROWS = 3;

    private String[] displayedValues;
    private int minValue;
    private int maxValue;
    private int value;
    /**
     * Wraps by default: the row after maxValue is minValue.
     */
    private boolean wrapSelectorWheel = true;
    private OnValueChangeListener listener;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float selectedTextSize;
    private final float normalTextSize;
    private final int touchSlop;
    private VelocityTracker velocityTracker;
    private float downY;
    private float lastY;
    private float offset;

    public NumberPickerView(Context context) {
        this(context, null);
    }

    public NumberPickerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NumberPickerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        selectedTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 20, getResources().getDisplayMetrics());
        normalTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 15, getResources().getDisplayMetrics());
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setDisplayedValues(String[] displayedValues, boolean needRefresh) {
        this.displayedValues = displayedValues;
        invalidate();
    }

    public void setMinValue(int minValue) {
        this.minValue = minValue;
        invalidate();
    }

    public int getMinValue() {
        return minValue;
    }

    public void setMaxValue(int maxValue) {
        this.maxValue = maxValue;
        invalidate();
    }

    public int getMaxValue() {
        return maxValue;
    }

    /**
     * The value is not checked against min and max, and the listener is not called.
     */
    public void setValue(int value) {
        this.value = value;
        invalidate();
    }

    public int getValue() {
        return value;
    }

    public void setWrapSelectorWheel(boolean wrapSelectorWheel) {
        this.wrapSelectorWheel = wrapSelectorWheel;
    }

    public void setOnValueChangedListener(OnValueChangeListener listener) {
        this.listener = listener;
    }

    public String getContentByCurrValue() {
        return contentOf(value);
    }

    private String contentOf(int v) {
        // displayedValues[0] is the label for minValue. A value without a label is shown as its
        // number.
        int index = v - minValue;
        if (displayedValues != null && index >= 0 && index < displayedValues.length) {
            return displayedValues[index];
        }
        return String.valueOf(v);
    }

    /** The value n rows away from v, or null past an end when the wheel does not wrap. */
    private Integer valueAt(int v, int n) {
        // count is the number of values in range. When max is below min it is 0 or less, and then
        // no row has a value.
        int count = maxValue - minValue + 1;
        if (count <= 0) {
            return null;
        }
        int next = v + n;
        if (wrapSelectorWheel) {
            // Java's % keeps the sign of the dividend, so count is added before the second %. With
            // min 1, max 12, v 1 and n -1 the result is 12.
            return minValue + (((next - minValue) % count) + count) % count;
        }
        return next < minValue || next > maxValue ? null : next;
    }

    private void step(int n) {
        Integer next = valueAt(value, n);
        if (next == null) {
            // Without wrapping, a step past an end stops at that end.
            next = n < 0 ? minValue : maxValue;
        }
        // The listener hears only real changes, with the old value and the new one.
        if (next != value) {
            int old = value;
            value = next;
            if (listener != null) {
                listener.onValueChange(this, old, next);
            }
        }
    }

    private float rowHeight() {
        return getHeight() / (float) SHOWN_ROWS;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // A row is twice the selected text size. The width is three rows' worth, and the height is
        // three rows.
        int row = (int) (selectedTextSize * 2);
        setMeasuredDimension(resolveSize(row * 3, widthMeasureSpec), resolveSize(row * SHOWN_ROWS, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float row = rowHeight();
        float centerY = getHeight() / 2f;
        // With three rows shown, n runs from -2 to 2. The outer rows are only partly visible while
        // offset is non-zero.
        for (int n = -SHOWN_ROWS / 2 - 1; n <= SHOWN_ROWS / 2 + 1; n++) {
            Integer v = valueAt(value, n);
            if (v == null) {
                continue;
            }
            boolean selected = n == 0;
            paint.setTextSize(selected ? selectedTextSize : normalTextSize);
            paint.setColor(selected ? Color.BLACK : Color.GRAY);
            // ascent is negative, so subtracting half of descent plus ascent centres the text on
            // the row's middle.
            float y = centerY + n * row + offset - (paint.descent() + paint.ascent()) / 2;
            canvas.drawText(contentOf(v), getWidth() / 2f, y, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A disabled picker consumes no touches, so they pass on to the parent.
        if (!isEnabled()) {
            return false;
        }
        // One tracker per gesture; it is recycled on up or cancel.
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        float row = rowHeight();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = lastY = event.getY();
                // Keeps a scrolling parent from taking over the vertical drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                offset += event.getY() - lastY;
                lastY = event.getY();
                // Past half a row, the selection moves one value and offset gives back one row, so
                // offset stays within half a row. Dragging down shows smaller values. row > 0
                // stops these loops from running forever in a view of zero height.
                while (row > 0 && offset > row / 2) {
                    step(-1);
                    offset -= row;
                }
                while (row > 0 && offset < -row / 2) {
                    step(1);
                    offset += row;
                }
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                // Movement under the touch slop counts as a tap. A tap on the middle row changes
                // nothing.
                if (Math.abs(event.getY() - downY) < touchSlop) {
                    float centerY = getHeight() / 2f;
                    if (event.getY() < centerY - row / 2) {
                        step(-1);
                    } else if (event.getY() > centerY + row / 2) {
                        step(1);
                    }
                } else if (row > 0) {
                    // 1000 gives the velocity in pixels per second.
                    velocityTracker.computeCurrentVelocity(1000);
                    // A fling moves on by the rows it would cover in a quarter second.
                    int rows = (int) (velocityTracker.getYVelocity() / 4 / row);
                    // A downward fling has positive velocity and moves to smaller values, as a
                    // drag does. For example, 1200 px/s with 50 px rows gives 1200 / 4 / 50 = 6
                    // values back; the int cast drops any fraction.
                    step(-rows);
                }
                // Dropping the offset on release snaps the wheel to the selected row.
                offset = 0;
                velocityTracker.recycle();
                velocityTracker = null;
                invalidate();
                break;
            case MotionEvent.ACTION_CANCEL:
                // Cancel ends the gesture without a tap or a fling.
                offset = 0;
                velocityTracker.recycle();
                velocityTracker = null;
                invalidate();
                break;
        }
        // Returning true keeps the rest of the gesture coming after ACTION_DOWN.
        return true;
    }
}
