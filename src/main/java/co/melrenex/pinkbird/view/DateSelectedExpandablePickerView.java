package co.melrenex.pinkbird.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import co.melrenex.pinkbird.R;

/**
 * An ExpandablePickerView whose frame also shows a title.
 */
public class DateSelectedExpandablePickerView extends ExpandablePickerView {

    public DateSelectedExpandablePickerView(Context context) {
        super(context);
    }

    public DateSelectedExpandablePickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTitle(String title) {
        ((TextView) findViewById(R.id.tvTitle)).setText(title);
    }

    @Override
    protected int getPickerFrameLayoutResId() {
        // This layout must hold tvTitle, which setTitle looks up.
        return R.layout.date_selected_picker_view_layout;
    }
}
