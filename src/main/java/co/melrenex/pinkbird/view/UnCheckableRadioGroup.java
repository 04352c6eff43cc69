/*
 * A RadioGroup in which checking the button that is already checked clears the selection. A
 * listener set on it is registered with the base class and also wrapped, so the wrapper can call
 * it directly with this group and an id.
 */
package co.melrenex.pinkbird.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

public class UnCheckableRadioGroup extends RadioGroup {


    private OnCheckedChangeListener onCheckedChangeListenerWrapper;

    public UnCheckableRadioGroup(Context context) {
        super(context);
    }

    public UnCheckableRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        super.setOnCheckedChangeListener(listener);
        // The listener is also kept in a wrapper for performCheckedChangeListener; with a null
        // listener the wrapper does nothing.
        onCheckedChangeListenerWrapper = new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (listener != null) {
                    listener.onCheckedChanged(group, checkedId);
                }
            }
        };
    }

    @Override
    public void check(int id) {
        // Example: with button 5 checked, check(5) clears to -1 while check(7) selects 7; -1 is
        // always passed to the base, which is also how clearCheck reaches the base without
        // looping.
        if (id == -1 || (id != getCheckedRadioButtonId())) {
            super.check(id);
        } else {
            // Cleared through the group, so its checked id becomes -1 and the listener is called
            // once, with -1.
            clearCheck();
        }
    }

    /**
     * Looks the id up among this group's descendants and changes the checked state only when it
     * finds a RadioButton; an unknown id changes nothing.
     */
    private void setCheckedStateForView(int viewId, boolean checked) {
        View checkedView = findViewById(viewId);
        if (checkedView != null && checkedView instanceof RadioButton) {
            ((RadioButton) checkedView).setChecked(checked);
        }
    }

    /**
     * Does nothing until setOnCheckedChangeListener has been called at least once.
     */
    private void performCheckedChangeListener(int id) {
        if (onCheckedChangeListenerWrapper != null) {
            onCheckedChangeListenerWrapper.onCheckedChanged(this, id);
        }
    }
}
