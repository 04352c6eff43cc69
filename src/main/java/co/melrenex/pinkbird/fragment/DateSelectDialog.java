/*
 * Bottom-sheet dialog around a DateSelectedExpandablePickerView. The constructor sets the layout,
 * title and cancel action. Callers then fill picker 0 and picker 1, attach a save listener, and
 * read back selections by picker index.
 */
package co.melrenex.pinkbird.fragment;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import co.melrenex.pinkbird.R;
import co.melrenex.pinkbird.view.DateSelectedExpandablePickerView;

public class DateSelectDialog extends Dialog{
    private DateSelectedExpandablePickerView pickerView;
    public DateSelectDialog(@NonNull Context context, String title) {
        super(context, R.style.MaterialDialogSheet);
        initView(title);
    }

    private void initView(String title){
        setContentView(R.layout.bottom_date_select_dialog_layout);
        setCancelable(true);
        // Window settings are applied after setContentView, so the sheet spans the full width,
        // wraps its content height and sits at the bottom.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        getWindow().setGravity(Gravity.BOTTOM);
        pickerView = findViewById(R.id.date_expand_layout);
        // The picker's cancel button dismisses the whole dialog.
        pickerView.setOnCancelClickListener(v -> dismiss());
        pickerView.setTitle(title);
    }

    @Override
    public void show() {
        // Expanding on every show makes a reopened dialog start expanded again.
        pickerView.setExpanded(true);
        super.show();
    }

    public void setFirstPickerData(String[] data, int defaultPosition){
        pickerView.setPickerData(0, data, defaultPosition);
    }

    public void setSecondPickerData(String[] data, int defaultPosition){
        pickerView.setPickerData(1, data, defaultPosition);
    }

    public void setOnSaveClickListener(View.OnClickListener onSaveClickListener){
        pickerView.setOnSaveClickListener(onSaveClickListener);
    }
    /**
     * Index 0 is the first picker and 1 the second, matching the setters above.
     */
    public int getPickerSelected(int index){
        return pickerView.getPickerSelected(index);
    }
}
