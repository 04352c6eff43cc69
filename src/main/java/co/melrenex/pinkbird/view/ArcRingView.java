/*
 * Draws a cycle ring: a base arc from -81 to 261 degrees, which leaves an 18-degree gap at the
 * top. On it go coloured arcs for the ovulatory and period days, day numbers, text labels and a
 * dot on the ovulation day. Each day takes anglePerDay degrees, recomputed by updateParams from
 * the cycle length, so day d starts at -81 + anglePerDay * (d - 1). Setters store 1-based day
 * values and redraw, and onDraw derives every angle from those fields on each pass. Labels go
 * through drawTextOnPath, which uses getDirection to pick the path's direction.
 */
package co.melrenex.pinkbird.view;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import co.melrenex.pinkbird.R;
import co.melrenex.pinkbird.util.KeyboardUtils;
import co.melrenex.pinkbird.util.UiUtils;

import java.util.Calendar;

public class ArcRingView extends View {
    /**
     * Ovulatory and period arcs are drawn at 1.2 times the base ring's stroke so they stand out
     * over it.
     */
    public static final float STROKE_MULTIPLIER = 1.2F;
    public static final int OVULATORY_COLOR = UiUtils.getColor(R.color.arc_ovum_color);
    public static final int PERIOD_COLOR = UiUtils.getColor(R.color.arc_period_color);
    public static final int RING_BASE_COLOR = UiUtils.getColor(R.color.ring_base_color);
    public static final int CYCLE_NUMBER_COLOR = UiUtils.getColor(R.color.light_purple);
    public static final int[] COLORS = new int[]{
            0xFFFFFFFF,
            0xFF00FF00,
            0xFF0000FF,
            0xFFFF0000
    };
    private String TAG = "ArcRingView";

    private Path pathArc = new Path();
    private Paint paintArc = new Paint();
    private Paint textPaint;
    private Paint paintCircle;
    private RectF rectFArc = new RectF();
    private RectF rectFNumber = new RectF();
    private String periodText;
    private String ovulatoryText;
    private Rect textBounds = new Rect();
    private Calendar calendar;

    private int periodDays = 5;
    private int startPeriodDate = 1;
    private int startOvulatoryDate = 15;
    private int ovulatoryDays = 7;
    private int ovulatoryDate = 14;//排卵日
    private int menstrualCycle = 28;//月经周期
    /**
     * Degrees per cycle day, written only by updateParams from menstrualCycle.
     */
    private float anglePerDay;
    /**
     * A state of 4 hides every marker and label; any other value draws them all.
     */
    private int mState;

    public ArcRingView(Context context) {
        this(context, null);
    }

    public ArcRingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * textPaint must be set up before initDisplayText, which measures text with it. The Path,
     * Paint and RectF from the field initializers are replaced here.
     */
    private void init() {
        pathArc = new Path();
        paintArc = new Paint();
        rectFArc = new RectF();
        paintArc.setAntiAlias(true);
        paintArc.setStrokeCap(Paint.Cap.ROUND);//设置线头为圆角
        paintArc.setStyle(Paint.Style.STROKE);//设置为空心

        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setColor(0xffffffff);
        textPaint.setStrokeWidth(2);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(KeyboardUtils.dpToPx(14f));
        textPaint.setTypeface(Typeface.DEFAULT_BOLD);

        paintCircle = new Paint(Paint.ANTI_ALIAS_FLAG);
        paintCircle.setColor(getResources().getColor(R.color.c_22A1B0));

        initDisplayText();
        updateParams();
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Labels come from resources that can change with the configuration, and their remeasured
        // height sets onDraw's margin.
        initDisplayText();
        updateParams();
    }

    private void initDisplayText() {
        periodText = getResources().getString(R.string.home_text_menstruation);
        ovulatoryText = getResources().getString(R.string.home_text_ovulatory_period);
        // Only the period label is measured, and its height sizes the margin reserved around the
        // ring in onDraw.
        textPaint.getTextBounds(periodText, 0, periodText.length(), textBounds);
    }

    private void updateParams() {
        // Matches the 342-degree base arc that onDraw draws from -81 to 261.
        int sweepAngle = 342;
        anglePerDay = sweepAngle / (float) menstrualCycle;
        // Float division: 342 / 28 gives 12.21, so the cycle's days span the whole 342 degrees.
        invalidate();
    }

    private void setCurrentMonth(Calendar calendar) {
        this.calendar = calendar;
        updateParams();
    }

