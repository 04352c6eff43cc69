/*
 * A radio button that the user can uncheck by tapping it again, and that does not re-apply a
 * checked state saved with its instance state. When it sits in a RadioGroup, unchecking goes
 * through the group so the group's selection is cleared too.
 */
package co.melrenex.pinkbird.view;

import android.content.Context;
import android.os.Parcelable;
import android.support.v7.widget.AppCompatRadioButton;
import android.util.AttributeSet;
import android.widget.RadioGroup;

import co.melrenex.pinkbird.R;

public class UnCheckableRadioButton extends AppCompatRadioButton {
    /**
     * True only while onRestoreInstanceState runs, so the setChecked call made by the base restore
     * is dropped and the restored checked value is never applied.
     */
    private boolean isInRestore = false;

    public UnCheckableRadioButton(Context context) {
        this(context, null);
    }

    public UnCheckableRadioButton(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.radioButtonStyle);
    }

    public UnCheckableRadioButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public CharSequence getAccessibilityClassName() {
        return UnCheckableRadioButton.class.getName();
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        isInRestore = true;
        super.onRestoreInstanceState(state);
        isInRestore = false;
    }

    @Override
    public void setChecked(boolean checked) {
        if (isInRestore) {
            return;
        }

        super.setChecked(checked);
    }

    @Override
    public void toggle() {
        // Tapping a checked button unchecks it, and tapping an unchecked one checks it, instead of
        // staying checked as a plain radio button does.
        if (isChecked()) {
            // Clearing through the group sets the group's checked id to -1 and notifies its
            // listener, which calling setChecked(false) on this button alone would not do.
            if (getParent() instanceof RadioGroup) {
                ((RadioGroup) getParent()).clearCheck();
            } else {
                setChecked(false);
            }
        } else {
            setChecked(true);
        }
    }
}
