/*
 * Draws a filled circle and, unless the state is 4, a triangular pointer that marks a day angle
 * around it. setMenstrualCycle sets anglePerDay on the same 342-degree scale as the ring view.
 * setPointerAngle turns a degree value into the pointer's base corners. The circle's radius and
 * centre are fixed at the first draw, and an angle set before then is stored and applied
 * afterwards from a posted task.
 */
package co.melrenex.pinkbird.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.View;

import co.melrenex.pinkbird.R;
import co.melrenex.pinkbird.util.KeyboardUtils;
import co.melrenex.pinkbird.util.UiUtils;

public class CenterCircleView extends View {
    /**
     * 2 dp trimmed from the width and height before sizing.
     */
    private int widthPadding;
    private float bigCircleRadius = 0;
    private PointF bigCircleCenterPointF;
    private Paint mPaint;
    private Path path = new Path();
    /**
     * All in degrees: pointAngle is the tip, and the other two are the base corners on the
     * circle's edge.
     */
    private float pointAngle = 0,pointerStartAngle = 0,pointerEndAngle = 0;
    private int mState;
    private float anglePerDay;

    private static final float INIT_ROTATE_RADIAN = (float) Math.toRadians(12.6);
    private static final float DEFAULT_RADIAN_OFFSET = (float) (-Math.PI / 2);

    public CenterCircleView(Context context) {
        this(context, null);
    }

    public CenterCircleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CenterCircleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.init();
    }

    private void init() {
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setColor(getResources().getColor(R.color.circle_base_color));
        mPaint.setStrokeWidth(4);
        widthPadding = KeyboardUtils.dpToPx(2f);
    }

    public void setMenstrualCycle(int menstrualCycle) {
        int sweepAngle = 342; // 从-81度开始到261度
        // Float division as in ArcRingView, so both views agree on degrees per day.
        anglePerDay = sweepAngle / (float) menstrualCycle;
        invalidate();
    }

    public void setPaintColor(int color) {
        // reset also clears the stroke width of 4 set in init, and the style returns to fill, so
        // the circle and pointer stay filled.
        mPaint.reset();
        mPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        mPaint.setColor(color);
        invalidate();
    }

    public void setState(int state) {
        this.mState = state;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        final int width = (getWidth() - widthPadding);
        final int height = (getHeight() - widthPadding);
        // Computed on the first draw with a non-zero width and kept after that; for example, width
        // 300 gives radius 114.
        if (bigCircleRadius == 0) {
            bigCircleRadius = width * 0.38f;
        }

        if (bigCircleCenterPointF == null) {
            bigCircleCenterPointF = new PointF(width / 2, height / 2);

            // Re-apply an angle that was set before the first layout
            if (0F != pointAngle) {
                // The posted task runs setPointerAngle after this draw, once the centre exists,
                // and that call computes the corners and invalidates for another pass. An angle of
                // exactly 0 counts as unset and is not re-applied.
                post(new Runnable() {
                    @Override
                    public void run() {
                        setPointerAngle(pointAngle);
                    }
                });
            }
        }

        canvas.drawCircle(bigCircleCenterPointF.x, bigCircleCenterPointF.y, bigCircleRadius, mPaint);

        if (mState == 4) {
            return;
        }

        // Base corners sit 1 px inside the edge and the tip 25 px beyond it, all measured from the
        // same centre.
        float firstPointX = UiUtils.polarX(bigCircleCenterPointF.x, bigCircleRadius - 1, (float) Math.toRadians(pointerStartAngle));
        float firstPointY = UiUtils.polarY(bigCircleCenterPointF.y,bigCircleRadius - 1, (float) Math.toRadians(pointerStartAngle));
        float secondPointX = UiUtils.polarX(bigCircleCenterPointF.x, bigCircleRadius - 1, (float) Math.toRadians(pointerEndAngle));
        float secondPointY = UiUtils.polarY(bigCircleCenterPointF.y,bigCircleRadius - 1, (float) Math.toRadians(pointerEndAngle));
        float thirdPointX = UiUtils.polarX(bigCircleCenterPointF.x, bigCircleRadius + 25, (float) Math.toRadians(pointAngle));
        float thirdPointY = UiUtils.polarY(bigCircleCenterPointF.y,bigCircleRadius + 25, (float) Math.toRadians(pointAngle));

        path.reset();
        path.moveTo(firstPointX, firstPointY);
        path.lineTo(thirdPointX, thirdPointY);
        path.lineTo(secondPointX, secondPointY);
        path.close();
        canvas.drawPath(path, mPaint);
    }

    /**
     * Before the first draw, only pointAngle is stored. setMenstrualCycle must run first, or both
     * corners equal the tip angle. With a 28-day cycle each corner is 12.21 / 3, about 4.07
     * degrees from the tip, so the base spans two thirds of a day.
     */
    public void setPointerAngle(float dayRotateAngle) {
        this.pointAngle = dayRotateAngle;
        if (bigCircleCenterPointF == null) {
            return;
        }
        pointerStartAngle = dayRotateAngle - anglePerDay / 3;
        pointerEndAngle = dayRotateAngle + anglePerDay / 3;

        invalidate();
    }
}