    public void setMenstrualCycle(int menstrualCycle) {
        // Changes anglePerDay, so every day-based angle moves on the next draw.
        this.menstrualCycle = menstrualCycle;
        updateParams();
    }

    public void setPeriodDays(int periodDays) {
        this.periodDays = periodDays;
        updateParams();
    }

    public void setStartPeriodDate(int startPeriodDate) {
        // Only redraws, because onDraw reads the day value each pass.
        this.startPeriodDate = startPeriodDate;
        invalidate();
    }

    public void setStartOvulatoryDate(int startOvulatoryDate) {
        this.startOvulatoryDate = startOvulatoryDate;
        invalidate();
    }

    public void setOvulatoryDays(int ovulatoryDays) {
        this.ovulatoryDays = ovulatoryDays;
        invalidate();
    }

    public void setOvulatoryDate(int ovulatoryDate) {
        this.ovulatoryDate = ovulatoryDate;
        invalidate();
    }

    public void setState(int state) {
        // Setting the same state again skips the redraw.
        if (mState == state)
            return;
        this.mState = state;
        invalidate();
    }

    public float getAnglePerDay() {
        // Degrees per day for the current cycle length; for example, a 30-day cycle gives 342 / 30
        // = 11.4.
        return anglePerDay;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Twice the period label's height is kept free. The translate below shifts the drawing by
        // half of that, so the margin falls evenly on every side.
        int strokeWidth = Math.round(textBounds.height() * 2);
        int width = getWidth() - strokeWidth;
        int height = getHeight() - strokeWidth;
        // The ring's stroke is a twentieth of the remaining width, for example 20 for 400, and the
        // arc rectangle is inset by one stroke on each side.
        float stroke = width / 20f;
        float offset = strokeWidth / 2;
        canvas.save();
        canvas.translate(offset, offset);
        paintArc.setStrokeWidth(stroke);
        paintArc.setColor(RING_BASE_COLOR);
        rectFArc.set(0 + stroke, 0 + stroke, width - stroke, height - stroke);
        rectFNumber.set(0 + stroke, 0 + stroke, width - stroke, height - stroke);
        // The base ring starts at -81 degrees, 9 degrees clockwise past the top, and sweeps 342 to
        // end at 261.
        canvas.drawArc(rectFArc, -81, 342, false, paintArc);

        // Restores before returning so the translate does not stay on the caller's canvas.
        if (mState == 4) {
            canvas.restore();
            return;
        }
        paintArc.setColor(OVULATORY_COLOR);
        paintArc.setStrokeWidth(STROKE_MULTIPLIER * stroke);
        // Worked example: a 28-day cycle gives anglePerDay 12.21, and start day 15 gives -81 +
        // 12.21 * 14 = 90 degrees. Seven days sweep 85.5 degrees and end at 175.5.
        float ovulatoryStartAngle = -81 + anglePerDay * (startOvulatoryDate - 1);
        float ovulatorySweepAngle = anglePerDay * ovulatoryDays;
        // Arcs are cut at 261 so they never run into the top gap; for example, a start of 240 with
        // a sweep of 40 is cut to a sweep of 21.
        if (ovulatoryStartAngle + ovulatorySweepAngle > 261) {
            ovulatorySweepAngle = 261 - ovulatoryStartAngle;
        }
        canvas.drawArc(rectFArc, ovulatoryStartAngle, ovulatorySweepAngle, false, paintArc);

        //画月经时期
        paintArc.setColor(PERIOD_COLOR);
        // The defaults, day 1 and 5 days, span -81 to about -19.9 degrees.
        float startAngle = -81 + anglePerDay * (startPeriodDate - 1);
        float sweepAngle = anglePerDay * periodDays;
        if (startAngle + sweepAngle > 261) {
            sweepAngle = 261 - startAngle;
        }
        canvas.drawArc(rectFArc, startAngle, sweepAngle, false, paintArc);
        //画月经时期的数字
        rectFNumber.inset(stroke * 0.30000004f, stroke * 0.30000004f);
        // Numbers go on rectFNumber, inset by 0.3 of a stroke on each side. There is one number
        // per period day, each in its own day's slice, drawn forward with no vertical offset.
        for (int i = 0; i < periodDays; i++) {
            drawTextOnPath(canvas, rectFNumber,
                    startAngle + i * anglePerDay, anglePerDay, false, false,
                    Integer.toString(i + 1), Color.WHITE);
        }
        //画月经
        drawTextOnPath(canvas, rectFArc, startAngle, sweepAngle, periodText, PERIOD_COLOR);
        //绘制周期天数
        drawTextOnPath(canvas, rectFNumber, startAngle + (menstrualCycle - 1) * anglePerDay,
                anglePerDay, false, false,
                Integer.toString(menstrualCycle), CYCLE_NUMBER_COLOR);
        //画排卵日
        float angle = -81 + anglePerDay * (ovulatoryDate - 0.5f);
        // The ovulation dot sits at the middle of its day; for example, day 14 of 28 gives -81 +
        // 12.21 * 13.5, about 83.9 degrees.
        float angleRadians = UiUtils.toRadians(angle);
        // The dot lies on the ring's centre line, half the width or height less one stroke from
        // the centre, with radius width / 35.
        float x = UiUtils.polarX(width / 2, width / 2 - stroke, angleRadians);
        float y = UiUtils.polarY(height / 2, height / 2 - stroke, angleRadians);
        float pointWidth = width / 35f;
        canvas.drawCircle(x, y, pointWidth, paintCircle);

        // Ovulatory label, moved past the end of the period arc when they overlap
        float periodEndAngle = startAngle + sweepAngle;
        // Only the label moves, since the arc is already drawn. Worked example: with the period at
        // -81 to -19.9 and the ovulatory start at -32.1 (day 5), the offset is -19.9 + 32.1 + 9 =
        // 21.2. The label then starts at -10.9 with 21.2 degrees less sweep.
        if (periodEndAngle > ovulatoryStartAngle) {
            float offsetAngle = periodEndAngle - ovulatoryStartAngle + 9;
            ovulatoryStartAngle += offsetAngle;
            ovulatorySweepAngle -= offsetAngle;
        }
        drawTextOnPath(canvas, rectFArc, ovulatoryStartAngle, ovulatorySweepAngle, ovulatoryText, OVULATORY_COLOR);
        // Matches the save() above and undoes the translate made after it.
        canvas.restore();
    }

