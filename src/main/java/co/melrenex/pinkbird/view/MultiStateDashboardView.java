/*
 * Draws a square dial: coloured arcs with labels that follow the curve, a filled centre circle
 * holding up to four lines of text, a triangular pointer on the circle's edge, and short texts
 * laid along the arc band. Callers configure it through chainable setters that store state objects
 * in SparseArrays keyed by arc id or caller index. onMeasure squares the view and calls
 * invalidateDrawParameters, which derives every rectangle from the measured width, attaches the
 * shared rectangles to each arc's inner draw state and rebuilds the pointer path. onDraw then
 * paints arcs, centre, pointer and dial texts in that order, so each layer covers the ones before
 * it. One TextPaint and one scratch Path (pathArc) are shared by all text drawing.
 */
package co.melrenex.pinkbird.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.support.annotation.ColorInt;
import android.support.annotation.FloatRange;
import android.support.annotation.IntDef;
import android.support.annotation.NonNull;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.View;

import co.melrenex.pinkbird.R;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class MultiStateDashboardView extends View {
    public static final String TAG = "dashboard";
    /**
     * Fractions of the centre circle's height, indexed by the four position constants below. For a
     * circle 200 px tall whose top is at 100, TOP_TEXT is centred near y = 130 and BOTTOM_TEXT
     * near y = 260.
     */
    public static final float[] CENTER_TEXT_VERTICAL_RELATIVE_POSITION = {0.15f, 0.35f, 0.5f, 0.8f};
    public static final int TOP_TEXT = 0;
    public static final int CENTER_SMALL_TEXT = 1;
    public static final int CENTER_LARGE_TEXT = 2;
    public static final int BOTTOM_TEXT = 3;
    public static final boolean DEBUG_DRAW = false;

    /**
     * Used as a raw pixel count: it is the fallback passed to getDimensionPixelSize, so it is not
     * scaled by density.
     */
    private static final int DEFAULT_ARC_LABEL_TEXT_SIZE = 12;
    /**
     * Canvas angles run clockwise from the positive x axis. The span from MIN_ANGLE to MAX_ANGLE
     * is 342 degrees, which bounds the pointer annotations; MIN_ANGLE also clamps where clockwise
     * arc labels may start.
     */
    private static final int MIN_ANGLE = -81;
    private static final int MAX_ANGLE = 261;

    /**
     * Read from XML attributes. Of the two, only angleRangeMin is used afterwards, as the pointer
     * start in clearPointer.
     */
    private int angleRangeMin = MIN_ANGLE;
    private int angleRangeMax = MAX_ANGLE;

    private TextPaint textPaint;
    /**
     * A single Path object that is reused. The pointer draw state holds this same instance, so
     * resetting it here also empties what drawPointer paints.
     */
    private Path pointerPath = new Path();
    /**
     * Scratch path shared by arc labels and dial texts; it is reset before each use.
     */
    private Path pathArc = new Path();

    //All contents are draw inside of this rect
    private RectF contentRect = new RectF();
    private Paint arcPaint;
    private Paint testPaint;

    /**
     * Width of the arc stroke n PIXELS
     */
    private int baseArcStrokeSize;
    /**
     * Oval through the centre line of the arc stroke; the stroke spreads half its width to each
     * side of it.
     */
    private RectF baseArcRect = new RectF();
    private float baseArcRadius;
    /**
     * Stroke width as a fraction of the view width, for example 0.06 × 400 px = 24 px.
     */
    private float baseArcStrokeSizeRatio;

    /**
     * Larger oval, just outside the arc band, whose outline the arc labels follow.
     */
    private RectF arcLabelRect = new RectF();
    private int arcLabelTextSize;
    private DisplayMetrics displayMetrics;

    private ArcPointerState arcPointerState = new ArcPointerState();
    private CenterCircleState centerState = new CenterCircleState();
    private Paint circlePaint;
    private RectF centerCircleRect = new RectF();
    private float centerCircleRadiusRatio;
    /**
     * Keyed by arc id. SparseArray keeps its keys sorted, so arcs draw in ascending id order and
     * higher ids paint over lower ones.
     */
    private SparseArray<ArcState> arcStates = new SparseArray<>();
    /**
     * Keyed by the caller's index. Only entries that are DialTextDrawState instances are drawn.
     */
    private SparseArray<BaseArcState> dialTextStates = new SparseArray<>();

    public MultiStateDashboardView(Context context) {
        super(context);
        init(null, 0);
    }

    public MultiStateDashboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0);
    }

    public MultiStateDashboardView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, defStyle);
    }

    /**
     * Reads the XML attributes, builds the three paints and creates all four centre text slots. It
     * runs once from every constructor.
     */
    private void init(AttributeSet attrs, int defStyle) {
        TypedArray a =
                getContext().obtainStyledAttributes(attrs, R.styleable.MultiStateDashboardView, defStyle, 0);
        angleRangeMin = a.getInt(R.styleable.MultiStateDashboardView_msdv_angleRangeMin, angleRangeMin);
        angleRangeMax = a.getInt(R.styleable.MultiStateDashboardView_msdv_angleRangeMax, angleRangeMax);
        // With base and pbase set to 1, the fraction comes back unscaled, so "6%" yields 0.06.
        baseArcStrokeSizeRatio = a.getFraction(R.styleable.MultiStateDashboardView_msdv_baseArcStrokeSizeRatio, 1, 1, 0.06f);
        centerCircleRadiusRatio = a.getFraction(R.styleable.MultiStateDashboardView_msdv_centerCircleRadiusRatio, 1, 1, 0.35f);
        arcLabelTextSize = a.getDimensionPixelSize(R.styleable.MultiStateDashboardView_msdv_arcLabelTextSize, DEFAULT_ARC_LABEL_TEXT_SIZE);
        a.recycle();

        textPaint = new TextPaint();
        textPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setStyle(Paint.Style.FILL);

        arcPaint = new Paint();
        arcPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        arcPaint.setStrokeCap(Paint.Cap.ROUND);

        arcPaint.setStyle(Paint.Style.STROKE);

        circlePaint = new Paint();
        circlePaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        circlePaint.setStyle(Paint.Style.FILL_AND_STROKE);


        // Every position from TOP_TEXT to BOTTOM_TEXT gets a slot here. This is why the centre
        // text setters find a non-null state for keys 0 to 3.
        centerState.putTextState(TOP_TEXT, new CenterCircleState.CenterTextState());
        centerState.putTextState(CENTER_SMALL_TEXT, new CenterCircleState.CenterTextState());
        centerState.putTextState(CENTER_LARGE_TEXT, new CenterCircleState.CenterTextState());
        centerState.putTextState(BOTTOM_TEXT, new CenterCircleState.CenterTextState());

        displayMetrics = getResources().getDisplayMetrics();

        // Fills the view with sample arcs, texts and a pointer so the layout editor shows
        // something. It does not run on a device.
        if (isInEditMode()) {
            setupViews(this);
        }
    }

    //To preview edit behavior
    private void setupViews(MultiStateDashboardView dashboard) {
        //@formatter:off
        dashboard
                .putArcState(new ArcState.StateBuilder().setId(100).setColor(Color.parseColor("#DAE4FF")).setStartAngle(MIN_ANGLE).setSweepAngle(341).build())
                .putArcState(new ArcState.StateBuilder().setId(150).setColor(Color.parseColor("#FF6A66")).setStartAngle(MIN_ANGLE).setSweepAngle(90).setLabel("MENTRUAL PERIOD").build())
                .putArcState(new ArcState.StateBuilder().setId(200).setColor(Color.parseColor("#07C9D5")).setStartAngle(60).setSweepAngle(60).setLabel("FERTILE WINDOW").build());

        dashboard.setCenterCircleColor(Color.parseColor("#FF6A66"));
        dashboard.setCenterText(TOP_TEXT,"FRI. 15 September");
        dashboard.setCenterText(CENTER_SMALL_TEXT,"Fertile Window");
        dashboard.setCenterText(CENTER_LARGE_TEXT,"Day 2");
        dashboard.setCenterText(BOTTOM_TEXT,"Have chance of getting period");
        dashboard.setCenterTextColor(Color.WHITE);
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        dashboard.setCenterTextSize(CENTER_LARGE_TEXT, TypedValue.complexToDimensionPixelSize(45, metrics));
        dashboard.setCenterTextSize(CENTER_SMALL_TEXT, TypedValue.complexToDimensionPixelSize(14, metrics));
        dashboard.setCenterTextSize(TOP_TEXT, TypedValue.complexToDimensionPixelSize(10, metrics));
        dashboard.setCenterTextSize(BOTTOM_TEXT, TypedValue.complexToDimensionPixelSize(10, metrics));

        dashboard.setPointer(MIN_ANGLE,15, Color.TRANSPARENT);
        dashboard.addDialTextState(1, new DialTextDrawState().setText("1").setColor(Color.WHITE).setStartAngle(-80f).setSweepAngle(15f));
        dashboard.addDialTextState(2, new DialTextDrawState().setText("2").setColor(Color.WHITE).setStartAngle(-50f).setSweepAngle(15f));
        dashboard.addDialTextState(3, new DialTextDrawState().setText("3").setColor(Color.WHITE).setStartAngle(-10f).setSweepAngle(15f));
        dashboard.addDialTextState(4, new DialTextDrawState().setText("4").setColor(Color.WHITE).setStartAngle(10f).setSweepAngle(15f));
        //@formatter:on
    }

    /**
     * An arc with the same id replaces the earlier one. Only postInvalidate is called, so an arc
     * added after measuring gets its rectangles at the next invalidateDrawParameters; until then
     * drawArcs skips it because its draw state is null.
     */
    public MultiStateDashboardView putArcState(ArcState state) {
        arcStates.put(state.getId(), state);
        postInvalidate();
        return this;
    }

    public ArcState getArcState(int id) {
        return arcStates.get(id);
    }

    public MultiStateDashboardView setPointer(@FloatRange(from = MIN_ANGLE, to = MAX_ANGLE) float startAngle, @FloatRange(from = 0, to = MAX_ANGLE - MIN_ANGLE) float sweep) {
        return setPointer(startAngle, sweep, Color.TRANSPARENT);
    }

    /**
     * Stores the angles and colour, then recomputes all geometry so the pointer path is rebuilt. A
     * colour of 0 (transparent) makes drawPointer use the centre circle's colour instead.
     */
    public MultiStateDashboardView setPointer(@FloatRange(from = MIN_ANGLE, to = MAX_ANGLE) float startAngle, @FloatRange(from = 0, to = MAX_ANGLE - MIN_ANGLE) float sweep, @ColorInt int color) {
        arcPointerState
                .setStartAngle(startAngle)
                .setSweepAngle(sweep)
                .setColor(color);

        invalidateDrawParameters();
        return this;
    }

    /**
     * No redraw is requested here; the change appears on the next draw.
     */
    public void clearDialText() {
        dialTextStates.clear();
    }

    /**
     * Emptying the shared pointerPath makes the existing draw state paint nothing. A sweep of 0
     * also stops calculatePointerDrawParameters from rebuilding the path later.
     */
    public void clearPointer() {
        arcPointerState.setStartAngle(angleRangeMin);
        arcPointerState.setSweepAngle(0);
        pointerPath.reset();
        postInvalidate();
    }

    /**
     * Text colours and sizes are kept; only the strings are set to null, and drawCenterText skips
     * empty ones.
     */
    public void clearCenterText() {
        centerState.resetText();
    }

    public void clearArcState() {
        arcStates.clear();
    }

    /**
     * Any BaseArcState is accepted, but drawDialTexts renders only DialTextDrawState entries. No
     * redraw is requested here.
     */
    public MultiStateDashboardView addDialTextState(int index, BaseArcState state) {
        dialTextStates.put(index, state);
        return this;
    }

    public MultiStateDashboardView rmDialTextState(int index) {
        dialTextStates.remove(index);
        return this;
    }

    public MultiStateDashboardView setCenterCircleColor(@ColorInt int color) {
        centerState.setBackgroundColor(color);
        return this;
    }

    public MultiStateDashboardView setCenterTextColor(@ColorInt int color) {
        for (int i = TOP_TEXT; i <= BOTTOM_TEXT; i++) {
            setCenterTextColor(i, color);
        }
        return this;
    }

    /**
     * The position must be a key from 0 to 3. For any other key SparseArray.get returns null and
     * this call throws a NullPointerException.
     */
    public MultiStateDashboardView setCenterText(int centerTextPosition, String text) {
        centerState.getTextState(centerTextPosition).setText(text);
        return this;
    }

    public MultiStateDashboardView setCenterTextSize(int centerTextPosition, int textSize) {
        centerState.getTextState(centerTextPosition).setTextSize(textSize);
        return this;
    }

    public MultiStateDashboardView setCenterTextColor(int centerTextPosition, @ColorInt int color) {
        centerState.getTextState(centerTextPosition).setColor(color);
        return this;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Try for a width based on our minimum
        int minw = getPaddingLeft() + getPaddingRight() + getSuggestedMinimumWidth();
        // getDefaultSize takes the spec size for AT_MOST and EXACTLY, and the padded minimum for
        // UNSPECIFIED.
        int w = getDefaultSize(minw, widthMeasureSpec);

        // Try for a height based on our minimum
        int minh = getPaddingTop() + getPaddingBottom() + getSuggestedMinimumHeight();
        int h = getDefaultSize(minh, heightMeasureSpec);

        // Keep the view square
        w = Math.min(h, w);
        // Both sides take the smaller dimension. The geometry code uses only the width and assumes
        // a square.
        h = w;

        setMeasuredDimension(w, h);
        // Runs after setMeasuredDimension so that getMeasuredWidth already reflects the new size.
        invalidateDrawParameters();
    }

    /**
     * Call theis method on explicit dismension change, e.g., thickness change
     */
    public void invalidateDrawParameters() {
        // Before the first measure the width is 0 and nothing is computed; onMeasure calls this
        // again later.
        if (getMeasuredWidth() > 0) {
            calculateMeasurements(getMeasuredWidth());
            calculatePointerDrawParameters();
            postInvalidate();
        }
    }

    /**
     * Builds a triangle whose base lies on the centre circle's edge and whose tip points outward
     * at the middle of the pointer's sweep. The result is stored as the pointer's draw state.
     */
    private void calculatePointerDrawParameters() {
        ArcPointerState.PointerDrawState drawState = null;

        if (arcPointerState.pointerType == ArcPointerState.TRIANGLE) {
            // Example: a 24 px stroke gives an 18 px tall triangle. With a centre radius of 129.2,
            // the inner radius is 128.2 and the tip sits 146.2 px from the centre.
            final float height = baseArcStrokeSize * 0.75f;
            final float centerCircleInnerRadius = centerCircleRect.width() / 2 - 1;
            final float pathRadius = centerCircleInnerRadius + height;
            final float innerAngle = 30f;
            if (arcPointerState.getSweepAngle() > 0) {
                double angle = Math.toRadians(arcPointerState.getStartAngle() + arcPointerState.getSweepAngle() / 2f);
                PointF pathRadiusP1 = new PointF();
                pathRadiusP1.x = centerCircleRect.centerX() + (float) (pathRadius * Math.cos(angle));
                pathRadiusP1.y = centerCircleRect.centerY() + (float) (pathRadius * Math.sin(angle));


                // Half the angular width of the base. tan(30°) × 18 / 128.2 ≈ 0.081, and its asin
                // ≈ 0.081 rad ≈ 4.65°, so the base spans about 9.3°. The asin argument stays
                // within range only while the height is below about 1.73 times the inner radius.
                double spreadAngle = Math.asin(Math.tan(Math.toRadians(innerAngle)) * height / centerCircleInnerRadius);

                double p1Angle = angle - spreadAngle;
                PointF innerP1 = new PointF();
                innerP1.x = centerCircleRect.centerX() + (float) (centerCircleInnerRadius * Math.cos(p1Angle));
                innerP1.y = centerCircleRect.centerY() + (float) (centerCircleInnerRadius * Math.sin(p1Angle));

                double p2Angle = angle + spreadAngle;
                PointF innerP2 = new PointF();
                innerP2.x = centerCircleRect.centerX() + (float) (centerCircleInnerRadius * Math.cos(p2Angle));
                innerP2.y = centerCircleRect.centerY() + (float) (centerCircleInnerRadius * Math.sin(p2Angle));

                // Reuses the shared pointerPath instead of allocating a new one, so the previous
                // pointer geometry is discarded.
                pointerPath.reset();
                pointerPath.moveTo(innerP1.x, innerP1.y);
                pointerPath.lineTo(pathRadiusP1.x, pathRadiusP1.y);
                pointerPath.lineTo(innerP2.x, innerP2.y);
                pointerPath.close();

                drawState = new ArcPointerState.PointerDrawState();
                drawState.setPointerPath(pointerPath);
            }
        }

        // With a sweep of 0 or less, no new draw state is made and the previous one, with its
        // shared path, is kept.
        if (null != drawState) {
            arcPointerState.setDrawState(drawState);
        }
    }

    /**
     * Worked example: width 400, label size 12 and ratios 0.06 and 0.35. The stroke is 24.
     * arcLabelRect is inset by 10.8 to span 10.8–389.2. baseArcRect is inset a further 12 + 12 to
     * span 34.8–365.2. The centre circle is inset by 60 + 10.8 = 70.8, giving a radius of 129.2.
     */
    private void calculateMeasurements(int width) {
        baseArcRadius = width / 2f;
        baseArcStrokeSize = Math.round(baseArcStrokeSizeRatio * width);

        contentRect.set(0, 0, width, width);

        arcLabelRect.set(contentRect);
        float marginTop = arcLabelTextSize * 0.9f;
        arcLabelRect.inset(marginTop, marginTop);

        baseArcRect.set(arcLabelRect);
        baseArcRect.inset(arcLabelTextSize + baseArcStrokeSize / 2f, arcLabelTextSize + baseArcStrokeSize / 2f);

        centerCircleRect.set(contentRect);
        // Math.round returns an int, so the division by 2 truncates. A rounded value of 121 gives
        // 60, not 60.5.
        float delta = Math.round(width * (1 - centerCircleRadiusRatio * 2)) / 2 + marginTop;
        centerCircleRect.inset(delta, delta);

        updateArcDrawState();
    }

    /**
     * Fills in per-arc defaults and links every arc to the shared rectangles. Because the RectFs
     * are later changed in place, linked arcs follow future size changes without being relinked.
     */
    private void updateArcDrawState() {
        for (int i = 0; i < arcStates.size(); i++) {
            int key = arcStates.keyAt(i);
            // get the object by the key.
            ArcState state = arcStates.get(key);
            // A thickness or label size of 0 means "use the view default". Once filled in, the
            // value is no longer 0, so later changes to the stroke size do not update it.
            if (state.getThickness() == 0) {
                state.setThickness(baseArcStrokeSize);
            }

            if (state.getLabelTextSize() == 0) {
                state.setLabelTextSize(arcLabelTextSize);
            }

            if (state.getDrawState() == null) {
                state.setDrawState(new ArcInnerDrawState());
            }

            // All arcs share the same two RectF instances rather than copies.
            state.getDrawState().setArcOvalRect(baseArcRect);
            state.getDrawState().setArcLabelOvalRect(arcLabelRect);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The paint order sets the layering: the pointer is drawn over the centre circle, and dial
        // texts are drawn over the arcs.
        drawArcs(canvas);
        drawCenter(canvas);
        drawPointer(canvas);
        drawDialTexts(canvas);
    }

    private void drawArcs(Canvas canvas) {
        // Iterating by index through the sorted keys gives ascending id order.
        for (int i = 0; i < arcStates.size(); i++) {
            int key = arcStates.keyAt(i);
            // get the object by the key.
            ArcState state = arcStates.get(key);
            if (state.getDrawState() != null) {
                drawArc(canvas, arcPaint, state);
            }
        }
    }

    private void drawArc(Canvas canvas, Paint paint, ArcState state) {
        // A thickness of 0 leaves the paint with whatever stroke width the previous arc used.
        if (state.getThickness() > 0) {
            paint.setStrokeWidth(state.getThickness());
        }

        // Arcs with a sweep of zero or less are skipped, together with their label.
        if (state.getSweepAngle() > 0) {
            paint.setColor(state.getColor());
            canvas.drawArc(state.getDrawState().getArcOvalRect(), state.getStartAngle(), state.getSweepAngle(), false, paint);
            drawArcLabel(canvas, textPaint, state);
        }
    }

    private void drawArcLabel(Canvas canvas, Paint paint, ArcState state) {
        // A null or empty label draws nothing.
        if (TextUtils.isEmpty(state.getLabel())) {
            return;
        }
        float labelSize = state.getLabelTextSize() != 0 ? state.getLabelTextSize() : arcLabelTextSize;
        paint.setTextSize(labelSize);
        paint.setColor(state.getLabelColor() != 0 ? state.getLabelColor() : state.getColor());

        float start = state.getStartAngle();
        float sweep = state.getSweepAngle();
        float radius = state.getDrawState().getArcLabelOvalRect().width() / 2;
        // The arc length available at the label radius. With radius 189.2 and a 60° sweep, that is
        // about 198 px.
        float maxPx = (float) (radius * Math.toRadians(sweep));
        float textPx = paint.measureText(state.getLabel());

        float adjustAngle = 0;
        if (textPx > maxPx) {
            // Half the text's angular length in degrees. A 250 px text at radius 189.2 spans 1.32
            // rad ≈ 75.7°, giving 37.8°.
            adjustAngle = (float) Math.toDegrees(textPx / radius) / 2;
        }
        float adjustStartAngle;
        float adjustSweepAngle;
        float verticalOffset;

        Paint.FontMetrics metrics = paint.getFontMetrics();

        // In the CCW case the path starts at the arc's end and runs backwards with a negative
        // sweep, so the text reads in the other direction. For start 60 and sweep 60 with the
        // numbers above, the path starts at 157.8° with a sweep of −97.8°.
        if (Path.Direction.CCW == getDirection(start, sweep)) {
            adjustStartAngle = start + sweep + adjustAngle;
            adjustSweepAngle = -1 * (sweep + adjustAngle);

            verticalOffset = metrics.descent;
        } else {
            // The clockwise path is extended backwards by the adjustment but never starts before
            // MIN_ANGLE.
            adjustStartAngle = Math.max(MIN_ANGLE, start - adjustAngle);
            adjustSweepAngle = sweep + adjustAngle;

            // label is placed below the arc
            verticalOffset = labelSize - 2 * metrics.descent;
        }

        // A second check that the path is at least as long as the text, for example after the
        // clamp above has shortened it. The sign of the sweep, and so the direction, is kept.
        float labelLineLengthPx = (float) (radius * Math.toRadians(Math.abs(adjustSweepAngle)));
        if (textPx > labelLineLengthPx) {
            float adjust = (float) Math.toDegrees(textPx / radius);
            adjustSweepAngle = Math.signum(adjustSweepAngle) * adjust;
        }

        pathArc.reset();
        pathArc.addArc(state.getDrawState().getArcLabelOvalRect(), adjustStartAngle, adjustSweepAngle);

        // A horizontal offset of 0 makes the text start at the path's first point, so it is not
        // centred along the arc.
        canvas.drawTextOnPath(state.getLabel(), pathArc, 0, verticalOffset, paint);
    }

    private Path.Direction getDirection(float start, float sweep) {
        // Clockwise is chosen when the arc starts before 0° with its midpoint also before 0°, or
        // when it ends past 200°. Example: start −81 with sweep 90 has its midpoint at −36, so it
        // is clockwise; start 60 with sweep 60 is counter-clockwise.
        if (!(start < 0 && start + sweep / 2 < 0) && !(start + sweep > 200)) {
            return Path.Direction.CCW;
        }
        return Path.Direction.CW;
    }

    private void drawCenter(Canvas canvas) {
        drawCenterCircle(canvas);
        drawCenterText(canvas);
    }

    private void drawCenterCircle(Canvas canvas) {
        circlePaint.setColor(centerState.getBackgroundColor());
        // The full rectangle width is used as the diameter. The pointer base uses a radius 1 px
        // smaller so that it overlaps this fill.
        canvas.drawCircle(centerCircleRect.centerX(), centerCircleRect.centerY(), centerCircleRect.width() / 2, circlePaint);
    }

    private void drawCenterText(Canvas canvas) {
        float width = centerCircleRect.width();
        if (width <= 0) {
            return;
        }
        float x = centerCircleRect.centerX();
        SparseArray<CenterCircleState.CenterTextState> textState = centerState.textStates;

        for (int i = 0; i < textState.size(); i++) {
            int key = textState.keyAt(i);
            CenterCircleState.CenterTextState state = textState.get(key);
            if (TextUtils.isEmpty(state.getText())) {
                continue;
            }
            // Width allowed for the line: the full width at the middle (0.5) and narrower toward
            // the edges. TOP_TEXT at 0.15 gets 0.65 × 258.4 ≈ 168 px before drawText's 0.92
            // margin.
            float maxWidth = centerCircleRect.width() * (1 - Math.abs(0.5f - state.getVerticalRelativePosition()));
            float y = centerCircleRect.top + centerCircleRect.height() * state.getVerticalRelativePosition();
            drawText(canvas, state, textPaint, maxWidth, x, y);
        }
    }

    private void drawText(Canvas canvas, CenterCircleState.CenterTextState state, TextPaint textPaint, float widthLimit, float centerX, float verticalCoordinate) {
        textPaint.setColor(state.getColor());

        textPaint.setTextSize(state.getTextSize());

        float textPx = textPaint.measureText(state.getText());
        // Leaves an 8% margin so the text does not touch the curve of the circle.
        widthLimit *= 0.92f;

        if (textPx > widthLimit) {
            // Only oversized text is shrunk. The search runs between 0 and the configured size,
            // and the result is not written back into the state, so each draw repeats the search.
            textPaint.setTextSize(
                    getAutoFitTextSize(state.getText(), textPaint, widthLimit, 1, 0, state.getTextSize(), 0.5f, displayMetrics));
        }

        // Technique used for simply calculation
        float drawTextY = verticalCoordinate + textPaint.getTextSize() / 2;
        canvas.drawText(state.getText(), centerX, drawTextY, textPaint);
    }

    private void drawPointer(Canvas canvas) {
        if (arcPointerState.isValid()) {
            // circlePaint still holds the centre background colour here. The pointer uses its own
            // colour only when syncing is on and that colour is non-zero, and the paint is
            // restored afterwards.
            int color = circlePaint.getColor();
            if (arcPointerState.isSyncColorWithCenter() && arcPointerState.getColor() != 0) {
                circlePaint.setColor(arcPointerState.getColor());
            }
            canvas.drawPath(arcPointerState.getDrawState().getPointerPath(), circlePaint);
            circlePaint.setColor(color);
        }
    }

    private void drawDialTexts(Canvas canvas) {
        for (int i = 0; i < dialTextStates.size(); i++) {
            int key = dialTextStates.keyAt(i);
            BaseArcState arcState = dialTextStates.get(key);
            // Plain BaseArcState entries have no text and are ignored.
            if (arcState instanceof DialTextDrawState) {
                drawDialText(canvas, textPaint, (DialTextDrawState) arcState);
            }

        }
    }

    private void drawDialText(Canvas canvas, TextPaint textPaint, DialTextDrawState state) {
        if (TextUtils.isEmpty(state.getText())) {
            return;
        }
        // The paint's colour, size and typeface are saved and restored below, because the same
        // TextPaint serves the centre and arc-label text.
        int color = textPaint.getColor();
        float textSize = textPaint.getTextSize();
        Typeface typeface = textPaint.getTypeface();
        // A colour of 0 keeps whatever colour the paint last had.
        if (state.getColor() != 0) {
            textPaint.setColor(state.getColor());
        }

        // Sized to the arc band: a 24 px stroke gives text about 17 px tall.
        textPaint.setTextSize(baseArcStrokeSize * 0.71f);
        pathArc.reset();
        // Uses the same oval as the arc strokes, so the text runs along the middle of the band.
        pathArc.addArc(baseArcRect, state.getStartAngle(), state.getSweepAngle());

        Paint.FontMetrics metrics = textPaint.getFontMetrics();
        // Shifts the baseline down by half the text size minus the descent, which roughly centres
        // the glyphs on the stroke.
        float yOffset = textPaint.getTextSize() / 2 - metrics.descent;
        canvas.drawTextOnPath(state.getText(), pathArc, 0, yOffset, textPaint);

        textPaint.setColor(color);
        textPaint.setTextSize(textSize);
        textPaint.setTypeface(typeface);
    }


    /**
     * Binary search for the largest text size that fits the given constraints.
     *
     * @param text           the text
     * @param textPaint      the base paint with all the styling for this text
     * @param widthLimit     the width limit, in pixels
     * @param maxLines       max allowed lines
     * @param currentSp      the lower bound of the range
     * @param maxSp          the upper bound of the range
     * @param precision      how accurate this function should be
     * @param displayMetrics the screen display metrics
     * @return the largest font size for the given text and constraints
     */
    private static float getAutoFitTextSize(CharSequence text, final TextPaint textPaint,
                                            final float widthLimit, final int maxLines, final float currentSp,
                                            final float maxSp, final float precision,
                                            final DisplayMetrics displayMetrics) {

        // Tests the midpoint of the current range and recurses into the lower or upper half. The
        // values are pixels, since they come straight from setTextSize.
        float midSp = (currentSp + maxSp) / 2;
        // COMPLEX_UNIT_PX returns the value unchanged, so the paint size equals midSp.
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, midSp, displayMetrics));
        StaticLayout layout = null;
        int lineCount = 1;
        // For a single line no layout is built, and lineCount stays 1. The line-count branches
        // below then never fire, and only the measured width steers the search.
        if (maxLines != 1) {
            layout = new StaticLayout(text, textPaint, (int) widthLimit, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, true);
            lineCount = layout.getLineCount();
        }

        // More lines than allowed means the size is too large, so the upper half is discarded.
        boolean tooSmall = lineCount > maxLines;
        if (tooSmall) {
            if (maxSp - currentSp < precision) {
                return currentSp;
            } else {
                return getAutoFitTextSize(text, textPaint, widthLimit, maxLines, currentSp, midSp, precision, displayMetrics);
            }
        }

        boolean tooLarge = lineCount < maxLines;
        if (tooLarge) {
            return getAutoFitTextSize(text, textPaint, widthLimit, maxLines, midSp, maxSp, precision, displayMetrics);
        }

        float maxLineWidth = 0;
        if (maxLines == 1) {
            maxLineWidth = textPaint.measureText(text, 0, text.length());
        } else {
            for (int i = 0; i < lineCount; i++) {
                if (layout.getLineWidth(i) > maxLineWidth) {
                    maxLineWidth = layout.getLineWidth(i);
                }
            }
        }

        // Ends once the range is narrower than the precision and returns the lower bound, which
        // last fitted. For text 45 px tall with a 0.5 precision, this takes at most about 7
        // halvings.
        if (maxSp - currentSp < precision) {
            return currentSp;
        } else if (maxLineWidth > widthLimit) {
            return getAutoFitTextSize(text, textPaint, widthLimit, maxLines, currentSp, midSp, precision, displayMetrics);
        } else if (maxLineWidth < widthLimit) {
            return getAutoFitTextSize(text, textPaint, widthLimit, maxLines, midSp, maxSp, precision, displayMetrics);
        } else {
            return midSp;
        }
    }

    /**
     * Angles in canvas degrees plus a colour. It is shared by arcs, dial texts and the pointer;
     * the setters return this so calls can be chained.
     */
    public static class BaseArcState {
        private float startAngle;
        private float sweepAngle;

        private int color;

        float getStartAngle() {
            return startAngle;
        }

        public BaseArcState setStartAngle(float startAngle) {
            this.startAngle = startAngle;
            return this;
        }

        public float getSweepAngle() {
            return sweepAngle;
        }

        public BaseArcState setSweepAngle(float sweepAngle) {
            this.sweepAngle = sweepAngle;
            return this;
        }

        public int getColor() {
            return color;
        }

        public BaseArcState setColor(int color) {
            this.color = color;
            return this;
        }
    }

    /**
     * Limits centre text position arguments to the four slot constants when checked by lint; it
     * has no runtime effect.
     */
    @SuppressWarnings("unused")
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({TOP_TEXT, CENTER_SMALL_TEXT, CENTER_LARGE_TEXT, BOTTOM_TEXT})
    public @interface CenterTextPosition {
    }

    /**
     * Centre circle fill colour plus the four text slots, keyed by position.
     */
    static class CenterCircleState {
        private int backgroundColor;
        SparseArray<CenterTextState> textStates = new SparseArray<>();

        /**
         * The key doubles as an index into CENTER_TEXT_VERTICAL_RELATIVE_POSITION, so it must be
         * between 0 and 3 or the array access throws.
         */
        void putTextState(int verticalPos, CenterTextState state) {
            state.setVerticalRelativePosition(CENTER_TEXT_VERTICAL_RELATIVE_POSITION[verticalPos]);
            textStates.put(verticalPos, state);
        }

        CenterTextState getTextState(int verticalRelativePosition) {
            return textStates.get(verticalRelativePosition);
        }

        void resetText() {
            for (int i = 0; i < textStates.size(); i++) {
                int key = textStates.keyAt(i);
                // get the object by the key.
                CenterTextState state = textStates.get(key);
                state.setText(null);
            }
        }

        int getBackgroundColor() {
            return backgroundColor;
        }

        void setBackgroundColor(int backgroundColor) {
            this.backgroundColor = backgroundColor;
        }

        /**
         * One line of centre text. Its text size is in pixels and is passed straight to
         * setTextSize.
         */
        static class CenterTextState {
            private int color;
            private String text;
            private int textSize = 12;
            private float verticalRelativePosition;

            int getColor() {
                return color;
            }

            void setColor(int color) {
                this.color = color;
            }

            String getText() {
                return text;
            }

            void setText(String text) {
                this.text = text;
            }

            int getTextSize() {
                return textSize;
            }

            void setTextSize(int textSize) {
                this.textSize = textSize;
            }

            float getVerticalRelativePosition() {
                return verticalRelativePosition;
            }

            void setVerticalRelativePosition(float verticalRelativePosition) {
                this.verticalRelativePosition = verticalRelativePosition;
            }
        }
    }

    /**
     * Short text drawn along the arc band between its start and sweep angles. Its colour of 0
     * means "keep the current paint colour".
     */
    public static class DialTextDrawState extends BaseArcState {
        private String text;

        public String getText() {
            return text;
        }

        public DialTextDrawState setText(String text) {
            this.text = text;
            return this;
        }
    }

    /**
     * Pointer angles plus the precomputed path. Only the triangle type exists, and it is the
     * default.
     */
    static class ArcPointerState extends BaseArcState {
        static final int TRIANGLE = 692;

        private PointerDrawState drawState;
        /**
         * When true, a non-zero pointer colour is used; otherwise the pointer takes the centre
         * circle's colour.
         */
        private boolean syncColorWithCenter = true;
        private int pointerType = TRIANGLE;

        boolean isSyncColorWithCenter() {
            return syncColorWithCenter;
        }

        public void setSyncColorWithCenter(boolean syncColorWithCenter) {
            this.syncColorWithCenter = syncColorWithCenter;
        }

        public PointerDrawState getDrawState() {
            return drawState;
        }

        public void setDrawState(PointerDrawState drawState) {
            this.drawState = drawState;
        }

        /**
         * False until the first path is built, so drawPointer skips pointers set before measuring.
         */
        public boolean isValid() {
            return this.drawState != null && this.drawState.getPointerPath() != null;
        }

        public static class PointerDrawState {
            private Path pointerPath;

            public Path getPointerPath() {
                return pointerPath;
            }

            public void setPointerPath(Path pointerPath) {
                this.pointerPath = pointerPath;
            }
        }
    }

    /**
     * One coloured arc with an optional label. Zero thickness, label size or label colour fall
     * back to view defaults or the arc colour when drawn.
     */
    public static class ArcState extends BaseArcState {
        private int thickness;//pixel size
        private String label;
        private int labelTextSize;
        private int labelColor;

        private int id = -1;//common id

        private ArcInnerDrawState drawState;


        /**
         * Instances come only from StateBuilder, so the id check in build always applies.
         */
        private ArcState() {
        }

        public int getLabelTextSize() {
            return labelTextSize;
        }

        public int getLabelColor() {
            return labelColor;
        }

        public int getId() {
            return id;
        }


        public int getThickness() {
            return thickness;
        }

        public String getLabel() {
            return label;
        }

        protected void setThickness(int thickness) {
            this.thickness = thickness;
        }

        public void setLabelTextSize(int labelTextSize) {
            this.labelTextSize = labelTextSize;
        }

        public void setLabel(String label) {
            this.label = label;
        }

        protected void setDrawState(ArcInnerDrawState state) {
            this.drawState = state;
        }

        public ArcInnerDrawState getDrawState() {
            return drawState;
        }

        /**
         * Mutates a single ArcState, so every build call on the same builder returns the same
         * object.
         */
        public static class StateBuilder {
            private ArcState arcState;

            public StateBuilder() {
                arcState = new ArcState();
            }

            @NonNull
            public StateBuilder setId(int id) {
                this.arcState.id = id;
                return this;
            }

            @NonNull
            public StateBuilder setStartAngle(int startAngleDegree) {
                this.arcState.setStartAngle(startAngleDegree);
                return this;
            }

            @NonNull
            public StateBuilder setSweepAngle(int sweepAngleDegree) {
                this.arcState.setSweepAngle(sweepAngleDegree);
                return this;
            }

            public StateBuilder setThickness(int strokeSize) {
                this.arcState.thickness = strokeSize;
                return this;
            }

            public StateBuilder setLabel(String label) {
                this.arcState.label = label;
                return this;
            }

            @NonNull
            public StateBuilder setColor(@ColorInt int arcColor) {
                this.arcState.setColor(arcColor);
                return this;
            }

            public StateBuilder setLabelColor(@ColorInt int labelColor) {
                this.arcState.labelColor = labelColor;
                return this;
            }

            public StateBuilder setLabelTextSize(int labelTextSize) {
                this.arcState.labelTextSize = labelTextSize;
                return this;
            }

            /**
             * The id is the SparseArray key, so -1 is rejected. Duplicate ids are not checked
             * here; putArcState replaces the earlier arc.
             */
            public ArcState build() {
                if (this.arcState.getId() == -1) {
                    throw new IllegalArgumentException("ArcState id must be set a global unique number");
                }
                return this.arcState;
            }
        }
    }

    /**
     * Holds references to the view's shared rectangles, not copies, so an arc's geometry changes
     * whenever calculateMeasurements runs.
     */
    private static class ArcInnerDrawState {
        private RectF arcOvalRect;
        private RectF arcLabelOvalRect;

        public RectF getArcOvalRect() {
            return arcOvalRect;
        }

        public void setArcOvalRect(RectF arcOvalRect) {
            this.arcOvalRect = arcOvalRect;
        }

        public RectF getArcLabelOvalRect() {
            return arcLabelOvalRect;
        }

        public void setArcLabelOvalRect(RectF arcLabelOvalRect) {
            this.arcLabelOvalRect = arcLabelOvalRect;
        }


    }
}
