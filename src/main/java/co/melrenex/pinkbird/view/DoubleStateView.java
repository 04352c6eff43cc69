package co.melrenex.pinkbird.view;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import co.melrenex.pinkbird.R;

/**
 * A title above two cells, each a label over a state; a highlighted state is drawn in the accent colour.
 */
public class DoubleStateView extends LinearLayout {

    private TextView titleView;
    private TextView leftLabelView;
    private TextView leftStateView;
    private TextView rightLabelView;
    private TextView rightStateView;

    public DoubleStateView(Context context) {
        this(context, null);
    }

    public DoubleStateView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DoubleStateView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Runs from the constructor, before any subclass field initialisers, so an override must
        // not rely on a subclass's fields.
        initViews(context);
    }

    /** Builds the children once; later calls do nothing. */
    protected void initViews(Context context) {
        // This guard keeps a second call from adding a second set of children.
        if (titleView != null) {
            return;
        }
        setOrientation(VERTICAL);
        titleView = new TextView(context);
        titleView.setGravity(Gravity.CENTER);
        addView(titleView);
        // LinearLayout is horizontal by default, so the two cells sit side by side.
        LinearLayout row = new LinearLayout(context);
        addView(row);
        leftLabelView = new TextView(context);
        leftStateView = new TextView(context);
        rightLabelView = new TextView(context);
        rightStateView = new TextView(context);
        // Width 0 with weight 1 on each cell splits the row into two equal halves, whatever the
        // length of the text.
        row.addView(makeCell(context, leftLabelView, leftStateView), new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        row.addView(makeCell(context, rightLabelView, rightStateView), new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
    }

    private LinearLayout makeCell(Context context, TextView label, TextView state) {
        LinearLayout cell = new LinearLayout(context);
        cell.setOrientation(VERTICAL);
        cell.setGravity(Gravity.CENTER_HORIZONTAL);
        cell.addView(label);
        cell.addView(state);
        return cell;
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setLeftStateText(String label, String state, boolean highlight) {
        setCell(leftLabelView, leftStateView, label, state, highlight);
    }

    public void setRightStateText(String label, String state, boolean highlight) {
        setCell(rightLabelView, rightStateView, label, state, highlight);
    }

    private void setCell(TextView labelView, TextView stateView, String label, String state, boolean highlight) {
        labelView.setText(label);
        stateView.setText(state);
        // The colour is set on every call, so a state that is no longer highlighted returns to
        // dark grey.
        stateView.setTextColor(highlight ? ContextCompat.getColor(getContext(), R.color.circle_base_color) : Color.DKGRAY);
    }
}