    private void drawTextOnPath(Canvas canvas, RectF r, float startAngle, float sweepAngle, String text, int color) {
        // The label form, with the direction chosen by getDirection and the vertical offset
        // applied.
        drawTextOnPath(canvas, r, startAngle, sweepAngle, true, true, text, color);
    }

    private void drawTextOnPath(Canvas canvas, RectF r, float startAngle, float sweepAngle, boolean isForTextPath, boolean isForPath, String text, int color) {
        // Text starting past 250 degrees is skipped. With the default period start on day 1, the
        // cycle-length number at -81 + 27 * 12.21 = 248.8 still shows, but a start on day 2 moves
        // it to 261 and hides it.
        if (startAngle > 250)
            return;
        pathArc.reset();
        float offset = 0;
        // When getDirection says CW, the label path is the forward arc with offset -30. Otherwise
        // it is the same arc traced back from its end with offset 50, so the text runs the other
        // way around the ring.
        if (isForPath) {
            if (getDirection(startAngle, sweepAngle) == Path.Direction.CW) {
                pathArc.addArc(r, startAngle, sweepAngle);
                offset = -30;
            } else {
                pathArc.addArc(r, startAngle + sweepAngle, -sweepAngle);
                offset = 50;
            }
        } else {
            pathArc.addArc(r, startAngle, sweepAngle);
        }
        // Offsets apply only when isForTextPath is set; number calls pass false for both flags, so
        // numbers sit on the path itself.
        if (!isForTextPath)
            offset = 0;

        textPaint.setColor(color);
        canvas.drawTextOnPath(text, pathArc, 0, offset, textPaint);
    }

    private Path.Direction getDirection(float startAngle, float sweepAngle) {
        // The direction is CW when the arc starts and has its middle before 0 degrees, or ends
        // past 200; otherwise it is CCW. For example, the default period at -81 with sweep 61.1
        // has its middle at -50.5, so it is CW. The ovulatory arc at 90 with sweep 85.5 ends at
        // 175.5, so it is CCW.
        if ((startAngle < 0 && (startAngle + sweepAngle / 2) < 0) || startAngle + sweepAngle > 200) {
            return Path.Direction.CW;
        } else {
            return Path.Direction.CCW;
        }
    }

    private float translateAngle(float angle) {
        if (angle > -90) {
            return angle + 90;
        } else {
            return angle + 450;
        }
    }
}
