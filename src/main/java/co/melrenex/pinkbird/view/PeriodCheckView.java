/*
 * Wraps a yes/no radio group and a status label inflated from a layout, and turns user selections
 * into integer codes for one registered listener. A tap on the yes button reports 100 and a tap on
 * the no button reports 110, passing through onCheckedChanged and performRadioBtnClick. Code that
 * restores a saved choice calls checkButton instead. It raises a shared flag around the group
 * update so that the change made in code is not reported back as a user selection.
 */
package co.melrenex.pinkbird.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import co.melrenex.pinkbird.R;

public class PeriodCheckView extends LinearLayout implements RadioGroup.OnCheckedChangeListener {

    private OnPeriodRadioBtnClickListener onPeriodRadioBtnClickListener;

    TextView textViewMenses;
    RadioGroup radioGroupMenses;
    RadioButton radioButtonYes;
    RadioButton radioButtonNo;

    /**
     * Set only while checkButton runs; while it is true, onCheckedChanged returns without
     * notifying the listener.
     */
    boolean blockCheckChangeEvent = false;

    public interface OnPeriodRadioBtnClickListener {
        void onPeriodRadioBtnClick(int period);
    }

    public void setOnPeriodRadioBtnClickListener(OnPeriodRadioBtnClickListener onPeriodRadioBtnClickListener) {
        this.onPeriodRadioBtnClickListener = onPeriodRadioBtnClickListener;
    }

    public PeriodCheckView(@NonNull Context context) {
        this(context, null);
    }

    public PeriodCheckView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PeriodCheckView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    /**
     * Runs from the three-argument constructor, which the other two delegate to, so the child
     * fields are assigned before any public method can use them.
     */
    void initViews(Context context) {
        View.inflate(context, R.layout.period_setup_view_layout, this);
        textViewMenses = (TextView) findViewById(R.id.textview_menses);
        radioGroupMenses = (RadioGroup) findViewById(R.id.radio_group_confirm);
        radioButtonYes = (RadioButton) findViewById(R.id.radio_button_yes);
        radioButtonNo = (RadioButton) findViewById(R.id.radio_button_no);
        radioGroupMenses.setOnCheckedChangeListener(this);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        if (blockCheckChangeEvent) {
            return;
        }
        // Any other id, such as the -1 a cleared group reports, matches neither branch and
        // notifies nothing.
        if (checkedId == R.id.radio_button_yes) {
            performRadioBtnClick(100);
        } else if (checkedId == R.id.radio_button_no) {
            performRadioBtnClick(110);
        }
    }

    /**
     * Any value other than 100 selects the no button, so 110 and every unrecognised code land
     * there alike.
     */
    public void checkButton(int period) {
        blockCheckChangeEvent = true;
        radioGroupMenses.check(period == 100 ? R.id.radio_button_yes : R.id.radio_button_no);
        blockCheckChangeEvent = false;
    }

    public void setStateText(String stateText) {
        textViewMenses.setText(stateText);
    }

    /**
     * With no listener registered, the selection is dropped without effect.
     */
    private void performRadioBtnClick(int period) {
        if (onPeriodRadioBtnClickListener != null) {
            onPeriodRadioBtnClickListener.onPeriodRadioBtnClick(period);
        }
    }

}
