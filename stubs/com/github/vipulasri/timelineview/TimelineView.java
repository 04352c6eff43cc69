// Stand-in for Timeline-View's com.github.vipulasri.timelineview.TimelineView (not served): a View
// that draws a marker with a line above it (start) and a line below it (end).
package com.github.vipulasri.timelineview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

public class TimelineView extends View {
    private static final int LINE_BEGIN = 1;
    private static final int LINE_END = 2;

    private Drawable mMarker;
    private Drawable mStartLine = new ColorDrawable(Color.GRAY);
    private Drawable mEndLine = new ColorDrawable(Color.GRAY);

    /**
     * Unlike the library's view, this ignores the attributes, from which the library reads the
     * marker, its size, the line colours and the line width. Here both lines start gray, and sizes
     * come from the view's own width and height in onDraw.
     */
    public TimelineView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMarker(Drawable marker) {
        mMarker = marker;
        invalidate();
    }

    /** Colours the end line, then clears the line the type names (begin: start, end: end). */
    public void setEndLine(int color, int lineType) {
        mEndLine = new ColorDrawable(color);
        if (lineType == LINE_BEGIN) {
            mStartLine = null;
        } else if (lineType == LINE_END) {
            mEndLine = null;
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        int size = Math.min(width, height / 2);
        int left = (width - size) / 2;
        int top = (height - size) / 2;
        int lineSize = Math.max(1, size / 8);
        int lineLeft = (width - lineSize) / 2;
        if (mStartLine != null) {
            mStartLine.setBounds(lineLeft, 0, lineLeft + lineSize, top);
            mStartLine.draw(canvas);
        }
        if (mEndLine != null) {
            mEndLine.setBounds(lineLeft, top + size, lineLeft + lineSize, height);
            mEndLine.draw(canvas);
        }
        if (mMarker != null) {
            mMarker.setBounds(left, top, left + size, top + size);
            mMarker.draw(canvas);
        }
    }
}
